/*
 * Sell-history twin of the buy-history request. The server handler looks up the sending player's
 * entries in SellHistoryManager and replies to that player alone with a SyncSellHistoryPacket. The
 * lookup and the reply both happen inside the task queued through enqueueWork, while the packet is
 * marked handled at once.
 */
package com.ellavia.xpshop.network.packets;

import com.ellavia.xpshop.history.SellHistoryEntry;
import com.ellavia.xpshop.history.SellHistoryManager;
import com.ellavia.xpshop.network.NetworkHandler;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class RequestSellHistoryPacket {
    public static void encode(RequestSellHistoryPacket msg, FriendlyByteBuf buf) { /* empty */ }

    public static RequestSellHistoryPacket decode(FriendlyByteBuf buf) {
        return new RequestSellHistoryPacket();
    }

    public static void handle(RequestSellHistoryPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // Without a sending server player, or when m_284548_() yields null, there is nowhere
            // to read history from, so the request is dropped without a reply.
            if (player == null || player.m_284548_() == null) return;

            // Entries are looked up by the value player.m_20148_() returns, the same key the
            // buy-history request uses.
            List<SellHistoryEntry> hist = SellHistoryManager.get(player.m_284548_()).getHistory(player.m_20148_());
            NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new SyncSellHistoryPacket(hist));
        });
        ctx.get().setPacketHandled(true);
    }
}
