/*
 * Computes shop prices for material items, gems, upgrade materials and food from an item's
 * registry path and full id, plus a rarity tier for the item. A material price starts from the
 * value of one whole unit, taken from a fixed vanilla table, a material tier score, keyword
 * fallbacks, or a floor implied by the strongest gear sharing the material's token; priceMaterial
 * then scales that unit by the form classifyMaterialForm reads from the path. The gear floors come
 * from a one-time scan of registered items into a shared concurrent cache guarded by a volatile
 * flag, so whichever price request first needs a floor pays for the scan. Gem and upgrade prices
 * are keyword-based and scaled by the item's rarity, food uses nutrition and saturation, and
 * detectRarityTier ranks an item from Apotheosis, name words and vanilla rarity.
 */
package com.ellavia.xpshop.shop;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TieredItem;
import net.minecraftforge.registries.ForgeRegistries;

import static com.ellavia.xpshop.shop.GearPrices.*;
import static com.ellavia.xpshop.shop.ItemTraits.*;
import static com.ellavia.xpshop.shop.PriceCalculator.*;
import static com.ellavia.xpshop.shop.RarityPrices.*;

/** Prices of materials in each form (ore, raw, nugget, ingot, block), gems, upgrade materials and food, and the rarity tier. */
class MaterialPrices {

    // Light cache by material to avoid re-scanning gear for recipes repeatedly
    static final Map<String, Integer> MATERIAL_GEAR_FLOOR_CACHE = new ConcurrentHashMap<>();
    /**
     * Set once the scan in ensureMaterialGearIndex finishes or fails; volatile so the unlocked
     * first check there sees it, and nothing here resets it, so the cache keeps the first scan's
     * results.
     */
    static volatile boolean gearIndexBuilt = false;

    // ── Material ↔ weapon/armour linkage (all mods, including obscure ones) ──

    /**
     * Strip forge/mineral prefixes and common suffixes so ingot, block, ore,
     * tools, and armour from any mod collapse to one comparable token.
     * e.g. iron_ingot, raw_iron, iron_sword → "iron".
     */
    private static String extractMaterialToken(String path) {
        // Null or empty input gives an empty token, which gearDerivedUnitFloor treats as having no
        // floor.
        if (path == null || path.isEmpty()) return "";
        String p = path.toLowerCase(Locale.ROOT);
        // Each fragment is removed wherever it occurs, in array order: deepslate_iron_ore loses
        // _ore and then deepslate_, leaving iron; raw_gold loses raw_. This is plain substring
        // replacement, so a fragment inside a longer word is cut too.
        for (String strip : new String[]{
            "_ingot", "_nugget", "_dust", "_plate", "_rod", "_gear", "_gem",
            "_crystal", "_block", "_ore", "_raw", "raw_", "deepslate_",
            "nether_", "storage_block_", "_chunk", "_clump", "_dirty",
            "compressed_", "condensed_", "dense_",
            "_sword", "_pickaxe", "_axe", "_shovel", "_hoe",
            "_helmet", "_chestplate", "_leggings", "_boots",
            "_hammer", "_blade"
        }) p = p.replace(strip, "");
        while (p.contains("__")) p = p.replace("__", "_");
        // Removals can leave doubled or edge underscores, which are collapsed and trimmed so
        // splitting on underscores gives clean words.
        if (p.startsWith("_")) p = p.substring(1);
        if (p.endsWith("_"))   p = p.substring(0, p.length() - 1);
        String best = p;
        int bestTier = 0;
        // The whole stripped string is only the token if its tier score is above zero; any word of
        // three or more characters with a higher score replaces it. With no positive score
        // anywhere, the whole stripped string stays the token.
        if (materialTierScore(p) > bestTier) { bestTier = materialTierScore(p); best = p; }
        for (String part : p.split("_")) {
            if (part.length() < 3) continue;
            int t = materialTierScore(part);
            if (t > bestTier) { bestTier = t; best = part; }
        }
        // best is either the whole string or a word of at least three characters, so this returns
        // one of those; the result can still be shorter than three characters, which the index
        // scan filters out.
        return best.length() >= 3 ? best : p;
    }

