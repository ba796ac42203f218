package com.ellavia.xpshop.config;

import com.ellavia.xpshop.XPShopMod;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Generates shop-blocked item IDs from {@link XPShopConfig#KEYWORD_BLACKLIST}.
 *
 * <p>The blacklist is a list of <em>keywords</em> (e.g. "dark", "ash"). Every
 * registered item is checked for a case-insensitive match against each keyword.
 * Matching items go into {@link #GENERATED_SHOP_IDS}.
 *
 * <p>Keywords are matched against:
 * <ul>
 *   <li>the item's resource path (the part after ':')</li>
 *   <li>the full registry ID</li>
 *   <li>the item's description id (translation key)</li>
 *   <li>the item's display name</li>
 * </ul>
 * All matching is done on lowercased strings against a lowercased keyword.
 */
public final class KeywordBlacklistSync {

    /** Generated set of blocked item registry IDs. */
    private static volatile Set<String> GENERATED_SHOP_IDS = ConcurrentHashMap.newKeySet();

    /** True once {@link #sync()} has completed at least once. */
    private static volatile boolean scanned = false;

    private KeywordBlacklistSync() {}

    /**
     * Scan the item registry and populate the blocked set from the keyword config.
     * Safe to call multiple times; it replaces the set.
     */
    public static synchronized void sync() {
        try {
            List<? extends String> keywords = XPShopConfig.KEYWORD_BLACKLIST.get();
            Set<String> next = ConcurrentHashMap.newKeySet();

            if (keywords != null) {
                for (Object o : keywords) {
                    if (o == null) continue;
                    // Keywords are trimmed and lowercased once here. Blank ones are skipped
                    // because an empty keyword is contained in every string and would block every
                    // item.
                    String kw = o.toString().trim().toLowerCase(java.util.Locale.ROOT);
                    if (kw.isEmpty()) continue;
                    // Each keyword walks the whole registry, so cost grows as keywords times
                    // items. Duplicate keywords only repeat work, since the set removes duplicate
                    // IDs.
                    next.addAll(scanKeyword(kw));
                }
            }

            // A failed scan leaves the previous set and flag in place; a failure on the first run
            // leaves nothing blocked and hasScanned false.
            GENERATED_SHOP_IDS = next; // swapped whole, so readers never see a half-filled set
            scanned = true;

            // The keyword count is the raw list size, including null and blank entries that were
            // skipped.
            XPShopMod.LOGGER.info("Keyword blacklist: {} keyword(s) → {} generated shop-blocked item(s).",
                    keywords == null ? 0 : keywords.size(), GENERATED_SHOP_IDS.size());
        } catch (Exception e) {
            // A failed scan is only logged.
            XPShopMod.LOGGER.warn("Keyword blacklist sync failed: {}", e.toString());
        }
    }

    /**
     * Is this item registry ID blocked from the shop by the keyword blacklist?
     * Returns false for null or empty IDs.
     */
    public static boolean isGeneratedShopBlocked(String registryId) {
        if (registryId == null || registryId.isEmpty()) return false;
        // IDs are stored in their registry case. Checking both the lowercased and the raw form
        // catches mixed-case input, e.g. "Minecraft:Dark_Oak" is looked up as
        // "minecraft:dark_oak".
        return GENERATED_SHOP_IDS.contains(registryId.toLowerCase(java.util.Locale.ROOT))
                || GENERATED_SHOP_IDS.contains(registryId);
    }

    /** Same as {@link #isGeneratedShopBlocked(String)} but takes an Item. */
    public static boolean isGeneratedShopBlocked(Item item) {
        if (item == null) return false;
        net.minecraft.resources.ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        if (id == null) return true; // unregistered item counts as blocked
        return isGeneratedShopBlocked(id.toString());
    }

    /** True once a scan has completed. */
    public static boolean hasScanned() {
        return scanned;
    }

    /** Number of item IDs currently in the generated blocked set. */
    public static int generatedCount() {
        return GENERATED_SHOP_IDS.size();
    }

    /**
     * Scan all registered items for matches against a single keyword.
     */
    private static Set<String> scanKeyword(String keywordLower) {
        // Insertion-ordered result set
        java.util.LinkedHashSet<String> found = new java.util.LinkedHashSet<>();

        // Items registered after a sync are not in the set until sync runs again.
        for (var item : ForgeRegistries.ITEMS) {
            net.minecraft.resources.ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
            if (id == null) continue;

            String full = id.toString();
            String path = id.m_135815_().toLowerCase(java.util.Locale.ROOT);
            String fullLower = full.toLowerCase(java.util.Locale.ROOT);

            // The full ID includes the namespace, so a keyword found there blocks every item in
            // that namespace.
            boolean match = path.contains(keywordLower) || fullLower.contains(keywordLower);

            // The cheaper string checks run first. Later lookups run only for items not yet
            // matched.
            if (!match) {
                // Check translation key / description id
                try {
                    String desc = item.m_5524_().toLowerCase(java.util.Locale.ROOT);
                    if (desc.contains(keywordLower)) match = true;
                } catch (Exception ignored) { /* skip items whose lookup fails */ }
            }

            if (!match) {
                // Last resort: check the item's display name
                try {
                    String name = new ItemStack(item)
                            .m_41786_().getString().toLowerCase(java.util.Locale.ROOT);
                    if (name.contains(keywordLower)) match = true;
                } catch (Exception ignored) { /* skip items whose lookup fails */ }
            }

            if (match) found.add(full);
        }

        return found;
    }
}
