/*
 * Hooks client-only setup into the mod event bus. During client setup it links the sell and
 * list-item menu types to their screens, and when key mappings are registered it hands the event
 * to the keybind handler.
 */
package com.ellavia.xpshop.client;

import com.ellavia.xpshop.XPShopMod;
import com.ellavia.xpshop.client.screen.ListItemScreen;
import com.ellavia.xpshop.client.screen.SellScreen;
import com.ellavia.xpshop.keybind.KeyBindHandler;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "xpshop", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientSetup {

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // The screen bindings are queued to run on the main thread rather than inside the parallel
        // setup phase.
        event.enqueueWork(() -> {
            // Each lambda builds a fresh screen whenever a menu of this type opens on the client.
            MenuScreens.m_96206_(XPShopMod.SELL_MENU.get(),
                (menu, inv, title) -> new SellScreen(menu, inv, title));
            MenuScreens.m_96206_(XPShopMod.LIST_ITEM_MENU.get(),
                (menu, inv, title) -> new ListItemScreen(menu, inv, title));
        });
    }

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        KeyBindHandler.registerKeyMappings(event);
    }
}
