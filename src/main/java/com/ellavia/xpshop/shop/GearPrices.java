package com.ellavia.xpshop.shop;

import com.ellavia.xpshop.config.XPShopConfig;
import java.util.Locale;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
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
import net.minecraft.world.item.TridentItem;

import static com.ellavia.xpshop.shop.ItemTraits.*;
import static com.ellavia.xpshop.shop.PriceCalculator.*;

/** Prices of weapons, tools and armour from their stats and material tier, and the soft cap on high prices. */
class GearPrices {

    // Weapons, tools, armor: gear stats + special abilities
    static int priceGear(Item item, String path) {
        // Swords/weapons priced by damage
        if (item instanceof SwordItem sword) {
            // This is the fallback damage if the attribute read below throws. Otherwise it is
            // replaced by the sum of main-hand attack modifiers plus 1.
            float dmg = sword.m_43299_() + 1;
            try {
                dmg = (float)(sword.m_7167_(EquipmentSlot.MAINHAND)
                    .get(Attributes.f_22281_).stream()
                    .mapToDouble(AttributeModifier::m_22218_).sum() + 1);
            } catch (Exception e) {}
            int durability = Math.max(1, item.m_41462_());
            // Damage is the dominant price driver: every point above 3 costs the same flat chunk,
            // with a convex (dmg-10)^1.5 term layered on top for damage above 10.
            double excess = Math.max(0, dmg - 3.0);
            // Damage 7 and durability 250 give 150 + 4 * 560 = 2390, plus 18.97 for durability,
            // 2408 after truncation, then +280 from the staircase = 2688. Damage 12 adds 2^1.5 *
            // 280, about 792.
            double dmgCost = 150.0 + excess * 560.0
                           + Math.pow(Math.max(0f, dmg - 10f), 1.5) * 280.0;
            double durCost = Math.sqrt(durability) * 1.2;
            int p = (int)(dmgCost + durCost);
            // Prestige staircase for high-damage weapons
            if (dmg >= 20f) p += 3500;
            else if (dmg >= 16f) p += 1800;
            else if (dmg >= 12f) p += 1000;
            else if (dmg >= 10f) p += 700;
            else if (dmg >= 8f) p += 450;
            else if (dmg >= 7f) p += 280;
            else if (dmg >= 5f) p += 120;
            // Wooden-material override: a wooden weapon below 8 damage gets a flat cheap price,
            // unless a higher-tier material word also appears in its path.
            if (containsAny(path, "wooden", "wood_") && dmg < 8f
                && !containsAny(path, "netherite", "diamond", "iron", "steel", "golden", "gold_")) {
                // Damage 5 and durability 59 give 15 + 40 + 3 = 58, clamped to 50. This return
                // skips the material boost and abilities.
                int pWood = 15 + (int)(dmg * 8f) + (int)(Math.sqrt(durability) * 0.4);
                return softCapGear(Math.max(12, Math.min(pWood, 50)));
            }
            // Golden-material override: plain gold weapons below 10 damage get a flat anchored
            // price (40 base + 45 per damage point) capped at 900, so they stay cheap.
            if (containsAny(path, "golden", "gold_") && dmg < 10f
                && !containsAny(path, "netherite", "diamond", "iron", "steel")) {
                // Damage 5 and durability 32 give 40 + 225 + 4 = 269 before any ability. The
                // material boost is skipped here too.
                int pGold = 40 + (int)(dmg * 45f) + (int)(Math.sqrt(durability) * 0.8);
                // Only an ability scoring 400 or more adds to the gold price (half its score, at most 2000).
                int ability = scoreSpecialAbilities(item, path);
                if (ability > 0 && ability < 400) ability = Math.min(ability, 40);
                else if (ability >= 400) pGold += Math.min(ability / 2, 2000);
                return softCapGear(Math.max(40, Math.min(pGold, 900)));
            }
            // The boost runs before the ability is added, so the material floor cannot absorb the
            // ability bonus.
            p = applyGearMaterialBoost(item, path, p);
            // Blunt a minor special-ability lift so a gimmick can't inflate a weapon's price.
            int ability = scoreSpecialAbilities(item, path);
            if (ability > 0 && ability < 400) ability = Math.min(ability, 60);
            p += ability;
            return softCapGear(Math.max(p, 15));
        }
        // Tools with TieredItem stats (pickaxes, mining drills, etc.)
        if (item instanceof TieredItem tiered) {
            int durability = Math.max(1, item.m_41462_());
            float speed = 1.0f;
            int level = 0;
            try {
                // If the tier read throws, level stays 0 and speed 1.0, which makes the tool
                // wood-like below.
                level = tiered.m_43314_().m_6604_();
                speed = tiered.m_43314_().m_6624_();
            } catch (Exception e) {}
            int toolAbility = scoreSpecialAbilities(item, path);
            // COMBAT AXE override (runs before the wood floor): an axe with a special ability scoring
            // 400 or more is priced on the weapon damage curve instead of the tool ladder.
            final int ATK_TO_TOOL_THRESHOLD = 400;
            // This is checked before the wood and stone floors, so a wooden axe with a strong
            // ability is priced as a weapon rather than capped at 40.
            if ((item instanceof AxeItem
                    || containsAny(path, "_axe", "battleaxe", "waraxe", "hatchet"))
                    && toolAbility >= ATK_TO_TOOL_THRESHOLD
                    && !containsAny(path, "pickaxe")) { // a pickaxe is still a tool
                float dmg = 0f;
                try {
                    dmg = (float)(item.m_7167_(EquipmentSlot.MAINHAND)
                        .get(Attributes.f_22281_).stream()
                        .mapToDouble(AttributeModifier::m_22218_).sum() + 1);
                } catch (Exception e) {}
                // Same damage curve the weapons use, with a lower flat base.
                double exAxe = Math.max(0, dmg - 3.0);
                // Damage 9 and durability 250 give 90 + 6 * 520 + 18.97, which truncates to 3228,
                // then +450 = 3678.
                int atkPremium = (int)(90.0 + exAxe * 520.0
                                        + Math.pow(Math.max(0f, dmg - 10f), 1.5) * 280.0
                                        + Math.sqrt(durability) * 1.2);
                if      (dmg >= 10f) atkPremium += 700;
                else if (dmg >= 8f)  atkPremium += 450;
                else if (dmg >= 7f)  atkPremium += 280;
                if (toolAbility < 400) toolAbility = Math.min(toolAbility, 60);
                int p = applyGearMaterialBoost(item, path, atkPremium) + toolAbility;
                return softCapGear(Math.max(p, 15));
            }
            // Wooden implement floor: wood-tier tools (level 0 or a wood/flint name).
            boolean woodLike = level <= 0
                || containsAny(path, "wooden", "wood_", "_wood", "flint_");
            // Stone implement floor: stone-tier tools (level 1 or a stone name other than
            // redstone/deepslate/blackstone/end_stone).
            boolean stoneLike = level == 1
                || (containsAny(path, "stone_", "_stone") && !containsAny(path, "redstone", "deepslate", "blackstone", "end_stone"));
            // Speed 2 and durability 59 give 12 + 4 + 3 = 19. Abilities under 1500 add at most 15,
            // and the result is clamped to 10 to 40.
            if (woodLike && level <= 1 && !containsAny(path, "netherite", "diamond", "iron", "gold", "steel")) {
                int p = 12 + (int)(speed * 2) + (int)(Math.sqrt(durability) * 0.4);
                // Only an ability scoring 1500 or more lifts a wooden tool above the cheap floor.
                int ability = scoreSpecialAbilities(item, path);
                if (ability < 1500) ability = Math.min(ability, 15);
                return softCapGear(Math.max(10, Math.min(p + ability, 40)));
            }
            if (stoneLike && level <= 1 && !containsAny(path, "netherite", "diamond", "iron", "gold", "steel")) {
                // Speed 4 and durability 131 give 28 + 16 + 6 = 50, clamped to 20 to 90.
                int p = 28 + (int)(speed * 4) + (int)(Math.sqrt(durability) * 0.6);
                int ability = scoreSpecialAbilities(item, path);
                if (ability < 1500) ability = Math.min(ability, 30);
                return softCapGear(Math.max(20, Math.min(p + ability, 90)));
            }
            // Generic mining-tool path: speed grows linearly up to level 2, quadratically above.
            double speedCost = level <= 2 ? speed * 12.0 : speed * speed * 6.0;
            double levelCost = level * 50.0;
            double durCost = Math.sqrt(durability) * 1.0;
            int p = (int)(speedCost + levelCost + durCost + 30.0);
            if (speed >= 30f) p += 1500;
            else if (speed >= 20f) p += 800;
            else if (speed >= 12f) p += 250;
            p = applyGearMaterialBoost(item, path, p);
            int ability = scoreSpecialAbilities(item, path);
            // Abilities are blunted only at level 2 and below; higher-level tools keep even minor
            // ability scores in full.
            if (ability < 800 && level <= 2) ability = Math.min(ability, 60);
            p += ability;
            return softCapGear(Math.max(p, 20));
        }
        if (item instanceof BowItem || item instanceof CrossbowItem) {
            int durability = Math.max(1, item.m_41462_());
            // Durability 384 gives 80 + 49 = 129 before the boost.
            int p = 80 + (int)(Math.sqrt(durability) * 2.5);
            return softCapGear(applyGearMaterialBoost(item, path, p) + scoreSpecialAbilities(item, path));
        }
        if (item instanceof TridentItem) {
            return softCapGear(applyGearMaterialBoost(item, path, 450) + scoreSpecialAbilities(item, path));
        }
        if (item instanceof ShieldItem) {
            int durability = Math.max(1, item.m_41462_());
            // Durability 336 gives 60 + 16 = 76 before the boost.
            return softCapGear(applyGearMaterialBoost(item, path, 60 + durability/20) + scoreSpecialAbilities(item, path));
        }
        // Armor items: armor points + toughness + knockback resistance + durability
        if (item instanceof ArmorItem armor) {
            int defense = armor.m_40404_();
            float toughness = armor.m_40405_();
            int durability = Math.max(1, item.m_41462_());
            // Defense 8, toughness 2 and durability 528 give 50 + 1200 + 600 + 57 = 1907. Adding
            // the +560 defense and +400 toughness bonuses gives 2867.
            int p = 50 + defense * 150 + (int)(toughness * 300) + (int)(Math.sqrt(durability) * 2.5);
            // Knockback resistance adds 250 per full point.
            try {
                double kbr = armor.m_7167_(armor.m_40402_()).get(
                    Attributes.f_22278_).stream()
                    .mapToDouble(AttributeModifier::m_22218_).sum();
                // A failed knockback read adds nothing.
                p += (int)(kbr * 250);
            } catch (Exception ignored) {}
            // Defense stance bonus
            if (defense >= 6) p += 160;
            // The thresholds stack: defense 10 collects 160 + 400 + 700.
            if (defense >= 8) p += 400;
            if (defense >= 10) p += 700;
            if (defense >= 14) p += 1100; // Significant premium for endgame defense
            // Toughness lift
            if (toughness >= 2.0f) p += 400;
            if (toughness >= 2.5f) p += 300;
            if (toughness >= 3.0f) p += 500;
            // Material boost for netherite/diamond armor
            if (path.contains("netherite")) p = (int)(p * 1.15) + 80;
            else if (path.contains("diamond")) p = (int)(p * 1.08) + 30;
            // The netherite and diamond multipliers run before this boost, so such armor also gets
            // the material floor and tier units on top.
            p = applyGearMaterialBoost(item, path, p);
            // A minor ability (score below 400) is blunted to at most +50; a real one is added in full.
            int ability = scoreSpecialAbilities(item, path);
            if (ability > 0 && ability < 400) ability = Math.min(ability, 50);
            p += ability;
            return softCapGear(Math.max(p, 15));
        }
        // Detect armor/weapon items by path when instanceof fails (modded items)
        if (containsAny(path, "sword", "blade", "weapon", "staff", "wand",
                              "bow", "katana", "saber", "claymore", "spear", "lance",
                              "halberd", "glaive", "scythe", "dagger", "mace", "hammer")) {
            // The name fallbacks run in the order weapon, armor, tool, so a "hammer" lands here
            // before the tool branch.
            int durability = Math.max(1, item.m_41462_());
            float dmg = 0f;
            try {
                dmg = (float)(item.m_7167_(EquipmentSlot.MAINHAND)
                    .get(Attributes.f_22281_).stream()
                    .mapToDouble(AttributeModifier::m_22218_).sum() + 1);
            } catch (Exception e) {}
            int p;
            // Below 3 damage, including a failed read, the item is priced by durability instead.
            if (dmg >= 3f) {
                double excess = Math.max(0, dmg - 3.0);
                p = (int)(90.0 + excess * 520.0
                    + Math.pow(Math.max(0f, dmg - 10f), 1.5) * 280.0
                    + Math.sqrt(durability) * 0.7);
                if (dmg >= 9f) p += 80;
                if (dmg >= 12f) p += 180;
            } else {
                // Low-damage weapon-named items are priced by durability.
                p = durability > 0 ? 50 + (int)(Math.sqrt(durability) * 2) : 70;
            }
            // Blunt a minor special-ability lift; strongly-special weapons keep their full bonus.
            int ability = scoreSpecialAbilities(item, path);
            if (ability > 0 && ability < 400) ability = Math.min(ability, 60);
            return softCapGear(applyGearMaterialBoost(item, path, p) + ability);
        }
        if (containsAny(path, "helmet", "chestplate", "leggings", "boots", "armor")) {
            // Durability is not clamped here; a value of 0 or less gives a flat 100.
            int durability = item.m_41462_();
            // No defense term here, so durability drives the price; stays above the 40 floor.
            int p = durability > 0 ? 70 + (int)(Math.sqrt(durability) * 3.5) : 100;
            return softCapGear(applyGearMaterialBoost(item, path, Math.max(p, 40)) + scoreSpecialAbilities(item, path));
        }
        if (containsAny(path, "pickaxe", "axe", "shovel", "hoe", "hammer", "drill", "excavator")) {
            int durability = item.m_41462_();
            // Durability-scaled tool price with a floor of 20.
            int p = durability > 0 ? 30 + (int)(Math.sqrt(durability) * 2.5) : 50;
            return softCapGear(applyGearMaterialBoost(item, path, Math.max(p, 20)) + scoreSpecialAbilities(item, path));
        }
        // Generic combat gear: any item with ATTACK_DAMAGE attribute (modded swords, etc)
        try {
            // Armor and items without durability skip the damage probe and return 0. So do items
            // below 4 damage or whose read throws.
            if (item instanceof ArmorItem || item.m_41462_() <= 0) {
                // fall through to default
            } else {
                float dmg = (float)(item.m_7167_(EquipmentSlot.MAINHAND)
                    .get(Attributes.f_22281_).stream()
                    .mapToDouble(AttributeModifier::m_22218_).sum() + 1);
                if (dmg >= 4f) {
                    int durability = Math.max(1, item.m_41462_());
                    // Same damage curve as the weapon branches.
                    double excess = Math.max(0, dmg - 3.0);
                    int p = (int)(90.0 + excess * 520.0
                        + Math.pow(Math.max(0f, dmg - 10f), 1.5) * 280.0
                        + Math.sqrt(durability) * 1.2);
                    if (dmg >= 10f) p += 700;
                    else if (dmg >= 8f) p += 450;
                    else if (dmg >= 7f) p += 280;
                    // Blunt a minor special-ability lift.
                    int ability = scoreSpecialAbilities(item, path);
                    if (ability > 0 && ability < 400) ability = Math.min(ability, 60);
                    return softCapGear(applyGearMaterialBoost(item, path, p) + ability);
                }
            }
        } catch (Exception ignored) {}
        return 0;
    }