    /** One-time scan: best gear stats per material token → implied ingot floor. */
    private static void ensureMaterialGearIndex() {
        // Double-checked build: the unlocked read skips the lock once the index exists, and the
        // repeated check inside the lock stops a thread that waited on it from scanning a second
        // time.
        if (gearIndexBuilt) return;
        synchronized (MATERIAL_GEAR_FLOOR_CACHE) {
            if (gearIndexBuilt) return;
            try {
                // Per-token maxima are gathered over the whole registry first and only turned into
                // floors afterwards.
                Map<String, Float> maxDmg = new ConcurrentHashMap<>();
                Map<String, Integer> maxDef = new ConcurrentHashMap<>();
                for (Item item : ForgeRegistries.ITEMS) {
                    if (isNonSurvivalItem(item)) continue;
                    ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
                    if (id == null) continue;
                    String path = id.m_135815_().toLowerCase(Locale.ROOT);
                    String token = extractMaterialToken(path);
                    // Tokens under three characters are too ambiguous to index and are skipped.
                    if (token.isEmpty() || token.length() < 3) continue;
                    if (item instanceof SwordItem sword) {
                        // Starts from the sword's own value plus one; if reading the main-hand
                        // modifiers of that attribute succeeds, their summed amounts plus one
                        // replace it.
                        float dmg = sword.m_43299_() + 1.0f;
                        try {
                            dmg = (float) (sword.m_7167_(EquipmentSlot.MAINHAND)
                                .get(Attributes.f_22281_).stream()
                                .mapToDouble(AttributeModifier::m_22218_).sum() + 1.0);
                        } catch (Exception ignored) {}
                        maxDmg.merge(token, dmg, Math::max);
                    } else if (item instanceof ArmorItem armor) {
                        // Armour keeps the largest value per token, so the strongest piece of a
                        // set decides the floor.
                        maxDef.merge(token, armor.m_40404_(), Math::max);
                    } else if (item instanceof TieredItem tiered) {
                        try {
                            // Other tiered items add 0.6 times a value read from their tier into
                            // the same map as swords, so a tool can set a token's floor when no
                            // sword beats it.
                            float speed = tiered.m_43314_().m_6624_();
                            maxDmg.merge(token, speed * 0.6f, Math::max);
                        } catch (Exception ignored2) {}
                    }
                }
                for (var e : maxDmg.entrySet()) {
                    float dmg = e.getValue();
                    // Damage is squared: a best damage of 7 gives 7 * 7 * 28 / 12 = 114.33,
                    // truncated to 114.
                    int fromDmg = (int) (dmg * dmg * 28.0 / 12.0);
                    MATERIAL_GEAR_FLOOR_CACHE.merge(e.getKey(), fromDmg, Math::max);
                }
                for (var e : maxDef.entrySet()) {
                    int def = e.getValue();
                    // Defence grows quadratically too: defence 8 gives (64 * 22 + 8 * 50) / 8 =
                    // 1808 / 8 = 226. A token with both sword and armour entries keeps the larger
                    // floor.
                    int fromDef = (def * def * 22 + def * 50) / 8;
                    MATERIAL_GEAR_FLOOR_CACHE.merge(e.getKey(), fromDef, Math::max);
                }
            } catch (Exception ignored) {}
            // Set even when the scan threw, so it is not retried and lookups see whatever floors
            // were stored before the failure.
            gearIndexBuilt = true;
        }
    }

    /**
     * Implied ingot value from gear that uses this material (any mod).
     * Falls back to fuzzy family matching if no exact token match.
     */
    private static int gearDerivedUnitFloor(String path) {
        // The first call anywhere runs the registry scan.
        ensureMaterialGearIndex();
        String token = extractMaterialToken(path);
        if (token.isEmpty()) return 0;
        Integer floor = MATERIAL_GEAR_FLOOR_CACHE.get(token);
        // With no exact entry, the largest floor among cached tokens that appear inside the path,
        // or that contain this token, is used; token steel would take the floor of a cached
        // darksteel. This fuzzy result is not cached, so each miss walks every entry, and no match
        // gives 0.
        if (floor == null) {
            int best = 0;
            for (var e : MATERIAL_GEAR_FLOOR_CACHE.entrySet()) {
                if (path.contains(e.getKey()) || e.getKey().contains(token)) {
                    best = Math.max(best, e.getValue());
                }
            }
            floor = best;
        }
        // Clamped to 0..800, so one very strong weapon or armour piece cannot lift a unit above
        // 800.
        return Math.min(Math.max(floor, 0), 800);
    }

