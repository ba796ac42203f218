/*
 * Carries a list of SellHistoryEntry records from server to client. On the client thread, they are
 * stored in SellHistoryManager under the local player's UUID, replacing what the client held for
 * that player.
 */
package com.ellavia.xpshop.network.packets;

import com.ellavia.xpshop.history.SellHistoryManager;
import com.ellavia.xpshop.history.SellHistoryEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * S->C: the player's sell history, newest first.
 */
public class SyncSellHistoryPacket {
    private final List<SellHistoryEntry> entries;

    public SyncSellHistoryPacket(List<SellHistoryEntry> entries) {
        this.entries = entries;
    }

    /**
     * The count goes first, then each entry in list order, so the client keeps the order the
     * server sent.
     */
    public static void encode(SyncSellHistoryPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.entries.size());
        for (SellHistoryEntry e : msg.entries) e.write(buf);
    }

    public static SyncSellHistoryPacket decode(FriendlyByteBuf buf) {
        // Reads the count, then exactly that many entries; each entry's read must consume exactly
        // what its write produced, or the rest misparses.
        int n = buf.m_130242_();
        List<SellHistoryEntry> entries = new ArrayList<>(n);
        for (int i = 0; i < n; i++) entries.add(SellHistoryEntry.read(buf));
        return new SyncSellHistoryPacket(entries);
    }

    public static void handle(SyncSellHistoryPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            Minecraft mc = Minecraft.m_91087_();
            // The history is kept only when a local player exists to own it.
            if (mc != null && mc.f_91074_ != null) {
                SellHistoryManager.setClientHistory(mc.f_91074_.m_20148_(), msg.entries);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
