/*
 * Limits sale payouts for basic blocks: a paid sale is capped at the configured price and starts a
 * 30-second wait per player and item, during which payouts are zero. PriceCalculator decides what
 * is basic from the item and its id path. A SellWaitGate keeps the server times per player and a
 * client-side copy for previews.
 */
package com.ellavia.xpshop.shop;

import com.ellavia.xpshop.config.XPShopConfig;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Basic blocks (dirt, stone, ...) pay at most {@code basicBlockSellPrice}, then the same block
 * can't be sold again for 30 seconds.
 */
public final class BasicBlockSellTracker {

    private static final long WAIT_MS = 30_000L;
    private static final SellWaitGate GATE = new SellWaitGate();

    private BasicBlockSellTracker() {}

    private static boolean isBasic(ItemStack stack) {
        String id = DynamicSellReductionTracker.itemId(stack);
        // The id path is the part after the colon; for example, "minecraft:dirt" gives "dirt".
        return !stack.m_41619_() && PriceCalculator.isBasicBlock(stack.m_41720_(), id.substring(id.indexOf(':') + 1));
    }

    public static boolean wouldRestrict(ServerPlayer player, ItemStack stack) {
        return isBasic(stack) && GATE.isWaiting(player.m_20148_(), DynamicSellReductionTracker.itemId(stack), WAIT_MS);
    }

    /**
     * A basic block within its wait pays 0. Otherwise the sale is marked paid and pays at most the
     * configured price; for example, a preview of 12 with a price of 5 pays 5, and then the same
     * block pays 0 for 30 seconds.
     */
    public static int applySellPayout(ServerPlayer player, ItemStack stack, int preview) {
        if (!isBasic(stack)) return preview;
        if (wouldRestrict(player, stack)) return 0;
        GATE.markPaid(player.m_20148_(), DynamicSellReductionTracker.itemId(stack));
        return Math.min(preview, XPShopConfig.BASIC_BLOCK_SELL_PRICE.get());
    }

    public static boolean isClientRestricted(ItemStack stack) {
        return isBasic(stack) && GATE.isClientWaiting(DynamicSellReductionTracker.itemId(stack), WAIT_MS);
    }

    public static void markClientSold(ItemStack stack) {
        if (isBasic(stack)) GATE.markClientSold(DynamicSellReductionTracker.itemId(stack));
    }
}