    // ══════════════════════════════════════════════════════════════════════
    //  MATERIAL FORMS — ore, raw, nugget, partial, unit and storage block
    // ══════════════════════════════════════════════════════════════════════

    /** How a material item relates to one whole ingot or gem. */
    private enum MaterialForm {
        ORE_BLOCK,        // ore in the world
        RAW_ORE_BLOCK,    // block of raw ore
        RAW_ITEM,         // raw ore item
        STORAGE_BLOCK,    // nine units compressed
        NUGGET,           // ~unit/9
        PARTIAL,          // dust/plate/rod and similar
        UNIT              // ingot, gem, crystal, single item
    }

    /**
     * First match wins, in this order: ore without raw, raw with a block or compression word,
     * other raw, nugget, partial shapes, then block. So iron_ore is ORE_BLOCK, raw_iron_block is
     * RAW_ORE_BLOCK, raw_iron is RAW_ITEM, iron_dust is PARTIAL and iron_block is STORAGE_BLOCK; a
     * block that isMaterialish rejects stays UNIT.
     */
    private static MaterialForm classifyMaterialForm(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        boolean hasOre   = p.contains("_ore") || p.endsWith("ore") || p.contains("ore_") || p.contains("nether_gold");
        boolean hasRaw   = p.contains("raw_") || p.contains("_raw") || p.endsWith("_raw");
        boolean hasBlock = p.endsWith("_block") || p.contains("_block_") || p.startsWith("block_") || p.contains("storage_block");
        boolean compressed = p.contains("compressed") || p.contains("condensed") || p.contains("dense_");

        if (hasOre && !hasRaw)         return MaterialForm.ORE_BLOCK;
        if (hasRaw && (hasBlock || compressed)) return MaterialForm.RAW_ORE_BLOCK;
        if (hasRaw)                    return MaterialForm.RAW_ITEM;
        if (p.contains("nugget"))      return MaterialForm.NUGGET;
        if (containsAny(p, "dust", "plate", "rod", "gear", "chunk", "clump", "dirty", "crushed"))
            return MaterialForm.PARTIAL;

        if ((hasBlock || compressed) && isMaterialish(p))
            return MaterialForm.STORAGE_BLOCK;   // compressed block = 9× unit
        return MaterialForm.UNIT;
    }

    /**
     * True when the tier score is positive or any listed word appears as a plain substring, so
     * short words such as tin also match inside longer names.
     */
    static boolean isMaterialish(String path) {
        return materialTierScore(path) > 0
            || containsAny(path, "ingot", "gem", "crystal", "netherite", "diamond", "emerald",
                "gold", "iron", "copper", "tin", "silver", "lead", "nickel", "zinc",
                "platinum", "uranium", "steel", "bronze", "brass", "coal", "redstone",
                "lapis", "quartz", "amethyst", "ruby", "sapphire", "topaz", "obsidian");
    }

