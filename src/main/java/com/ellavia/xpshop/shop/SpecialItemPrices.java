/*
 * Prices special item families from the lowercase registry path, the full id, sometimes the item's
 * class name, and the item's Rarity, mostly by keyword matching. Most pricers first run their own
 * family test (isVehicleLike, isRelicLike, isGunLike or a spell/rune/scroll test) and return 0
 * when the item is outside the family, so 0 means "not this kind of item". Each price starts from
 * a family base and can rise with keyword tiers and the ability scores from the statically
 * imported helpers. It is then scaled by rarity and clamped to a family range. Scrolls, relics and
 * tiered bookshelves also get separate sell bases.
 */
package com.ellavia.xpshop.shop;

import java.util.Locale;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

import static com.ellavia.xpshop.shop.GearPrices.*;
import static com.ellavia.xpshop.shop.ItemTraits.*;
import static com.ellavia.xpshop.shop.PriceCalculator.*;

/** Prices of vehicles, spells, runes, inks, scrolls, relics and guns. */
class SpecialItemPrices {

    /**
     * Checks run in a fixed order: minecarts, boats, engines, loose parts, and finally anything
     * else as a complete vehicle scaled by rarity. Returns 0 when isVehicleLike rejects the item.
     */
    static int priceVehicle(String path, Item item) {
        if (!isVehicleLike(path, item)) return 0;
        String p = path.toLowerCase(Locale.ROOT);

        // Each minecart gets a flat price from the first keyword group it matches: 150 plain, 200
        // storage or special carts, 220 workstation carts, and 230 fluid or energy carts.
        if (p.contains("minecart") || p.contains("mine_cart")) {
            int base = 150;
            if (containsAny(p, "chest", "hopper", "tnt", "furnace", "command", "spawner")) base = 200;
            else if (containsAny(p, "crafting", "workbench", "table", "barrel", "smoker", "blast")) base = 220;
            else if (containsAny(p, "tank", "fluid", "energy", "battery")) base = 230;
            return base;
        }

        // Yachts, speedboats and space craft are kept out of boat pricing so they reach the
        // complete-vehicle tiers below.
        if (containsAny(p, "boat") && !containsAny(p, "yacht", "speedboat", "powerboat", "spaceship", "starship")) {
            int boatBase = 45;
            // Chest boats cost 90 and crafting boats cost 100, against 45 for a plain boat.
            if (containsAny(p, "chest_boat", "chestboat", "_chest") || p.contains("with_chest")) boatBase = 90;
            else if (containsAny(p, "crafting", "workbench", "table_boat", "craft_boat")) boatBase = 100;
            return boatBase;
        }

        // An engine costs half of the car it belongs to, with a floor of 250. For example,
        // "v8_engine" reduces to "v8_car", gets the 5500 default and is priced at 2750.
        if (isCarEnginePart(p)) {
            int carBase = correspondingCarBase(p);
            return Math.max(250, carBase / 2);
        }

        // Only wheels, tires, chassis, bumpers, hoods, seats and steering get the part price.
        // "exhaust", "body_panel" and "door_" pass this outer test but not the inner one, so they
        // continue to the complete-vehicle price below.
        if (containsAny(p, "wheel", "tire", "tyre", "chassis", "body_panel", "seat",
                "steering", "exhaust", "hood", "bumper", "door_")
                && !containsAny(p, "supercar", "hypercar", "race_car", "sports_car", "vehicle", "car_item")) {
            if (containsAny(p, "wheel", "tire", "tyre", "chassis", "bumper", "hood", "seat", "steering")) {
                // A part starts at 400 and gains 40 per point of the material tier score.
                return 400 + materialTierScore(p) * 40;
            }
        }

        int base = completeCarBase(p);
        // Rarity comes from a fresh default stack of the item. The compound assignment on an int
        // truncates the scaled value, so a RARE 9500 car becomes 11400.
        Rarity rarity = item.m_41460_(new ItemStack(item));
        if (rarity == Rarity.UNCOMMON) base *= 1.1;
        else if (rarity == Rarity.RARE) base *= 1.2;
        else if (rarity == Rarity.EPIC) base *= 1.35;
        return base;
    }

