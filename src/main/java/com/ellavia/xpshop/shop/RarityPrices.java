/*
 * Supplies the rarity floor, the crafting cap and the fixed or common base prices that other
 * pricing code combines with material prices. The rarity floor maps a tier from detectRarityTier,
 * which asks Apotheosis through reflection first, onto fixed amounts. The crafting cap walks the
 * bound server's crafting recipes for an item, sums rough ingredient values from
 * cheapIngredientUnit and keeps the cheapest per-item result, cached per item id in a shared
 * concurrent map; recipeServer must be set before recipe-based caps can be found. commonItemBase
 * and fixedExactBasePrice return null when they do not apply, so callers fall back to other rules.
 */
package com.ellavia.xpshop.shop;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TieredItem;
import net.minecraftforge.registries.ForgeRegistries;

import static com.ellavia.xpshop.shop.GearPrices.*;
import static com.ellavia.xpshop.shop.ItemTraits.*;
import static com.ellavia.xpshop.shop.MaterialPrices.*;
import static com.ellavia.xpshop.shop.PriceCalculator.*;
import static com.ellavia.xpshop.shop.SpecialItemPrices.*;

/** Rarity floors, the cap that stops crafting a profit, and the base prices of common and fixed-price items. */
class RarityPrices {

    // Memoized per-item craft cap. Cleared when the recipe server is bound
    // and by clearPriceCache().
    static final Map<String, Integer> CRAFT_CAP_CACHE = new ConcurrentHashMap<>();

    // Server used for recipe lookups in the craft cap.
    static volatile net.minecraft.server.MinecraftServer recipeServer = null;

    /**
     * Checks run in order and any match returns true: a check on the word ink, named magic
     * essences and dusts, any other essence without a rarity or element word, and finally any
     * dust, powder, scrap, fragment or shard that is not ore-like, has tier score 1 or less and
     * names no high-value material. So fire_essence is common, void_essence and diamond_dust are
     * not.
     */
    static boolean isCommonCraftingMaterial(String path, String full) {
        if (path == null) return false;
        String p = path.toLowerCase(Locale.ROOT);
        String f = full == null ? "" : full.toLowerCase(Locale.ROOT);
        if (containsWord(p, "ink") && !containsAny(p, "weapon", "sword", "legendary", "mythic")) {
            return true;
        }
        if (containsAny(p, "arcane_essence", "magic_essence", "mana_essence", "spell_essence",
                "essences", "arcane_ingot") && !containsAny(p, "legendary", "mythic", "ancient")) {
            return true;
        }
        if ((p.contains("essence") || p.endsWith("_essence")) && !containsAny(p, "legendary", "mythic", "ancient",
                "void", "chaos", "dragon", "nether")) {
            return true;
        }
        if (containsAny(p, "mana_powder", "mana_dust", "arcane_dust", "arcane_powder",
                "arcane_scrap", "magic_dust", "magic_powder", "spell_dust", "runestone_dust")
                && !containsAny(p, "legendary", "mythic")) {
            return true;
        }
        if (containsAny(p, "dust", "powder", "scrap", "fragment", "shard")
                && !isOreLike(p) && materialTierScore(p) <= 1
                && !containsAny(p, "netherite", "diamond", "emerald", "nether_star", "dragon")) {
            return true;
        }
        return false;
    }