    /**
     * Unified material price, scaled from the value of one unit by form.
     *
     * Ore block = max(unit + 5, 1.15×)   Raw item = 0.75×   Raw block = 9 × 0.75×
     * Unit item = unit   Storage block = 9×   Partial = 0.85×   Nugget ≈ /9
     * Golden carrots and golden apples = 0 (priced as food).
     */
    static int priceMaterial(String path, String full) {
        // Returned before form detection, so the gold words in these names cannot give them a
        // material price.
        if (path != null && (path.contains("golden_carrot") || path.contains("golden_apple"))) return 0;
        MaterialForm form = classifyMaterialForm(path);
        // Any of these marks the item as a material; otherwise it is still priced when it has a
        // tier score or a gear floor, and that gear floor call may run the one-time registry scan.
        boolean looksMaterial = isOreLike(path) || isMaterialish(path)
            || form != MaterialForm.UNIT || path.contains("ingot") || path.contains("gem");
        if (!looksMaterial && form == MaterialForm.UNIT
            && materialTierScore(path) <= 0 && gearDerivedUnitFloor(path) <= 0) return 0;

        int unit = resolveUnitValue(path, full);          // value of ONE whole ingot / gem
        if (unit <= 0) return 0;                          // no material value: later rules price it
        // With vanilla iron (unit 12): nugget 12 / 9 = 1, partial 10, raw item 9, raw block 9 * 9
        // = 81, storage block 108. Nugget, partial and raw forms are floored at 1.
        return switch (form) {
            case NUGGET    -> Math.max(1, unit / 9);
            case PARTIAL   -> Math.max(1, (int) (unit * 0.85));
            case RAW_ITEM  -> Math.max(1, (int) (unit * 0.75));
            // For small units the +5 wins (unit 12 gives 17); for large ones the 1.15 factor does
            // (unit 100 gives 115).
            case ORE_BLOCK -> Math.max(unit + 5, (int) (unit * 1.15));
            case RAW_ORE_BLOCK -> Math.max(1, (int) (unit * 0.75) * 9);
            case STORAGE_BLOCK -> unit * 9;
            case UNIT      -> unit;
        };
    }

    /** Value of one whole ingot / gem / key material from its name. */
    private static int resolveUnitValue(String path, String full) {
        String p = path.toLowerCase(Locale.ROOT);
        String ns = "";
        // The namespace is the text before the first colon of full; a null full or one without a
        // colon counts as vanilla.
        if (full != null && full.contains(":")) ns = full.substring(0, full.indexOf(':')).toLowerCase(Locale.ROOT);
        boolean vanilla = ns.isEmpty() || ns.equals("minecraft");

        // Vanilla names use the fixed table first; only a 0 from it falls through to the tier
        // score.
        if (vanilla) {
            int v = vanillaUnit(p);
            if (v > 0) return v;
        }

        int tier = materialTierScore(path);
        int unit = unitValueForTier(tier);
        // Modded items with a tier value: a higher gear floor lifts the unit by at most 120, e.g.
        // unit 60 with floor 250 becomes 180; a rarity word then applies 1.35 and adds 40, so 180
        // becomes 283.
        if (!vanilla && unit > 0) {
            int fromGear = gearDerivedUnitFloor(path);
            if (fromGear > unit) unit = Math.max(unit, Math.min(fromGear, unit + 120));
            if (containsAny(p, "rare", "epic", "legendary", "mythic", "ancient", "void", "chaos",
                    "stellar", "cosmic", "infernal", "celestial", "draconic", "awakened"))
                unit = (int) (unit * 1.35) + 40;
            return unit;
        }
        // No tier value: keyword fallbacks run in this order and the first match returns, with
        // modded names priced several times higher than vanilla ones.
        if (unit <= 0) {
            if (containsAny(p, "netherite", "ancient_debris")) return vanilla ? 90 : 280;
            if (containsAny(p, "diamond", "emerald"))          return vanilla ? 55 : 180;
            if (containsAny(p, "gold", "golden") && vanilla)   return 18;
            if (containsAny(p, "gold", "golden") && !vanilla)  return 55;
            if (p.contains("iron") && vanilla && !p.contains("cast")) return 12;
            if (p.contains("iron") && !vanilla && !p.contains("cast")) return 48;
            if (containsAny(p, "copper", "tin", "lead", "silver", "nickel", "zinc"))
                return vanilla ? 10 : 45;
            if (containsAny(p, "coal", "charcoal", "redstone", "lapis", "quartz"))
                return vanilla ? 6 : 28;
            int fromGear = gearDerivedUnitFloor(path);
            // A gear floor is used as is for vanilla names and raised by 20 for modded ones.
            if (fromGear > 0) return Math.max(fromGear, vanilla ? fromGear : fromGear + 20);
            if (isOreLike(p))  return vanilla ? 25 : 95;
            if (p.contains("ingot") || p.contains("gem") || p.contains("crystal"))
                return vanilla ? 20 : 80;
            // 0 means no material value, which priceMaterial passes on as 0.
            return 0;
        }
        // Only vanilla names that got 0 from the vanilla table but have a positive tier value
        // reach here, so a larger gear floor raises the unit by at most 20.
        int fromGear = gearDerivedUnitFloor(path);
        if (fromGear > unit) unit = Math.min(fromGear, unit + (vanilla ? 20 : 120));
        return unit;
    }

