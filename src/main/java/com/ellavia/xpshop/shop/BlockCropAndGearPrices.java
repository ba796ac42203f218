/*
 * Turns item paths, full ids and item stats into XP prices or yes/no classifications for
 * functional blocks, spawners, crops, food, dragon eggs and cheap crafted gear. Every method is
 * static and keeps no state; most lower-case the path and match substrings, so a keyword anywhere
 * in the path counts. Decisions run as ordered if/else chains where the first match wins, so
 * reordering branches changes prices. Gear checks use the material tier and unit values from
 * GearPrices and ability scores computed elsewhere, and they swallow exceptions from attribute
 * reads by falling back to defaults.
 */
package com.ellavia.xpshop.shop;

import java.util.Locale;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TieredItem;
import net.minecraftforge.registries.ForgeRegistries;

import static com.ellavia.xpshop.shop.GearPrices.*;
import static com.ellavia.xpshop.shop.ItemTraits.*;
import static com.ellavia.xpshop.shop.MaterialPrices.*;
import static com.ellavia.xpshop.shop.PriceCalculator.*;

/** Prices of functional blocks, spawners, crops, food stacks, dragon eggs and ordinary crafted gear. */
class BlockCropAndGearPrices {

    /* ============== Functional / special blocks (machines, reactors, portals, auto-farms) ============== */

