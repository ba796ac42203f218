/*
 * Declares the mod's configuration schema with Forge's ForgeConfigSpec. A static initializer walks
 * one shared builder through named sections, defines each typed and range-limited value, and
 * stores each returned handle in a public static field. It then builds SPEC from the builder.
 * Other code reads settings through those handles' get() calls, and two helpers turn raw values
 * into derived ones: a currency label and a scaled sell multiplier. Order matters: BUILDER must
 * exist before the static block runs, each push is closed by a pop before the next section opens,
 * and build() runs only after the last define.
 */
package com.ellavia.xpshop.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

public class XPShopConfig {
    /**
     * BUILDER gets its value in its own declaration, and Java runs static initializers in textual
     * order, so it is ready before the static block at the end of the class. If that block were
     * moved above this line, every BUILDER call in it would hit a null reference.
     */
    public static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    /**
     * Assigned exactly once, as the last statement of the static block, so it covers every value
     * defined before it. The grouping of these field declarations does not decide where a key sits
     * in the file; the push/pop calls in the static block do.
     */
    public static final ForgeConfigSpec SPEC;

    // Reroll settings
    public static final ForgeConfigSpec.IntValue REROLL_TIME_MINUTES;
    /**
     * Defined inside the shop section, so the file key is shop.minSections. The range 1–50 limits
     * this value alone.
     */
    public static final ForgeConfigSpec.IntValue MIN_SECTIONS;
    public static final ForgeConfigSpec.IntValue MAX_SECTIONS;
    /**
     * Limited to 1–64 items per section; values outside that range do not pass the spec's range
     * check.
     */
    public static final ForgeConfigSpec.IntValue ITEMS_PER_SECTION;
    public static final ForgeConfigSpec.BooleanValue ANNOUNCE_REROLL_IN_CHAT;

    // Blacklist settings
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> BLACKLISTED_MODS;
    /**
     * Like the other list settings, this one validates each element only with instanceof String,
     * so an entry without a colon or with stray spaces still loads. Its format is not checked
     * here.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> SHOP_ITEM_BLACKLIST;
    /**
     * The only list in this class with a non-empty default, a one-element list built with
     * Arrays.asList. Every other list defaults to a new empty ArrayList.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> KEYWORD_BLACKLIST;

    /**
     * Not final and never defined through BUILDER, so it is neither written to nor read from the
     * config file. It starts as an empty ArrayList during class initialization, before the static
     * block runs. Anything that assigns or fills it changes one list shared by all callers.
     */
    @Deprecated
    public static List<String> PROCESSED_KEYWORDS_LEGACY = new ArrayList<>();

    // Stock settings
    public static final ForgeConfigSpec.IntValue MIN_STOCK;
    /**
     * Both common-item stock bounds use the 1–64 range. The tier limits below are capped at 8, and
     * the spawner and enchanted book limits at 64.
     */
    public static final ForgeConfigSpec.IntValue MAX_STOCK;

    // Stock limits by item tier
    public static final ForgeConfigSpec.IntValue EQUIPMENT_MIN_STOCK;
    /**
     * Equipment, consumable and backpack bounds all use the range 1–8, and each pair has defaults
     * of 1 and 2.
     */
    public static final ForgeConfigSpec.IntValue EQUIPMENT_MAX_STOCK;

    public static final ForgeConfigSpec.IntValue CONSUMABLE_MIN_STOCK;
    public static final ForgeConfigSpec.IntValue CONSUMABLE_MAX_STOCK;

    public static final ForgeConfigSpec.IntValue BACKPACK_MIN_STOCK;
    public static final ForgeConfigSpec.IntValue BACKPACK_MAX_STOCK;

    /**
     * The two price thresholds range from 1 to 100000 and default to 800 and 4000. The two
     * max-stock caps below them default to 12 and 8.
     */
    public static final ForgeConfigSpec.IntValue EXPENSIVE_ITEM_THRESHOLD;
    public static final ForgeConfigSpec.IntValue VERY_EXPENSIVE_ITEM_THRESHOLD;
    public static final ForgeConfigSpec.IntValue EXPENSIVE_ITEM_MAX_STOCK;
    public static final ForgeConfigSpec.IntValue VERY_EXPENSIVE_ITEM_MAX_STOCK;