    /**
     * Apotheosis affix rarity, read by reflection through AffixHelper.getRarity(stack),
     * with a fallback on the item id of Apotheosis items.
     * @return 1 Uncommon … 5 Mythic, 0 none
     */
    static int detectApotheosisRarity(ItemStack stack) {
        try {
            // Looked up on each call; when Apotheosis is absent the lookup throws and the id
            // fallback below runs.
            Class<?> helper = Class.forName("dev.shadowsoffire.apotheosis.adventure.loot.AffixHelper");
            Method getRarity = null;
            // Takes the first public getRarity with one parameter and calls it statically with the
            // stack; an Optional result is unwrapped, and empty means no rarity.
            for (Method m : helper.getMethods()) {
                if (m.getName().equals("getRarity") && m.getParameterCount() == 1) {
                    getRarity = m;
                    break;
                }
            }
            if (getRarity == null) return 0;
            Object result = getRarity.invoke(null, stack);
            if (result == null) return 0;
            if (result instanceof java.util.Optional<?> opt) {
                if (opt.isEmpty()) return 0;
                result = opt.get();
            }
            // The name starts as the result's text form and is replaced by its id() value when
            // that method exists.
            String name = result.toString().toLowerCase(Locale.ROOT);
            try {
                Method idM = result.getClass().getMethod("id");
                Object id = idM.invoke(result);
                if (id != null) name = id.toString().toLowerCase(Locale.ROOT);
            } catch (Exception ignored) {}
            try {
                // A public ordinal() takes priority over the name: ordinals 0 to 3 map to tiers 1
                // to 4 and 4 or more to tier 5, so ordinal 2 gives tier 3.
                Method ord = result.getClass().getMethod("ordinal");
                Object o = ord.invoke(result);
                if (o instanceof Integer oi) {
                    if (oi >= 4) return 5;
                    if (oi == 3) return 4;
                    if (oi == 2) return 3;
                    if (oi == 1) return 2;
                    if (oi == 0) return 1;
                }
            } catch (Exception ignored) {}
            // Reached only without a usable ordinal: name keywords from mythic down to uncommon.
            if (containsAny(name, "mythic", "mythical")) return 5;
            if (containsAny(name, "ancient", "legendary", "legend")) return 4;
            if (containsAny(name, "epic")) return 3;
            if (containsAny(name, "rare")) return 2;
            if (containsAny(name, "uncommon")) return 1;
        } catch (ClassNotFoundException ignored) {
        } catch (Throwable ignored) {}
        // Runs after any failure or unmatched rarity: only items whose id passes the apotheosis
        // check are read, by keywords in their path, and everything else gives 0.
        try {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            if (id == null || !id.m_135827_().contains("apotheosis")) return 0;
            String p = id.m_135815_().toLowerCase(Locale.ROOT);
            if (containsAny(p, "mythic")) return 5;
            if (containsAny(p, "legendary", "legend", "ancient")) return 4;
            if (containsAny(p, "epic")) return 3;
            if (containsAny(p, "rare")) return 2;
            return 0;
        } catch (Exception ignored) { return 0; }
    }

    /** Base price by rarity tier (0 for no tier). */
    private static int rarityBasePrice(int tier) {
        // Tier 0, negatives and anything above 5 give 0, which callers read as no floor.
        return switch (tier) {
            case 1 -> 40;
            case 2 -> 150;
            case 3 -> 600;
            case 4 -> 1_800;
            case 5 -> 3_500;
            default -> 0;
        };
    }

    /** Minimum price from the detected rarity tier; common crafting materials get none. */
    static int computeRarityFloor(Item item, String path, String full) {
        // The common-material check runs first here, so it also cancels Apotheosis and
        // name-keyword tiers that detectRarityTier would return.
        if (isCommonCraftingMaterial(path, full)) return 0;
        int tier = detectRarityTier(item, path, full);
        if (tier <= 0) return 0;
        int floor = rarityBasePrice(tier);
        String hay = ((path == null ? "" : path) + " " + (full == null ? "" : full)).toLowerCase(Locale.ROOT);
        if (tier >= 4 && containsAny(hay, "pearl", "gem", "crystal", "sigil")) {
            floor = Math.max(floor, tier >= 5 ? 3_500 : 1_800);
        }
        if (full != null && full.contains("apotheosis") && tier >= 4) {
            floor = Math.max(floor, rarityBasePrice(tier));
        }
        return floor;
    }

    /**
     * Caps the price of cheaply craftable items at what their recipe ingredients are worth.
     * Fixed-price items, gear, ores, higher materials, guns, vehicles and relics are left untouched.
     */
    static int applyCraftExploitCap(Item item, int base) {
        // Recipe caps are never below 2, so a base of 2 or less cannot be lowered and returns at
        // once.
        if (item == null || base <= 2) return base;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        if (id == null) return base;
        String path = id.m_135815_().toLowerCase(Locale.ROOT);
        String full = id.toString().toLowerCase(Locale.ROOT);
        // Exempt items keep their base: fixed prices, a positive ironBookshelfSellBase, origin
        // orbs, waystones, swords, armour, tiered items, ore-like or tier-2+ materials, guns,
        // vehicles and relics.
        if (fixedExactBasePrice(path, full) != null) return base;
        if (ironBookshelfSellBase(path, full) > 0) return base;
        if (isOrbOfOrigin(path, full) || isWaystoneLike(path, full)) return base;
        if (item instanceof SwordItem
                || item instanceof ArmorItem
                || item instanceof TieredItem) return base;
        if (isOreLike(path) || materialTierScore(path) >= 2) return base;
        if (isGunLike(path, full, item) || isVehicleLike(path, item) || isRelicLike(path, full)) return base;

        // Keyed by full id and holding the cap rather than the capped price, so one entry serves
        // any base; -1 means no cap. A -1 stored while no recipe server is set stays until the
        // cache is cleared.
        Integer cached = CRAFT_CAP_CACHE.get(full);
        if (cached != null) {
            return cached < 0 ? base : Math.min(base, cached);
        }
        int cap = estimateCraftCap(item, path, full);
        CRAFT_CAP_CACHE.put(full, cap);
        // Base 12 with cap 4 returns 4; base 3 with cap 4 stays 3.
        return cap < 0 ? base : Math.min(base, cap);
    }

