// Stand-in for Forge's NetworkHooks: opens a menu for a server player, and its screen when that is the local player.
package net.minecraftforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;

import java.util.function.Consumer;

public class NetworkHooks {
    public static void openScreen(ServerPlayer player, MenuProvider provider) { openScreen(player, provider, buf -> { }); }

    /**
     * Closes the open menu, creates the new one, makes it the player's containerMenu, posts
     * PlayerContainerEvent.Open and, for the local player, opens the screen registered for its type.
     * Client and server share the menu object, so the extra data is written but not needed.
     */
    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraDataWriter) {
        if (player.f_36096_ != player.inventoryMenu) {
            player.m_6915_();
        }
        // Forge refuses extra data over 32600 bytes; no limit here.
        extraDataWriter.accept(new FriendlyByteBuf());
        AbstractContainerMenu menu = provider.m_7208_(player.nextContainerCounter(), player.m_150109_(), player);
        if (menu == null) {
            return;
        }
        // No initMenu call, unlike Forge.
        player.f_36096_ = menu;
        MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Open(player, menu));
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null && mc.f_91074_ == player) {
            MenuScreens.openScreen(menu.getType(), menu, player.m_150109_(), provider.m_5446_());
        }
    }
}