    private static boolean isVanillaMaterialName(String p) {
        return containsAny(p, "iron", "gold", "golden", "copper", "coal", "charcoal",
            "diamond", "emerald", "lapis", "redstone", "quartz", "netherite", "ancient_debris",
            "amethyst", "prismarine", "glowstone", "ender_pearl", "blaze", "nether_star");
    }

    /**
     * First match wins: nether_star and netherite come before the metal checks, gold skips carrots
     * and apples, and iron skips trapdoors, doors, bars and chains, which then fall through to
     * later checks. The stone entries need exact paths, so cobblestone_wall gets 0.
     */
    private static int vanillaUnit(String p) {
        if (containsAny(p, "nether_star")) return 400;
        if (containsAny(p, "netherite", "ancient_debris")) return 90;
        if (containsAny(p, "diamond")) return 55;
        if (containsAny(p, "emerald")) return 50;
        if (containsAny(p, "gold", "golden") && !p.contains("carrot") && !p.contains("apple")) return 18;
        if (p.contains("iron") && !containsAny(p, "trap", "door", "bars", "chain")) return 12;
        if (p.contains("copper")) return 10;
        if (containsAny(p, "redstone", "lapis", "quartz", "amethyst")) return 8;
        if (containsAny(p, "coal", "charcoal")) return 5;
        if (containsAny(p, "ender_pearl")) return 25;
        if (containsAny(p, "blaze_rod", "blaze_powder")) return 20;
        if (containsAny(p, "glowstone")) return 6;
        if (containsAny(p, "prismarine")) return 8;
        if (p.equals("obsidian") || p.equals("crying_obsidian")) return 8;
        if (p.equals("end_stone") || p.equals("netherrack") || p.equals("basalt") || p.equals("blackstone")) return 3;
        if (p.equals("cobblestone") || p.equals("stone") || p.equals("deepslate")) return 2;
        return 0;
    }

    /** Whether the path names an ore or raw ore. */
    public static boolean isOreLike(String path) {
        if (path == null) return false;
        String p = path.toLowerCase(Locale.ROOT);
        // Any ore substring counts unless one of the listed words also appears anywhere in the
        // path, so spore_blossom and score are rejected here and only the raw and nether_gold
        // checks can still accept them.
        if (p.contains("ore") && !containsAny(p, "score", "core", "store", "more", "spore", "fore"))
            return true;
        return p.contains("raw_") || p.endsWith("_raw") || p.contains("_raw_")
            || p.contains("nether_gold");
    }

    // ══════════════════════════════════════════════════════════════════════
    //  GEMS — high individual value
    // ══════════════════════════════════════════════════════════════════════

    static int priceGem(String path, String full, Item item) {
        // Path and full id are joined so keywords in either count; with no gem or jewel word the
        // result is 0, meaning not a gem.
        String h = (path + " " + (full == null ? "" : full)).toLowerCase(Locale.ROOT);
        if (!h.contains("gem") && !containsAny(h, "jewel", "precious", "gemstone")) return 0;
        if (containsAny(h, "slab", "stairs", "carpet", "fence", "wall", "planks",
                "glass_pane", "decorative", "tile", "bricks")) return 0;
        // Keyword groups are tested in order and the first match sets the base, so legendary_shard
        // is 600 rather than 40.
        int base = 120;
        if (containsAny(h, "legendary", "mythic", "ancient", "void", "chaos", "draconic", "stellar"))
            base = 600;
        else if (containsAny(h, "rare", "epic", "pristine", "perfect", "flawless", "upgrade"))
            base = 350;
        else if (containsAny(h, "common", "crude", "chipped", "fragment", "shard", "dust"))
            base = 40;

        // The rarity read from a new stack of the item multiplies the base: a rare keyword (350)
        // on a RARE item gives 490.
        Rarity rarity = item.m_41460_(new ItemStack(item));
        if (rarity == Rarity.UNCOMMON) base = (int) (base * 1.2);
        else if (rarity == Rarity.RARE) base = (int) (base * 1.4);
        else if (rarity == Rarity.EPIC) base = (int) (base * 1.6);

        // A material tier score then sets a minimum: tier 4 or more at least 400, tier 3 at least
        // 250, tier 2 at least 150; the result never drops below 30.
        int tier = materialTierScore(path);
        if (tier >= 4) base = Math.max(base, 400);
        else if (tier >= 3) base = Math.max(base, 250);
        else if (tier >= 2) base = Math.max(base, 150);
        return Math.max(30, base);
    }

