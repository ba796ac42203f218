/*
 * Sends one listing id from client to server. On the server thread, the sender buys that listing
 * through the player market manager and is then sent a fresh shop sync.
 */
package com.ellavia.xpshop.network.packets;

import com.ellavia.xpshop.market.PlayerMarketManager;
import com.ellavia.xpshop.shop.ShopManager;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C->S: player buys another player's market listing.
 */
public class BuyListingPacket {

    private final UUID listingId;

    public BuyListingPacket(UUID listingId) { this.listingId = listingId; }

    public static void encode(BuyListingPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.listingId);
    }

    public static BuyListingPacket decode(FriendlyByteBuf buf) {
        return new BuyListingPacket(buf.m_130259_());
    }

    public static void handle(BuyListingPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // Queued onto the main server thread, so the purchase never runs on the network thread.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // The sender is null when the packet did not come from a connected player, so nothing
            // happens.
            if (player == null) return;
            PlayerMarketManager.getInstance().buyListing(player, msg.listingId);
            ShopManager.getInstance().syncToPlayer(player);
        });
        ctx.get().setPacketHandled(true);
    }
}
