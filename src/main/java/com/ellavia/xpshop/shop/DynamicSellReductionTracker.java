/*
 * Scales down sell payouts as a player sells more of one item, using the quantity sold before each
 * unit. Sold quantities and last-sale times are kept per player and item on the server, with a
 * single client-side map used for previews. An entry is dropped lazily when it is read after the
 * configured track time has passed since its last sale, and every recorded sale restarts that
 * time.
 */
package com.ellavia.xpshop.shop;

import com.ellavia.xpshop.config.XPShopConfig;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Lowers sell prices for repeated and large sales of the same item. Each player's sold quantity per item
 * is forgotten once the recovery time has passed without a sale of that item.
 */
public final class DynamicSellReductionTracker {

    private static final class SoldRecord {
        final int quantity;
        final long lastSaleMs;

        SoldRecord(int quantity, long lastSaleMs) {
            this.quantity = quantity;
            this.lastSaleMs = lastSaleMs;
        }
    }

    /**
     * Server state: player UUID, then item id, then sold quantity and time of the last sale.
     */
    private static final Map<UUID, Map<String, SoldRecord>> SOLD = new ConcurrentHashMap<>();
    /**
     * The client's copy, keyed only by item id, which feeds the preview prices.
     */
    private static final Map<String, SoldRecord> CLIENT_SOLD = new ConcurrentHashMap<>();

    private DynamicSellReductionTracker() {}

    public static int getPriorQuantity(ServerPlayer player, ItemStack stack) {
        return priorQuantity(SOLD.get(player.m_20148_()), itemId(stack));
    }

    public static void recordSale(ServerPlayer player, ItemStack stack, int count) {
        record(SOLD.computeIfAbsent(player.m_20148_(), k -> new ConcurrentHashMap<>()), itemId(stack), count);
    }

    /** {@code exact} times the mean factor over the sale's units, each unit counting every unit sold before it. */
    public static double applyReduction(double exact, int count, int prior) {
        if (!XPShopConfig.DYNAMIC_SELL_REDUCTION_ENABLED.get() || count <= 0) return exact;
        double strength = XPShopConfig.DYNAMIC_SELL_REDUCTION_STRENGTH.get();
        double minFactor = XPShopConfig.DYNAMIC_SELL_MIN_FACTOR.get();
        double sum = 0.0;
        for (int i = 0; i < count; i++) {
            // minFactor is the floor, so even a very large prior never takes a unit below that
            // share.
            sum += Math.max(minFactor, 1.0 / (1.0 + strength * (prior + i) / 64.0));
        }
        return exact * sum / count;
    }

    public static void clientRecordSaleById(String itemId, int count) {
        record(CLIENT_SOLD, itemId, count);
    }

    public static double reduceForClientPreview(ItemStack stack, double exact) {
        return applyReduction(exact, stack.m_41613_(), priorQuantity(CLIENT_SOLD, itemId(stack)));
    }

    private static int priorQuantity(Map<String, SoldRecord> sold, String itemId) {
        if (sold == null) return 0;
        SoldRecord rec = sold.get(itemId);
        if (rec == null) return 0;
        // The entry is removed once more than the track seconds have passed since the last sale,
        // so the next sale starts from 0.
        if (System.currentTimeMillis() - rec.lastSaleMs > XPShopConfig.DYNAMIC_SELL_TRACK_SECONDS.get() * 1000L) {
            sold.remove(itemId);
            return 0;
        }
        return rec.quantity;
    }

    private static void record(Map<String, SoldRecord> sold, String itemId, int count) {
        int prior = priorQuantity(sold, itemId);
        // The prior is read first, so an expired entry resets before this count is added; a
        // negative count adds nothing but still refreshes the time.
        sold.put(itemId, new SoldRecord(prior + Math.max(0, count), System.currentTimeMillis()));
    }

    /**
     * Registry id text such as "minecraft:stone"; this same key is used by every tracker in the
     * package.
     */
    static String itemId(ItemStack stack) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return id == null ? "" : id.toString();
    }
}