    /**
     * Returns 0 for ordinary world blocks — we only want functional/special machinery.
     * Flat decorative blocks (planks, slabs, stone, glass, leaves, furniture blocks, etc.)
     * are excluded unless they are proven special by name.
     */
    static int functionalKeywordScore(String path) {
        // Null or empty paths score 0 before lower-casing; all later matching uses the lower-cased
        // copy, so ids with capitals still match.
        if (path == null || path.isEmpty()) return 0;
        String p = path.toLowerCase(Locale.ROOT);

        // Reject ordinary decorative / building blocks immediately.
        boolean pureDecor =
                containsAny(p, "slab","stairs","fence","wall","carpet","pane","terracotta",
                        "concrete","wool","planks","plank","leaves","sapling","flower",
                        "candle","banner","bed","sign","button","pressure_plate");
        // Broader than pureDecor: any path with stone, wood, glass and the like counts, so
        // 'stone_generator' is decorative but survives the next check because 'generator' is a
        // strong functional word.
        boolean looksDecorative = pureDecor || containsAny(p,
                "stone","cobble","brick","wood","log","glass","dirt","sand","gravel",
                "tile","pillar","column","ornate","decorative","chiseled","smooth_",
                "polished_","cut_","mossy_","cracked_","furniture","table","chair","sofa",
                "shelf","counter","cabinet");
        // Strong functional indicators that override decorative checks.
        boolean strongFunctional = containsAny(p,
                "engine","motor","generator","reactor","machine","turbine","waystone",
                "teleporter","portal","controller","processor","computer","battery","capacitor",
                "nuclear","fusion","quantum");
        // Decorative paths return 0 unless a strong functional word, an ore-like name or a
        // material-like name rescues them; 'oak_planks' stops here.
        if (looksDecorative && !strongFunctional && !isOreLike(p) && !isMaterialish(p)) return 0;

        // Three independent chains follow (machines, power and parts, artifacts and cores); each
        // stops at its first match and Math.max keeps the highest. Order matters: 'reactor_core'
        // hits 3500 in the first test, a plain 'reactor' is reached only after the waystone and
        // shrine tests and scores 2500, and a decorative 'machine' scores 0.
        int score = 0;

        // High-tech cores, travel infrastructure, rituals and machines — first match wins.
        if (containsAny(p, "fusion","nuclear","antimatter","quantum","singularity",
                "reactor_core","reactorcore","warp_drive","hyperdrive")) score = Math.max(score, 3500);
        else if (containsAny(p, "waystone","warpstone","teleporter","teleport_pad","portal_frame",
                "dimensional","warp_gate","warp_panel","warp_stone")) score = Math.max(score, 2200);
        else if (containsAny(p, "shrine","altar","ritual","summoner","spawner_base","beacon_base")) score = Math.max(score, 1600);
        else if (containsAny(p, "reactor","spaceship","starship","rocket")) score = Math.max(score, 2500);
        else if (containsAny(p, "engine","turbine","generator","dynamo","alternator")) score = Math.max(score, 1500);
        else if (containsAny(p, "motor","compressor","processor","centrifuge","refinery","smeltery",
                "crusher","grinder","pulverizer","extruder","lathe","assembler","fabricator","replicator")) score = Math.max(score, 1100);
        else if (containsAny(p, "machine","apparatus","mechanism")) score = Math.max(score, looksDecorative ? 0 : 700);
        // Computers, terminals — functional but not infrastructure-grade.
        else if (containsAny(p, "computer","terminal","console")) score = Math.max(score, 900);
        else if (containsAny(p, "controller","control_panel","controlpanel")) score = Math.max(score, 550);
        // Checked even when the first chain matched: 'advanced_battery' scores 0 above and 450
        // here, while 'generator_battery' keeps 1500 because Math.max drops the lower 450.
        if (containsAny(p, "energy_cell","energycell","energy_cube","power_cell")) score = Math.max(score, 900);
        else if (containsAny(p, "battery","capacitor","accumulator","power_bank")) score = Math.max(score, 450);
        else if (containsAny(p, "circuit","chip","pcb")) score = Math.max(score, 500);
        else if (containsAny(p, "module","upgrade","addon","augmentation")) score = Math.max(score, 600);
        else if (containsAny(p, "component") && !looksDecorative) score = Math.max(score, 350);
        // A '_core' infix or 'core_' prefix gives 800 unless the path names an apple core or
        // slime; artifacts and relics take 1800 instead.
        if (containsAny(p, "artifact","relic")) score = Math.max(score, 1800);
        else if (p.contains("_core") || p.startsWith("core_")) {
            // Don't catch apple_core or slime cores, only machine-like cores
            if (!containsAny(p, "apple_core","slime")) score = Math.max(score, 800);
        }

        // Modifiers compound in this fixed order and each truncates to int;
        // 'advanced_electric_generator' goes 1500 -> (int)(1500*1.25)+100 = 1975 ->
        // (int)(1975*1.10)+40 = 2212.
        if (score > 0) {
            // Advanced/elite versions of functional items earn bonus
            if (containsAny(p, "advanced","elite","ultimate","supreme","improved")) score = (int) (score * 1.25) + 100;
            if (containsAny(p, "reinforced","hardened","armored","heavy")) score = (int) (score * 1.12) + 50;
            if (containsAny(p, "industrial","mechanical","electric","powered","automated")) score = (int) (score * 1.10) + 40;
            // These words also set 3500 in the first chain, so they count twice: 'quantum_reactor'
            // gives (int)(3500*1.35)+150 = 4875.
            if (containsAny(p, "quantum","nuclear","fusion")) score = (int) (score * 1.35) + 150;
            // Entry-level words cut the compounded score by 35%, e.g. 'basic_generator' 1500 ->
            // 975.
            if (containsAny(p, "basic","simple","crude","primitive")) score = (int) (score * 0.65);
            // Compressed/condensed variants
            if (containsAny(p, "compressed","condensed","dense_")) score = (int) (score * 1.15);
        } else {
            // Not a machine but has functional keywords — still reward them
            if (containsAny(p, "alloy") && !looksDecorative) score = 120;
            // This branch runs only when no functional keyword matched, so these small values
            // never stack with machine scores; 'alloy' assigns 120 directly and the rest keep the
            // larger value.
            if (containsAny(p, "refined","processed") && !looksDecorative) score = Math.max(score, 80);
            // 'gear' counts only when no sword, pickaxe or armor word appears, so 'iron_gear'
            // scores 90.
            if (containsAny(p, "gear") && !containsAny(p, "sword","pickaxe","helmet","chestplate","leggings","boots") && !looksDecorative) score = Math.max(score, 90);
            // Plates take their material tier's unit value: 'gold_plate' is tier 3 and scores 140,
            // while a plate of unknown material stays at 0.
            if (containsAny(p, "plate") && materialTierScore(p) > 0) score = Math.max(score, unitValueForTier(materialTierScore(p)));
        }
        return score;
    }