    /**
     * Accepts engine or motor items that are not whole cars. A bare "motor" counts only as a
     * "_motor" suffix or a "motor_" prefix, so "motorcycle" and "motorbike" fail here while
     * "bike_motor" passes.
     */
    private static boolean isCarEnginePart(String p) {
        if (p == null) return false;
        boolean eng = containsAny(p, "engine", "motor");
        if (!eng) return false;
        if (containsAny(p, "supercar", "hypercar", "sports_car", "race_car", "car_item", "vehicle_item")) return false;
        return p.contains("engine") || p.endsWith("_motor") || p.startsWith("motor_")
                || p.contains("_engine") || p.startsWith("engine_");
    }

    /**
     * Derives the car name by deleting engine, motor, block and item fragments with plain
     * substring replacement, then collapsing doubled underscores and trimming edge ones. For
     * example, "sports_car_engine" becomes "sports_car", which is priced at 9500.
     */
    private static int correspondingCarBase(String enginePath) {
        String p = enginePath.toLowerCase(Locale.ROOT);
        for (String strip : new String[]{"_engine", "engine_", "_motor", "motor_", "engine", "motor", "_block", "block_", "_item", "item_"}) {
            p = p.replace(strip, "");
        }
        while (p.contains("__")) p = p.replace("__", "_");
        if (p.startsWith("_")) p = p.substring(1);
        if (p.endsWith("_")) p = p.substring(0, p.length() - 1);
        // A path made only of stripped fragments, such as "engine", becomes "car" so it still gets
        // a car base.
        if (p.isEmpty()) p = "car";
        // Appending "_car" can complete a keyword. "race_engine" reduces to "race", becomes
        // "race_car" and is priced at 9500.
        if (!containsAny(p, "car", "truck", "vehicle", "auto", "suv", "van", "bike", "kart")) p = p + "_car";
        return completeCarBase(p);
    }

    /**
     * The first matching tier wins, so the order matters: "supercar_truck" gets 14000 before the
     * truck tier is tested. Names that match no tier get 5500.
     */
    private static int completeCarBase(String p) {
        int base = 5500;
        if (containsAny(p, "hypercar", "supercar", "formula", "f1_")) base = 14000;
        else if (containsAny(p, "race_car", "racecar", "sports_car", "sportscar", "roadster", "muscle_car")) base = 9500;
        else if (containsAny(p, "truck", "suv", "van", "bus", "offroad", "off_road", "buggy")) base = 7000;
        else if (containsAny(p, "motorcycle", "motorbike", "bike", "kart")) base = 4500;
        else if (containsAny(p, "helicopter", "aircraft", "airplane", "plane", "heli")) base = 11000;
        else if (containsAny(p, "yacht", "ship") && !containsAny(p, "spaceship", "starship", "boat")) base = 6000;
        else if (containsAny(p, "spaceship", "starship", "rocket_ship", "rover")) base = 13000;
        else if (containsAny(p, "luxury", "premium", "elite", "advanced")) base = 8000;
        return base;
    }

    /**
     * A namespace or id marker in the full id accepts the item at once. Otherwise the path must
     * carry a relic, artifact or jewelry keyword. A null full id is replaced by the path.
     */
    static boolean isRelicLike(String path, String full) {
        if (path == null) return false;
        String p = path.toLowerCase(Locale.ROOT);
        String f = full == null ? p : full.toLowerCase(Locale.ROOT);
        if (f.startsWith("relics:") || f.startsWith("morerelics:") || f.contains("relicex") || f.contains("relics_")) {
            return true;
        }
        return containsAny(p, "relic", "artifact", "talisman", "amulet", "charm",
                "totem_of", "necklace", "pendant", "badge", "medal", "sigil", "rune_stone");
    }

