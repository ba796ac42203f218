/*
 * Empty request asking the server to reroll the shop. The handler checks the sender's permission.
 * On success it calls forceReroll on the ShopManager singleton and sends the sender a green
 * confirmation; otherwise it sends a red refusal.
 */
package com.ellavia.xpshop.network.packets;

import com.ellavia.xpshop.shop.ShopManager;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class RerollShopPacket {
    public static void encode(RerollShopPacket msg, FriendlyByteBuf buf) {}
    public static RerollShopPacket decode(FriendlyByteBuf buf) { return new RerollShopPacket(); }

    public static void handle(RerollShopPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // A null sender matches neither branch, so nothing is rerolled and no message is sent.
            if (player != null && player.m_20310_(2)) { // requires op level 2
                ShopManager.getInstance().forceReroll();
                player.m_213846_(Component.m_237113_("XP Shop has been rerolled!")
                        .m_130940_(ChatFormatting.GREEN));
            } else if (player != null) {
                player.m_213846_(Component.m_237113_("You don't have permission to reroll the shop!")
                        .m_130940_(ChatFormatting.RED));
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
