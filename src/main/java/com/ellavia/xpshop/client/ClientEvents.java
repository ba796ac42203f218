/*
 * Listens on the client-side Forge event bus for the local player's logout and wipes the buy
 * history cache, the sell history cache and the fractional sell ledger.
 */
package com.ellavia.xpshop.client;

import com.ellavia.xpshop.history.BuyHistoryManager;
import com.ellavia.xpshop.history.SellHistoryManager;
import com.ellavia.xpshop.shop.FractionalSellLedger;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Clears client-side purchase/sell history caches and the fractional sell ledger on logout.
 */
@Mod.EventBusSubscriber(modid = "xpshop", value = Dist.CLIENT)
public class ClientEvents {

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // All three are cleared together, so data cached in one session is not shown in the next.
        BuyHistoryManager.clearClientCache();
        SellHistoryManager.clearClientCache();
        FractionalSellLedger.clearClient();
    }
}