    // Currency Settings
    // When true, the separate Points currency is used instead of vanilla XP.
    public static final ForgeConfigSpec.BooleanValue USE_POINTS_INSTEAD_OF_XP;
    // Display name for the Points currency (max 12 chars, only used in Points mode)
    public static final ForgeConfigSpec.ConfigValue<String> CURRENCY_DISPLAY_NAME;


    // Cooldown/safeguard settings
    public static final ForgeConfigSpec.IntValue LISTING_COOLDOWN_SECONDS;
    /**
     * Both cooldowns are defined in the safeguards section with the range 0–3600 seconds, so 0 is
     * an accepted value.
     */
    public static final ForgeConfigSpec.IntValue BUY_COOLDOWN_SECONDS;

    // UI scale setting (0.1 to 5.0)
    public static final ForgeConfigSpec.DoubleValue UI_SCALE;

    // Enchanted book display settings
    public static final ForgeConfigSpec.BooleanValue SHOW_ENCHANTED_BOOK_NAMES;

    /**
     * Section chances are doubles limited to 0.0–1.0. The defaults are 0.30 for the enchanted book
     * section and 0.25 for the spawner section.
     */
    public static final ForgeConfigSpec.DoubleValue ENCHANTED_BOOK_SECTION_CHANCE;
    /**
     * These three book settings sit in special_sections. The min and max stock entries are defined
     * with no comment() call, so they appear in the file without a description.
     */
    public static final ForgeConfigSpec.IntValue ENCHANTED_BOOK_MIN_PRICE;
    public static final ForgeConfigSpec.IntValue ENCHANTED_BOOK_MIN_STOCK;
    public static final ForgeConfigSpec.IntValue ENCHANTED_BOOK_MAX_STOCK;

    /**
     * Defaults to false. The spawn egg minimum price below it also has no description text in the
     * file.
     */
    public static final ForgeConfigSpec.BooleanValue ALLOW_SPAWN_EGGS;
    public static final ForgeConfigSpec.IntValue SPAWN_EGG_MIN_PRICE;

    public static final ForgeConfigSpec.DoubleValue SPAWNER_SECTION_CHANCE;
    /**
     * The spawner price ranges from 1 to 100000 with a default of 2000. Both spawner stock bounds
     * allow 1–64.
     */
    public static final ForgeConfigSpec.IntValue SPAWNER_MIN_PRICE;
    public static final ForgeConfigSpec.IntValue SPAWNER_MIN_STOCK;
    public static final ForgeConfigSpec.IntValue SPAWNER_MAX_STOCK;

    // Price multiplier settings
    public static final ForgeConfigSpec.DoubleValue BASE_PRICE_MULTIPLIER;
    /**
     * The raw value ranges from 0.01 to 10.0. getActualSellMultiplier multiplies it by 0.4, so the
     * effective factor ranges from 0.004 to 4.0.
     */
    public static final ForgeConfigSpec.DoubleValue SELL_PRICE_MULTIPLIER;
    /**
     * A fraction from 0.0 to 1.0, not a whole-number percent, even though the name says PERCENT.
     * The default 0.15 stands for fifteen percent.
     */
    public static final ForgeConfigSpec.DoubleValue PRICE_VARIANCE_PERCENT;
    /**
     * Its lower bound is 0, while the base prices below start at 1. That lets this sell reward be
     * switched off completely.
     */
    public static final ForgeConfigSpec.IntValue   BASIC_BLOCK_SELL_PRICE;

    // === Base Prices ===
    public static final ForgeConfigSpec.IntValue    DECORATIVE_BLOCK_BASE_PRICE;
    public static final ForgeConfigSpec.IntValue    MOB_HEAD_BASE_PRICE;
    public static final ForgeConfigSpec.IntValue    BASE_ITEM_PRICE;

