/*
 * Reads custom shop categories from config lines split on ';' into Def records sorted by sort
 * order, and tests items against each Def's match rule. The match is tried as a tag when it starts
 * with '#', then as a namespace-plus-path substring, then as a whole namespace, and last as an
 * exact item id. Icons resolve to the named item or a chest.
 */
package com.ellavia.xpshop.shop;

import com.ellavia.xpshop.XPShopMod;
import com.ellavia.xpshop.config.XPShopConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Custom shop categories from {@code customShopCategories}, one per line:
 * {@code id;Display Name;match;sortOrder;iconItemId}. The match is an exact item id, {@code mod:*},
 * an item tag {@code #ns:path} or {@code mod:path_contains:text}.
 */
public final class CustomCategoryConfig {

    /**
     * One parsed line; match is stored lower-case and displayName falls back to the id.
     */
    public static final class Def {
        public final String id;
        public final String displayName;
        public final String match;
        public final int sortOrder;
        public final String iconItemId;

        Def(String id, String displayName, String match, int sortOrder, String iconItemId) {
            this.id = id;
            this.displayName = displayName;
            this.match = match;
            this.sortOrder = sortOrder;
            this.iconItemId = iconItemId;
        }
    }

    private CustomCategoryConfig() {}

    /** Every well-formed line, ordered by sort order; a malformed line is skipped with a warning. */
    public static List<Def> parseAll() {
        List<Def> defs = new ArrayList<>();
        for (String line : XPShopConfig.CUSTOM_SHOP_CATEGORIES.get()) {
            // A limit of -1 keeps trailing empty fields, so "a;B;c;;" gives five parts; a line
            // with fewer than three parts fails on the index and is skipped.
            String[] parts = line.split(";", -1);
            try {
                String id = parts[0].trim();
                String match = parts[2].trim().toLowerCase(Locale.ROOT);
                if (id.isEmpty() || match.isEmpty()) throw new IllegalArgumentException("empty id or match");
                // An empty or missing sort order is 0; a non-number throws NumberFormatException,
                // which the catch turns into a skipped line.
                int sortOrder = parts.length > 3 && !parts[3].isBlank() ? Integer.parseInt(parts[3].trim()) : 0;
                String icon = parts.length > 4 ? parts[4].trim() : "";
                defs.add(new Def(id, parts[1].trim().isEmpty() ? id : parts[1].trim(), match, sortOrder, icon));
            } catch (RuntimeException e) {
                XPShopMod.LOGGER.warn("Skipping malformed custom shop category '{}': {}", line, e.toString());
            }
        }
        // List.sort is stable, so categories with equal sort orders keep their config order.
        defs.sort(Comparator.comparingInt(d -> d.sortOrder));
        return defs;
    }

    public static boolean matches(Def def, Item item) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        if (id == null) return false;
        String match = def.match;
        if (match.startsWith("#")) {
            // A null result means the tag text could not be parsed, and nothing matches.
            ResourceLocation tag = ResourceLocation.m_135820_(match.substring(1));
            return tag != null && new ItemStack(item).m_204117_(ItemTags.create(tag));
        }
        int contains = match.indexOf(":path_contains:");
        if (contains >= 0) {
            // For example, "minecraft:path_contains:_ore" matches minecraft:iron_ore but not
            // minecraft:iron_ingot.
            return id.m_135827_().equals(match.substring(0, contains))
                    && id.m_135815_().contains(match.substring(contains + ":path_contains:".length()));
        }
        if (match.endsWith(":*")) {
            return id.m_135827_().equals(match.substring(0, match.length() - 2));
        }
        // A bare match without a colon is read in the minecraft namespace, so "stone" matches
        // minecraft:stone.
        return id.toString().equals(match.contains(":") ? match : "minecraft:" + match);
    }

    /** The icon item's stack, or a chest when the icon id is missing or unknown. */
    public static ItemStack resolveIcon(Def def) {
        ResourceLocation id = ResourceLocation.m_135820_(def.iconItemId);
        // An empty or unparsable icon id skips the registry lookup; an unknown id is left for the
        // check below to replace.
        Item item = id == null || def.iconItemId.isEmpty() ? null : ForgeRegistries.ITEMS.getValue(id);
        if (item == null || item == Items.f_41852_) {
            item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", "chest"));
        }
        return new ItemStack(item);
    }
}