    // Apply the material floor + rarity + name premium to a gear price:
    //   - material floor: the stat price is raised to at least 2x (tier <= 2) or 4x the tier's unit value
    //   - rarity premium (Uncommon/Rare/Epic)
    //   - creative/cosmic name keywords: god-tier label premium
    //   - one extra unit value at tier 3+, another at tier 5
    // Applied after the stat formula and before the terminal Math.max(..., floor).
    private static int applyGearMaterialBoost(Item item, String path, int statPrice) {
        // Tier 4 has unit 240 and floor 960, so a stat price of 500 on a Rare item becomes 960 +
        // 40 + 240 = 1240. Tier 5 adds its 380 unit twice.
        int matTier = materialTierScore(path);
        int unit = unitValueForTier(matTier);
        int materialFloor = matTier <= 2 ? unit * 2 : unit * 4;
        Rarity rarity = item.m_41460_(new ItemStack(item));
        int rarityFlat = 0;
        if (rarity == Rarity.UNCOMMON) rarityFlat = 15;
        else if (rarity == Rarity.RARE) rarityFlat = 40;
        else if (rarity == Rarity.EPIC) rarityFlat = 90;
        int nameFlat = 0;
        if (containsAny(path, "creative", "god", "divine", "infinity", "cosmic", "ultimate", "legendary", "mythic",
                "draconic", "awakened", "chaos", "void", "omega", "superium")) {
            nameFlat = 400;
        }
        int combined = Math.max(statPrice, materialFloor) + rarityFlat + nameFlat;
        if (matTier >= 3) combined += unit;
        if (matTier >= 5) combined += unit;
        return combined;
    }