    /**
     * Both override lists are plain string lists. PRICE_OVERRIDES is stored as
     * pricing.priceOverrides. CUSTOM_MOD_OVERRIDES uses the shorter key overrides inside the
     * custom_mod_overrides section.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> PRICE_OVERRIDES;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> CUSTOM_MOD_OVERRIDES;

    // === Sell Blacklists ===
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> QUICK_SELL_BLACKLIST;
    /**
     * Defined in the Blacklist section with the other exclusion lists. Quick sell and regular sell
     * have separate lists.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> SELL_BLACKLIST;

    // === Anti Mass-Farm / Dynamic Sell Reduction ===
    public static final ForgeConfigSpec.BooleanValue  DYNAMIC_SELL_REDUCTION_ENABLED;
    /**
     * Strength ranges from 0.0 to 3.0 with a default of 0.55.
     */
    public static final ForgeConfigSpec.DoubleValue   DYNAMIC_SELL_REDUCTION_STRENGTH;
    /**
     * Stored under the key sellPriceRecoveryTime, with a range of 30 to 86400 seconds, so the
     * shortest window is half a minute and the longest is a full day.
     */
    public static final ForgeConfigSpec.IntValue      DYNAMIC_SELL_TRACK_SECONDS;        // Sell Price Recovery Time
    /**
     * A floor from 0.05 to 1.0. With 1.0 no value is lost, and with the default 0.25 at least a
     * quarter of the normal sell value remains.
     */
    public static final ForgeConfigSpec.DoubleValue   DYNAMIC_SELL_MIN_FACTOR;

    // Extra price multiplier for combat abilities on gear
    public static final ForgeConfigSpec.DoubleValue   ABILITY_PRICE_MULTIPLIER;
    // Universal soft-cap target (points) for item valuation
    public static final ForgeConfigSpec.IntValue       GEAR_SOFT_CAP_TARGET;

    /**
     * Each element is one semicolon-separated category line. As with the other lists, the
     * validator checks only that the element is a String.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> CUSTOM_SHOP_CATEGORIES;
    public static final ForgeConfigSpec.BooleanValue ONLY_SHOW_CUSTOM_CATEGORIES;

    // === Player Marketplace (p2p) ===
    // Seller gets this fraction of the sale price; the market keeps the rest.
    public static final ForgeConfigSpec.DoubleValue PLAYER_MARKET_SELLER_CUT;
    // Max simultaneous active listings per player (buying/cancelling frees a slot).
    public static final ForgeConfigSpec.IntValue PLAYER_MARKET_MAX_LISTINGS_PER_PLAYER;

    // PvP Settings
    public static final ForgeConfigSpec.BooleanValue LOSE_POINTS_ON_DEATH;
    /**
     * A whole-number percent from 0 to 100. With the default of 10, a balance of 1000 points
     * corresponds to 100 points.
     */
    public static final ForgeConfigSpec.IntValue DEATH_POINT_LOSS_PERCENTAGE;
    public static final ForgeConfigSpec.BooleanValue TRANSFER_LOST_POINTS_TO_KILLER;

    // === Anti Mass-Farm: Chest & Renewable Sell Reduction ===
    public static final ForgeConfigSpec.DoubleValue  CHEST_LOOT_SELL_MULTIPLIER;
    /**
     * These three renewable settings are defined in the pricing section, together with
     * CHEST_LOOT_SELL_MULTIPLIER, even though they are declared here.
     */
    public static final ForgeConfigSpec.BooleanValue RENEWABLE_DIMINISHING_ENABLED;
    /**
     * The range 0–1000 accepts 0.
     */
    public static final ForgeConfigSpec.IntValue     RENEWABLE_MAX_POINTS_PER_SALE;
    public static final ForgeConfigSpec.IntValue     RENEWABLE_COOLDOWN_SECONDS;

    // === Dynamic Wealth-Based Price Scaling ===
    public static final ForgeConfigSpec.BooleanValue WEALTH_BASED_PRICE_SCALING;
    /**
     * The threshold ranges from 0 to 1,000,000. The maximum factor is at least 1.0, and the
     * strength ranges from 0.0 to 2.0.
     */
    public static final ForgeConfigSpec.IntValue    WEALTH_SCALING_THRESHOLD;
    public static final ForgeConfigSpec.DoubleValue WEALTH_SCALING_STRENGTH;
    public static final ForgeConfigSpec.DoubleValue WEALTH_SCALING_MAX_FACTOR;