    /**
     * Functional/special block price based on keyword tier + material modifier + rarity.
     * Returns total price for one item (not per 64).
     */
    static int priceFunctional(String path, String full, Item item) {
        int score = functionalKeywordScore(path);
        // A non-positive keyword score returns 0 before the material and rarity steps.
        if (score <= 0) return 0;

        // Material modifier: higher material tiers are worth more
        int matTier = materialTierScore(path);
        // Material tier adds a flat bonus after all keyword multipliers: tiers 4-5 add 200, tier 3
        // adds 80, tier 2 adds 25.
        if (matTier >= 4) score += 200;
        else if (matTier >= 3) score += 80;
        else if (matTier >= 2) score += 25;

        // Rarity multiplier
        Rarity rarity = item.m_41460_(new ItemStack(item));
        // Rarity is read from a new one-item stack with no tags, so it reflects the item type
        // only; a RARE item at 2000 becomes (int)(2000*1.15) = 2300.
        if (rarity == Rarity.UNCOMMON) score = (int)(score * 1.08);
        else if (rarity == Rarity.RARE) score = (int)(score * 1.15);
        else if (rarity == Rarity.EPIC) score = (int)(score * 1.25);

        // Soft cap above 6000, hard cap at 12000
        if (score > 6000) score = 6000 + (score - 6000) / 3;
        // The 12000 cap applies after the soft cap, so only a pre-cap score of 24000 or more
        // reaches it.
        return Math.min(score, 12000);
    }

    /* ============== Spawner logic ============== */
    // "Fragment" / useless spawner bits are NOT the real spawner.

    static boolean isSpawnerFragment(String path, String full) {
        if (path == null) return false;
        // The path and the full id are searched together, so the words below count in either
        // string.
        String hay = (path + " " + (full == null ? "" : full)).toLowerCase(Locale.ROOT);
        if (!containsAny(hay, "spawner")) return false;
        // Needs both 'spawner' and a fragment word: 'spawner_shard' is a fragment, plain 'spawner'
        // is not.
        return containsAny(hay,
                "fragment", "shard", "piece", "chip", "broken_spawner",
                "spawner_fragment", "spawner_shard");
    }

    static boolean isActualSpawnerItem(String path, String full, Item item) {
        if (path == null) return false;
        // Fragments are rejected before any name test could accept them.
        if (isSpawnerFragment(path, full)) return false;
        // Vanilla + modded "real" spawner ids / paths.
        if (path.equals("spawner") || path.equals("monster_spawner")) return true;
        // Accepts e.g. 'zombie_spawner' unless the path also has a fragment word or 'cage', which
        // the fragment test does not check, so 'cage_spawner' is false; 'mob_spawner_block'
        // matches nothing here and ends false.
        if (path.endsWith("_spawner") || path.contains("monster_spawner")) {
            // Exclude obvious non-spawner items that happen to contain the word.
            if (containsAny(path, "fragment", "shard", "piece", "broken", "chip", "cage")) return false;
            return true;
        }
        return false;
    }

    /* ============== Crops ============== */

    static double cropSellExact(Item item, String path, String full, int count, double mult) {
        double unit64 = cropBasePer64(item, path, full);
        // -1 is the not-a-crop signal and is returned unscaled; otherwise the per-64 value scales
        // linearly, e.g. wheat 16.0 * (32/64.0) * 1.0 = 8.0 for 32 items.
        if (unit64 < 0) return -1;
        return unit64 * (count / 64.0) * mult;
    }

    /** Returns XP for a full stack (64) of this crop item, or -1 if not crop-like. */
    private static double cropBasePer64(Item item, String path, String full) {
        if (path == null) return -1;
        String p = path.toLowerCase(Locale.ROOT);
        // Exotic-origin words are searched in the path plus the lower-cased full id, while the
        // crop-name test looks only at the path.
        String hay = p + " " + (full == null ? "" : full).toLowerCase(Locale.ROOT);

        // Plantable seeds — low base value but can be farmed.
        if (p.endsWith("_seeds") || p.contains("_seeds") || p.equals("wheat_seeds")
                || p.equals("beetroot_seeds") || p.equals("melon_seeds")
                || p.equals("pumpkin_seeds") || p.equals("torchflower_seeds")
                || p.equals("pitcher_pod")) {
            // Any path containing '_seeds', plus 'pitcher_pod', gets this flat rate whatever its
            // food data.
            return 8.0; // per 64
        }
        // Vanilla-style crop yields.
        if (p.equals("wheat")) return 16.0;
        // Exact names are matched before food data is read, so a carrot is 18 per 64 although it
        // is edible.
        if (p.equals("carrot") || p.equals("potato")) return 18.0;
        if (p.equals("beetroot")) return 14.0;
        if (p.equals("melon_slice")) return 10.0;
        if (p.equals("pumpkin") || p.equals("melon")) return 24.0;
        if (p.equals("nether_wart")) return 28.0;
        if (p.equals("cocoa_beans")) return 20.0;
        if (p.equals("sugar_cane") || p.equals("bamboo") || p.equals("cactus") || p.equals("kelp")) return 10.0;
        if (p.equals("sweet_berries") || p.equals("glow_berries")) return 14.0;
        if (p.equals("chorus_fruit")) return 30.0;
        if (p.equals("torchflower") || p.equals("pitcher_plant")) return 36.0;

        // Generic crop-like food (modded crops, tomato, grapes, etc.)
        FoodProperties food = item.m_41473_();
        // An edible item also needs a crop-like name; without one it returns -1, because the
        // name-only branch uses the same name test.
        if (food != null && isCropLikeName(p, hay)) {
            int nut = food.m_38744_();
            float sat = food.m_38745_();
            // Nutrition 4 and saturation 0.3 give 12 + 8 + 2.4 = 22.4; an exotic word multiplies
            // that by 1.8 to 40.32, and the result is clamped to 10..80.
            double base = 12.0 + nut * 2.0 + sat * 8.0;
            // Wild / exotic origin bumps it up.
            if (containsAny(hay, "ancient","nether","infernal","void","dragon","mythic","rare_crop"))
                base *= 1.8;
            return Math.min(80.0, Math.max(10.0, base));
        }
        // Name-only matches (no food component registered)
        if (isCropLikeName(p, hay) && !p.contains("seed")) {
            double base = 16.0;
            // Exotic words give 40, a known field crop 18 and any other crop-like name 16 per 64.
            if (containsAny(hay, "ancient","nether","infernal","void","dragon","mythic")) base = 40.0;
            else if (containsAny(hay,"tomato","corn","rice","cabbage","onion","lettuce",
                    "strawberry","grape","coffee","tea","cotton","flax","barley","oat","rye",
                    "soy","bean","pepper")) base = 18.0;
            return base;
        }
        return -1;
    }

