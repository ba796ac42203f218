/*
 * Limits sale payouts for renewable commodities when the feature is enabled: a paid sale is capped
 * at the configured maximum and starts a per-player, per-item wait during which payouts are zero.
 * PriceCalculator decides which items are renewable. A SellWaitGate keeps the server times and a
 * client-side copy used for previews.
 */
package com.ellavia.xpshop.shop;

import com.ellavia.xpshop.config.XPShopConfig;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Renewable commodities (crops, common mob drops, ...) pay at most {@code renewableMaxPointsPerSale}
 * a sale, then wait {@code renewableCooldownSeconds} before the same item pays again.
 */
public final class RenewableSellTracker {

    private static final SellWaitGate GATE = new SellWaitGate();

    private RenewableSellTracker() {}

    private static boolean applies(ItemStack stack) {
        // With the config switch off, none of the methods below restrict or cap anything.
        return XPShopConfig.RENEWABLE_DIMINISHING_ENABLED.get()
                && !stack.m_41619_() && PriceCalculator.isRenewableCommodity(stack.m_41720_());
    }

    private static long waitMs() {
        // The wait is read from config on each call, so changing it affects running waits; for
        // example, 60 seconds gives 60000 ms.
        return XPShopConfig.RENEWABLE_COOLDOWN_SECONDS.get() * 1000L;
    }

    public static boolean wouldRestrict(ServerPlayer player, ItemStack stack) {
        return applies(stack) && GATE.isWaiting(player.m_20148_(), DynamicSellReductionTracker.itemId(stack), waitMs());
    }

    /**
     * An item within its wait pays 0. Otherwise the sale is marked paid and pays at most the
     * per-sale maximum; for example, a preview of 40 with a maximum of 10 pays 10 and starts the
     * wait.
     */
    public static int applySellPayout(ServerPlayer player, ItemStack stack, int preview) {
        if (!applies(stack)) return preview;
        if (wouldRestrict(player, stack)) return 0;
        GATE.markPaid(player.m_20148_(), DynamicSellReductionTracker.itemId(stack));
        return Math.min(preview, XPShopConfig.RENEWABLE_MAX_POINTS_PER_SALE.get());
    }

    public static boolean isClientRestricted(ItemStack stack) {
        return applies(stack) && GATE.isClientWaiting(DynamicSellReductionTracker.itemId(stack), waitMs());
    }

    public static void markClientSold(ItemStack stack) {
        if (applies(stack)) GATE.markClientSold(DynamicSellReductionTracker.itemId(stack));
    }
}