    /**
     * Price cap from crafting recipes: the lowest per-item ingredient cost over all cheap recipes for the item.
     * @return the cap; -1 = no cap
     */
    private static int estimateCraftCap(Item item, String path, String full) {
        // Sticks get a cap of 2 without any recipe lookup unless the path names blaze, end, living
        // or magic.
        if (path.equals("stick") || path.endsWith("_stick")) {
            if (!containsAny(path, "blaze", "end", "living", "magic")) return 2;
        }
        // Listed wooden and utility items are capped without recipes, planks at 2 and the rest at
        // 5, unless a metal or amethyst word appears, which sends them on to the recipe scan.
        if (path.equals("bowl") || path.equals("ladder") || path.equals("crafting_table")
                || path.equals("chest") || path.equals("barrel") || path.equals("item_frame")
                || path.equals("torch") || path.equals("soul_torch") || path.equals("lantern")
                || path.equals("campfire") || path.contains("_fence") || path.contains("wooden_")
                || path.contains("_planks")) {
            if (!containsAny(path, "netherite", "diamond", "iron", "gold", "copper", "amethyst")) {
                return path.contains("plank") || path.equals("stick") ? 2 : 5;
            }
        }
        // Read once into a local so a change of the volatile field cannot switch servers mid-scan;
        // with no server the result is -1.
        net.minecraft.server.MinecraftServer server = recipeServer;
        if (server == null) return -1;
        try {
            int bestCap = Integer.MAX_VALUE;
            boolean found = false;
            for (net.minecraft.world.item.crafting.CraftingRecipe recipe
                    : server.m_129894_().m_44013_(net.minecraft.world.item.crafting.RecipeType.f_44107_)) {
                ItemStack result = recipe.m_8043_(server.m_206579_());
                // Only recipes whose result is this item are priced.
                if (result.m_41619_() || result.m_41720_() != item) continue;
                // Output count is at least 1 so the per-item division cannot divide by zero.
                int outCount = Math.max(1, result.m_41613_());
                int ingValue = 0;
                boolean allCheap = true;
                // Each ingredient adds its cheapest candidate's value; one with no candidates
                // marks the recipe not cheap and stops the sum, and a cheapest value of 999 or
                // more also marks it not cheap.
                for (net.minecraft.world.item.crafting.Ingredient ing : recipe.m_7527_()) {
                    if (ing.m_43947_()) continue;
                    ItemStack[] stacks = ing.m_43908_();
                    if (stacks.length == 0) { allCheap = false; break; }
                    int minOpt = Integer.MAX_VALUE;
                    for (ItemStack opt : stacks) {
                        minOpt = Math.min(minOpt, cheapIngredientUnit(opt.m_41720_()));
                    }
                    if (minOpt >= 999) allCheap = false;
                    ingValue += (minOpt == Integer.MAX_VALUE ? 15 : minOpt);
                }
                // A recipe that is not all cheap still counts when its sum is 40 or less; any 999
                // ingredient pushes the sum past 40 and drops the recipe.
                if (!allCheap && ingValue > 40) continue;
                // cheap recipes yielding several items are capped at 3 or 2 per item
                int per = Math.max(2, (int) Math.ceil(ingValue * 1.15 / outCount));
                // A sum of 13 making 4 items gives ceil(13 * 1.15 / 4) = ceil(3.74) = 4; a sum of
                // 8 making 4 gives ceil(2.3) = 3, kept at most 3 here.
                if (outCount >= 4 && ingValue <= 8) per = Math.min(per, 3);
                // A sum of 4 making 2 items gives ceil(2.3) = 3, lowered to 2.
                if (outCount >= 2 && ingValue <= 4) per = Math.min(per, 2);
                bestCap = Math.min(bestCap, per);
                found = true;
            }
            if (!found) return -1;
            // With several matching recipes the cheapest per-item value is kept; a best cap above
            // 80 counts as no cap, as does any failure during the lookup.
            return bestCap <= 80 ? bestCap : -1; // very expensive craft → don't restrict
        } catch (Exception e) {
            return -1;
        }
    }