    /** Spell books, spells, runes, and incantation scrolls. */
    static int priceSpellOrRune(String path, String full, Item item) {
        String p = path == null ? "" : path.toLowerCase(Locale.ROOT);
        String f = full == null ? p : full.toLowerCase(Locale.ROOT);
        // Adding the class name to the haystack lets keywords in the implementing class classify
        // the item too.
        String className = item.getClass().getName().toLowerCase(Locale.ROOT);
        String hay = p + " " + f + " " + className;

        // Inks, reagents and foci leave early for their own low price scale unless the path also
        // names a sword, staff or weapon.
        if ((containsWord(p, "ink") || containsAny(p, "reagent", "focus"))
                && !containsAny(p, "weapon", "sword", "staff")) {
            return priceMagicInk(p, f, item);
        }

        boolean isSpellBook = containsAny(hay,
                "spellbook", "spell_book", "grimoire", "magic_tome", "arcane_tome",
                "tome_of", "spell_tome", "wizard_book", "mage_book", "sorcery_book");
        boolean isScroll = containsAny(p, "scroll")
                || containsAny(hay, "magic_scroll", "spell_scroll", "scroll_of");
        // A spell match is dropped when the haystack names a spell book or the item is a scroll,
        // so spell pricing does not stack with book or scroll pricing.
        boolean isSpell = containsAny(hay, "spell", "incantation")
                && !containsAny(hay, "spellbinding", "misspell", "spell_book", "spellbook")
                && !isScroll;
        boolean isRune = containsAny(hay, "rune", "glyph", "sigil")
                && !containsAny(hay, "prune", "rune_block");

        if (!isSpellBook && !isSpell && !isRune && !isScroll) {
            return 0;
        }

        // Scrolls go to the flat scroll scale, but a scroll that is also a spell book keeps book
        // pricing.
        if (isScroll && !isSpellBook) {
            return priceMagicScroll(p, f, item);
        }

        // Books start at 2500, spells at 1500 and runes at 900, and each adds half the ability
        // score.
        int base = isSpellBook ? 2500 : isSpell ? 1500 : 900;
        int ability = scoreRealAbilities(item, path);
        base += ability / 2;

        // Only the first matching theme adds its bonus. A "fireball" spell with ability 1000
        // reaches 1500 + 500 + 1600 = 3600.
        if (containsAny(hay, "teleport", "blink", "warp", "flight", "levitat")) base += 2000;
        else if (containsAny(hay, "explosion", "meteor", "lightning", "fireball", "blizzard", "aoe", "nova", "storm")) base += 1600;
        else if (containsAny(hay, "heal", "regeneration", "shield", "barrier", "protect")) base += 800;
        else if (containsAny(hay, "damage", "combat", "attack", "strike", "bolt")) base += 1000;

        // Continuing that example, "ancient" gives 3600 × 1.35 + 300 = 5160, and RARE rarity below
        // raises it to 6192.
        if (containsAny(hay, "legendary", "mythic", "ultimate", "forbidden", "ancient")) {
            base = (int) (base * 1.35) + 300;
        }
        Rarity rarity = item.m_41460_(new ItemStack(item));
        if (rarity == Rarity.UNCOMMON) base *= 1.1;
        else if (rarity == Rarity.RARE) base *= 1.2;
        else if (rarity == Rarity.EPIC) base *= 1.35;
        // The result is clamped to 600..35000, except that spell books keep their 2500 start as
        // the floor.
        return Math.min(Math.max(base, isSpellBook ? 2500 : 600), 35000);
    }

    /** Magic ink / focus / reagents. */
    private static int priceMagicInk(String path, String full, Item item) {
        // Tier words in the path or id take precedence, and rarity decides only when no tier word
        // appears. A COMMON item with no tier word gets 12.
        String hay = path + " " + full;
        int base = 12;
        if (containsAny(hay, "legendary", "mythic", "ancient")) base = 180;
        else if (containsAny(hay, "epic")) base = 90;
        else if (containsAny(hay, "rare") && !containsAny(hay, "common")) base = 45;
        else if (containsAny(hay, "uncommon")) base = 22;
        else if (containsAny(hay, "common")) base = 10;
        else {
            Rarity r = item.m_41460_(new ItemStack(item));
            if (r == Rarity.EPIC) base = 55;
            else if (r == Rarity.RARE) base = 30;
            else if (r == Rarity.UNCOMMON) base = 18;
        }
        return Math.max(8, base);
    }

    /** Magic incantation scrolls — at least 150, scaled by rarity. */
    static int priceMagicScroll(String path, String full, Item item) {
        // The price is 150 times the factor, rounded half up. EPIC's 2.75 gives 412.5, which
        // rounds to 413, and the 1.25 fallback gives 188.
        double factor = scrollRarityFactor(path, full, item);
        int base = (int) Math.round(150.0 * factor);
        return Math.max(150, base);
    }

    /** Sell base for magic scrolls. */
    static int priceMagicScrollSellBase(String path, String full, Item item) {
        // Sell uses its own table, from 40 for "common" up to 220 for legendary words, with rarity
        // as the fallback. A COMMON item with no tier word sells from 45.
        String hay = (path + " " + full).toLowerCase(Locale.ROOT);
        int base = 45;
        if (containsAny(hay, "legendary", "mythic", "ancient", "forbidden")) base = 220;
        else if (containsAny(hay, "epic")) base = 140;
        else if (containsAny(hay, "rare") && !containsAny(hay, "common")) base = 90;
        else if (containsAny(hay, "uncommon")) base = 60;
        else if (containsAny(hay, "common")) base = 40;
        else {
            Rarity r = item.m_41460_(new ItemStack(item));
            if (r == Rarity.EPIC) base = 120;
            else if (r == Rarity.RARE) base = 80;
            else if (r == Rarity.UNCOMMON) base = 55;
        }
        return Math.max(35, base);
    }