    private static boolean isCropLikeName(String p, String hay) {
        // Exclusions run first as substring tests, so 'corn_block' is rejected by 'block' before
        // 'corn' could match.
        if (containsAny(p, "sword","pickaxe","axe","shovel","hoe","helmet","chestplate",
                "leggings","boots","ingot","ore","block","spawn","egg","book","scroll")) return false;
        if (containsAny(p, "crop","harvest","produce")) return true;
        if (p.endsWith("_crop")) return true;
        if (containsAny(p, "wheat","carrot","potato","beetroot","nether_wart","cocoa",
                "berry","berries","tomato","corn","rice","cabbage","onion","lettuce",
                "strawberry","grape","barley","oat","soybean","pepper","chili",
                "tea_leaf","coffee_beans","cotton","flax")) return true;
        // A path ending in '_fruit' or containing 'fruit_' is crop-like.
        if (p.endsWith("_fruit") || p.contains("fruit_")) return true;
        return false;
    }

    /* ============== Ordinary equipment ============== */

    static boolean isOrdinaryEquipment(Item item, String path) {
        // A null path becomes empty, so only the class tests can make the item gear-like.
        if (path == null) path = "";
        String p = path.toLowerCase(Locale.ROOT);

        // A gear class or a gear word qualifies; 'axe' also matches pickaxes and 'bow' matches
        // crossbows.
        boolean gearLike = item instanceof SwordItem
                || item instanceof TieredItem
                || item instanceof ArmorItem
                || item instanceof BowItem
                || item instanceof CrossbowItem
                || item instanceof ShieldItem
                || containsAny(p,
                "sword","axe","pickaxe","shovel","hoe","helmet","chestplate","leggings","boots",
                "blade","dagger","mace","hammer","bow","crossbow","spear");

        if (!gearLike) return false;

        // Never market ordinary/crafted gear as rare/netherite-grade.
        if (containsAny(p, "netherite","diamond","draconic","chaotic","awakened","mythic","legendary",
                "divine","cosmic","void","infinity","ultimate","creative","dragonsteel",
                "manyullyn","allthemodium","unobtainium","vibranium")) return false;
        // Tier 3 and above (gold, steel, gems, diamond, netherite) is not ordinary, so a golden
        // sword fails here before any stat is read.
        if (materialTierScore(p) >= 3) return false;
        // An ability score of 500 or more marks the item as special.
        if (scoreRealAbilities(item, p) >= 500) return false;

        // Any exception while reading armor or attack stats is swallowed and the item stays
        // ordinary.
        try {
            if (item instanceof ArmorItem armor) {
                if (armor.m_40404_() >= 6 || armor.m_40405_() >= 1.5f) return false;
            }
            // Damage is the sum of main-hand attack-damage modifier amounts plus 1; modifiers
            // totalling 6.0 give 7.0 and reject the item.
            float dmg = (float) (item.m_7167_(EquipmentSlot.MAINHAND)
                    .get(Attributes.f_22281_).stream()
                    .mapToDouble(AttributeModifier::m_22218_)
                    .sum() + 1.0);
            if (dmg >= 7.0f) return false; // looks like elite gear, not ordinary tool/weapon
        } catch (Exception ignored) {}

        return true;
    }

