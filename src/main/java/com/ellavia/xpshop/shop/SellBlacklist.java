package com.ellavia.xpshop.shop;

import com.ellavia.xpshop.config.KeywordBlacklistSync;
import com.ellavia.xpshop.config.XPShopConfig;

import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Checks whether an item is blocked from selling, quick-selling or appearing in the shop.
 *
 * <p>Patterns (case-insensitive):
 * <ul>
 *   <li>{@code "modid:item_name"} &mdash; exact match</li>
 *   <li>{@code "modid:*"} &mdash; any item from that mod</li>
 *   <li>{@code "modid"} &mdash; any item from that mod (shorthand)</li>
 *   <li>vanilla bare path, e.g. {@code "diamond_sword"} &mdash; any item with that path on the
 *       {@code minecraft} namespace</li>
 * </ul></p>
 */
public final class SellBlacklist {

    private SellBlacklist() {}

    public static boolean isQuickSellBlocked(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        return matches(stack.m_41720_(), XPShopConfig.QUICK_SELL_BLACKLIST.get());
    }

    /**
     * Checks whether an item stack is blocked from selling.
     */
    public static boolean isSellBlocked(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        return matches(stack.m_41720_(), XPShopConfig.SELL_BLACKLIST.get());
    }

    public static boolean isQuickSellBlocked(Item item) {
        return matches(item, XPShopConfig.QUICK_SELL_BLACKLIST.get());
    }

    public static boolean isSellBlocked(Item item) {
        return matches(item, XPShopConfig.SELL_BLACKLIST.get());
    }

    /**
     * Checks the blacklisted mods, the shop item blacklist and the generated blacklist from
     * {@link KeywordBlacklistSync}. Items without a registry id are always blocked.
     */
    public static boolean isShopBlocked(Item item) {
        if (item == null) return false;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        if (id == null) return true;
        String ns = id.m_135827_().toLowerCase(Locale.ROOT);
        for (Object o : XPShopConfig.BLACKLISTED_MODS.get()) {
            if (o == null) continue;
            if (ns.equals(o.toString().trim().toLowerCase(Locale.ROOT))) return true;
        }
        if (matches(item, XPShopConfig.SHOP_ITEM_BLACKLIST.get())) return true;
        return KeywordBlacklistSync.isGeneratedShopBlocked(item);
    }

    /** True if any non-empty stack in {@code stacks} matches {@link #isSellBlocked(ItemStack)}. */
    public static boolean anySellBlocked(Iterable<ItemStack> stacks) {
        for (ItemStack s : stacks) {
            if (s != null && !s.m_41619_() && isSellBlocked(s)) return true;
        }
        return false;
    }

    private static boolean matches(Item item, List<? extends String> rules) {
        if (item == null || rules == null || rules.isEmpty()) return false;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        if (id == null) return false;
        String full = id.toString().toLowerCase(Locale.ROOT);
        String ns = id.m_135827_().toLowerCase(Locale.ROOT);
        String path = id.m_135815_().toLowerCase(Locale.ROOT);
        for (String raw : rules) {
            if (raw == null || raw.isBlank()) continue;
            String rule = raw.trim().toLowerCase(Locale.ROOT);
            if (rule.equals(full)) return true;
            if (rule.equals(path) && "minecraft".equals(ns)) return true;
            if (rule.endsWith(":*")) {
                String mod = rule.substring(0, rule.length() - 2);
                if (ns.equals(mod)) return true;
            }
            if (!rule.contains(":") && ns.equals(rule)) return true;
        }
        return false;
    }
}