    // Returns "XP" in XP mode; otherwise the trimmed display name (max 12 chars),
    // falling back to "Points" when it is missing, empty or cannot be read.
    public static String getCurrencyDisplayName() {
        // This XP-mode check sits before the try, so the Points fallback below covers only reading
        // and trimming the display name.
        if (!USE_POINTS_INSTEAD_OF_XP.get()) return "XP";
        try {
            String raw = CURRENCY_DISPLAY_NAME.get();
            // Both a null value and a name that is empty after trimming fall back to "Points".
            if (raw == null) return "Points";
            String name = raw.trim();
            if (name.isEmpty()) return "Points";
            // Example: "Gold Coins  Extra" trims to 17 characters, the first 12 are "Gold Coins
            // ", and the second trim gives "Gold Coins". A name of only spaces never gets this
            // far, because the isEmpty check above catches it.
            if (name.length() > 12) name = name.substring(0, 12).trim();
            // This check repeats the empty test, but after the cut.
            return name.isEmpty() ? "Points" : name;
        } catch (Exception e) {
            return "Points";
        }
    }

    /**
     * Effective sell multiplier: the configured value scaled so that 1.0 maps to the internal 0.4 baseline.
     */
    public static double getActualSellMultiplier() {
        // Example: the default 1.0 gives 0.4, a value of 2.5 gives 1.0, and the minimum 0.01 gives
        // 0.004.
        return SELL_PRICE_MULTIPLIER.get() * 0.4;
    }

