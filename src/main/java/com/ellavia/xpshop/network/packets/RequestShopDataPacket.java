/*
 * A packet with no payload. The server answers by sending the sender the current shop through
 * ShopManager.syncToPlayer.
 */
package com.ellavia.xpshop.network.packets;

import com.ellavia.xpshop.shop.ShopManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C->S: client asks for the current shop; the server answers with a shop sync.
 */
public class RequestShopDataPacket {
    public static void encode(RequestShopDataPacket msg, FriendlyByteBuf buf) { /* empty */ }

    public static RequestShopDataPacket decode(FriendlyByteBuf buf) {
        return new RequestShopDataPacket();
    }

    public static void handle(RequestShopDataPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // Runs on the main server thread; nothing is sent when the packet has no player sender.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            ShopManager.getInstance().syncToPlayer(player);
        });
        ctx.get().setPacketHandled(true);
    }
}
