/*
 * Empty request that makes the server reply with the sender's buy history. handle queues work on
 * the main thread, reads the list from BuyHistoryManager for the sending player, and sends it back
 * to that player alone as a SyncBuyHistoryPacket. The list reuses the SellHistoryEntry type.
 */
package com.ellavia.xpshop.network.packets;

import com.ellavia.xpshop.history.BuyHistoryManager;
import com.ellavia.xpshop.history.SellHistoryEntry;
import com.ellavia.xpshop.network.NetworkHandler;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class RequestBuyHistoryPacket {
    public static void encode(RequestBuyHistoryPacket msg, FriendlyByteBuf buf) { /* empty */ }

    public static RequestBuyHistoryPacket decode(FriendlyByteBuf buf) {
        return new RequestBuyHistoryPacket();
    }

    public static void handle(RequestBuyHistoryPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // getSender() is null when no server player sent the packet, so the lookup is skipped
            // and no reply goes out; the same happens when m_284548_() returns null.
            if (player == null || player.m_284548_() == null) return;
            List<SellHistoryEntry> hist = BuyHistoryManager.get(player.m_284548_()).getHistory(player.m_20148_());
            // PacketDistributor.PLAYER addresses only the requesting player, so no other client
            // receives this history.
            NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new SyncBuyHistoryPacket(hist));
        });
        ctx.get().setPacketHandled(true);
    }
}
