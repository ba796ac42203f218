/*
 * A packet with no payload. Handling it on the server thread opens the sell menu, with its
 * nine-slot grid, for the sender, titled "Sell Items".
 */
package com.ellavia.xpshop.network.packets;

import com.ellavia.xpshop.menu.SellMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;

/**
 * C->S: open the sell screen for the sender.
 */
public class OpenSellScreenPacket {
    public static void encode(OpenSellScreenPacket msg, FriendlyByteBuf buf) { /* empty */ }

    public static OpenSellScreenPacket decode(FriendlyByteBuf buf) {
        return new OpenSellScreenPacket();
    }

    public static void handle(OpenSellScreenPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            // Each open builds a new SellMenu with its own empty grid; when the menu closes,
            // whatever is left in the grid goes back to the player.
            NetworkHooks.openScreen(player, new SimpleMenuProvider(
                    (id, inv, p) -> new SellMenu(id, inv), Component.m_237113_("Sell Items")));
        });
        ctx.get().setPacketHandled(true);
    }
}