    // Base soft-cap target from config (GEAR_SOFT_CAP_TARGET), at least 5000;
    // 50000 if the config can't be read.
    public static int baseSoftCapTarget() {
        // Configured targets below 5000 are raised to 5000.
        try { return Math.max(5_000, XPShopConfig.GEAR_SOFT_CAP_TARGET.get()); }
        catch (Exception e) { return 50_000; }
    }

    // Effective soft cap raised by the wealth factor (config WEALTH_BASED_PRICE_SCALING).
    // With the config off, unreadable, or a factor of about 1.0 or below, this is exactly the base target.
    public static int effectiveSoftCapTarget(double wealthFactor) {
        int base = baseSoftCapTarget();
        try {
            if (!XPShopConfig.WEALTH_BASED_PRICE_SCALING.get()) return base;
        } catch (Exception e) { return base; }
        if (wealthFactor <= 1.0001) return base;
        // A base of 5000 with factor 2.5 gives 12500.
        long raised = Math.round(base * Math.max(1.0, wealthFactor));
        if (raised < base) return base; // safety: never go below the base target
        // Upper clamp for the raised target.
        if (raised > 536_870_911L) return 536_870_911;
        return (int) raised;
    }

    // Soft cap applied to numeric XP prices. Prices at or below the cap pass through
    // UNCHANGED; only prices that exceed the cap get softly compressed (still monotonic).
    // The curve approaches ~1.85x the cap, below the hard 3x ceiling, so it can't overflow.
    public static int softCapPrice(int price) { return softCapPrice(price, baseSoftCapTarget()); }

