/*
 * Serializes the listing UUID with m_130077_ and reads it back with m_130259_. On the server the
 * handler passes the sender and that UUID to PlayerMarketManager's cancelListing on the work
 * queue.
 */
package com.ellavia.xpshop.network.packets;

import com.ellavia.xpshop.market.PlayerMarketManager;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C->S: player cancels a market listing.
 */
public class CancelListingPacket {

    private final UUID listingId;

    public CancelListingPacket(UUID listingId) { this.listingId = listingId; }

    public static void encode(CancelListingPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.listingId);
    }

    public static CancelListingPacket decode(FriendlyByteBuf buf) {
        return new CancelListingPacket(buf.m_130259_());
    }

    public static void handle(CancelListingPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // Packets with no server sender are ignored, so cancelListing is only called with a
            // non-null player.
            if (player == null) return;
            PlayerMarketManager.getInstance().cancelListing(player, msg.listingId);
        });
        // The packet is marked handled right away, before the queued cancellation runs.
        ctx.get().setPacketHandled(true);
    }
}