    /** Rough unit value of an ingredient: small for basic materials, 999 for rare ones. */
    private static int cheapIngredientUnit(Item item) {
        // Buckets are checked in order and the first match wins: high-value words or tier 3+ give
        // 999, wood 2, sticks 1, stone-like and simple drops 2, common metals and minerals 12,
        // other ores, ingots and gems 25, anything else 8. So oak_log is 2 and iron_ingot 12,
        // because the iron check comes before the ingot check.
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        if (id == null) return 999;
        String p = id.m_135815_().toLowerCase(Locale.ROOT);
        if (containsAny(p, "netherite", "diamond", "emerald", "nether_star", "dragon", "shulker",
                "elytra", "totem", "beacon", "ancient")) return 999;
        if (materialTierScore(p) >= 3) return 999;
        if (containsAny(p, "log", "stem", "hyphae", "plank", "wood", "bamboo")) return 2;
        if (p.equals("stick") || p.endsWith("_stick")) return 1;
        if (containsAny(p, "cobble", "dirt", "sand", "gravel", "netherrack", "stone", "deepslate")
                && !p.contains("ore")) return 2;
        if (containsAny(p, "string", "feather", "flint", "paper", "sugar", "egg", "bone", "leather")) return 2;
        if (containsAny(p, "iron", "gold", "copper", "coal", "redstone", "lapis", "quartz")) return 12;
        if (isOreLike(p) || p.contains("ingot") || p.contains("gem")) return 25;
        return 8;
    }

