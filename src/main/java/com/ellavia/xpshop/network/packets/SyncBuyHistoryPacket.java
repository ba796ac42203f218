/*
 * Carries a list of SellHistoryEntry records from server to client. On the client thread, they are
 * stored in BuyHistoryManager under the local player's UUID, replacing what the client held for
 * that player.
 */
package com.ellavia.xpshop.network.packets;

import com.ellavia.xpshop.history.BuyHistoryManager;
import com.ellavia.xpshop.history.SellHistoryEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * S->C: the player's buy history, newest first.
 */
public class SyncBuyHistoryPacket {
    private final List<SellHistoryEntry> entries;

    public SyncBuyHistoryPacket(List<SellHistoryEntry> entries) {
        this.entries = entries;
    }

    /**
     * The count goes first, then each entry, so decode knows how many entries to read.
     */
    public static void encode(SyncBuyHistoryPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.entries.size());
        for (SellHistoryEntry e : msg.entries) e.write(buf);
    }

    public static SyncBuyHistoryPacket decode(FriendlyByteBuf buf) {
        // Reads the count, then exactly that many entries; SellHistoryEntry.write and read must
        // stay in step, or later entries misparse.
        int n = buf.m_130242_();
        List<SellHistoryEntry> entries = new ArrayList<>(n);
        for (int i = 0; i < n; i++) entries.add(SellHistoryEntry.read(buf));
        return new SyncBuyHistoryPacket(entries);
    }

    public static void handle(SyncBuyHistoryPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            Minecraft mc = Minecraft.m_91087_();
            // No local player exists before joining a world, so the history is dropped rather than
            // stored.
            if (mc != null && mc.f_91074_ != null) {
                BuyHistoryManager.setClientHistory(mc.f_91074_.m_20148_(), msg.entries);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