    /** Rarity multiplier for magic scroll prices. */
    private static double scrollRarityFactor(String path, String full, Item item) {
        // A null path or id counts as empty text.
        String hay = ((path == null ? "" : path) + " " + (full == null ? "" : full)).toLowerCase(Locale.ROOT);
        // Tiers are tested from highest to lowest and the first hit wins. Mythic and legendary
        // words share the top factor of 3.5.
        if (containsAny(hay, "mythic", "mythical")) {
            return 3.5;
        }
        if (containsAny(hay, "legendary", "ancient", "forbidden", "transcendent")) {
            return 3.5;
        }
        // The plain "epic" and "rare" fallbacks skip names that also contain "common".
        if (hay.contains("epic_") || hay.contains("_epic") || hay.endsWith("_epic") || hay.contains(":epic")
                || (hay.contains("epic") && !hay.contains("common"))) {
            return 2.75;
        }
        if (hay.contains("rare_") || hay.contains("_rare") || hay.endsWith("_rare") || hay.contains(":rare")
                || (hay.contains("rare") && !hay.contains("common"))) {
            return 2.0;
        }
        if (hay.contains("uncommon") || hay.contains("uncommon_")) {
            return 1.5;
        }
        if (hay.contains("common_") || hay.startsWith("common") || hay.contains("_common")) {
            return 1.0;
        }
        // With no tier word, rarity sets the factor. A COMMON item then gets 1.25, higher than the
        // 1.0 of an item explicitly named common.
        Rarity r = item.m_41460_(new ItemStack(item));
        if (r == Rarity.EPIC) return 2.75;
        if (r == Rarity.RARE) return 2.0;
        if (r == Rarity.UNCOMMON) return 1.5;
        return 1.25;
    }

    /**
     * Any "scroll" counts except scrollbar and scroll-wheel names.
     */
    static boolean isScrollItem(String path, String full) {
        String hay = ((path == null ? "" : path) + " " + (full == null ? "" : full)).toLowerCase(Locale.ROOT);
        return containsAny(hay, "scroll") && !containsAny(hay, "scrollbar", "scroll_wheel");
    }

    /** Sell base for tiered modded bookshelves; vanilla bookshelves return 0. */
    static int ironBookshelfSellBase(String path, String full) {
        if (path == null) return 0;
        String p = path.toLowerCase(Locale.ROOT);
        String f = (full == null ? "" : full).toLowerCase(Locale.ROOT);
        // Plain and chiseled bookshelves in the minecraft namespace never get a tiered price.
        if (f.startsWith("minecraft:") && (p.equals("bookshelf") || p.equals("chiseled_bookshelf"))) {
            return 0;
        }
        boolean looksShelf = p.contains("bookshelf") || p.contains("book_shelf");
        if (!looksShelf) return 0;
        // A shelf qualifies through markers in its namespace or id, or through a
        // material-plus-bookshelf name in the path.
        boolean ironBookshelvesMod = f.startsWith("ironbookshelves:") || f.startsWith("iron_bookshelves:")
                || f.contains(":ironbookshelf") || f.contains("ironbookshelves");
        boolean tiered = containsAny(p,
                "copper_bookshelf", "iron_bookshelf", "amethyst_bookshelf", "golden_bookshelf",
                "gold_bookshelf", "steel_bookshelf", "bronze_bookshelf", "diamond_bookshelf",
                "emerald_bookshelf", "obsidian_bookshelf", "crying_obsidian", "zurite_bookshelf",
                "netherite_bookshelf", "enderite_bookshelf",
                "bookshelf_copper", "bookshelf_iron", "bookshelf_amethyst", "bookshelf_golden",
                "bookshelf_gold", "bookshelf_steel", "bookshelf_bronze", "bookshelf_diamond",
                "bookshelf_emerald", "bookshelf_obsidian", "bookshelf_zurite",
                "bookshelf_netherite", "bookshelf_enderite");
        if (!ironBookshelvesMod && !tiered) return 0;

        // The first matching material wins, mostly from most to least valuable, with iron tested
        // last. A path naming iron and another material therefore takes the other material's
        // price, and crying obsidian is tested before plain obsidian.
        if (containsAny(p, "enderite")) return 720;
        if (containsAny(p, "netherite")) return 600;
        if (containsAny(p, "zurite")) return 480;
        if (containsAny(p, "crying_obsidian", "cryingobsidian")) return 480;
        if (p.contains("obsidian")) return 420;
        if (p.contains("emerald")) return 360;
        if (p.contains("diamond")) return 300;
        if (p.contains("bronze")) return 240;
        if (containsAny(p, "steel")) return 180;
        if (containsAny(p, "golden", "gold_bookshelf", "bookshelf_gold", "bookshelf_golden")) return 180;
        if (p.contains("amethyst")) return 150;
        if (p.contains("copper")) return 90;
        if (p.contains("iron") && !p.contains("netherite")) return 120;
        // A qualifying shelf from the marked namespace with no known material falls back to 120.
        return ironBookshelvesMod ? 120 : 0;
    }