    /**
     * Base price for common, farm and mob-drop items, or null when the item is not one of them.
     * Not for weapons/tools/armor/ore/valuable materials.
     */
    static Integer commonItemBase(Item item, String path, String full) {
        // A null path is treated as empty, so every later check just fails to match.
        if (path == null) path = "";
        String p = path.toLowerCase(Locale.ROOT);
        String f = full == null ? "" : full.toLowerCase(Locale.ROOT);
        String hay = p + " " + f;

        // Valuable or special items get no common base price.
        if (containsAny(hay, "netherite", "diamond", "emerald", "nether_star", "dragon", "elytra",
                "totem", "beacon", "spawner", "shulker", "ancient", "mythic", "legendary", "epic_gem",
                "orb_of_origin", "waystone", "backpack", "enchanted_golden", "netherite_upgrade", "spawn_egg")) {
            // Any of these words in path or full id, such as backpack or spawn_egg, ends the
            // lookup with null even before the cheap-material check.
            return null;
        }

        // Cheap crafting materials
        if (isCommonCraftingMaterial(p, f)) return 12;

        // Guns, vehicles, ores, gear, scrolls, relics and spell-like items return null and are
        // left to other pricing.
        if (isGunLike(p, f, item) || isVehicleLike(p, item) || isOreLike(p)) return null;
        if (item instanceof SwordItem || item instanceof ArmorItem
                || item instanceof TieredItem) return null;
        if (containsAny(p, "scroll") || isRelicLike(p, f) || containsAny(p, "spell", "rune", "glyph")) return null;

        // Plain bottles are 12; potion, splash, experience and similar bottles are excluded.
        if (containsAny(p, "glass_bottle", "bottle") && !containsAny(p, "potion", "splash", "lingering",
                "experience", "xp_bottle", "enchanting", "ominous")) {
            return 12;
        }

        // Exploration maps are 60; other map names are 50 unless a rarity or non-map word appears,
        // and the second check catches any remaining path containing map.
        if (isOrdinaryExplorationMap(p, f)) return 60;
        if (p.equals("map") || p.equals("filled_map") || p.endsWith("_map") || p.contains("empty_map")) {
            if (!containsAny(p, "ancient", "legendary", "mythic", "bitmap", "mapping", "mapper_block")) return 50;
        }
        if (p.contains("map") && !containsAny(p, "ancient", "legendary", "mythic", "bitmap", "mapping",
                "mapper_block")) return 50;
        // Ordinary food gets the same flat 12 as priceFood gives it.
        if (isOrdinaryFoodPath(p)) return 12;

        if (p.equals("stick") || p.endsWith("_stick") || p.contains("wooden_stick") || p.equals("bowl")) return 2;

        // Farm items and basic drops are 8. Earlier checks win over later ones, so a path with
        // bone or leather, such as wither_bone, gets 8 here before the mob-drop list below is
        // reached.
        if (containsAny(p, "wheat", "wheat_seeds", "pumpkin_seeds", "melon_seeds", "beetroot_seeds",
                "torchflower_seeds", "pitcher_pod", "cocoa_beans", "sugar_cane", "sugar", "egg",
                "feather", "leather", "string", "bone", "bone_meal", "ink_sac", "glow_ink_sac",
                "paper", "flint", "clay_ball", "brick", "nether_brick", "charcoal", "coal",
                "snowball", "snow_block", "ice", "packed_ice", "blue_ice")
                && !containsAny(p, "ore", "ingot", "block_of", "enchanted", "netherite", "deepslate", "bookshelf")) {
            return 8;
        }
        // Only these four exact ids get 12.
        if (p.equals("book") || p.equals("writable_book") || p.equals("written_book") || p.equals("knowledge_book")) {
            if (!p.contains("bookshelf")) return 12;
        }
        // Seeds, saplings and the listed flowers are 12 unless ancient, nether or chorus appear.
        if (containsAny(p, "_seeds", "sapling", "dandelion", "poppy", "blue_orchid", "allium",
                "azure_bluet", "tulip", "oxeye", "cornflower", "lily_of_the_valley", "lilac",
                "rose_bush", "peony", "sunflower") && !containsAny(p, "ancient", "nether", "chorus")) {
            return 12;
        }
        if (containsAny(p, "honeycomb", "honey_block", "honeycomb_block") && !containsAny(p, "ancient", "rare")) {
            return 12;
        }

        // Mob drops and similar loot materials
        if (containsAny(p, "ectoplasm", "manuscript", "witherbone", "wither_bone", "dragon_bone",
                "dragonbone", "shiny_scales", "sea_serpent", "troll_leather", "troll_tusk",
                "pixie_dust", "pixiedust", "dread_shard", "dread_key", "ash",
                "fire_dragon_blood", "ice_dragon_blood", "lightning_dragon_blood", "dragon_heart",
                "hydra_fang", "myrmex", "deathworm", "amphithere", "hippocampus", "cockatrice",
                "stymphalian", "cyclops_eye", "gorgon_eye", "siren", "ghost_ingot")
                && !containsAny(p, "dragonsteel", "dragon_forge", "creative", "legendary_weapon")) {
            // Mob drops by keyword in order: heart, dragonsteel or blood 35; bone, scale, leather,
            // tusk or fang 18; ectoplasm, manuscript, pixie, ash or dust 8; any other listed drop
            // 15. So hydra_fang is 18 and cyclops_eye 15.
            if (containsAny(p, "dragon_heart", "dragonsteel", "blood")) return 35;
            if (containsAny(p, "bone", "scale", "leather", "tusk", "fang")) return 18;
            if (containsAny(p, "ectoplasm", "manuscript", "pixie", "ash", "dust")) return 8;
            return 15;
        }
        if (p.endsWith("_scale") || p.endsWith("_scales") || p.endsWith("_hide") || p.endsWith("_fur")
                || p.endsWith("_fang") || p.endsWith("_tooth") || p.endsWith("_claw")
                || p.endsWith("_wing") || p.endsWith("_membrane") || p.contains("mob_drop") || p.contains("creature_drop")) {
            // Generic creature-part suffixes are 14 unless a high-tier word appears; everything
            // not matched by now gets null.
            if (!containsAny(p, "netherite", "dragonsteel", "draconium", "chaotic", "awakened")) return 14;
        }

        return null;
    }

    static int rarityMax(int rarityFloor, int price) {
        // A floor of 0 or less leaves the price unchanged; otherwise the floor is a minimum, so
        // floor 150 with price 90 gives 150.
        if (rarityFloor <= 0) return price;
        return Math.max(price, rarityFloor);
    }

    static Integer fixedExactBasePrice(String path, String full) {
        if (path == null) path = "";
        if (full == null) full = "";
        String p = path.toLowerCase(Locale.ROOT);
        String f = full.toLowerCase(Locale.ROOT);
        String h = p + " " + f;
        // The enchanted test runs before the plain golden apple one because both names contain
        // golden_apple; any non-null result here also makes applyCraftExploitCap leave the price
        // uncapped, and null means none of the four cases matched.
        if (p.contains("enchanted_golden_apple") || (p.contains("golden_apple") && p.contains("enchanted"))
                || f.contains("enchanted_golden_apple")) {
            return 150;
        }
        if (p.contains("golden_apple") || f.endsWith(":golden_apple")) return 80;
        if (p.contains("golden_carrot") || f.endsWith(":golden_carrot")) return 50;
        if (p.contains("backpack") || f.contains("backpack")) return 1_000;
        return null;
    }
}