    // ══════════════════════════════════════════════════════════════════════
    //  ORB OF ORIGIN — Origins mod
    // ══════════════════════════════════════════════════════════════════════

    static boolean isOrbOfOrigin(String path, String full) {
        // Matches the listed ids, or any text holding both orb and origin unless it also holds
        // orbital.
        String h = (path + " " + (full == null ? "" : full)).toLowerCase(Locale.ROOT);
        return containsAny(h, "orb_of_origin", "orboforigin", "origins:orb", "origin_orb")
            || (h.contains("orb") && h.contains("origin") && !h.contains("orbital"));
    }

    // ══════════════════════════════════════════════════════════════════════
    //  UPGRADE MATERIALS
    // ══════════════════════════════════════════════════════════════════════

    static boolean isUpgradeMaterial(String path, String full) {
        // Decorative block words veto first even when an upgrade word is present; the list holds
        // broad words such as template and module, so any path containing them qualifies.
        String h = (path + " " + (full == null ? "" : full)).toLowerCase(Locale.ROOT);
        if (containsAny(h, "slab", "stairs", "carpet", "fence", "wall", "planks", "terracotta"))
            return false;
        return containsAny(h,
            "upgrade", "augment", "smithing_template", "armor_trim", "enhancement",
            "reinforce", "ascension", "infusion_catalyst", "upgrade_token", "progression",
            "module", "chip_upgrade", "gear_upgrade", "weapon_upgrade", "tool_upgrade",
            "netherite_upgrade", "template");
    }

    static int priceUpgradeMaterial(String path, String full, Item item) {
        String h = (path + " " + (full == null ? "" : full)).toLowerCase(Locale.ROOT);
        // The first matching group sets the base, so netherite_upgrade_smithing_template hits the
        // netherite group (1200) before the smithing group (550).
        int base = 350;
        if (containsAny(h, "netherite", "ancient", "legendary", "mythic", "ultimate", "godly"))
            base = 1200;
        else if (containsAny(h, "epic", "rare", "advanced", "elite", "master", "superior"))
            base = 700;
        else if (containsAny(h, "smithing_template", "armor_trim", "netherite_upgrade"))
            base = 550;
        else if (containsAny(h, "basic", "common", "simple", "crude"))
            base = 180;

        // Rarity multiplies, then the tier adds: 700 on a RARE item gives 910, plus 100 at tier 3
        // for 1010; the result is at least 150.
        Rarity rarity = item.m_41460_(new ItemStack(item));
        if (rarity == Rarity.UNCOMMON) base = (int) (base * 1.15);
        else if (rarity == Rarity.RARE) base = (int) (base * 1.3);
        else if (rarity == Rarity.EPIC) base = (int) (base * 1.5);

        int mat = materialTierScore(path);
        if (mat >= 4) base += 200;
        else if (mat >= 3) base += 100;
        return Math.max(150, base);
    }

    // ══════════════════════════════════════════════════════════════════════
    //  WAYSTONES — Waystones, Sharestones, Warp systems
    // ══════════════════════════════════════════════════════════════════════