    /**
     * Relic items: buy price between 1500 and 20000, scaling with tier and abilities.
     */
    static int priceRelic(String path, String full, Item item) {
        if (!isRelicLike(path, full)) return 0;
        String p = path == null ? "" : path.toLowerCase(Locale.ROOT);

        // The buy price starts at 1500 plus half the ability score, with that bonus capped at
        // 4000.
        int base = 1500;
        int ability = scoreSpecialAbilities(item, path);
        base += Math.min(ability / 2, 4000);

        // For example, ability 3000 gives 3000. A "legendary" name then makes it 3000 × 1.4 + 400
        // = 4600, and EPIC rarity raises that to 5980.
        if (containsAny(p, "legendary", "mythic", "unique", "boss", "ultimate")) {
            base = (int) (base * 1.4) + 400;
        } else if (containsAny(p, "epic", "rare_relic", "ancient", "cursed", "blessed", "divine", "infernal", "void")) {
            base = (int) (base * 1.2) + 200;
        }

        Rarity rarity = item.m_41460_(new ItemStack(item));
        if (rarity == Rarity.RARE) base *= 1.15;
        else if (rarity == Rarity.EPIC) base *= 1.3;

        // Above 12000 only a third of the excess counts, so 15000 becomes 13000. The final clamp
        // keeps 1500..20000.
        if (base > 12000) {
            base = 12000 + (base - 12000) / 3;
        }

        return Math.min(Math.max(base, 1500), 20000);
    }

    /** Sell base for relics. */
    static int priceRelicSellBase(String path, String full, Item item) {
        if (!isRelicLike(path, full)) return 0;
        String p = path == null ? "" : path.toLowerCase(Locale.ROOT);

        int ability = scoreSpecialAbilities(item, path);
        Rarity rarity = item.m_41460_(new ItemStack(item));
        boolean nameRare = containsAny(p, "legendary", "mythic", "unique", "boss", "ultimate",
                "epic", "rare_relic", "ancient", "divine", "infernal");
        boolean metaRare = rarity == Rarity.RARE || rarity == Rarity.EPIC;

        // Picks one of three bands from the ability score and from whether the name or the rarity
        // marks the relic as rare, and each band adds a capped share of ability. For example,
        // ability 2400 gives 180 + min(400, 120) = 300, and RARE rarity then makes it 324.
        int base;
        if (ability >= 2000 || (nameRare && ability >= 800)) {
            base = 180 + Math.min(ability / 6, 120);
        } else if (ability >= 800 || nameRare || metaRare) {
            base = 90 + Math.min(ability / 10, 60);
        } else {
            base = 35 + Math.min(ability / 20, 25);
        }

        // Name tiers raise the base to a floor before scaling, so a legendary relic sells from at
        // least 250 × 1.25 + 50 = 362.
        if (containsAny(p, "legendary", "mythic", "unique", "boss", "ultimate")) {
            base = Math.max(base, 250);
            base = (int) (base * 1.25) + 50;
        } else if (containsAny(p, "epic", "rare_relic", "ancient", "cursed", "blessed", "divine", "infernal", "void")) {
            base = Math.max(base, 100);
            base = (int) (base * 1.1) + 20;
        }

        if (rarity == Rarity.RARE) base *= 1.08;
        else if (rarity == Rarity.EPIC) base *= 1.15;

        if (base > 4000) base = 4000 + (base - 4000) / 3;
        return Math.min(Math.max(base, 30), 8000);
    }

