/*
 * A packet with no payload. The server answers the sender with the player market listings from
 * PlayerMarketManager.
 */
package com.ellavia.xpshop.network.packets;

import com.ellavia.xpshop.market.PlayerMarketManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C->S: client asks for the player market listings.
 */
public class RequestPlayerMarketPacket {
    public static void encode(RequestPlayerMarketPacket msg, FriendlyByteBuf buf) { /* empty */ }

    public static RequestPlayerMarketPacket decode(FriendlyByteBuf buf) {
        return new RequestPlayerMarketPacket();
    }

    public static void handle(RequestPlayerMarketPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // Runs on the main server thread; a missing sender means there is no one to reply to.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            PlayerMarketManager.getInstance().syncToPlayer(player);
        });
        ctx.get().setPacketHandled(true);
    }
}
