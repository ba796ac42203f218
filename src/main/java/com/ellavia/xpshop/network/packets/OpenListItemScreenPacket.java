/*
 * A packet with no payload. Handling it on the server thread opens the market listing menu for the
 * sender, titled "List on Market".
 */
package com.ellavia.xpshop.network.packets;

import com.ellavia.xpshop.menu.ListItemMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;

/**
 * C->S: open the market listing screen for the sender.
 */
public class OpenListItemScreenPacket {
    public static void encode(OpenListItemScreenPacket msg, FriendlyByteBuf buf) { /* empty */ }

    public static OpenListItemScreenPacket decode(FriendlyByteBuf buf) {
        return new OpenListItemScreenPacket();
    }

    public static void handle(OpenListItemScreenPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            // openScreen creates the menu on the server and tells the sender's client to open the
            // matching screen; the provider ignores its player argument and builds the menu from
            // the window id and inventory.
            NetworkHooks.openScreen(player, new SimpleMenuProvider(
                    (id, inv, p) -> new ListItemMenu(id, inv), Component.m_237113_("List on Market")));
        });
        ctx.get().setPacketHandled(true);
    }
}