    static boolean isGunLike(String path, String full, Item item) {
        if (path == null) return false;
        String p = path.toLowerCase(Locale.ROOT);
        String f = full == null ? p : full.toLowerCase(Locale.ROOT);
        String hay = p + " " + f;
        try {
            hay += " " + item.getClass().getSimpleName().toLowerCase(Locale.ROOT);
        } catch (Exception ignored) {
        }

        // Rejections run first, so names with block, furniture, gunpowder and similar words are
        // never guns even when a gun word also appears.
        if (containsAny(hay, "carpet", "bandage", "glue", "fungus", "gunpowder", "gun_powder",
                "block", "slab", "stairs", "sign", "banner", "painting", "furniture", "table", "chair",
                "door", "trapdoor", "fence")) {
            return false;
        }

        if (containsAny(hay, "pistol", "handgun", "revolver", "rifle", "shotgun", "sniper",
                "machinegun", "machine_gun", "submachine", "smg", "minigun", "railgun",
                "lasergun", "laser_gun", "plasmagun", "plasma_gun", "blaster", "musket",
                "assault_rifle", "assault-rifle", "firearm", "crossbow_gun")) {
            return true;
        }

        // When neither the path nor the id contains "gun", the class name alone decides, by
        // looking for weapon-item markers.
        if (!p.contains("gun") && !f.contains("gun")) {
            try {
                String cn = item.getClass().getName().toLowerCase(Locale.ROOT);
                return containsAny(cn, "gunitem", "firearm", "weaponitem", "tacgun", "cgm.",
                        "timeless", "mrcrayfish", "gunmod", "firearmitem");
            } catch (Exception ignored) {
                return false;
            }
        }
        // Names containing "gun" are accepted unless they also mark powder, glue guns or staples.
        if (containsAny(p, "gunpowder", "gun_powder", "glue_gun", "staple")) {
            return false;
        }
        return true;
    }

    /** Guns never priced below 800. */
    static int priceGun(String path, String full, Item item) {
        if (!isGunLike(path, full, item)) return 0;
        String p = path == null ? "" : path.toLowerCase(Locale.ROOT);
        String hay = p + " " + (full == null ? "" : full.toLowerCase(Locale.ROOT));

        // The tier comes from four signals: keywords, summed main-hand modifier values, the
        // ability score and rarity. Each signal after the keywords can only raise it.
        double tier = 1.0;
        if (containsAny(hay, "railgun", "minigun", "gauss", "plasma", "laser", "energy_gun",
                "antimatter", "nuclear", "quantum", "void_gun", "legendary", "mythic", "ultimate")) {
            tier = 3.0;
        } else if (containsAny(hay, "sniper", "assault", "machine_gun", "machinegun", "heavy",
                "marksman", "battle_rifle", "advanced", "elite", "tactical", "epic")) {
            tier = 2.0;
        } else if (containsAny(hay, "rifle", "shotgun", "smg", "submachine", "carbine", "revolver",
                "improved", "rare", "military")) {
            tier = 1.5;
        }

        try {
            // Summed modifier values of at least 20, 12 or 7 lift the tier to 3.0, 2.0 or 1.5. Any
            // exception while reading them leaves the tier unchanged.
            double dmg = item.m_7167_(EquipmentSlot.MAINHAND)
                    .get(Attributes.f_22281_).stream()
                    .mapToDouble(AttributeModifier::m_22218_).sum();
            if (dmg >= 20.0) tier = Math.max(tier, 3.0);
            else if (dmg >= 12.0) tier = Math.max(tier, 2.0);
            else if (dmg >= 7.0) tier = Math.max(tier, 1.5);
        } catch (Exception ignored) {
        }

        int ability = scoreSpecialAbilities(item, path);
        if (ability >= 6000) tier = Math.max(tier, 3.0);
        else if (ability >= 3500) tier = Math.max(tier, 2.0);
        else if (ability >= 1500) tier = Math.max(tier, 1.5);

        Rarity rarity = item.m_41460_(new ItemStack(item));
        if (rarity == Rarity.EPIC) tier = Math.max(tier, 2.0);
        else if (rarity == Rarity.RARE) tier = Math.max(tier, 1.5);

        // Snaps the tier to one of four steps before pricing.
        if (tier >= 2.75) {
            tier = 3.0;
        } else if (tier >= 1.75) {
            tier = 2.0;
        } else if (tier >= 1.25) {
            tier = 1.5;
        } else {
            tier = 1.0;
        }

        // Each tier step is worth 800, so the prices are 800, 1200, 1600 or 2400.
        int base = (int) Math.round(800.0 * tier);
        return Math.max(800, base);
    }
}