    static boolean isWaystoneLike(String path, String full) {
        String h = (path + " " + (full == null ? "" : full)).toLowerCase(Locale.ROOT);
        return containsAny(h,
            "waystone", "waystones", "warpstone", "sharestone", "portstone");
    }

    // ══════════════════════════════════════════════════════════════════════
    //  FOOD — common pantry food at a flat low price,
    //  other food from nutrition and saturation, capped low.
    // ══════════════════════════════════════════════════════════════════════

    static int priceFood(Item item, String path, FoodProperties food) {
        // The totem check runs first; after it, any pantry word gives a flat 12, and because that
        // list matches substrings, golden_apple and golden_carrot get 12 here through apple and
        // carrot.
        String p = path.toLowerCase(Locale.ROOT);
        if (p.contains("totem"))    return 400;   // super rare — cheat death
        if (isOrdinaryFoodPath(p))  return 12;    // common food

        // Uncommon food — modest premium over floor
        int nutrition = food.m_38744_();
        float sat = food.m_38745_();
        // Nutrition 6 and saturation 1.2 give 4 + 12 + 6 = 22; the boolean flag on the food adds 3
        // more.
        int base = 4 + nutrition * 2 + (int)(sat * 5.0f);
        if (food.m_38746_()) base += 3;
        // The 90 and 50 caps are cut again by the final clamp to 3..40, so an enchanted food at 22
        // becomes 42 and then 40.
        if (containsAny(p, "enchanted", "nether", "chorus", "ambrosia", "feast"))
            base = Math.min(base + 20, 90);
        else if (p.contains("golden") || p.contains("gold_"))
            base = Math.min(base + 12, 50);

        return Math.max(3, Math.min(base, 40));
    }

    static boolean isOrdinaryFoodPath(String p) {
        // Plain substring matches, so any path that contains one of these words, however long,
        // counts as ordinary food.
        return containsAny(p,
            "pumpkin_pie","bread","cookie","apple","melon_slice","carrot","potato","baked_potato","beetroot",
            "dried_kelp","sweet_berries","glow_berries","chorus_fruit","mushroom_stew",
            "rabbit_stew","beetroot_soup","suspicious_stew","rotten_flesh","spider_eye","pufferfish","tropical_fish",
            "cod","salmon","cooked_cod","cooked_salmon","cooked_beef","cooked_porkchop",
            "cooked_chicken","cooked_mutton","cooked_rabbit","beef","porkchop","chicken","mutton","rabbit","honey_bottle");
    }

    // ══════════════════════════════════════════════════════════════════════
    //  RARITY — Apotheosis first, mod prefixes, vanilla EPIC/RARE/UNCOMMON
    // ══════════════════════════════════════════════════════════════════════

    static int detectRarityTier(Item item, String path, String full) {
        // A positive Apotheosis rarity returns before any name check.
        ItemStack stack = new ItemStack(item);
        int apo = detectApotheosisRarity(stack);
        if (apo > 0) return apo;

        String hay = ((path == null ? "" : path) + " " + (full == null ? "" : full)).toLowerCase(Locale.ROOT);
        // Name keywords in path or full id give tiers 5 down to 2; epic and rare need an
        // underscore or colon beside them, so a word like rarely does not count.
        if (containsAny(hay, "mythic", "mythical", "transcendent", "eternal", "godly")) return 5;
        if (containsAny(hay, "legendary")) return 4;
        if (hay.contains("epic_") || hay.contains("_epic") || hay.endsWith("_epic") || hay.contains(":epic"))
            return 3;
        if (hay.contains("rare_") || hay.contains("_rare") || hay.endsWith("_rare") || hay.contains(":rare"))
            return 2;

        // Common crafting materials and common_ paths stop at 0 before vanilla rarity, which gives
        // only tier 1 for EPIC and RARE and 0 otherwise.
        if (isCommonCraftingMaterial(path, full)) return 0;
        if (path != null && (path.startsWith("common_") || path.contains("_common_")))
            return 0;

        Rarity r = item.m_41460_(stack);
        if (r == Rarity.EPIC)      return 1;
        if (r == Rarity.RARE)      return 1;
        if (r == Rarity.UNCOMMON)  return 0;
        return 0;
    }
}