    static {
        // ============ SHOP SECTION ============
        BUILDER.push("shop");
        // The upper bound 1440 * 7 is 10080 minutes, one week of minutes between refreshes.
        REROLL_TIME_MINUTES = BUILDER
                .comment("Minutes between shop refreshes")
                .defineInRange("rerollTimeMinutes", 5, 1, 1440 * 7);
        MIN_SECTIONS = BUILDER
                .comment("Minimum mod sections per refresh")
                .defineInRange("minSections", 3, 1, 50);
        MAX_SECTIONS = BUILDER
                .comment("Maximum mod sections per refresh")
                .defineInRange("maxSections", 5, 1, 50);
        ITEMS_PER_SECTION = BUILDER
                .comment("Items shown per section")
                .defineInRange("itemsPerSection", 8, 1, 64);
        ANNOUNCE_REROLL_IN_CHAT = BUILDER
                .comment("Announce shop refresh in chat")
                .define("announceRerollInChat", true);
        // Each pop closes the section opened by the matching push. Without it, the next push would
        // nest stock inside shop and move its keys to shop.stock.*.
        BUILDER.pop();

        // ============ STOCK SECTION ============
        BUILDER.push("stock");
        MIN_STOCK = BUILDER
                .comment("Minimum stock for common items")
                .defineInRange("minStock", 5, 1, 64);
        MAX_STOCK = BUILDER
                .comment("Maximum stock for common items")
                .defineInRange("maxStock", 15, 1, 64);

        // Stock limits for weapons, tools and armor
        EQUIPMENT_MIN_STOCK = BUILDER
                .comment("Minimum stock for weapons/tools/armor (usually 1)")
                .defineInRange("equipmentMinStock", 1, 1, 8);
        EQUIPMENT_MAX_STOCK = BUILDER
                .comment("Maximum stock for weapons/tools/armor (usually 2)")
                .defineInRange("equipmentMaxStock", 2, 1, 8);

        // Stock limits for consumables (scrolls, vials, elixirs, etc.)
        CONSUMABLE_MIN_STOCK = BUILDER
                .comment("Min stock for scrolls, vials, elixirs, etc.")
                .defineInRange("consumableMinStock", 1, 1, 8);
        CONSUMABLE_MAX_STOCK = BUILDER
                .comment("Max stock for scrolls, vials, elixirs, etc.")
                .defineInRange("consumableMaxStock", 2, 1, 8);

        // Stock limits for backpacks
        BACKPACK_MIN_STOCK = BUILDER
                .comment("Min stock for backpacks")
                .defineInRange("backpackMinStock", 1, 1, 8);
        BACKPACK_MAX_STOCK = BUILDER
                .comment("Max stock for backpacks")
                .defineInRange("backpackMaxStock", 2, 1, 8);

        EXPENSIVE_ITEM_THRESHOLD = BUILDER
                .comment("Price above which stock is reduced")
                .defineInRange("expensiveItemThreshold", 800, 1, 100000);
        VERY_EXPENSIVE_ITEM_THRESHOLD = BUILDER
                .comment("Price above which stock is scarce")
                .defineInRange("veryExpensiveItemThreshold", 4000, 1, 100000);
        // No comment() call precedes this define, so the file shows these two caps without a
        // description.
        EXPENSIVE_ITEM_MAX_STOCK = BUILDER
                .defineInRange("expensiveItemMaxStock", 12, 1, 64);
        VERY_EXPENSIVE_ITEM_MAX_STOCK = BUILDER
                .defineInRange("veryExpensiveItemMaxStock", 8, 1, 64);
        BUILDER.pop();

        // ============ CURRENCY SECTION ============
        BUILDER.push("currency");
        USE_POINTS_INSTEAD_OF_XP = BUILDER
                .comment("Use separate Points currency instead of Minecraft XP (default: XP)")
                .define("usePointsInsteadOfXp", false);
        // A plain String value with no length check in the spec. The 12-character limit is applied
        // only when getCurrencyDisplayName reads the value.
        CURRENCY_DISPLAY_NAME = BUILDER
                .comment("Display name for Points currency (max 12 chars). Only used when usePointsInsteadOfXp is true. XP mode always shows XP.")
                .define("currencyDisplayName", "Points");
        BUILDER.pop();

        // ============ UI SECTION ============
        BUILDER.push("ui");
        // A double from 0.1 to 5.0 with a default of 1.0.
        UI_SCALE = BUILDER
                .comment("GUI scale (0.1–5.0)")
                .defineInRange("uiScale", 1.0, 0.1, 5.0);
        SHOW_ENCHANTED_BOOK_NAMES = BUILDER
                .comment("Show enchantment names on books")
                .define("showEnchantedBookNames", true);
        BUILDER.pop();

        // ============ SPECIAL SECTIONS ============
        BUILDER.push("special_sections");
        ENCHANTED_BOOK_SECTION_CHANCE = BUILDER
                .comment("Chance (0–1) for the enchanted-book section to appear")
                .defineInRange("enchantedBookSectionChance", 0.30, 0.0, 1.0);
        ENCHANTED_BOOK_MIN_PRICE = BUILDER
                .comment("Minimum enchanted book price")
                .defineInRange("enchantedBookMinPrice", 700, 1, 100000);
        ENCHANTED_BOOK_MIN_STOCK = BUILDER.defineInRange("enchantedBookMinStock", 1, 1, 64);
        ENCHANTED_BOOK_MAX_STOCK = BUILDER.defineInRange("enchantedBookMaxStock", 3, 1, 64);

        ALLOW_SPAWN_EGGS = BUILDER
                .comment("Allow spawn eggs in the shop")
                .define("allowSpawnEggs", false);
        SPAWN_EGG_MIN_PRICE = BUILDER.defineInRange("spawnEggMinPrice", 500, 1, 100000);

        SPAWNER_SECTION_CHANCE = BUILDER
                .comment("Chance (0–1) to include a spawner section")
                .defineInRange("spawnerSectionChance", 0.25, 0.0, 1.0);
        SPAWNER_MIN_PRICE = BUILDER.defineInRange("spawnerMinPrice", 2000, 1, 100000);
        SPAWNER_MIN_STOCK = BUILDER.defineInRange("spawnerMinStock", 1, 1, 64);
        SPAWNER_MAX_STOCK = BUILDER.defineInRange("spawnerMaxStock", 2, 1, 64);
        BUILDER.pop();

        // ============ PRICING SECTION ============
        BUILDER.push("pricing");
        // The buy multiplier ranges from 0.01 to 100.0, so it can both lower and raise prices.
        BASE_PRICE_MULTIPLIER = BUILDER
                .comment("Global buy-price multiplier")
                .defineInRange("basePriceMultiplier", 1.0, 0.01, 100.0);
        // The default 1.0 becomes 0.4 in getActualSellMultiplier.
        SELL_PRICE_MULTIPLIER = BUILDER
                .comment("Sell Multiplier — 1.0 is the normal baseline (internally 0.4)")
                .defineInRange("sellPriceMultiplier", 1.0, 0.01, 10.0);
        PRICE_VARIANCE_PERCENT = BUILDER
                .comment("Random price variance (0–1). Books only vary upward.")
                .defineInRange("priceVariancePercent", 0.15, 0.0, 1.0);
        BASIC_BLOCK_SELL_PRICE = BUILDER
                .comment("Sell reward for ordinary mass-farmable building blocks (total per sale, anti-farm)")
                .defineInRange("basicBlockSellPrice", 1, 0, 1000);
        DECORATIVE_BLOCK_BASE_PRICE = BUILDER
                .comment("Base buy price for ordinary decorative/building blocks")
                .defineInRange("decorativeBlockBasePrice", 35, 1, 10000);
        MOB_HEAD_BASE_PRICE = BUILDER
                .comment("Base buy/sell price for mob heads (before sell multiplier on sell)")
                .defineInRange("mobHeadBasePrice", 35, 1, 10000);

        // Stored in the pricing section as pricing.chestLootSellMultiplier. The default 0.70
        // leaves 70 of every 100 sell points.
        CHEST_LOOT_SELL_MULTIPLIER = BUILDER
                .comment("Sell-price multiplier for items taken from structure/loot-table chests.\n"
                       + "1.0 = no reduction. 0.7 = 30% less sell value. 0.0 = worthless chest loot.\n"
                       + "Only applies to sell (not buy). Requires server-side loot tagging.")
                .defineInRange("chestLootSellMultiplier", 0.70, 0.0, 1.0);

        RENEWABLE_DIMINISHING_ENABLED = BUILDER
                .comment("Limit income from sticks/wheat/planks and other mass-farmable commodities.\n"
                       + "Caps points per sale and optionally zeros repeats within a cooldown.")
                .define("renewableDiminishingEnabled", true);
        // With the default 4 and the 45-second cooldown below, each paid renewable sale is capped
        // at 4 points.
        RENEWABLE_MAX_POINTS_PER_SALE = BUILDER
                .comment("Max points paid for one sale action of a renewable commodity (e.g. a stack of sticks).\n"
                       + "Applies after normal price calc; rare items are unaffected.")
                .defineInRange("renewableMaxPointsPerSale", 4, 0, 1000);
        RENEWABLE_COOLDOWN_SECONDS = BUILDER
                .comment("Seconds after a paid renewable sale before the same item id can pay again.\n"
                       + "0 disables the cooldown (cap only).")
                .defineInRange("renewableCooldownSeconds", 45, 0, 3600);

        // The range 5000–200000 keeps the soft-cap target from being set below 5000 points.
        GEAR_SOFT_CAP_TARGET = BUILDER
                .comment("Base universal soft-cap target for item valuation (points, default 50000).\n"
                       + "When wealth-based buy scaling is enabled, the effective soft-cap threshold\n"
                       + "at purchase/display time is base × the player's snapshotted wealth factor.\n"
                       + "When wealth scaling is disabled, this fixed target is used.")
                .defineInRange("gearSoftCapTarget", 50000, 5000, 200000);
        ABILITY_PRICE_MULTIPLIER = BUILDER
                .comment("Extra multiplier for genuine combat abilities on gear")
                .defineInRange("abilityPriceMultiplier", 1.7, 0.5, 5.0);
        // The fallback price ranges from 1 to 100000 and defaults to 50.
        BASE_ITEM_PRICE = BUILDER
                .comment("Fallback price for unclassified items")
                .defineInRange("baseItemPrice", 50, 1, 100000);

        PRICE_OVERRIDES = BUILDER
                .comment("Manual overrides: \"modid:item=buy\" or \"modid:item=buy,sell\" or \"modid=*=buy\"")
                .defineList("priceOverrides", ArrayList::new, o -> o instanceof String);
        BUILDER.pop();

        // ============ CUSTOM PER-MOD / PER-ITEM OVERRIDES ============
        BUILDER.push("custom_mod_overrides");
        // Defines an empty list by default, so automatic pricing applies unless entries are added.
        CUSTOM_MOD_OVERRIDES = BUILDER
                .comment("Optional per-mod/item rules. Leave empty to use automatic pricing.\n"
                       + "Examples:\n"
                       + "  simplyswords=price*1.5\n"
                       + "  create=stockMax:8\n"
                       + "  minecraft:diamond=priceMin:200\n"
                       + "  relics=priceMax:20000\n"
                       + "  modid:item=buy:1500\n"
                       + "Priority: item rule > mod rule > automatic system.")
                .defineList("overrides", ArrayList::new, o -> o instanceof String);
        BUILDER.pop();

        // ============ PLAYER MARKETPLACE ============
        BUILDER.push("player_market");
        // A fraction from 0.0 to 1.0. The default 0.8 corresponds to 80 of a 100-point sale.
        PLAYER_MARKET_SELLER_CUT = BUILDER
                .comment("Seller receives this fraction of the sale price (0.8 = 80%; market keeps the rest)")
                .defineInRange("sellerCut", 0.8, 0.0, 1.0);
        // Between 1 and 100 listings, with a default of 16.
        PLAYER_MARKET_MAX_LISTINGS_PER_PLAYER = BUILDER
                .comment("Maximum active Player Marketplace listings each player may have at once.\n"
                       + "Buying, cancelling, or completing a sale frees a slot for new listings.")
                .defineInRange("maxListingsPerPlayer", 16, 1, 100);
        BUILDER.pop();

        // ============ BLACKLIST SECTION ============
        BUILDER.push("Blacklist");
        // The section name is written with a capital B, so the path is Blacklist.blacklistedMods.
        // The case of section and key names is part of the path in the file.
        BLACKLISTED_MODS = BUILDER
                .comment("Entire mods excluded from the XP Shop rotation.\n"
                    + "Enter the mod ID only (namespace), NOT the display name.\n"
                    + "Example: create\n"
                    + "Example: sophisticatedbackpacks")
                .defineList("blacklistedMods", ArrayList::new, o -> o instanceof String);

        SHOP_ITEM_BLACKLIST = BUILDER
                .comment("Manual shop blacklist — registry IDs excluded from the XP Shop.\n"
                       + "Format: modid:item_name\n"
                       + "Example: minecraft:command_block\n"
                       + "Keyword Blacklist matches are applied automatically at startup and do not\n"
                       + "need to be listed here. Entries you add manually are always preserved.")
                .defineList("shopItemBlacklist", ArrayList::new, o -> o instanceof String);

        SELL_BLACKLIST = BUILDER
                .comment("Items that cannot be sold via the Sell screen.\n"
                       + "Format: modid:item_name or modid:* for an entire mod.\n"
                       + "Example: minecraft:bedrock\n"
                       + "Example: sophisticatedbackpacks:*")
                .defineList("sellBlacklist", ArrayList::new, o -> o instanceof String);
        QUICK_SELL_BLACKLIST = BUILDER
                .comment("Items that cannot be Quick Sold.\n"
                       + "Format: modid:item_name or modid:* for an entire mod.")
                .defineList("quickSellBlacklist", ArrayList::new, o -> o instanceof String);

        // Its default, the single keyword "creative", fills the file the first time it is created.
        // An empty list in the file stays empty.
        KEYWORD_BLACKLIST = BUILDER
                .comment("Keywords matched against item registry IDs and display names (case-insensitive).\n"
                       + "Matching items are blocked from the XP Shop automatically at startup.\n"
                       + "Example: creative\n"
                       + "Example: unbreakable\n"
                       + "IMPORTANT: Changes require a full game restart (singleplayer) or a server\n"
                       + "restart and rejoin before they take effect. They are not applied live.")
                .defineList("keywordBlacklist", Arrays.asList("creative"), o -> o instanceof String);
        BUILDER.pop();

        // ============ WEALTH SCALING SECTION ============
        BUILDER.push("wealthScaling");
        // Defaults to false. Its settings sit under wealthScaling, a section name written in camel
        // case, unlike the snake_case sections above.
        WEALTH_BASED_PRICE_SCALING = BUILDER
                .comment("When enabled, shop BUY prices scale with the player's point balance.\n"
                    + "Factor is snapshotted per player at shop reroll (or first open after reroll)\n"
                    + "and stays fixed until the next reroll. Does not affect sell prices.")
                .define("wealthBasedPriceScaling", false);
        WEALTH_SCALING_THRESHOLD = BUILDER
                .comment("Balances at or below this do not increase prices.")
                .defineInRange("wealthScalingThreshold", 500, 0, 1000000);
        WEALTH_SCALING_STRENGTH = BUILDER
                .comment("Growth rate above threshold. ~0.15 = gradual. 100 points never spikes.")
                .defineInRange("wealthScalingStrength", 0.15, 0.0, 2.0);
        // The lower bound 1.0 means this setting cannot allow a wealth factor ceiling below 1.
        WEALTH_SCALING_MAX_FACTOR = BUILDER
                .comment("Soft asymptotic ceiling for the wealth multiplier.\n"
                    + "Growth continues slowly past this via a log residual so long-term\n"
                    + "wealth still progresses. Raise for richer late-game (e.g. 5–20).\n"
                    + "Absolute safety limit is 1000x.")
                .defineInRange("wealthScalingMaxFactor", 5.0, 1.0, 100.0);
        BUILDER.pop();

        // ============ SAFEGUARDS SECTION ============
        BUILDER.push("safeguards");
        LISTING_COOLDOWN_SECONDS = BUILDER
                .comment("Seconds between Player Marketplace listings")
                .defineInRange("listingCooldown", 15, 0, 3600);
        BUY_COOLDOWN_SECONDS = BUILDER
                .comment("Seconds between purchases (shop + marketplace)")
                .defineInRange("buyCooldown", 5, 0, 3600);

        // The file key enableDynamicSellPriceReduction differs from the field name, so a search by
        // key finds only this line.
        DYNAMIC_SELL_REDUCTION_ENABLED = BUILDER
                .comment("When enabled, large stacks and repeated sales of the same item reduce\n"
                       + "the effective unit sell price (anti mass-farming).\n"
                       + "Stack-splitting cannot bypass the cumulative quantity curve.")
                .define("enableDynamicSellPriceReduction", true);
        DYNAMIC_SELL_REDUCTION_STRENGTH = BUILDER
                .comment("How quickly the unit price falls with cumulative quantity (0 = no effect).\n"
                       + "0.55 is moderate; higher = stronger reduction.")
                .defineInRange("dynamicSellReductionStrength", 0.55, 0.0, 3.0);
        DYNAMIC_SELL_TRACK_SECONDS = BUILDER
                .comment("Sell Price Recovery Time (seconds). Default 300 = 5 minutes.\n"
                       + "How long recent sales of an item influence its reduced price.\n"
                       + "After this period with no further sales of that item, the historical\n"
                       + "repeat-sale penalty fully expires. Large stacks still get an immediate\n"
                       + "quantity discount within a single transaction.")
                .defineInRange("sellPriceRecoveryTime", 300, 30, 86400);
        // Defined in safeguards together with the other anti-farm sell settings.
        DYNAMIC_SELL_MIN_FACTOR = BUILDER
                .comment("Minimum fraction of the normal sell value that remains after reduction.")
                .defineInRange("dynamicSellMinFactor", 0.25, 0.05, 1.0);
        BUILDER.pop();

        // ============ CUSTOM CATEGORIES SECTION ============
        BUILDER.push("customCategories");
        // Defaults to false, so custom categories are shown together with the generated sections.
        ONLY_SHOW_CUSTOM_CATEGORIES = BUILDER
                .comment("When true, hide auto-generated mod sections and show only custom categories.\n"
                       + "When false, custom categories appear alongside generated ones.")
                .define("onlyShowCustomCategories", false);

        CUSTOM_SHOP_CATEGORIES = BUILDER
                .comment("Custom shop categories. One entry per line:\n"
                       + "  id;Display Name;match;sortOrder;iconItemId\n"
                       + "match examples: minecraft:diamond | minecraft:* | #forge:ingots | modid:path_contains:sword\n"
                       + "sortOrder is an integer (lower = earlier). iconItemId is modid:item.")
                .defineList("customShopCategories", ArrayList::new, o -> o instanceof String);
        BUILDER.pop();

        // ============ PVP SECTION ============
        BUILDER.push("Pvp");
        // The Pvp section name starts with a capital letter, like Blacklist, so its keys are
        // Pvp.losePointsOnDeath and so on.
        LOSE_POINTS_ON_DEATH = BUILDER
                .comment("Lose points on death")
                .define("losePointsOnDeath", false);
        DEATH_POINT_LOSS_PERCENTAGE = BUILDER
                .comment("Percent of current points lost on death (0-100)")
                .defineInRange("deathPointLossPercentage", 10, 0, 100);
        TRANSFER_LOST_POINTS_TO_KILLER = BUILDER
                .comment("Give lost points to the killing player")
                .define("transferLostPointsToKiller", false);
        BUILDER.pop();

        // build() must run after the last pop. Every push above has a matching pop, so the builder
        // is back at the root level here.
        SPEC = BUILDER.build();
    }
}