    /* ============== Food ============== */

    /** XP price per full stack (64) for edible items.
     *  Golden apples/carrots have fixed prices; gourmet and Farmer's Delight meals
     *  and high-nutrition foods are worth more than ordinary food.
     */
    static double foodStackSellBase64(Item item, String path, FoodProperties food) {
        // Food must be non-null for every path the golden checks miss, because its stats are read
        // unconditionally.
        String p = path == null ? "" : path.toLowerCase(Locale.ROOT);

        // Golden foods have fixed prices.
        if (containsAny(p, "golden_apple","enchanted_golden")) return 200.0;
        if (p.contains("golden_carrot")) return 120.0;

        int nut = food.m_38744_();
        float sat = food.m_38745_();
        boolean meat = food.m_38746_();

        boolean complexMeal = containsAny(p, "feast","roast","stew","soup","casserole","pasta",
                "noodles","pie","cake","burger","sandwich","salad","dumpling","ramen","sushi",
                "curry","paella","lasagna","pizza","stuffed","honey_glazed","barbecue","smoked_",
                "fried_rice");
        // Farmer's Delight items are found by a registry namespace containing 'farmersdelight'; a
        // failed lookup leaves the flag false.
        boolean farmersDelight = false;
        try {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
            if (id != null && id.m_135827_().contains("farmersdelight")) farmersDelight = true;
        } catch (Exception ignored) {}

        double base = 100.0;
        // An ordinary food path wins even over meal words; otherwise nutrition 6 or less counts as
        // ordinary only for non-meals outside Farmer's Delight. Nutrition 6 with meat gives 90 +
        // 12 + 8 = 110, already the cap.
        if (isOrdinaryFoodPath(p) || (nut <= 6 && !complexMeal && !farmersDelight)) {
            // Ordinary foods = minimal value
            base = 90.0 + nut * 2.0;
            if (meat) base += 8.0;
            base = Math.min(110.0, base);
        } else if (complexMeal || farmersDelight) {
            // Gourmet FD meals - higher value than ordinary
            base = 120.0 + nut * 4.0 + sat * 15.0;
            if (farmersDelight) base += 15.0;
            base = Math.min(180.0, Math.max(110.0, base));
        } else {
            // High-nutrition items
            base = 100.0 + nut * 3.0 + sat * 10.0;
            if (meat) base += 10.0;
            base = Math.min(150.0, Math.max(90.0, base));
        }
        return base;
    }

    /* ============== Dragon egg ============== */

    static boolean isDragonEggItem(String path, String full) {
        if (path == null) return false;
        String p = path.toLowerCase(Locale.ROOT);
        String f = (full == null ? "" : full).toLowerCase(Locale.ROOT);
        // The bare path or any full id ending in ':dragon_egg' counts, whatever the namespace.
        if (p.equals("dragon_egg") || f.endsWith(":dragon_egg")) return true;
        if (p.contains("spawn_egg") || p.contains("dragon_scale") || p.contains("dragon_bone")) return false;
        // Otherwise 'dragonegg' or a path containing 'dragon' and ending in '_egg' counts, e.g.
        // 'ender_dragon_egg'.
        return p.equals("dragonegg") || (p.contains("dragon") && p.endsWith("_egg") && !p.contains("spawn"));
    }

    /* ============== Ordinary crafted gear at a glance ============== */