    // Same one-sided curve with the cap target passed in: at price <= target every price
    // passes through unchanged.
    public static int softCapPrice(int price, int target) {
        if (price <= 0) return price;
        if (target < 1_000) target = 1_000; // sane floor: a degenerate target never zeroes prices
        if (price <= target) return price;
        // For target 5000 and price 11000, over is 6000 and 1 - e^-1 is about 0.632, so the result
        // is 5000 + 2686 = 7686. The curve tends to 9250 (1.85x), staying under the 3x ceiling.
        long over = (long) price - target;
        // Long arithmetic and the clamp to Integer.MAX_VALUE keep large targets from overflowing.
        long compressed = target + (long)(target * 0.85 * (1 - Math.exp(-over / (target * 1.2))));
        long ceiling = 3L * target;
        if (compressed > ceiling) compressed = ceiling;
        return compressed > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) compressed;
    }

    // Convenience for gear-internal callsites — same compression as the cap above.
    private static int softCapGear(int price) { return softCapPrice(price); }

    // Material-tier heuristic from the item path. Larger = more valuable.
    // Higher tiers are checked first, so a path matching several tiers gets the highest one.
    static int materialTierScore(String path) {
        // Matching is by substring, and the first tier that shares a word wins. "painite" is
        // listed in tiers 5 and 4 and always yields 5.
        if (path == null || path.isEmpty()) return 0;
        String p = path.toLowerCase(Locale.ROOT);
        // Tier 5 — netherite / exotic endgame
        if (containsAny(p, "netherite", "ancient_debris",
                "draconium", "awakened", "neutronium", "infinity",
                "unobtainium", "unoptanium", "allthemodium", "vibranium",
                "adamantite", "adamantium", "mythril", "orichalcum", "galaxite",
                "painite", "umbranova", "xernium", "simonium", "ikegamium",
                "ikegamonium", "ikegamini", "simoganium",
                "gamma", "neptunium", "radium", "plutonium", "americium",
                "technetium", "seaborgium", "humoranium",
                "anti-humoranium", "anti_humoranium", "yurium", "pelenium",
                "matizium", "palintinium")) return 5;
        // Tier 4 — diamond / gems / high-tier alloys / modded mid-endgame
        if (containsAny(p, "diamond",
                "emerald", "ruby", "sapphire", "alexandrite", "tanzanite", "painite",
                "black_opal", "grandidierite", "star_sapphire", "star_ruby",
                "white_diamond", "purple_diamond", "red_diamond", "orange_diamond",
                "pink_diamond", "yellow_diamond", "green_diamond", "brown_diamond",
                "olive_diamond", "maroon_diamond", "solar_diamond", "eclipse_diamond",
                // alloys / minerals worth mid-endgame gear
                "platinum", "iridium", "osmium", "rhodium", "ruthenium",
                "titanium", "tungsten", "uranium", "thorium", "enderium",
                "manyullyn", "draconium", "cyber_crystal",
                "neon_meteorite", "meteorite", "dragon_scale", "dragon_scales",
                "bloodstone", "sunstone", "moonstone", "catseye", "cats_eye",
                "fire_opal", "ice_opal", "black_pearl", "white_pearl", "pink_pearl",
                "yellow_pearl", "blue_pearl", "green_pearl", "red_pearl", "orange_pearl",
                "purple_pearl", "brown_pearl", "olive_pearl")) return 4;
        // Tier 3 — mid alloys, gold, silver, gems, modded metals
        if (containsAny(p, "gold", "golden",
                "silver", "electrum", "signalum", "lumium", "invar", "constantan",
                "bronze", "brass", "steel", "stainless", "duralumin", "inconel",
                "stellite", "zamak", "zircaloy", "cupronickel", "alnico", "amalgam",
                "cast_iron", "nordic_gold", "rose_gold", "purple_gold", "green_gold",
                // modded rare metals & tough alloys
                "cobalt", "nickel", "chromium", "chrome", "vanadium", "niobium",
                "molybdenum", "tantalum", "scandium", "yttrium", "zirconium", "indium",
                "bismuth", "lithium", "magnesium", "silicon", "europium", "holmium", "cadmium",
                "manganese", "aluminium", "aluminum", "titanium_alloy", "high_speed_steel",
                // gems / mineral components worth mid-tier
                "amethyst", "topaz", "garnet",
                "opal", "jade", "jasper",
                "aquamarine", "tourmaline", "citrine", "peridot",
                "fluorite", "flourite",
                "malachite", "azurite",
                "amber", "onyx", "spinel", "iolite", "kunzite",
                "sugilite", "chrysolite", "ametrine", "amazonite",
                "labradorite", "larimar",
                "rhodonite", "rhodochrosite", "cinnabar", "pyrite",
                "pearl", "quartz", "aura_quartz", "soul_quartz", "ghoul_quartz",
                "blood_quartz", "smoky_quartz", "rose_quartz", "titanium_quartz",
                "crystal", "bixbite", "palladium", "ilmenite",
                "carnotite", "sulfur", "sulphur",
                "angerite", "pewter", "orichalcum", "mythril")) return 3;
        // Tier 2 — iron / copper / common vanilla-adjacent metals.
        if (containsAny(p, "iron", "copper", "tin", "lead", "zinc",
                "calcium", "potassium", "redstone", "lapis", "coal",
                "charcoal", "bluestone", "graphite", "basalt", "netherrack")) return 2;
        // Tier 1 — semi-precious / niche modded gems, obsidian bits and meteorite scrap
        if (containsAny(p, "tourmaline",
                "fluorite", "agate", "howlite", "epidote",
                "stibnite", "hercynite", "chalcanthite", "pietersite",
                "shattuckite", "vesuvianite", "hackmanite", "goshenite",
                "olivine", "serpentine", "rutile",
                "ammolite", "sonoranite", "wernerite", "brickerite", "chloronium",
                "maradonyx", "indigolite", "sardonyx", "peacock", "prism",
                "matrix_opal", "rainbow_opal", "rainbow_fluorite", "moss_agate",
                "chevron", "bicolor", "mystic_topaz", "aquamorganite", "pitambari",
                "neelam", "blue_john", "hydrated_potassium",
                "obsidian_nugget", "snowflake_obsidian",
                "neon_meteorite_scrap", "meteorite_scrap")) return 1;
        return 0;
    }

    static int unitValueForTier(int tier) {
        // Tier 0 and any value outside 1 to 5 map to 0.
        return switch (tier) {
            case 1 -> 40;    // semi-precious gem (tourmaline/agate)
            case 2 -> 70;    // iron / common metals
            case 3 -> 140;   // gold / mid alloys / modded metals
            case 4 -> 240;   // diamond / high-tier gems & modded uranium/thorium
            case 5 -> 380;   // netherite / endgame alloys
            default -> 0;
        };
    }
}