    static int ordinaryCraftedGearSellBase(Item item, String path) {
        if (path == null) path = "";
        String p = path.toLowerCase(Locale.ROOT);

        int ability = scoreSpecialAbilities(item, path);
        // Ability 800 or more, or a prestige word below, returns 0: such gear is not priced on
        // this scale.
        if (ability >= 800) return 0;

        // Elite/mythic gear keeps its high abilities/material price.
        if (containsAny(p, "draconic","chaotic","awakened","mythic","legendary","allthemodium","unobtainium",
                "vibranium","manyullyn","creative")) return 0;

        // Netherite is priced here, unlike in isOrdinaryEquipment, and only raises the material
        // bonus.
        boolean isNetherite = containsAny(p, "netherite");
        boolean isArmor = item instanceof ArmorItem || containsAny(p, "helmet","chestplate","leggings","boots");
        boolean isWeapon = item instanceof SwordItem || item instanceof AxeItem || containsAny(p,
                "sword","blade","axe","trident","mace","spear","dagger","katana","greataxe",
                "battleaxe","claymore","scythe","halberd");
        // Reads as (TieredItem and neither sword nor axe) or a tool word, so an AxeItem is never a
        // tool by its class.
        boolean isTool = item instanceof TieredItem && !(item instanceof SwordItem) && !(item instanceof AxeItem)
                || containsAny(p, "pickaxe","shovel","hoe","hammer","drill","excavator");

        if (!isArmor && !isWeapon && !isTool) return 0;

        // Material bonus by name
        int matBonus = 0;
        // The first matching material wins: 'iron' is tested before 'golden', and a path with none
        // of these words falls to the tier check.
        if (isNetherite) matBonus = 14;
        else if (containsAny(p, "diamond")) matBonus = 8;
        else if (containsAny(p, "iron")) matBonus = 4;
        else if (containsAny(p, "golden", "gold_")) matBonus = 2;
        else if (containsAny(p, "stone")) matBonus = 1;
        else if (containsAny(p, "wooden", "wood_", "leather", "chainmail")) matBonus = 0;
        else {
            // Check materialTierScore for higher tiers
            int tierScore = materialTierScore(p);
            // Unnamed tier 4-5 materials such as ruby return 0; other unknown materials, e.g.
            // steel, take a bonus of 3.
            if (tierScore >= 4) return 0; // Should have been caught by ability check, but safety
            matBonus = 3; // Default material bonus for unknown materials
        }

        if (isWeapon || (item instanceof SwordItem) || (item instanceof AxeItem && isWeapon)) {
            float dmg = 0f;
            try {
                dmg = (float) (item.m_7167_(EquipmentSlot.MAINHAND)
                    .get(Attributes.f_22281_).stream()
                    .mapToDouble(AttributeModifier::m_22218_)
                    .sum() + 1.0);
            } catch (Exception ignored) {}
            // A damage below 1, as left when the attribute read fails, is replaced by 4.
            if (dmg < 1.0f) dmg = 4.0f;
            // Damage 6 with 'iron' in the path gives round(10 + 39) + 4 = 53, inside the 12..140
            // clamp.
            int base = (int) Math.round(10.0 + dmg * 6.5) + matBonus;
            return Math.max(12, Math.min(base, 140));
        } else if (isArmor || (item instanceof ArmorItem)) {
            int defense = 0;
            float toughness = 0f;
            try {
                if (item instanceof ArmorItem armor) {
                    defense = armor.m_40404_();
                    toughness = armor.m_40405_();
                }
            } catch (Exception ignored) {}
            // Items that are not ArmorItem, or report 0 defense, get a defense guessed from the
            // piece name.
            if (defense <= 0) {
                if (containsAny(p, "chestplate", "chest")) defense = 5;
                else if (containsAny(p, "leggings", "legs")) defense = 4;
                else if (containsAny(p, "helmet", "helm")) defense = 2;
                else if (containsAny(p, "boots")) defense = 2;
                else defense = 3;
            }
            // Defense 8, toughness 2 and 'diamond' give round(18 + 41.6 + 12) + 8 = 80.
            int base = (int) Math.round(18.0 + defense * 5.2 + toughness * 6.0) + matBonus;
            // Name-only armor is then scaled by piece, after the material bonus; chestplates and
            // other names keep the full value.
            if (!(item instanceof ArmorItem)) {
                if (containsAny(p, "leggings")) base = (int)(base * 0.85);
                else if (containsAny(p, "helmet", "helm")) base = (int)(base * 0.70);
                else if (containsAny(p, "boots")) base = (int)(base * 0.65);
            }
            return Math.max(12, Math.min(base, 130));
        } else {
            // Max durability is floored at 1; the level stays 0 for items that are not TieredItem
            // or when the read fails.
            int durability = Math.max(1, item.m_41462_());
            int level = 0;
            try {
                if (item instanceof TieredItem ti) level = ti.m_43314_().m_6604_();
            } catch (Exception ignored) {}
            // Durability 250, level 2 and 'iron' give 22 + 16 + (int)(15.81 * 0.8) + 4 = 54,
            // clamped to 12..100.
            int base = 22 + level * 8 + (int) (Math.sqrt(durability) * 0.8) + matBonus;
            return Math.max(12, Math.min(base, 100));
        }
    }
}
