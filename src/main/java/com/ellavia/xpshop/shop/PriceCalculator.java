package com.ellavia.xpshop.shop;

import com.ellavia.xpshop.config.XPShopConfig;
import com.google.common.collect.Multimap;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.LingeringPotionItem;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.item.PlayerHeadItem;
import net.minecraft.world.item.PotionItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.SplashPotionItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.registries.ForgeRegistries;

public class PriceCalculator {

    // Light cache by material to avoid re-scanning gear for recipes repeatedly
    private static final Map<String, Integer> MATERIAL_GEAR_FLOOR_CACHE = new ConcurrentHashMap<>();
    private static volatile boolean gearIndexBuilt = false;

    // Memoized per-item craft cap. Cleared when the recipe server is bound
    // and by clearPriceCache().
    private static final Map<String, Integer> CRAFT_CAP_CACHE = new ConcurrentHashMap<>();

    // Server used for recipe lookups in the craft cap.
    private static volatile net.minecraft.server.MinecraftServer recipeServer = null;

    // Memoized base buy prices keyed by item registry ID. Cleared via
    // clearPriceCache(), or when it grows past CACHE_MAX.
    private static final java.util.Map<String, Integer> BUY_PRICE_CACHE = new java.util.concurrent.ConcurrentHashMap<>();
    private static final int CACHE_MAX = 8192;

    public static final int ENCHANTED_BOOK_BASE_FLOOR = 700;

    private static int cachedBasePrice(Item item) {
        net.minecraft.resources.ResourceLocation id =
            net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(item);
        String key = id != null ? id.toString() : "anon:" + System.identityHashCode(item);
        Integer cached = BUY_PRICE_CACHE.get(key);
        if (cached != null) return cached;
        int price = calculateBasePrice(item);
        // Soft cap on cache size: clear and re-warm rather than grow without bound.
        if (BUY_PRICE_CACHE.size() >= CACHE_MAX) BUY_PRICE_CACHE.clear();
        BUY_PRICE_CACHE.put(key, price);
        return price;
    }

    /** Bind the live MinecraftServer for the recipe-aware craft cap. */
    public static void bindRecipeServer(net.minecraft.server.MinecraftServer server) {
        recipeServer = server;
        CRAFT_CAP_CACHE.clear();
    }

    /** Drop all per-item memoized craft caps, buy prices and material-gear floors. */
    public static void clearPriceCache() {
        BUY_PRICE_CACHE.clear();
        CRAFT_CAP_CACHE.clear();
        MATERIAL_GEAR_FLOOR_CACHE.clear();
        gearIndexBuilt = false;
    }

    public static int calculateBuyPrice(Item item) {
        int base = cachedBasePrice(item);
        // Apply craft-cost cap.
        base = applyCraftExploitCap(item, base);
        base = applyCustomPriceOverrides(item, base);

        // Apply price variance if configured
        double variance = XPShopConfig.PRICE_VARIANCE_PERCENT.get();
        if (variance > 0) {
            Random rand = new Random();
            // Random percentage between -variance and +variance
            double factor = 1.0 + ((rand.nextDouble() * 2.0 - 1.0) * variance);
            base = (int) Math.round(base * factor);
        }

        base = applyCustomPriceClamps(item, base);

        // Minimum price of 1
        return Math.max(base, 1);
    }

    public static int calculateBasePrice(Item item) {
        return softCapPrice(calculateBasePriceRaw(item));
    }

    private static int calculateBasePriceRaw(Item item) {
        net.minecraft.resources.ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(item);
        if (id == null) return Math.max(1, XPShopConfig.BASE_ITEM_PRICE.get());
        // Admin config overrides take precedence over algorithmic and fixed
        // tables for shop purchase price. Global buy multiplier still applies to overrides.
        Integer overrideBuy = lookupOverrideBuy(id);
        if (overrideBuy != null) return applyGlobalBuyMult(overrideBuy);
        String path = id.m_135815_().toLowerCase(Locale.ROOT);
        String full = id.toString().toLowerCase(Locale.ROOT);

        // Fixed exact prices win over everything below.
        Integer fixedExact = fixedExactBasePrice(path, full);
        if (fixedExact != null) return fixedExact;

        int ibBase = ironBookshelfSellBase(path, full);
        if (ibBase > 0) return ibBase;

        // Cheap consumables are matched before the special-case checks below.
        Integer cons = cheapConsumableBase(path, full, item);
        if (cons != null) return applyGlobalBuyMult(cons);

        // Ordinary map items use the ordinary map base.
        if (isMapLikeItem(path, full, item)) {
            return ordinaryMapSellBase(path, full, item);
        }

        // Scarcity floor applied to the general candidates below.
        int rarityFloor = computeRarityFloor(item, path, full);

        // Common shop items get a conservative base price.
        if (rarityFloor < 2) {
            Integer common = commonItemBase(item, path, full);
            if (common != null) return common;
        }

        if (isSpawnEgg(item)) {
            return rarityMax(rarityFloor, applyGlobalBuyMult(Math.max(XPShopConfig.SPAWN_EGG_MIN_PRICE.get(), 500)));
        }
        if (isActualSpawnerItem(path, full, item)) {
            return rarityMax(rarityFloor, applyGlobalBuyMult(Math.max(XPShopConfig.SPAWNER_MIN_PRICE.get(), 4000)));
        }

        // High-value exact baselines, checked before algorithmic scoring.
        if (path.contains("elytra")) return rarityMax(rarityFloor, applyGlobalBuyMult(2500));
        if (path.contains("nether_star")) return rarityMax(rarityFloor, applyGlobalBuyMult(5000));
        if (isDragonEggItem(path, full)) return rarityMax(rarityFloor, applyGlobalBuyMult(5000));
        if (path.contains("totem")) return rarityMax(rarityFloor, applyGlobalBuyMult(1500));
        if (path.contains("beacon")) return rarityMax(rarityFloor, applyGlobalBuyMult(3000));
        if (path.contains("conduit")) return rarityMax(rarityFloor, applyGlobalBuyMult(1200));
        if (path.contains("shulker_box")) return rarityMax(rarityFloor, applyGlobalBuyMult(800));
        if (path.contains("budding")) return rarityMax(rarityFloor, applyGlobalBuyMult(4000));
        if (isOrbOfOrigin(path, full)) return rarityMax(rarityFloor, applyGlobalBuyMult(2500));
        if (isWaystoneLike(path, full)) return rarityMax(rarityFloor, applyGlobalBuyMult(2500));

        int vehicle = priceVehicle(path, item);
        if (vehicle > 0) return rarityMax(rarityFloor, applyGlobalBuyMult(vehicle));
        int spell = priceSpellOrRune(path, full, item);
        if (spell > 0) return rarityMax(rarityFloor, applyGlobalBuyMult(spell));

        int relic = priceRelic(path, full, item);
        if (relic > 0) return rarityMax(rarityFloor, applyGlobalBuyMult(relic));
        int gun = priceGun(path, full, item);
        if (gun > 0) return rarityMax(rarityFloor, applyGlobalBuyMult(gun));

        int gear = priceGear(item, path);
        if (gear > 0) return rarityMax(rarityFloor, applyGlobalBuyMult(gear));

        int material = priceMaterial(path, full);
        if (material > 0) return rarityMax(rarityFloor, applyGlobalBuyMult(material));

        // Gems/orbs below diamond-level materials.
        int gem = priceGem(path, full, item);
        if (gem > 0) return rarityMax(rarityFloor, applyGlobalBuyMult(gem));

        // Universal material/augment/upgrade catch before functional/block fallbacks.
        if (isUpgradeMaterial(path, full)) return rarityMax(rarityFloor, applyGlobalBuyMult(priceUpgradeMaterial(path, full, item)));

        // Bags get a base plus stat and ability scores.
        if (path.contains("bag") && !path.contains("baggage")) {
            int bag = 150 + scoreSimpleStatBuffs(item, path) + scoreRealAbilities(item, path) / 2;
            return rarityMax(rarityFloor, applyGlobalBuyMult(Math.max(150, bag)));
        }

        if (isMobHeadItem(path, full, item)) {
            return rarityMax(rarityFloor, applyGlobalBuyMult(XPShopConfig.MOB_HEAD_BASE_PRICE.get()));
        }

        if (isBasicBlock(item, path)) {
            return rarityMax(rarityFloor, applyGlobalBuyMult(XPShopConfig.DECORATIVE_BLOCK_BASE_PRICE.get()));
        }

        int functional = priceFunctional(path, full, item);
        if (functional > 0) {
            if (path.contains("scroll") || full.contains("scroll")) functional += 250;
            return rarityMax(rarityFloor, applyGlobalBuyMult(functional));
        }

        // Magic scrolls are priced separately from regular items.
        if (path.contains("scroll") || full.contains("scroll")) {
            int scrollBase = priceMagicScroll(path, full, item);
            return rarityMax(rarityFloor, applyGlobalBuyMult(scrollBase));
        }

        net.minecraft.world.food.FoodProperties food = item.m_41473_();
        if (food != null) {
            return rarityMax(rarityFloor, applyGlobalBuyMult(priceFood(item, path, food)));
        }

        int fallback = Math.min(XPShopConfig.BASE_ITEM_PRICE.get(), 35);
        net.minecraft.world.item.Rarity rarity = item.m_41460_(new net.minecraft.world.item.ItemStack(item));
        if (rarity == net.minecraft.world.item.Rarity.UNCOMMON) fallback = Math.max(fallback, 25);
        else if (rarity == net.minecraft.world.item.Rarity.RARE) fallback = Math.max(fallback, 45);
        else if (rarity == net.minecraft.world.item.Rarity.EPIC) fallback = Math.max(fallback, 80);
        // Unknown items cap the scarcity floor at 200.
        int floored = rarityMax(Math.min(rarityFloor, 200), applyGlobalBuyMult(fallback));
        return floored;
    }

    public static double calculateSellPriceExact(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return 0.0;

        int count = stack.m_41613_();
        Item item = stack.m_41720_();
        net.minecraft.resources.ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(item);
        String path = id != null ? id.m_135815_().toLowerCase(Locale.ROOT) : "";
        String full = id != null ? id.toString().toLowerCase(Locale.ROOT) : "";

        double perItem;
        double mult = XPShopConfig.getActualSellMultiplier();

        // Admin config overrides take precedence over algorithmic sell pricing.
        Integer overrideSell = (id != null) ? lookupOverrideSell(id) : null;
        if (overrideSell != null) {
            return (double) overrideSell * count;
        }

        // Sticks are valued per 64.
        if (isStickItem(path, full)) {
            return count * (4.0 / 64.0) * mult;
        }
        // Cheap consumables sell at their base price * multiplier * count.
        Integer cons = cheapConsumableBase(path, full, item);
        if (cons != null) {
            return cons * mult * count;
        }
        if (isLowTierToolItem(item, path)) {
            int lvl = 0;
            try { if (item instanceof net.minecraft.world.item.TieredItem ti) lvl = ti.m_43314_().m_6604_(); } catch (Exception ignored) {}
            double base = (lvl > 0 && !containsAny(path, "wooden", "wood_")) ? 18.0 : 8.0;  // stone/legacy vs wood
            return base * mult * count;
        }
        if (isMapLikeItem(path, full, item)) return ordinaryMapSellBase(path, full, item) * mult * count;
        if (isScrollItem(path, full)) return priceMagicScrollSellBase(path, full, item) * mult * count;
        if (isSpawnerFragment(path, full)) return 7.0 * mult * count;
        if (isActualSpawnerItem(path, full, item)) return 2000.0 * mult * count;
        if (isDragonEggItem(path, full)) return 1500.0 * mult * count;

        // Crops have their own exact sell pricing; a negative result means "not a crop".
        double crop = cropSellExact(item, path, full, count, mult);
        if (crop >= 0.0) return crop;

        net.minecraft.world.food.FoodProperties foodSell = item.m_41473_();
        if (foodSell != null) {
            // Food is priced per 64-stack and scaled to the actual count.
            double stack64 = foodStackSellBase64(item, path, foodSell);
            return stack64 * (count / 64.0) * mult;
        }

        if (isMobHeadItem(path, full, item)) {
            return XPShopConfig.MOB_HEAD_BASE_PRICE.get() * mult * count;
        }

        if (isBasicBlock(item, path)) {
            return Math.max(0, XPShopConfig.BASIC_BLOCK_SELL_PRICE.get());
        }

        int ib = ironBookshelfSellBase(path, full);
        if (ib > 0) return ib * mult * count;

        // Relic materials have their own sell base.
        int relicSell = priceRelicSellBase(path, full, item);
        if (relicSell > 0) {
            perItem = relicSell * mult;
        } else {
            // Ordinary crafted tools/armor have their own sell base.
            int craftedSell = ordinaryCraftedGearSellBase(item, path);
            if (craftedSell > 0) {
                perItem = craftedSell * mult;
            } else {
                int base = applyCraftExploitCap(item, calculateBasePrice(item));
                perItem = base * mult;
            }
        }

        Map<Enchantment, Integer> enchants = EnchantmentHelper.m_44831_(stack);
        if (!enchants.isEmpty()) {
            double enchBonus = 0;
            for (Map.Entry<Enchantment, Integer> e : enchants.entrySet()) {
                int v = calculateEnchantmentValueStable(e.getKey(), e.getValue());
                if (v <= 0) continue;
                enchBonus += Math.min(28, (3 + e.getValue() * 6));
            }
            perItem += Math.min(enchBonus, 70.0);
        }

        // Damaged items lose value, down to 15% of the price.
        if (stack.m_41763_() && stack.m_41776_() > 0) {
            double remain = 1.0 - ((double) stack.m_41773_() / stack.m_41776_());
            remain = Math.max(0.15, remain);
            perItem *= remain;
        }

        if (path.contains("nether_star") || path.contains("dragon_egg")) {
            perItem = Math.max(perItem, 200.0);
        } else if (path.contains("elytra") || path.contains("totem")) {
            perItem = Math.max(perItem, 50.0);
        }

        // Ordinary equipment sell price is capped.
        if (isOrdinaryEquipment(item, path)) {
            double cap = 80.0 * mult;
            if (perItem > cap) perItem = cap;
        }

        // Items tagged as chest loot sell at the configured loot multiplier.
        if (isChestLootTagged(stack)) {
            double lootMult = XPShopConfig.CHEST_LOOT_SELL_MULTIPLIER.get();
            if (lootMult < 0.999) perItem *= Math.max(0.0, lootMult);
        }

        if (perItem < 0) perItem = 0;
        return perItem * count;
    }

    /** Whole points only. Fractional piles return 0; accumulate exact value in a ledger outside this helper. */
    public static int calculateSellPrice(ItemStack stack) {
        return (int) Math.floor(calculateSellPriceExact(stack) + 1e-9);
    }

    public static boolean isFractionalOnlySell(ItemStack stack) {
        double e = calculateSellPriceExact(stack);
        return e > 1e-9 && e < 1.0;
    }

    /** Sell preview, including fractional amounts below one point. */
    public static String formatSellPreview(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return "0";
        return formatExactPreview(calculateSellPriceExact(stack));
    }

    public static String formatExactPreview(double exact) {
        if (exact <= 1e-9) return "0";
        if (exact < 1.0) {
            String s = String.format(Locale.ROOT, "%.2f", exact);
            while (s.contains(".") && (s.endsWith("0") || s.endsWith("."))) s = s.substring(0, s.length() - 1);
            return s.isEmpty() || s.equals(".") ? "0" : s;
        }
        return String.valueOf((int) Math.floor(exact + 1e-9));
    }

    public static String formatSellPreviewSum(double totalExact) { return formatExactPreview(totalExact); }

    /**
     * Whole-point preview amount that includes the player's stored fractional residual.
     */
    public static int wholePointsPreview(double exact, UUID playerId) {
        return FractionalSellLedger.previewWithResidual(playerId, exact);
    }
    public static int calculateEnchantmentValueStable(Enchantment enchantment, int level) {
        try {
            if (enchantment.m_6589_()) return 0;
        } catch (Exception ignored) {}

        net.minecraft.resources.ResourceLocation _cid = net.minecraftforge.registries.ForgeRegistries.ENCHANTMENTS.getKey(enchantment);
        if (_cid != null) {
            String ep = _cid.m_135815_().toLowerCase(Locale.ROOT);
            if (ep.contains("curse") || ep.contains("vanishing") || ep.contains("binding")) return 0;
        }
        net.minecraft.resources.ResourceLocation enchId = net.minecraftforge.registries.ForgeRegistries.ENCHANTMENTS.getKey(enchantment);
        if (enchId != null && enchId.m_135815_().equals("mending")) return 2000;
        try {
            String desc = enchantment.m_44704_().toLowerCase(Locale.ROOT);
            if (desc.endsWith(".mending") || desc.contains("mending")) return 2000;
        } catch (Exception ignored) {}

        int rarity;
        switch (enchantment.m_44699_()) {
            case COMMON: rarity = 1; break;
            case UNCOMMON: rarity = 2; break;
            case RARE: rarity = 4; break;
            case VERY_RARE: rarity = 8; break;
            default: rarity = 2;
        }

        int lvl = Math.max(1, level);
        double baseLevelOne = 700.0 * (0.85 + 0.15 * rarity);
        if (enchantment.m_6591_()) baseLevelOne *= 1.25;

        double value = baseLevelOne;
        for (int i = 1; i < lvl; i++) value *= 1.50;

        int configFloor = Math.max(ENCHANTED_BOOK_BASE_FLOOR, XPShopConfig.ENCHANTED_BOOK_MIN_PRICE.get());
        return Math.max(configFloor, (int) Math.round(value));
    }

    public static int calculateEnchantmentValue(Enchantment enchantment, int level) {
        int stable = calculateEnchantmentValueStable(enchantment, level);

        // Mending is always priced at 2000, before variance and the book floor.
        net.minecraft.resources.ResourceLocation enchId = net.minecraftforge.registries.ForgeRegistries.ENCHANTMENTS.getKey(enchantment);
        if (enchId != null && enchId.m_135815_().equals("mending")) return 2000;
        try {
            String desc = enchantment.m_44704_().toLowerCase(Locale.ROOT);
            if (desc.endsWith(".mending") || desc.contains("mending")) return 2000;
        } catch (Exception ignored) {}

        double variance = XPShopConfig.PRICE_VARIANCE_PERCENT.get();
        if (variance > 0) {
            Random rand = new Random();
            double factor = 1.0 + (rand.nextDouble() * variance);
            stable = (int) Math.round(stable * factor);
        }
        int floor = Math.max(ENCHANTED_BOOK_BASE_FLOOR, Math.max(ENCHANTED_BOOK_BASE_FLOOR, XPShopConfig.ENCHANTED_BOOK_MIN_PRICE.get()));
        return Math.max(floor, stable);
    }

    /** Maximum stock for a price tier, never above defaultMaxStock. */
    public static int getStockForPrice(int price, int defaultMaxStock) {
        int expensive = XPShopConfig.EXPENSIVE_ITEM_THRESHOLD.get();
        int very = XPShopConfig.VERY_EXPENSIVE_ITEM_THRESHOLD.get();
        if (price >= 4000 || price >= very) return Math.min(defaultMaxStock, 3);
        if (price >= 1500 || price >= expensive) {
            return Math.min(defaultMaxStock, Math.max(2, Math.min(3, XPShopConfig.EXPENSIVE_ITEM_MAX_STOCK.get())));
        }
        if (price >= 200) return Math.min(defaultMaxStock, Math.max(5, Math.min(12, defaultMaxStock)));
        return Math.min(defaultMaxStock, Math.max(5, defaultMaxStock > 0 ? defaultMaxStock : 15));
    }

    public static int rollStock(int price, int defaultMaxStock, Random rand) {
        int max = getStockForPrice(price, defaultMaxStock);
        int minCfg = XPShopConfig.MIN_STOCK.get();
        int min;
        if (price >= 4000) min = 1;
        else if (price >= 1500) min = 1;
        else if (price >= 200) min = Math.min(minCfg, Math.max(3, max / 2));
        else min = Math.min(minCfg, Math.max(5, max * 2 / 3));
        if (min > max) min = max;
        return min + rand.nextInt(Math.max(1, max - min + 1));
    }

    public static int rollStockForItem(Item item, int price, int defaultMaxStock, Random rand) {
        if (isEquipmentItem(item)) {
            return rollRange(XPShopConfig.EQUIPMENT_MIN_STOCK.get(), XPShopConfig.EQUIPMENT_MAX_STOCK.get(), rand);
        }
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        String path = id != null ? id.m_135815_().toLowerCase(Locale.ROOT) : "";
        if (path.contains("backpack")) {
            return rollRange(XPShopConfig.BACKPACK_MIN_STOCK.get(), XPShopConfig.BACKPACK_MAX_STOCK.get(), rand);
        }
        if (path.contains("loot")) return rollRange(1, 5, rand);
        if (isConsumableLike(path)) {
            return rollRange(XPShopConfig.CONSUMABLE_MIN_STOCK.get(), XPShopConfig.CONSUMABLE_MAX_STOCK.get(), rand);
        }
        // Upgrades and augments always roll a small stock.
        if (path.contains("upgrade") || path.contains("augment")) return rollRange(1, 5, rand);

        Integer ovStock = lookupStockOverride(id);
        if (ovStock != null) {
            int max = Math.max(1, ovStock);
            return rollRange(Math.max(1, max / 3), max, rand);
        }
        return rollStock(price, defaultMaxStock, rand);
    }

    // Random value in [min, max]; the bounds are swapped if given in the wrong order.
    private static int rollRange(int min, int max, Random rand) {
        if (min > max) {
            int t = min;
            min = max;
            max = t;
        }
        return min + rand.nextInt(Math.max(1, max - min + 1));
    }

    private static boolean isConsumableLike(String path) {
        if (path == null) return false;
        return containsAny(path,
                "scroll", "vial", "elixir", "tincture", "phial", "draught", "potion", "flask",
                "consumable", "disposable", "single_use", "throwable"
        );
    }

    public static boolean isEquipmentItem(Item item) {
        if (item instanceof SwordItem ||
                item instanceof TieredItem ||
                item instanceof ArmorItem ||
                item instanceof BowItem ||
                item instanceof CrossbowItem ||
                item instanceof TridentItem ||
                item instanceof ShieldItem) {
            return true;
        }

        var id = ForgeRegistries.ITEMS.getKey(item);
        if (id == null) return false;
        String path = id.m_135815_().toLowerCase(Locale.ROOT);
        return containsAny(path,
                "sword", "blade", "pickaxe", "axe", "shovel", "hoe", "hammer",
                "helmet", "chestplate", "leggings", "boots", "armor",
                "katana", "saber", "claymore", "dagger", "greatsword",
                "spear", "halberd", "scythe"
        );
    }

    public static boolean isSpawnEgg(Item item) {
        return item instanceof SpawnEggItem ||
                (ForgeRegistries.ITEMS.getKey(item) != null &&
                        ForgeRegistries.ITEMS.getKey(item).m_135815_().contains("spawn_egg"));
    }

    public static boolean isVanillaSpawner(Item item) {
        var id = ForgeRegistries.ITEMS.getKey(item);
        return id != null && id.m_135827_().equals("minecraft") && id.m_135815_().equals("spawner");
    }

    public static boolean isNonSurvivalItem(Item item) {
        if (item == null || item == Items.f_41852_) return true;
        var id = ForgeRegistries.ITEMS.getKey(item);
        if (id == null) return true;

        String ns = id.m_135827_();
        String path = id.m_135815_().toLowerCase(Locale.ROOT);

        if (item == Items.f_42127_ ||
                item == Items.f_42263_ ||
                item == Items.f_42352_ ||
                item == Items.f_42353_ ||
                item == Items.f_42116_ ||
                item == Items.f_42257_ ||
                item == Items.f_42256_ ||
                item == Items.f_151033_ ||
                item == Items.f_42751_ ||
                item == Items.f_42750_ ||
                item == Items.f_42657_) {
            return true;
        }

        if (containsAny(path, "barrier", "structure_void", "structure_block", "jigsaw",
                "command_block", "commandblock", "debug_stick", "debugstick",
                "creative_only", "creativeonly", "dev_item", "devitem",
                "test_block", "test_instance", "game_master", "gamemaster",
                "missing_block", "unknown_block", "placeholder")) {
            if (path.equals("light") ||
                    (path.endsWith("_light") && ns.equals("minecraft"))) {
                return path.equals("light");
            }
            if (path.contains("barrier") || path.contains("command_block") ||
                    path.contains("structure_void") || path.contains("structure_block") ||
                    path.contains("jigsaw") || path.contains("debug_stick") ||
                    path.contains("debugstick") || path.contains("creative_only") ||
                    path.contains("dev_item") || path.contains("test_block") ||
                    path.contains("test_instance") || path.contains("game_master") ||
                    path.contains("missing_block") || path.contains("placeholder")) {
                return true;
            }
        }

        try {
            ItemStack test = new ItemStack(item);
            return test.m_41619_();
        } catch (Exception e) {
            return true;
        }
    }

    private static int scoreSpecialAbilities(Item item, String path) {
        int simple = scoreSimpleStatBuffs(item, path);
        int real = scoreRealAbilities(item, path);

        // Only the ability part is scaled by the configured multiplier.
        if (real > 0) {
            real = (int) Math.round(
                    real * ((Double) XPShopConfig.ABILITY_PRICE_MULTIPLIER.get())
            );
        }

        return simple + real;
    }

    private static int scoreSimpleStatBuffs(Item item, String path) {
        int score = 0;
        ItemStack stack = new ItemStack(item);

        try {
            for (var slot : EquipmentSlot.values()) {
                Multimap<Attribute, AttributeModifier> modifiers = item.m_7167_(slot);
                if (modifiers == null || modifiers.isEmpty()) continue;

                for (var entry : modifiers.entries()) {
                    var attribute = entry.getKey();
                    var modifier = entry.getValue();
                    var attrKey = ForgeRegistries.ATTRIBUTES.getKey(attribute);
                    String attrName = attrKey != null ? attrKey.m_135815_() : attribute.m_22087_();
                    double amount = Math.abs(modifier.m_22218_());

                    if (attribute == Attributes.f_22281_ ||
                        attribute == Attributes.f_22284_) {
                        // not scored here
                    } else if (attribute == Attributes.f_22285_) {
                        score += (int) (amount * 40);
                    } else if (attribute == Attributes.f_22279_ ||
                               (attrName.contains("speed") && !attrName.contains("attack"))) {
                        score += (int) (amount * 800);
                    } else if (attribute == Attributes.f_22283_) {
                        if (amount > 0.25) score += (int) ((amount - 0.25) * 200);
                    } else if (attribute == Attributes.f_22282_ ||
                               attrName.contains("knockback")) {
                        score += (int) (amount * 250);
                    } else if (attribute == Attributes.f_22276_ ||
                               attrName.contains("health")) {
                        score += (int) (amount * 60);
                    } else if (attribute == Attributes.f_22286_ ||
                               attrName.contains("luck")) {
                        score += (int) (amount * 80);
                    } else if (attrName.contains("reach") || attrName.contains("range") ||
                               attrName.contains("armor") || attrName.contains("toughness") ||
                               attrName.contains("knockback_resistance")) {
                        score += 40 + (int) (amount * 50);
                    } else {
                        score += 25 + (int) (amount * 30);
                    }
                }
            }
        } catch (Exception ignored) {
        }

        return Math.min(score, 1200);
    }

    private static int scoreRealAbilities(Item item, String path) {
        int score = 0;
        ItemStack stack = new ItemStack(item);
        String p = path == null ? "" : path.toLowerCase(Locale.ROOT);
        String className = item.getClass().getName().toLowerCase(Locale.ROOT);
        String descId = "";
        try { descId = item.m_5524_().toLowerCase(Locale.ROOT); } catch (Exception ignored) {}
        String hay = p + " " + className + " " + descId;

        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(item);
        String ns = itemId != null ? itemId.m_135827_().toLowerCase(Locale.ROOT) : "";

        boolean uniqueWeaponFramework =
                className.contains("uniquesword") ||
                className.contains("unique_weapon") ||
                className.contains("uniqueweapon") ||
                className.contains("specialsword") ||
                className.contains("abilitysword") ||
                className.contains("skillweapon") ||
                className.contains("legendaryweapon") ||
                (className.contains("unique") && (className.contains("sword") || className.contains("weapon") || className.contains("blade") || className.contains("katana")));

        int uniqueScore = scoreUniqueWeaponAbility(item, stack, p, className);
        if (uniqueScore > 0) {
            score += uniqueScore;
        } else if (uniqueWeaponFramework) {
            score += 400;
        }

        // Keyword-based ability detection on the item's path, class name and description id.
        boolean combatPower = containsAny(hay,
                "lightning", "thunder", "storm", "summon", "meteor", "explosion", "explode", "nova", "beam", "laser",
                "soul_steal", "soulsteal", "lifesteal", "life_steal", "vampir", "bloodlust", "execute", "decapitat",
                "wither_touch", "freeze", "frostbite", "ignite", "immolat", "poison_cloud", "plague",
                "teleport", "blink", "phase_dash", "ghost_form", "spectral_blade", "void_slash", "whirlwind",
                "spin_attack", "area_of_effect", "chain_lightning", "homing", "magic_missile", "fireball", "ice_spike",
                "special_attack", "active_ability", "ultimate", "cooldown_ability", "rift", "seismic", "shockwave",
                "blood_wave", "soul_rend", "moonfall", "skyward", "fatal_blow", "death_mark", "echo_slash"
        );
        boolean abilityFlag = containsAny(hay,
                "on_hit", "onhit", "on_kill", "onkill", "right_click_ability", "use_ability", "active_ability",
                "special_attack", "triggered_effect", "cooldown_ability", "weapon_ability", "sword_ability",
                "unique_ability", "proc_effect", "hit_effect", "strike_effect", "ability_handler", "abilityhandler",
                "special_ability"
        );
        boolean mobilityPower = containsAny(hay,
                "flight", "creative_flight", "double_jump", "levitat", "invisibility", "regeneration", "heal_aura",
                "fire_immunity", "poison_immune", "wither_immune"
        );
        boolean elementalFlag = containsAny(hay,
                "elemental", "shadow", "holy", "arcane", "chaos", "void", "cosmic", "radiant", "necrotic"
        );

        if (combatPower) score += 8000;
        else if (abilityFlag) score += 5200;

        if (mobilityPower) score += combatPower ? 1200 : 3500;
        if (elementalFlag) score += combatPower ? 700 : 2000;

        try {
            Map<Enchantment, Integer> enchMap = EnchantmentHelper.m_44831_(stack);
            for (var e : enchMap.entrySet()) {
                try {
                    if (e.getKey().m_6589_()) continue;
                } catch (Exception ignored) {}
                score += 25 + (e.getValue() * 15);
            }
        } catch (Exception ignored) {}

        try {
            CompoundTag tag = stack.m_41783_();
            if (tag != null) {
                score += scoreNbtAbilities(tag, 0);
            }
        } catch (Exception ignored) {}

        // Inspect custom classes, declared fields, methods and implemented interfaces.
        // This catches addon frameworks that do not hard-code abilities in NBT.
        score += scoreReflectiveAbilities(item);

        // Attributes from non-vanilla namespaces count as a sign of special items.
        score += scoreNonVanillaAttributes(item);

        if (score > 14000) {
            score = 14000 + ((score - 14000) / 3);
        }
        return Math.min(score, 22000);
    }


    private static int scoreSimplySwordsAbility(Item item, ItemStack stack, String path, String className) {
        return scoreUniqueWeaponAbility(item, stack, path, className);
    }

    private static int scoreUniqueWeaponAbility(Item item, ItemStack stack, String path, String className) {
        int score = 0;
        String hay = (path == null ? "" : path) + " " + (className == null ? "" : className);
        int nbtScore = 0;

        try {
            CompoundTag tag = stack.m_41783_();
            if (tag != null) {
                hay += " " + tag.toString().toLowerCase(Locale.ROOT);
                nbtScore = Math.min(2500, scoreNbtAbilities(tag, 0));
            }
        } catch (Exception ignored) {}

        int hits = 0;
        // Only known weapon effects / active abilities count.
        if (containsAny(hay, "storm", "lightning", "thunder", "mjolnir")) hits++;
        if (containsAny(hay, "frostbite", "freeze", "blizzard")) hits++;
        if (containsAny(hay, "inferno", "immolat", "ember_slash")) hits++;
        if (containsAny(hay, "soul_steal", "soulsteal", "lifesteal", "life_steal", "bloodlust")) hits++;
        if (containsAny(hay, "void_slash", "astral", "nebula")) hits++;
        if (containsAny(hay, "plague", "venom_cloud", "poison_cloud")) hits++;
        if (containsAny(hay, "seismic", "quake")) hits++;
        if (containsAny(hay, "slash_wave", "tempest")) hits++;
        if (containsAny(hay, "summon", "conjure")) hits++;
        if (containsAny(hay, "shockwave", "nova_blast", "explode")) hits++;
        if (containsAny(hay, "blink", "teleport", "phase_dash")) hits++;
        if (containsAny(hay, "magic_missile", "homing_bolt", "projectile_attack")) hits++;
        if (containsAny(hay, "on_hit", "onhit", "on_kill", "cooldown_ability", "active_ability", "right_click_ability", "special_attack", "triggered_effect")) hits++;

        boolean namedUnique = containsAny(path == null ? "" : path, "unique", "legendary", "empowered", "awakened") ||
                (className != null && className.contains("unique"));
        // Without keyword hits or NBT ability evidence there is no unique ability.
        if (hits == 0 && nbtScore == 0) return 0;

        if (nbtScore > 0) score += nbtScore;
        if (hits >= 1) score += 4500;
        if (hits >= 2) score += 2500;
        if (hits >= 3) score += 1800;
        if (hits >= 4) score += 1200;
        if (namedUnique && hits >= 1) score += 800;

        return Math.min(score, 14000);
    }

    private static int scoreReflectiveAbilities(Item item) {
        int score = 0;
        try {
            Class<?> c = item.getClass();
            int depth = 0;
            while (c != null && c != Object.class && depth < 6) {
                String cn = c.getName().toLowerCase(Locale.ROOT);
                if (containsAny(cn, "ability", "skill", "specialattack", "uniqueweapon", "activeskill", "weaponability", "proc", "onhit")) {
                    score += 1800;
                }

                for (Method m : c.getDeclaredMethods()) {
                    String mn = m.getName().toLowerCase(Locale.ROOT);
                    if (containsAny(mn,
                            "getability", "getabilities", "getskill", "getspecial", "onhit", "onattack",
                            "useability", "triggerability", "getpassive", "getactiveability", "getuniquability",
                            "performability")) {
                        score += 2200;
                        break;
                    }
                }

                for (Field f : c.getDeclaredFields()) {
                    String fn = f.getName().toLowerCase(Locale.ROOT);
                    if (containsAny(fn, "ability", "skill", "specialattack", "passive", "active_ability")) {
                        score += 1200;
                        break;
                    }
                }

                for (Class<?> iface : c.getInterfaces()) {
                    String in = iface.getName().toLowerCase(Locale.ROOT);
                    if (containsAny(in, "ability", "skill", "special", "unique")) {
                        score += 1500;
                    }
                }
                c = c.getSuperclass();
                depth++;
            }
        } catch (Throwable ignored) {
        }
        return Math.min(score, 6000);
    }

    private static int scoreNonVanillaAttributes(Item item) {
        int score = 0;
        try {
            ItemStack stack = new ItemStack(item);
            Multimap<Attribute, AttributeModifier> modifiers = item.m_7167_(EquipmentSlot.MAINHAND);
            if (modifiers == null || modifiers.isEmpty()) return 0;
            for (var entry : modifiers.entries()) {
                Attribute attr = entry.getKey();
                if (attr == Attributes.f_22281_ || attr == Attributes.f_22283_ || attr == Attributes.f_22282_) {
                    continue;
                }
                ResourceLocation id = ForgeRegistries.ATTRIBUTES.getKey(attr);
                if (id == null || "minecraft".equals(id.m_135827_())) continue;
                double amount = Math.abs(entry.getValue().m_22218_());
                score += 800 + (int) (amount * 200);
            }
        } catch (Throwable ignored) {}
        return Math.min(score, 4000);
    }

    private static int scoreNbtAbilities(CompoundTag tag, int depth) {
        if (tag == null || depth > 4) return 0;
        int score = 0;
        for (String key : tag.m_128431_()) {
            String k = key.toLowerCase(Locale.ROOT);
            if (containsAny(k,
                    "ability", "skill", "cooldown", "spell", "proc", "trigger", "aura", "buff",
                    "spell_power", "gem_power", "relic_ability", "active_effect", "on_hit", "on_kill",
                    "special_attack")) {
                score += 500;
            }
            try {
                Tag child = tag.m_128423_(key);
                if (child instanceof CompoundTag ct) {
                    score += scoreNbtAbilities(ct, depth + 1);
                } else if (child instanceof ListTag lt) {
                    for (int i = 0; i < Math.min(lt.size(), 12); i++) {
                        if (lt.get(i) instanceof CompoundTag ct2) {
                            score += scoreNbtAbilities(ct2, depth + 1);
                        } else {
                            String s = lt.get(i).m_7916_().toLowerCase(Locale.ROOT);
                            if (containsAny(s, "lightning", "summon", "lifesteal", "teleport", "explosion", "poison", "wither", "freeze", "flight", "heal")) {
                                score += 400;
                            }
                        }
                    }
                } else {
                    String s = child.m_7916_().toLowerCase(Locale.ROOT);
                    // Only short values are checked for ability keywords.
                    if (s.length() >= 80) continue;
                    score += containsAny(s,
                            "lightning", "summon", "lifesteal", "teleport", "explosion", "poison", "wither",
                            "freeze", "flight", "heal", "damage", "ability", "true")
                            ? 250 : 0;
                }
            } catch (Exception ignored) {
            }
        }
        return score;
    }


    private static boolean isVehicleLike(String path, Item item) {
        String p = path == null ? "" : path.toLowerCase(Locale.ROOT);
        String className = "";
        String desc = "";
        try { className = item.getClass().getName().toLowerCase(Locale.ROOT); } catch (Exception ignored) {}
        try { desc = item.m_5524_().toLowerCase(Locale.ROOT); } catch (Exception ignored) {}
        String hay = p + " " + className + " " + desc;
        String flat = hay.replace('-', ' ').replace('_', ' ').replace('.', ' ');

        if (flat.contains("minecart") || flat.contains(" mine cart") || flat.contains("mine_cart")) {
            return true;
        }

        // Vehicle keywords, as whole words, in path, class name or description id.
        if (!containsWord(flat,
                "car", "cars", "vehicle", "vehicles", "automobile", "classic car", "sports car", "sport car", "supercar", "hypercar",
                "racecar", "race car", "muscle car", "luxury car", "sedan", "coupe", "convertible", "roadster", "hatchback", "wagon",
                "pickup", "truck", "suv", "van", "minivan", "bus", "jeep", "buggy", "kart", "go kart", "motorcycle", "motorbike",
                "bike", "scooter", "atv", "quad", "rover", "aircraft", "airplane", "aeroplane", "plane", "helicopter", "heli",
                "boat", "yacht", "submarine", "spaceship", "starship", "hovercraft", "chassis"
        )) {
            // Fall back to vehicle-like class names.
            return containsAny(className, "vehicle", "caritem", "car_item", "automobile", "motorcar", "truckitem",
                    "aircraft", "helicopter", "motorcycle");
        }

        // Words such as "carpet" contain "car"; then only stronger keywords count.
        if (flat.contains("carpet") || flat.contains("carrot") || flat.contains("carryon") || flat.contains("scarab") ||
                flat.contains("minecart") || flat.contains("mine_cart")) {
            return containsAny(flat, "vehicle", "automobile", "truck", "motorcycle", "aircraft");
        }
        return true;
    }

    private static int priceVehicle(String path, Item item) {
        if (!isVehicleLike(path, item)) return 0;
        String p = path.toLowerCase(Locale.ROOT);

        if (p.contains("minecart") || p.contains("mine_cart")) {
            int base = 150;
            if (containsAny(p, "chest", "hopper", "tnt", "furnace", "command", "spawner")) base = 200;
            else if (containsAny(p, "crafting", "workbench", "table", "barrel", "smoker", "blast")) base = 220;
            else if (containsAny(p, "tank", "fluid", "energy", "battery")) base = 230;
            return base;
        }

        if (containsAny(p, "boat") && !containsAny(p, "yacht", "speedboat", "powerboat", "spaceship", "starship")) {
            int boatBase = 45;
            if (containsAny(p, "chest_boat", "chestboat", "_chest") || p.contains("with_chest")) boatBase = 90;
            else if (containsAny(p, "crafting", "workbench", "table_boat", "craft_boat")) boatBase = 100;
            return boatBase;
        }

        if (isCarEnginePart(p)) {
            int carBase = correspondingCarBase(p);
            return Math.max(250, carBase / 2);
        }

        if (containsAny(p, "wheel", "tire", "tyre", "chassis", "body_panel", "seat",
                "steering", "exhaust", "hood", "bumper", "door_")
                && !containsAny(p, "supercar", "hypercar", "race_car", "sports_car", "vehicle", "car_item")) {
            if (containsAny(p, "wheel", "tire", "tyre", "chassis", "bumper", "hood", "seat", "steering")) {
                return 400 + materialTierScore(p) * 40;
            }
        }

        int base = completeCarBase(p);
        Rarity rarity = item.m_41460_(new ItemStack(item));
        if (rarity == Rarity.UNCOMMON) base *= 1.1;
        else if (rarity == Rarity.RARE) base *= 1.2;
        else if (rarity == Rarity.EPIC) base *= 1.35;
        return base;
    }

    private static boolean isCarEnginePart(String p) {
        if (p == null) return false;
        boolean eng = containsAny(p, "engine", "motor");
        if (!eng) return false;
        if (containsAny(p, "supercar", "hypercar", "sports_car", "race_car", "car_item", "vehicle_item")) return false;
        return p.contains("engine") || p.endsWith("_motor") || p.startsWith("motor_")
                || p.contains("_engine") || p.startsWith("engine_");
    }

    private static int correspondingCarBase(String enginePath) {
        String p = enginePath.toLowerCase(Locale.ROOT);
        for (String strip : new String[]{"_engine", "engine_", "_motor", "motor_", "engine", "motor", "_block", "block_", "_item", "item_"}) {
            p = p.replace(strip, "");
        }
        while (p.contains("__")) p = p.replace("__", "_");
        if (p.startsWith("_")) p = p.substring(1);
        if (p.endsWith("_")) p = p.substring(0, p.length() - 1);
        if (p.isEmpty()) p = "car";
        if (!containsAny(p, "car", "truck", "vehicle", "auto", "suv", "van", "bike", "kart")) p = p + "_car";
        return completeCarBase(p);
    }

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

    private static boolean isRelicLike(String path, String full) {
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
    private static int priceSpellOrRune(String path, String full, Item item) {
        String p = path == null ? "" : path.toLowerCase(Locale.ROOT);
        String f = full == null ? p : full.toLowerCase(Locale.ROOT);
        String className = item.getClass().getName().toLowerCase(Locale.ROOT);
        String hay = p + " " + f + " " + className;

        if ((containsWord(p, "ink") || containsAny(p, "reagent", "focus"))
                && !containsAny(p, "weapon", "sword", "staff")) {
            return priceMagicInk(p, f, item);
        }

        boolean isSpellBook = containsAny(hay,
                "spellbook", "spell_book", "grimoire", "magic_tome", "arcane_tome",
                "tome_of", "spell_tome", "wizard_book", "mage_book", "sorcery_book");
        boolean isScroll = containsAny(p, "scroll")
                || containsAny(hay, "magic_scroll", "spell_scroll", "scroll_of");
        boolean isSpell = containsAny(hay, "spell", "incantation")
                && !containsAny(hay, "spellbinding", "misspell", "spell_book", "spellbook")
                && !isScroll;
        boolean isRune = containsAny(hay, "rune", "glyph", "sigil")
                && !containsAny(hay, "prune", "rune_block");

        if (!isSpellBook && !isSpell && !isRune && !isScroll) {
            return 0;
        }

        if (isScroll && !isSpellBook) {
            return priceMagicScroll(p, f, item);
        }

        int base = isSpellBook ? 2500 : isSpell ? 1500 : 900;
        int ability = scoreRealAbilities(item, path);
        base += ability / 2;

        if (containsAny(hay, "teleport", "blink", "warp", "flight", "levitat")) base += 2000;
        else if (containsAny(hay, "explosion", "meteor", "lightning", "fireball", "blizzard", "aoe", "nova", "storm")) base += 1600;
        else if (containsAny(hay, "heal", "regeneration", "shield", "barrier", "protect")) base += 800;
        else if (containsAny(hay, "damage", "combat", "attack", "strike", "bolt")) base += 1000;

        if (containsAny(hay, "legendary", "mythic", "ultimate", "forbidden", "ancient")) {
            base = (int) (base * 1.35) + 300;
        }
        Rarity rarity = item.m_41460_(new ItemStack(item));
        if (rarity == Rarity.UNCOMMON) base *= 1.1;
        else if (rarity == Rarity.RARE) base *= 1.2;
        else if (rarity == Rarity.EPIC) base *= 1.35;
        return Math.min(Math.max(base, isSpellBook ? 2500 : 600), 35000);
    }

    /** Magic ink / focus / reagents. */
    private static int priceMagicInk(String path, String full, Item item) {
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
    private static int priceMagicScroll(String path, String full, Item item) {
        double factor = scrollRarityFactor(path, full, item);
        int base = (int) Math.round(150.0 * factor);
        return Math.max(150, base);
    }

    /** Sell base for magic scrolls. */
    private static int priceMagicScrollSellBase(String path, String full, Item item) {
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
        String hay = ((path == null ? "" : path) + " " + (full == null ? "" : full)).toLowerCase(Locale.ROOT);
        if (containsAny(hay, "mythic", "mythical")) {
            return 3.5;
        }
        if (containsAny(hay, "legendary", "ancient", "forbidden", "transcendent")) {
            return 3.5;
        }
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
        Rarity r = item.m_41460_(new ItemStack(item));
        if (r == Rarity.EPIC) return 2.75;
        if (r == Rarity.RARE) return 2.0;
        if (r == Rarity.UNCOMMON) return 1.5;
        return 1.25;
    }

    private static boolean isScrollItem(String path, String full) {
        String hay = ((path == null ? "" : path) + " " + (full == null ? "" : full)).toLowerCase(Locale.ROOT);
        return containsAny(hay, "scroll") && !containsAny(hay, "scrollbar", "scroll_wheel");
    }

    /** Sell base for tiered modded bookshelves; vanilla bookshelves return 0. */
    private static int ironBookshelfSellBase(String path, String full) {
        if (path == null) return 0;
        String p = path.toLowerCase(Locale.ROOT);
        String f = (full == null ? "" : full).toLowerCase(Locale.ROOT);
        if (f.startsWith("minecraft:") && (p.equals("bookshelf") || p.equals("chiseled_bookshelf"))) {
            return 0;
        }
        boolean looksShelf = p.contains("bookshelf") || p.contains("book_shelf");
        if (!looksShelf) return 0;
        boolean ns = f.startsWith("ironbookshelves:") || f.startsWith("iron_bookshelves:")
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
        if (!ns && !tiered) return 0;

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
        return ns ? 120 : 0;
    }

    /**
     * Relic items: buy price between 1500 and 20000, scaling with tier and abilities.
     */
    private static int priceRelic(String path, String full, Item item) {
        if (!isRelicLike(path, full)) return 0;
        String p = path == null ? "" : path.toLowerCase(Locale.ROOT);

        int base = 1500;
        int ability = scoreSpecialAbilities(item, path);
        base += Math.min(ability / 2, 4000);

        if (containsAny(p, "legendary", "mythic", "unique", "boss", "ultimate")) {
            base = (int) (base * 1.4) + 400;
        } else if (containsAny(p, "epic", "rare_relic", "ancient", "cursed", "blessed", "divine", "infernal", "void")) {
            base = (int) (base * 1.2) + 200;
        }

        Rarity rarity = item.m_41460_(new ItemStack(item));
        if (rarity == Rarity.RARE) base *= 1.15;
        else if (rarity == Rarity.EPIC) base *= 1.3;

        if (base > 12000) {
            base = 12000 + (base - 12000) / 3;
        }

        return Math.min(Math.max(base, 1500), 20000);
    }

    /** Sell base for relics. */
    private static int priceRelicSellBase(String path, String full, Item item) {
        if (!isRelicLike(path, full)) return 0;
        String p = path == null ? "" : path.toLowerCase(Locale.ROOT);

        int ability = scoreSpecialAbilities(item, path);
        Rarity rarity = item.m_41460_(new ItemStack(item));
        boolean nameRare = containsAny(p, "legendary", "mythic", "unique", "boss", "ultimate",
                "epic", "rare_relic", "ancient", "divine", "infernal");
        boolean metaRare = rarity == Rarity.RARE || rarity == Rarity.EPIC;

        int base;
        if (ability >= 2000 || (nameRare && ability >= 800)) {
            base = 180 + Math.min(ability / 6, 120);
        } else if (ability >= 800 || nameRare || metaRare) {
            base = 90 + Math.min(ability / 10, 60);
        } else {
            base = 35 + Math.min(ability / 20, 25);
        }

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

    private static boolean isGunLike(String path, String full, Item item) {
        if (path == null) return false;
        String p = path.toLowerCase(Locale.ROOT);
        String f = full == null ? p : full.toLowerCase(Locale.ROOT);
        String hay = p + " " + f;
        try {
            hay += " " + item.getClass().getSimpleName().toLowerCase(Locale.ROOT);
        } catch (Exception ignored) {
        }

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

        if (!p.contains("gun") && !f.contains("gun")) {
            try {
                String cn = item.getClass().getName().toLowerCase(Locale.ROOT);
                return containsAny(cn, "gunitem", "firearm", "weaponitem", "tacgun", "cgm.",
                        "timeless", "mrcrayfish", "gunmod", "firearmitem");
            } catch (Exception ignored) {
                return false;
            }
        }
        if (containsAny(p, "gunpowder", "gun_powder", "glue_gun", "staple")) {
            return false;
        }
        return true;
    }

    /** Guns never priced below 800. */
    private static int priceGun(String path, String full, Item item) {
        if (!isGunLike(path, full, item)) return 0;
        String p = path == null ? "" : path.toLowerCase(Locale.ROOT);
        String hay = p + " " + (full == null ? "" : full.toLowerCase(Locale.ROOT));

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

        if (tier >= 2.75) {
            tier = 3.0;
        } else if (tier >= 1.75) {
            tier = 2.0;
        } else if (tier >= 1.25) {
            tier = 1.5;
        } else {
            tier = 1.0;
        }

        int base = (int) Math.round(800.0 * tier);
        return Math.max(800, base);
    }

    // Weapons, tools, armor: gear stats + special abilities
    private static int priceGear(Item item, String path) {
        // Swords/weapons priced by damage
        if (item instanceof SwordItem sword) {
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
                int pWood = 15 + (int)(dmg * 8f) + (int)(Math.sqrt(durability) * 0.4);
                return softCapGear(Math.max(12, Math.min(pWood, 50)));
            }
            // Golden-material override: plain gold weapons below 10 damage get a flat anchored
            // price (40 base + 45 per damage point) capped at 900, so they stay cheap.
            if (containsAny(path, "golden", "gold_") && dmg < 10f
                && !containsAny(path, "netherite", "diamond", "iron", "steel")) {
                int pGold = 40 + (int)(dmg * 45f) + (int)(Math.sqrt(durability) * 0.8);
                // Only an ability scoring 400 or more adds to the gold price (half its score, at most 2000).
                int ability = scoreSpecialAbilities(item, path);
                if (ability > 0 && ability < 400) ability = Math.min(ability, 40);
                else if (ability >= 400) pGold += Math.min(ability / 2, 2000);
                return softCapGear(Math.max(40, Math.min(pGold, 900)));
            }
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
                level = tiered.m_43314_().m_6604_();
                speed = tiered.m_43314_().m_6624_();
            } catch (Exception e) {}
            int toolAbility = scoreSpecialAbilities(item, path);
            // COMBAT AXE override (runs before the wood floor): an axe with a special ability scoring
            // 400 or more is priced on the weapon damage curve instead of the tool ladder.
            final int ATK_TO_TOOL_THRESHOLD = 400;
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
            if (woodLike && level <= 1 && !containsAny(path, "netherite", "diamond", "iron", "gold", "steel")) {
                int p = 12 + (int)(speed * 2) + (int)(Math.sqrt(durability) * 0.4);
                // Only an ability scoring 1500 or more lifts a wooden tool above the cheap floor.
                int ability = scoreSpecialAbilities(item, path);
                if (ability < 1500) ability = Math.min(ability, 15);
                return softCapGear(Math.max(10, Math.min(p + ability, 40)));
            }
            if (stoneLike && level <= 1 && !containsAny(path, "netherite", "diamond", "iron", "gold", "steel")) {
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
            if (ability < 800 && level <= 2) ability = Math.min(ability, 60);
            p += ability;
            return softCapGear(Math.max(p, 20));
        }
        if (item instanceof BowItem || item instanceof CrossbowItem) {
            int durability = Math.max(1, item.m_41462_());
            int p = 80 + (int)(Math.sqrt(durability) * 2.5);
            return softCapGear(applyGearMaterialBoost(item, path, p) + scoreSpecialAbilities(item, path));
        }
        if (item instanceof TridentItem) {
            return softCapGear(applyGearMaterialBoost(item, path, 450) + scoreSpecialAbilities(item, path));
        }
        if (item instanceof ShieldItem) {
            int durability = Math.max(1, item.m_41462_());
            return softCapGear(applyGearMaterialBoost(item, path, 60 + durability/20) + scoreSpecialAbilities(item, path));
        }
        // Armor items: armor points + toughness + knockback resistance + durability
        if (item instanceof ArmorItem armor) {
            int defense = armor.m_40404_();
            float toughness = armor.m_40405_();
            int durability = Math.max(1, item.m_41462_());
            int p = 50 + defense * 150 + (int)(toughness * 300) + (int)(Math.sqrt(durability) * 2.5);
            // Knockback resistance adds 250 per full point.
            try {
                double kbr = armor.m_7167_(armor.m_40402_()).get(
                    Attributes.f_22278_).stream()
                    .mapToDouble(AttributeModifier::m_22218_).sum();
                p += (int)(kbr * 250);
            } catch (Exception ignored) {}
            // Defense stance bonus
            if (defense >= 6) p += 160;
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
            int durability = Math.max(1, item.m_41462_());
            float dmg = 0f;
            try {
                dmg = (float)(item.m_7167_(EquipmentSlot.MAINHAND)
                    .get(Attributes.f_22281_).stream()
                    .mapToDouble(AttributeModifier::m_22218_).sum() + 1);
            } catch (Exception e) {}
            int p;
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



    public static final String CHEST_LOOT_TAG = "xpshop_chest_loot";

    // Base soft-cap target from config (GEAR_SOFT_CAP_TARGET), at least 5000;
    // 50000 if the config can't be read.
    public static int baseSoftCapTarget() {
        try { return Math.max(5_000, ((Integer) XPShopConfig.GEAR_SOFT_CAP_TARGET.get()).intValue()); }
        catch (Exception e) { return 50_000; }
    }

    // Effective soft cap raised by the wealth factor (config WEALTH_BASED_PRICE_SCALING).
    // With the config off, unreadable, or a factor of about 1.0 or below, this is exactly the base target.
    public static int effectiveSoftCapTarget(double wealthFactor) {
        int base = baseSoftCapTarget();
        try {
            if (!((Boolean) XPShopConfig.WEALTH_BASED_PRICE_SCALING.get()).booleanValue()) return base;
        } catch (Exception e) { return base; }
        if (wealthFactor <= 1.0001) return base;
        long raised = Math.round((double) base * Math.max(1.0, wealthFactor));
        if (raised < (long) base) return base; // safety: never go below the base target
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
        long over = (long) price - target;
        long compressed = target + (long)(target * 0.85 * (1 - Math.exp(-over / (target * 1.2))));
        long ceiling = 3L * target;
        if (compressed > ceiling) compressed = ceiling;
        return compressed > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) compressed;
    }

    // Convenience for gear-internal callsites — same compression as the cap above.
    private static int softCapGear(int price) { return softCapPrice(price); }

    // Material-tier heuristic from the item path. Larger = more valuable.
    // Higher tiers are checked first, so a path matching several tiers gets the highest one.
    private static int materialTierScore(String path) {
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

    private static int unitValueForTier(int tier) {
        return switch (tier) {
            case 1 -> 40;    // semi-precious gem (tourmaline/agate)
            case 2 -> 70;    // iron / common metals
            case 3 -> 140;   // gold / mid alloys / modded metals
            case 4 -> 240;   // diamond / high-tier gems & modded uranium/thorium
            case 5 -> 380;   // netherite / endgame alloys
            default -> 0;
        };
    }

    // ── Material ↔ weapon/armour linkage (all mods, including obscure ones) ──

    /**
     * Strip forge/mineral prefixes and common suffixes so ingot, block, ore,
     * tools, and armour from any mod collapse to one comparable token.
     * e.g. iron_ingot, raw_iron, iron_sword → "iron".
     */
    private static String extractMaterialToken(String path) {
        if (path == null || path.isEmpty()) return "";
        String p = path.toLowerCase(Locale.ROOT);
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
        if (p.startsWith("_")) p = p.substring(1);
        if (p.endsWith("_"))   p = p.substring(0, p.length() - 1);
        String best = p;
        int bestTier = 0;
        if (materialTierScore(p) > bestTier) { bestTier = materialTierScore(p); best = p; }
        for (String part : p.split("_")) {
            if (part.length() < 3) continue;
            int t = materialTierScore(part);
            if (t > bestTier) { bestTier = t; best = part; }
        }
        return best.length() >= 3 ? best : p;
    }

    /** One-time scan: best gear stats per material token → implied ingot floor. */
    private static void ensureMaterialGearIndex() {
        if (gearIndexBuilt) return;
        synchronized (MATERIAL_GEAR_FLOOR_CACHE) {
            if (gearIndexBuilt) return;
            try {
                Map<String, Float> maxDmg = new java.util.concurrent.ConcurrentHashMap<>();
                Map<String, Integer> maxDef = new java.util.concurrent.ConcurrentHashMap<>();
                for (Item item : ForgeRegistries.ITEMS) {
                    if (isNonSurvivalItem(item)) continue;
                    ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
                    if (id == null) continue;
                    String path = id.m_135815_().toLowerCase(Locale.ROOT);
                    String token = extractMaterialToken(path);
                    if (token.isEmpty() || token.length() < 3) continue;
                    if (item instanceof SwordItem sword) {
                        float dmg = sword.m_43299_() + 1.0f;
                        try {
                            dmg = (float) (sword.m_7167_(EquipmentSlot.MAINHAND)
                                .get(Attributes.f_22281_).stream()
                                .mapToDouble(AttributeModifier::m_22218_).sum() + 1.0);
                        } catch (Exception ignored) {}
                        maxDmg.merge(token, dmg, Math::max);
                    } else if (item instanceof ArmorItem armor) {
                        maxDef.merge(token, armor.m_40404_(), Math::max);
                    } else if (item instanceof TieredItem tiered) {
                        try {
                            float speed = tiered.m_43314_().m_6624_();
                            maxDmg.merge(token, speed * 0.6f, Math::max);
                        } catch (Exception ignored2) {}
                    }
                }
                for (var e : maxDmg.entrySet()) {
                    float dmg = e.getValue();
                    int fromDmg = (int) (dmg * dmg * 28.0 / 12.0);
                    MATERIAL_GEAR_FLOOR_CACHE.merge(e.getKey(), fromDmg, Math::max);
                }
                for (var e : maxDef.entrySet()) {
                    int def = e.getValue();
                    int fromDef = (def * def * 22 + def * 50) / 8;
                    MATERIAL_GEAR_FLOOR_CACHE.merge(e.getKey(), fromDef, Math::max);
                }
            } catch (Exception ignored) {}
            gearIndexBuilt = true;
        }
    }

    /**
     * Implied ingot value from gear that uses this material (any mod).
     * Falls back to fuzzy family matching if no exact token match.
     */
    private static int gearDerivedUnitFloor(String path) {
        ensureMaterialGearIndex();
        String token = extractMaterialToken(path);
        if (token.isEmpty()) return 0;
        Integer floor = MATERIAL_GEAR_FLOOR_CACHE.get(token);
        if (floor == null) {
            int best = 0;
            for (var e : MATERIAL_GEAR_FLOOR_CACHE.entrySet()) {
                if (path.contains(e.getKey()) || e.getKey().contains(token)) {
                    best = Math.max(best, e.getValue());
                }
            }
            floor = best;
        }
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

    private static boolean isMaterialish(String path) {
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
    private static int priceMaterial(String path, String full) {
        if (path != null && (path.contains("golden_carrot") || path.contains("golden_apple"))) return 0;
        MaterialForm form = classifyMaterialForm(path);
        boolean looksMaterial = isOreLike(path) || isMaterialish(path)
            || form != MaterialForm.UNIT || path.contains("ingot") || path.contains("gem");
        if (!looksMaterial && form == MaterialForm.UNIT
            && materialTierScore(path) <= 0 && gearDerivedUnitFloor(path) <= 0) return 0;

        int unit = resolveUnitValue(path, full);          // value of ONE whole ingot / gem
        if (unit <= 0) return 0;                          // no material value: later rules price it
        return switch (form) {
            case NUGGET    -> Math.max(1, unit / 9);
            case PARTIAL   -> Math.max(1, (int) (unit * 0.85));
            case RAW_ITEM  -> Math.max(1, (int) (unit * 0.75));
            case ORE_BLOCK -> Math.max(unit + 5, (int) (unit * 1.15));
            case RAW_ORE_BLOCK -> Math.max(1, (int) (unit * 0.75) * 9);
            case STORAGE_BLOCK -> unit * 9;
            case UNIT      -> unit;
        };
    }

    /** Value of one whole ingot / gem / key material from its name. */
    private static int resolveUnitValue(String path, String full) {
        String p = path.toLowerCase(java.util.Locale.ROOT);
        String ns = "";
        if (full != null && full.contains(":")) ns = full.substring(0, full.indexOf(':')).toLowerCase(java.util.Locale.ROOT);
        boolean vanilla = ns.isEmpty() || ns.equals("minecraft");

        if (vanilla) {
            int v = vanillaUnit(p);
            if (v > 0) return v;
        }

        int tier = materialTierScore(path);
        int unit = unitValueForTier(tier);
        if (!vanilla && unit > 0) {
            int fromGear = gearDerivedUnitFloor(path);
            if (fromGear > unit) unit = Math.max(unit, Math.min(fromGear, unit + 120));
            if (containsAny(p, "rare", "epic", "legendary", "mythic", "ancient", "void", "chaos",
                    "stellar", "cosmic", "infernal", "celestial", "draconic", "awakened"))
                unit = (int) (unit * 1.35) + 40;
            return unit;
        }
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
            if (fromGear > 0) return Math.max(fromGear, vanilla ? fromGear : fromGear + 20);
            if (isOreLike(p))  return vanilla ? 25 : 95;
            if (p.contains("ingot") || p.contains("gem") || p.contains("crystal"))
                return vanilla ? 20 : 80;
            return 0;
        }
        int fromGear = gearDerivedUnitFloor(path);
        if (fromGear > unit) unit = Math.min(fromGear, unit + (vanilla ? 20 : 120));
        return unit;
    }

    private static boolean isVanillaMaterialName(String p) {
        return containsAny(p, "iron", "gold", "golden", "copper", "coal", "charcoal",
            "diamond", "emerald", "lapis", "redstone", "quartz", "netherite", "ancient_debris",
            "amethyst", "prismarine", "glowstone", "ender_pearl", "blaze", "nether_star");
    }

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
        if (p.contains("ore") && !containsAny(p, "score", "core", "store", "more", "spore", "fore"))
            return true;
        return p.contains("raw_") || p.endsWith("_raw") || p.contains("_raw_")
            || p.contains("nether_gold");
    }

    // ══════════════════════════════════════════════════════════════════════
    //  GEMS — high individual value
    // ══════════════════════════════════════════════════════════════════════

    private static int priceGem(String path, String full, Item item) {
        String h = (path + " " + (full == null ? "" : full)).toLowerCase(Locale.ROOT);
        if (!h.contains("gem") && !containsAny(h, "jewel", "precious", "gemstone")) return 0;
        if (containsAny(h, "slab", "stairs", "carpet", "fence", "wall", "planks",
                "glass_pane", "decorative", "tile", "bricks")) return 0;
        int base = 120;
        if (containsAny(h, "legendary", "mythic", "ancient", "void", "chaos", "draconic", "stellar"))
            base = 600;
        else if (containsAny(h, "rare", "epic", "pristine", "perfect", "flawless", "upgrade"))
            base = 350;
        else if (containsAny(h, "common", "crude", "chipped", "fragment", "shard", "dust"))
            base = 40;

        net.minecraft.world.item.Rarity rarity = item.m_41460_(new net.minecraft.world.item.ItemStack(item));
        if (rarity == net.minecraft.world.item.Rarity.UNCOMMON) base = (int) (base * 1.2);
        else if (rarity == net.minecraft.world.item.Rarity.RARE) base = (int) (base * 1.4);
        else if (rarity == net.minecraft.world.item.Rarity.EPIC) base = (int) (base * 1.6);

        int tier = materialTierScore(path);
        if (tier >= 4) base = Math.max(base, 400);
        else if (tier >= 3) base = Math.max(base, 250);
        else if (tier >= 2) base = Math.max(base, 150);
        return Math.max(30, base);
    }

    // ══════════════════════════════════════════════════════════════════════
    //  ORB OF ORIGIN — Origins mod
    // ══════════════════════════════════════════════════════════════════════

    private static boolean isOrbOfOrigin(String path, String full) {
        String h = (path + " " + (full == null ? "" : full)).toLowerCase(Locale.ROOT);
        return containsAny(h, "orb_of_origin", "orboforigin", "origins:orb", "origin_orb")
            || (h.contains("orb") && h.contains("origin") && !h.contains("orbital"));
    }

    // ══════════════════════════════════════════════════════════════════════
    //  UPGRADE MATERIALS
    // ══════════════════════════════════════════════════════════════════════

    private static boolean isUpgradeMaterial(String path, String full) {
        String h = (path + " " + (full == null ? "" : full)).toLowerCase(Locale.ROOT);
        if (containsAny(h, "slab", "stairs", "carpet", "fence", "wall", "planks", "terracotta"))
            return false;
        return containsAny(h,
            "upgrade", "augment", "smithing_template", "armor_trim", "enhancement",
            "reinforce", "ascension", "infusion_catalyst", "upgrade_token", "progression",
            "module", "chip_upgrade", "gear_upgrade", "weapon_upgrade", "tool_upgrade",
            "netherite_upgrade", "template");
    }

    private static int priceUpgradeMaterial(String path, String full, Item item) {
        String h = (path + " " + (full == null ? "" : full)).toLowerCase(Locale.ROOT);
        int base = 350;
        if (containsAny(h, "netherite", "ancient", "legendary", "mythic", "ultimate", "godly"))
            base = 1200;
        else if (containsAny(h, "epic", "rare", "advanced", "elite", "master", "superior"))
            base = 700;
        else if (containsAny(h, "smithing_template", "armor_trim", "netherite_upgrade"))
            base = 550;
        else if (containsAny(h, "basic", "common", "simple", "crude"))
            base = 180;

        net.minecraft.world.item.Rarity rarity = item.m_41460_(new net.minecraft.world.item.ItemStack(item));
        if (rarity == net.minecraft.world.item.Rarity.UNCOMMON) base = (int) (base * 1.15);
        else if (rarity == net.minecraft.world.item.Rarity.RARE) base = (int) (base * 1.3);
        else if (rarity == net.minecraft.world.item.Rarity.EPIC) base = (int) (base * 1.5);

        int mat = materialTierScore(path);
        if (mat >= 4) base += 200;
        else if (mat >= 3) base += 100;
        return Math.max(150, base);
    }

    // ══════════════════════════════════════════════════════════════════════
    //  WAYSTONES — Waystones, Sharestones, Warp systems
    // ══════════════════════════════════════════════════════════════════════

    private static boolean isWaystoneLike(String path, String full) {
        String h = (path + " " + (full == null ? "" : full)).toLowerCase(Locale.ROOT);
        return containsAny(h,
            "waystone", "waystones", "warpstone", "sharestone", "portstone");
    }

    // ══════════════════════════════════════════════════════════════════════
    //  FOOD — common pantry food at a flat low price,
    //  other food from nutrition and saturation, capped low.
    // ══════════════════════════════════════════════════════════════════════

    private static int priceFood(Item item, String path, FoodProperties food) {
        String p = path.toLowerCase(Locale.ROOT);
        if (p.contains("totem"))    return 400;   // super rare — cheat death
        if (isOrdinaryFoodPath(p))  return 12;    // common food

        // Uncommon food — modest premium over floor
        int nutrition = food.m_38744_();
        float sat = food.m_38745_();
        int base = 4 + nutrition * 2 + (int)(sat * 5.0f);
        if (food.m_38746_()) base += 3;
        if (containsAny(p, "enchanted", "nether", "chorus", "ambrosia", "feast"))
            base = Math.min(base + 20, 90);
        else if (p.contains("golden") || p.contains("gold_"))
            base = Math.min(base + 12, 50);

        return Math.max(3, Math.min(base, 40));
    }

    private static boolean isOrdinaryFoodPath(String p) {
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

    private static int detectRarityTier(Item item, String path, String full) {
        ItemStack stack = new ItemStack(item);
        int apo = detectApotheosisRarity(stack);
        if (apo > 0) return apo;

        String hay = ((path == null ? "" : path) + " " + (full == null ? "" : full)).toLowerCase(Locale.ROOT);
        if (containsAny(hay, "mythic", "mythical", "transcendent", "eternal", "godly")) return 5;
        if (containsAny(hay, "legendary")) return 4;
        if (hay.contains("epic_") || hay.contains("_epic") || hay.endsWith("_epic") || hay.contains(":epic"))
            return 3;
        if (hay.contains("rare_") || hay.contains("_rare") || hay.endsWith("_rare") || hay.contains(":rare"))
            return 2;

        if (isCommonCraftingMaterial(path, full)) return 0;
        if (path != null && (path.startsWith("common_") || path.contains("_common_")))
            return 0;

        net.minecraft.world.item.Rarity r = item.m_41460_(stack);
        if (r == net.minecraft.world.item.Rarity.EPIC)      return 1;
        if (r == net.minecraft.world.item.Rarity.RARE)      return 1;
        if (r == net.minecraft.world.item.Rarity.UNCOMMON)  return 0;
        return 0;
    }

    private static boolean isCommonCraftingMaterial(String path, String full) {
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
    private static int detectApotheosisRarity(ItemStack stack) {
        try {
            Class<?> helper = Class.forName("dev.shadowsoffire.apotheosis.adventure.loot.AffixHelper");
            java.lang.reflect.Method getRarity = null;
            for (java.lang.reflect.Method m : helper.getMethods()) {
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
            String name = result.toString().toLowerCase(Locale.ROOT);
            try {
                java.lang.reflect.Method idM = result.getClass().getMethod("id");
                Object id = idM.invoke(result);
                if (id != null) name = id.toString().toLowerCase(Locale.ROOT);
            } catch (Exception ignored) {}
            try {
                java.lang.reflect.Method ord = result.getClass().getMethod("ordinal");
                Object o = ord.invoke(result);
                if (o instanceof Integer oi) {
                    if (oi >= 4) return 5;
                    if (oi == 3) return 4;
                    if (oi == 2) return 3;
                    if (oi == 1) return 2;
                    if (oi == 0) return 1;
                }
            } catch (Exception ignored) {}
            if (containsAny(name, "mythic", "mythical")) return 5;
            if (containsAny(name, "ancient", "legendary", "legend")) return 4;
            if (containsAny(name, "epic")) return 3;
            if (containsAny(name, "rare")) return 2;
            if (containsAny(name, "uncommon")) return 1;
        } catch (ClassNotFoundException ignored) {
        } catch (Throwable ignored) {}
        try {
            ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(stack.m_41720_());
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
    private static int computeRarityFloor(Item item, String path, String full) {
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
    private static int applyCraftExploitCap(Item item, int base) {
        if (item == null || base <= 2) return base;
        ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(item);
        if (id == null) return base;
        String path = id.m_135815_().toLowerCase(Locale.ROOT);
        String full = id.toString().toLowerCase(Locale.ROOT);
        if (fixedExactBasePrice(path, full) != null) return base;
        if (ironBookshelfSellBase(path, full) > 0) return base;
        if (isOrbOfOrigin(path, full) || isWaystoneLike(path, full)) return base;
        if (item instanceof net.minecraft.world.item.SwordItem
                || item instanceof net.minecraft.world.item.ArmorItem
                || item instanceof net.minecraft.world.item.TieredItem) return base;
        if (isOreLike(path) || materialTierScore(path) >= 2) return base;
        if (isGunLike(path, full, item) || isVehicleLike(path, item) || isRelicLike(path, full)) return base;

        Integer cached = CRAFT_CAP_CACHE.get(full);
        if (cached != null) {
            return cached < 0 ? base : Math.min(base, cached);
        }
        int cap = estimateCraftCap(item, path, full);
        CRAFT_CAP_CACHE.put(full, cap);
        return cap < 0 ? base : Math.min(base, cap);
    }

    /**
     * Price cap from crafting recipes: the lowest per-item ingredient cost over all cheap recipes for the item.
     * @return the cap; -1 = no cap
     */
    private static int estimateCraftCap(Item item, String path, String full) {
        if (path.equals("stick") || path.endsWith("_stick")) {
            if (!containsAny(path, "blaze", "end", "living", "magic")) return 2;
        }
        if (path.equals("bowl") || path.equals("ladder") || path.equals("crafting_table")
                || path.equals("chest") || path.equals("barrel") || path.equals("item_frame")
                || path.equals("torch") || path.equals("soul_torch") || path.equals("lantern")
                || path.equals("campfire") || path.contains("_fence") || path.contains("wooden_")
                || path.contains("_planks")) {
            if (!containsAny(path, "netherite", "diamond", "iron", "gold", "copper", "amethyst")) {
                return path.contains("plank") || path.equals("stick") ? 2 : 5;
            }
        }
        net.minecraft.server.MinecraftServer server = recipeServer;
        if (server == null) return -1;
        try {
            int bestCap = Integer.MAX_VALUE;
            boolean found = false;
            for (net.minecraft.world.item.crafting.CraftingRecipe recipe
                    : server.m_129894_().m_44013_(net.minecraft.world.item.crafting.RecipeType.f_44107_)) {
                ItemStack result = recipe.m_8043_(server.m_206579_());
                if (result.m_41619_() || result.m_41720_() != item) continue;
                int outCount = Math.max(1, result.m_41613_());
                int ingValue = 0;
                boolean allCheap = true;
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
                if (!allCheap && ingValue > 40) continue;
                // cheap recipes yielding several items are capped at 3 or 2 per item
                int per = Math.max(2, (int) Math.ceil((double) ingValue * 1.15 / (double) outCount));
                if (outCount >= 4 && ingValue <= 8) per = Math.min(per, 3);
                if (outCount >= 2 && ingValue <= 4) per = Math.min(per, 2);
                bestCap = Math.min(bestCap, per);
                found = true;
            }
            if (!found) return -1;
            return bestCap <= 80 ? bestCap : -1; // very expensive craft → don't restrict
        } catch (Exception e) {
            return -1;
        }
    }

    /** Rough unit value of an ingredient: small for basic materials, 999 for rare ones. */
    private static int cheapIngredientUnit(Item item) {
        ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(item);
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
    private static Integer commonItemBase(Item item, String path, String full) {
        if (path == null) path = "";
        String p = path.toLowerCase(Locale.ROOT);
        String f = full == null ? "" : full.toLowerCase(Locale.ROOT);
        String hay = p + " " + f;

        // Valuable or special items get no common base price.
        if (containsAny(hay, "netherite", "diamond", "emerald", "nether_star", "dragon", "elytra",
                "totem", "beacon", "spawner", "shulker", "ancient", "mythic", "legendary", "epic_gem",
                "orb_of_origin", "waystone", "backpack", "enchanted_golden", "netherite_upgrade", "spawn_egg")) {
            return null;
        }

        // Cheap crafting materials
        if (isCommonCraftingMaterial(p, f)) return 12;

        if (isGunLike(p, f, item) || isVehicleLike(p, item) || isOreLike(p)) return null;
        if (item instanceof net.minecraft.world.item.SwordItem || item instanceof net.minecraft.world.item.ArmorItem
                || item instanceof net.minecraft.world.item.TieredItem) return null;
        if (containsAny(p, "scroll") || isRelicLike(p, f) || containsAny(p, "spell", "rune", "glyph")) return null;

        if (containsAny(p, "glass_bottle", "bottle") && !containsAny(p, "potion", "splash", "lingering",
                "experience", "xp_bottle", "enchanting", "ominous")) {
            return 12;
        }

        if (isOrdinaryExplorationMap(p, f)) return 60;
        if (p.equals("map") || p.equals("filled_map") || p.endsWith("_map") || p.contains("empty_map")) {
            if (!containsAny(p, "ancient", "legendary", "mythic", "bitmap", "mapping", "mapper_block")) return 50;
        }
        if (p.contains("map") && !containsAny(p, "ancient", "legendary", "mythic", "bitmap", "mapping",
                "mapper_block")) return 50;
        if (isOrdinaryFoodPath(p)) return 12;

        if (p.equals("stick") || p.endsWith("_stick") || p.contains("wooden_stick") || p.equals("bowl")) return 2;

        if (containsAny(p, "wheat", "wheat_seeds", "pumpkin_seeds", "melon_seeds", "beetroot_seeds",
                "torchflower_seeds", "pitcher_pod", "cocoa_beans", "sugar_cane", "sugar", "egg",
                "feather", "leather", "string", "bone", "bone_meal", "ink_sac", "glow_ink_sac",
                "paper", "flint", "clay_ball", "brick", "nether_brick", "charcoal", "coal",
                "snowball", "snow_block", "ice", "packed_ice", "blue_ice")
                && !containsAny(p, "ore", "ingot", "block_of", "enchanted", "netherite", "deepslate", "bookshelf")) {
            return 8;
        }
        if (p.equals("book") || p.equals("writable_book") || p.equals("written_book") || p.equals("knowledge_book")) {
            if (!p.contains("bookshelf")) return 12;
        }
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
            if (containsAny(p, "dragon_heart", "dragonsteel", "blood")) return 35;
            if (containsAny(p, "bone", "scale", "leather", "tusk", "fang")) return 18;
            if (containsAny(p, "ectoplasm", "manuscript", "pixie", "ash", "dust")) return 8;
            return 15;
        }
        if (p.endsWith("_scale") || p.endsWith("_scales") || p.endsWith("_hide") || p.endsWith("_fur")
                || p.endsWith("_fang") || p.endsWith("_tooth") || p.endsWith("_claw")
                || p.endsWith("_wing") || p.endsWith("_membrane") || p.contains("mob_drop") || p.contains("creature_drop")) {
            if (!containsAny(p, "netherite", "dragonsteel", "draconium", "chaotic", "awakened")) return 14;
        }

        return null;
    }

    private static int rarityMax(int rarityFloor, int price) {
        if (rarityFloor <= 0) return price;
        return Math.max(price, rarityFloor);
    }

    private static Integer fixedExactBasePrice(String path, String full) {
        if (path == null) path = "";
        if (full == null) full = "";
        String p = path.toLowerCase(Locale.ROOT);
        String f = full.toLowerCase(Locale.ROOT);
        String h = p + " " + f;
        if (p.contains("enchanted_golden_apple") || (p.contains("golden_apple") && p.contains("enchanted"))
                || f.contains("enchanted_golden_apple")) {
            return 150;
        }
        if (p.contains("golden_apple") || f.endsWith(":golden_apple")) return 80;
        if (p.contains("golden_carrot") || f.endsWith(":golden_carrot")) return 50;
        if (p.contains("backpack") || f.contains("backpack")) return 1_000;
        return null;
    }

    /* ============== Functional / special blocks (machines, reactors, portals, auto-farms) ============== */

    /**
     * Returns 0 for ordinary world blocks — we only want functional/special machinery.
     * Flat decorative blocks (planks, slabs, stone, glass, leaves, furniture blocks, etc.)
     * are excluded unless they are proven special by name.
     */
    private static int functionalKeywordScore(String path) {
        if (path == null || path.isEmpty()) return 0;
        String p = path.toLowerCase(Locale.ROOT);

        // Reject ordinary decorative / building blocks immediately.
        boolean pureDecor =
                containsAny(p, "slab","stairs","fence","wall","carpet","pane","terracotta",
                        "concrete","wool","planks","plank","leaves","sapling","flower",
                        "candle","banner","bed","sign","button","pressure_plate");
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
        if (looksDecorative && !strongFunctional && !isOreLike(p) && !isMaterialish(p)) return 0;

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
        if (containsAny(p, "energy_cell","energycell","energy_cube","power_cell")) score = Math.max(score, 900);
        else if (containsAny(p, "battery","capacitor","accumulator","power_bank")) score = Math.max(score, 450);
        else if (containsAny(p, "circuit","chip","pcb")) score = Math.max(score, 500);
        else if (containsAny(p, "module","upgrade","addon","augmentation")) score = Math.max(score, 600);
        else if (containsAny(p, "component") && !looksDecorative) score = Math.max(score, 350);
        if (containsAny(p, "artifact","relic")) score = Math.max(score, 1800);
        else if (p.contains("_core") || p.startsWith("core_")) {
            // Don't catch apple_core or slime cores, only machine-like cores
            if (!containsAny(p, "apple_core","slime")) score = Math.max(score, 800);
        }

        if (score > 0) {
            // Advanced/elite versions of functional items earn bonus
            if (containsAny(p, "advanced","elite","ultimate","supreme","improved")) score = (int) (score * 1.25) + 100;
            if (containsAny(p, "reinforced","hardened","armored","heavy")) score = (int) (score * 1.12) + 50;
            if (containsAny(p, "industrial","mechanical","electric","powered","automated")) score = (int) (score * 1.10) + 40;
            if (containsAny(p, "quantum","nuclear","fusion")) score = (int) (score * 1.35) + 150;
            if (containsAny(p, "basic","simple","crude","primitive")) score = (int) (score * 0.65);
            // Compressed/condensed variants
            if (containsAny(p, "compressed","condensed","dense_")) score = (int) (score * 1.15);
        } else {
            // Not a machine but has functional keywords — still reward them
            if (containsAny(p, "alloy") && !looksDecorative) score = 120;
            if (containsAny(p, "refined","processed") && !looksDecorative) score = Math.max(score, 80);
            if (containsAny(p, "gear") && !containsAny(p, "sword","pickaxe","helmet","chestplate","leggings","boots") && !looksDecorative) score = Math.max(score, 90);
            if (containsAny(p, "plate") && materialTierScore(p) > 0) score = Math.max(score, unitValueForTier(materialTierScore(p)));
        }
        return score;
    }

    /**
     * Functional/special block price based on keyword tier + material modifier + rarity.
     * Returns total price for one item (not per 64).
     */
    private static int priceFunctional(String path, String full, Item item) {
        int score = functionalKeywordScore(path);
        if (score <= 0) return 0;

        // Material modifier: higher material tiers are worth more
        int matTier = materialTierScore(path);
        if (matTier >= 4) score += 200;
        else if (matTier >= 3) score += 80;
        else if (matTier >= 2) score += 25;

        // Rarity multiplier
        Rarity rarity = item.m_41460_(new ItemStack(item));
        if (rarity == Rarity.UNCOMMON) score = (int)(score * 1.08);
        else if (rarity == Rarity.RARE) score = (int)(score * 1.15);
        else if (rarity == Rarity.EPIC) score = (int)(score * 1.25);

        // Soft cap above 6000, hard cap at 12000
        if (score > 6000) score = 6000 + (score - 6000) / 3;
        return Math.min(score, 12000);
    }

    /* ============== Spawner logic ============== */
    // "Fragment" / useless spawner bits are NOT the real spawner.

    private static boolean isSpawnerFragment(String path, String full) {
        if (path == null) return false;
        String hay = (path + " " + (full == null ? "" : full)).toLowerCase(Locale.ROOT);
        if (!containsAny(hay, "spawner")) return false;
        return containsAny(hay,
                "fragment", "shard", "piece", "chip", "broken_spawner",
                "spawner_fragment", "spawner_shard");
    }

    private static boolean isActualSpawnerItem(String path, String full, Item item) {
        if (path == null) return false;
        if (isSpawnerFragment(path, full)) return false;
        // Vanilla + modded "real" spawner ids / paths.
        if (path.equals("spawner") || path.equals("monster_spawner")) return true;
        if (path.endsWith("_spawner") || path.contains("monster_spawner")) {
            // Exclude obvious non-spawner items that happen to contain the word.
            if (containsAny(path, "fragment", "shard", "piece", "broken", "chip", "cage")) return false;
            return true;
        }
        return false;
    }

    /* ============== Crops ============== */

    private static double cropSellExact(Item item, String path, String full, int count, double mult) {
        double unit64 = cropBasePer64(item, path, full);
        if (unit64 < 0) return -1;
        return unit64 * (count / 64.0) * mult;
    }

    /** Returns XP for a full stack (64) of this crop item, or -1 if not crop-like. */
    private static double cropBasePer64(Item item, String path, String full) {
        if (path == null) return -1;
        String p = path.toLowerCase(Locale.ROOT);
        String hay = p + " " + (full == null ? "" : full).toLowerCase(Locale.ROOT);

        // Plantable seeds — low base value but can be farmed.
        if (p.endsWith("_seeds") || p.contains("_seeds") || p.equals("wheat_seeds")
                || p.equals("beetroot_seeds") || p.equals("melon_seeds")
                || p.equals("pumpkin_seeds") || p.equals("torchflower_seeds")
                || p.equals("pitcher_pod")) {
            return 8.0; // per 64
        }
        // Vanilla-style crop yields.
        if (p.equals("wheat")) return 16.0;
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
        if (food != null && isCropLikeName(p, hay)) {
            int nut = food.m_38744_();
            float sat = food.m_38745_();
            double base = 12.0 + nut * 2.0 + sat * 8.0;
            // Wild / exotic origin bumps it up.
            if (containsAny(hay, "ancient","nether","infernal","void","dragon","mythic","rare_crop"))
                base *= 1.8;
            return Math.min(80.0, Math.max(10.0, base));
        }
        // Name-only matches (no food component registered)
        if (isCropLikeName(p, hay) && !p.contains("seed")) {
            double base = 16.0;
            if (containsAny(hay, "ancient","nether","infernal","void","dragon","mythic")) base = 40.0;
            else if (containsAny(hay,"tomato","corn","rice","cabbage","onion","lettuce",
                    "strawberry","grape","coffee","tea","cotton","flax","barley","oat","rye",
                    "soy","bean","pepper")) base = 18.0;
            return base;
        }
        return -1;
    }

    private static boolean isCropLikeName(String p, String hay) {
        if (containsAny(p, "sword","pickaxe","axe","shovel","hoe","helmet","chestplate",
                "leggings","boots","ingot","ore","block","spawn","egg","book","scroll")) return false;
        if (containsAny(p, "crop","harvest","produce")) return true;
        if (p.endsWith("_crop")) return true;
        if (containsAny(p, "wheat","carrot","potato","beetroot","nether_wart","cocoa",
                "berry","berries","tomato","corn","rice","cabbage","onion","lettuce",
                "strawberry","grape","barley","oat","soybean","pepper","chili",
                "tea_leaf","coffee_beans","cotton","flax")) return true;
        if (p.endsWith("_fruit") || p.contains("fruit_")) return true;
        return false;
    }

    /* ============== Ordinary equipment ============== */

    private static boolean isOrdinaryEquipment(Item item, String path) {
        if (path == null) path = "";
        String p = path.toLowerCase(Locale.ROOT);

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
        if (materialTierScore(p) >= 3) return false;
        if (scoreRealAbilities(item, p) >= 500) return false;

        try {
            if (item instanceof ArmorItem armor) {
                if (armor.m_40404_() >= 6 || armor.m_40405_() >= 1.5f) return false;
            }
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
    private static double foodStackSellBase64(Item item, String path, FoodProperties food) {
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
        boolean farmersDelight = false;
        try {
            net.minecraft.resources.ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
            if (id != null && id.m_135827_().contains("farmersdelight")) farmersDelight = true;
        } catch (Exception ignored) {}

        double base = 100.0;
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

    /* ============== Chest-loot flag ============== */

    public static boolean isChestLootTagged(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        try {
            CompoundTag tag = stack.m_41783_();
            return tag != null && tag.m_128471_("xpshop_chest_loot");
        } catch (Exception e) { return false; }
    }

    public static void tagAsChestLoot(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return;
        try {
            stack.m_41784_().m_128379_("xpshop_chest_loot", true);
        } catch (Exception ignored) {}
    }

    /* ============== Dragon egg ============== */

    private static boolean isDragonEggItem(String path, String full) {
        if (path == null) return false;
        String p = path.toLowerCase(Locale.ROOT);
        String f = (full == null ? "" : full).toLowerCase(Locale.ROOT);
        if (p.equals("dragon_egg") || f.endsWith(":dragon_egg")) return true;
        if (p.contains("spawn_egg") || p.contains("dragon_scale") || p.contains("dragon_bone")) return false;
        return p.equals("dragonegg") || (p.contains("dragon") && p.endsWith("_egg") && !p.contains("spawn"));
    }

    /* ============== Ordinary crafted gear at a glance ============== */

    private static int ordinaryCraftedGearSellBase(Item item, String path) {
        if (path == null) path = "";
        String p = path.toLowerCase(Locale.ROOT);

        int ability = scoreSpecialAbilities(item, path);
        if (ability >= 800) return 0;

        // Elite/mythic gear keeps its high abilities/material price.
        if (containsAny(p, "draconic","chaotic","awakened","mythic","legendary","allthemodium","unobtainium",
                "vibranium","manyullyn","creative")) return 0;

        boolean isNetherite = containsAny(p, "netherite");
        boolean isArmor = item instanceof ArmorItem || containsAny(p, "helmet","chestplate","leggings","boots");
        boolean isWeapon = item instanceof SwordItem || item instanceof AxeItem || containsAny(p,
                "sword","blade","axe","trident","mace","spear","dagger","katana","greataxe",
                "battleaxe","claymore","scythe","halberd");
        boolean isTool = item instanceof TieredItem && !(item instanceof SwordItem) && !(item instanceof AxeItem)
                || containsAny(p, "pickaxe","shovel","hoe","hammer","drill","excavator");

        if (!isArmor && !isWeapon && !isTool) return 0;

        // Material bonus by name
        int matBonus = 0;
        if (isNetherite) matBonus = 14;
        else if (containsAny(p, "diamond")) matBonus = 8;
        else if (containsAny(p, "iron")) matBonus = 4;
        else if (containsAny(p, "golden", "gold_")) matBonus = 2;
        else if (containsAny(p, "stone")) matBonus = 1;
        else if (containsAny(p, "wooden", "wood_", "leather", "chainmail")) matBonus = 0;
        else {
            // Check materialTierScore for higher tiers
            int tierScore = materialTierScore(p);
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
            if (dmg < 1.0f) dmg = 4.0f;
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
            if (defense <= 0) {
                if (containsAny(p, "chestplate", "chest")) defense = 5;
                else if (containsAny(p, "leggings", "legs")) defense = 4;
                else if (containsAny(p, "helmet", "helm")) defense = 2;
                else if (containsAny(p, "boots")) defense = 2;
                else defense = 3;
            }
            int base = (int) Math.round(18.0 + defense * 5.2 + toughness * 6.0) + matBonus;
            if (!(item instanceof ArmorItem)) {
                if (containsAny(p, "leggings")) base = (int)(base * 0.85);
                else if (containsAny(p, "helmet", "helm")) base = (int)(base * 0.70);
                else if (containsAny(p, "boots")) base = (int)(base * 0.65);
            }
            return Math.max(12, Math.min(base, 130));
        } else {
            int durability = Math.max(1, item.m_41462_());
            int level = 0;
            try {
                if (item instanceof TieredItem ti) level = ti.m_43314_().m_6604_();
            } catch (Exception ignored) {}
            int base = 22 + level * 8 + (int) (Math.sqrt(durability) * 0.8) + matBonus;
            return Math.max(12, Math.min(base, 100));
        }
    }

    private static boolean isMapLikeItem(String path, String full, Item item) {
        if (path == null) {
            return false;
        }
        String p = path.toLowerCase(Locale.ROOT);
        String f = (full == null ? "" : full).toLowerCase(Locale.ROOT);
        if (item instanceof MapItem) {
            return true;
        }
        if (p.equals("map") || p.equals("filled_map") || p.equals("empty_map")
            || p.endsWith("_map") || p.contains("_map_") || p.startsWith("map_")
            || containsAny(p, "treasure_map", "buried_treasure", "explorer_map", "ocean_explorer", "woodland_explorer"
                , "filledmap", "empty_map")) {
            return true;
        }
        if (p.contains("map") && !containsAny(p, "bitmap", "mapping", "mapper", "map_board", "map_table", "map_frame"
                , "map_wall")) {
            return true;
        }
        return containsAny(f, "filled_map", "treasure_map");
    }

    private static boolean isOrdinaryExplorationMap(String path, String full) {
        if (path == null) {
            return false;
        }
        String p = path.toLowerCase(Locale.ROOT);
        String f = (full == null ? "" : full).toLowerCase(Locale.ROOT);
        String hay = p + " " + f;
        if (containsAny(hay, "ancient", "legendary", "mythic", "epic_map", "end_city_map", "stronghold_map"
            , "trial_chamber")) {
            return false;
        }
        return containsAny(hay, "treasure_map", "buried_treasure", "explorer_map", "ocean_explorer", "woodland_explorer"
            , "monument_map", "mansion_map", "filled_map", "treasure") && containsAny(hay, "map");
    }

    private static int ordinaryMapSellBase(String path, String full, Item item) {
        String hay = ((path == null ? "" : path) + " " + (full == null ? "" : full)).toLowerCase(Locale.ROOT);
        if (containsAny(hay, "ancient", "legendary", "mythic", "epic")) {
            return 120;
        }
        if (containsAny(hay, "end_city", "stronghold", "trial")) {
            return 90;
        }
        if (isOrdinaryExplorationMap(path, full)) {
            return 60;
        }
        if (hay.contains("filled_map") || hay.equals("map") || hay.contains("empty_map")) {
            return 50;
        }
        return 55;
    }

    private static Integer cheapConsumableBase(String path, String full, Item item) {
        if (path == null) {
            return null;
        }
        String p = path.toLowerCase(Locale.ROOT);
        String f = (full == null ? "" : full).toLowerCase(Locale.ROOT);

        if (item instanceof SwordItem || item instanceof ArmorItem || item instanceof TieredItem) {
            return null;
        }
        if (isScrollItem(p, f) || isRelicLike(p, f)) {
            return null;
        }
        if (containsAny(p, "spawn_egg", "totem", "elytra", "nether_star", "dragon_egg")) {
            return null;
        }
        boolean consumableName = containsAny(p, "vial", "potion", "elixir", "tincture", "phial", "draught"
                , "flask", "bottle_of", "blood_vial", "bloodvial")
            || (p.contains("blood") && containsAny(p, "vial", "bottle", "flask", "phial", "sample", "drop"));

        boolean potionClass = item instanceof PotionItem || item instanceof SplashPotionItem
            || item instanceof LingeringPotionItem;
        if (!(consumableName || potionClass)) {
            return null;
        }
        if (containsAny(p, "legendary", "mythic", "ultimate", "godly", "eternal", "boss")) {
            return 120;
        }
        if (containsAny(p, "rare", "epic", "greater", "superior", "strong")) {
            return 45;
        }
        return 18;
    }

    private static boolean isMobHeadItem(String path, String full, Item item) {
        if (path == null) {
            return false;
        }
        String p = path.toLowerCase(Locale.ROOT);
        String f = (full == null ? "" : full).toLowerCase(Locale.ROOT);
        if (item instanceof PlayerHeadItem) {
            return true;
        }
        boolean headName = p.endsWith("_head") || p.endsWith("_skull") || p.contains("player_head")
            || p.contains("skeleton_skull") || p.contains("wither_skeleton_skull") || p.contains("zombie_head")
            || p.contains("creeper_head") || p.contains("dragon_head") || p.contains("piglin_head");
        if (headName) {
            if (containsAny(p, "arrow", "piston", "rail", "ahead")) {
                return false;
            }
            return true;
        }
        return containsAny(p, "mob_head", "mobhead", "creature_head") || containsAny(f, "mob_head");
    }

    private static boolean isLowTierToolItem(Item item, String path) {
        if (path == null) {
            path = "";
        }
        String p = path.toLowerCase(Locale.ROOT);
        if (containsAny(p, "netherite", "diamond", "iron", "gold", "steel", "obsidian", "manyullyn"
            , "draconic", "allthemodium", "vibranium")) {
            return false;
        }
        boolean nameTool = containsAny(p, "pickaxe", "axe", "shovel", "hoe")
            && !containsAny(p, "battleaxe", "waraxe", "paxel");
        if (item instanceof TieredItem || nameTool) {
            int level = 0;
            try {
                if (item instanceof TieredItem ti) {
                    level = ti.m_43314_().m_6604_();
                }
            } catch (Exception ignored) {
            }
            if (level >= 2) {
                return false;
            }
            return level <= 1 || containsAny(p, "wooden", "wood_", "stone_");
        }
        return false;
    }

    private static boolean isStickItem(String path, String full) {
        if (path == null) {
            return false;
        }
        String p = path.toLowerCase(Locale.ROOT);
        if (p.equals("stick")) {
            return true;
        }
        return p.endsWith("_stick") && !containsAny(p, "blaze", "end", "magic", "living", "debug");
    }

    public static boolean isRenewableCommodity(Item item) {
        if (item == null) {
            return false;
        }
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        if (id == null) {
            return false;
        }
        String p = id.m_135815_().toLowerCase(Locale.ROOT);
        String full = id.toString().toLowerCase(Locale.ROOT);

        if (fixedExactBasePrice(p, full) != null) {
            return false;
        }
        if (ironBookshelfSellBase(p, full) > 0) {
            return false;
        }
        if (item instanceof SwordItem || item instanceof ArmorItem || item instanceof TieredItem) {
            return false;
        }
        if (isOreLike(p) || materialTierScore(p) >= 2) {
            return false;
        }
        if (isGunLike(p, full, item) || isVehicleLike(p, item) || isRelicLike(p, full)) {
            return false;
        }
        if (p.equals("stick") || (p.endsWith("_stick") && !containsAny(p, "blaze", "end", "magic", "living"))) {
            return true;
        }
        if (p.contains("plank") || p.contains("_log") || p.endsWith("_log") || p.contains("stem") || p.contains("hyphae")) {
            return true;
        }
        if (p.equals("wheat") || p.equals("wheat_seeds") || p.equals("beetroot") || p.equals("beetroot_seeds")
                || p.equals("carrot") || p.equals("potato") || p.equals("poisonous_potato") || p.equals("melon_slice")
                || p.equals("melon_seeds") || p.equals("pumpkin_seeds") || p.equals("sugar_cane") || p.equals("bamboo")
                || p.equals("cactus") || p.equals("kelp") || p.equals("dried_kelp") || p.equals("seagrass")
                || p.equals("sweet_berries") || p.equals("glow_berries") || p.equals("nether_wart") || p.equals("cocoa_beans")
                || p.equals("torchflower_seeds") || p.equals("pitcher_pod")) {
            return true;
        }
        if (p.endsWith("_seeds") || p.contains("_seeds") || p.contains("sapling")) {
            return true;
        }
        if (p.contains("_crop") || p.contains("grain") || p.contains("flour")) {
            // Exotic crop variants are not treated as commodities.
            if (!containsAny(p, "ancient", "nether", "infernal", "void", "dragon", "mythic")) {
                return true;
            }
        }
        if (p.equals("bowl") || p.equals("paper") || p.equals("sugar")) {
            return true;
        }
        if (p.equals("charcoal")) {
            return true;
        }
        if (isBasicBlock(item, p)) {
            return true;
        }
        return false;
    }

    public static boolean isBasicBlock(Item item, String path) {
        if (path != null) {
          ResourceLocation _id = ForgeRegistries.ITEMS.getKey(item);
          String _full = _id != null ? _id.toString() : "";
          if (ironBookshelfSellBase(path, _full) > 0) {
            return false;
          }
        }
        if (path != null && functionalKeywordScore(path) > 0) {
            return false;
        }
        if (!(item instanceof BlockItem)) {
            if (containsAny(path, "sign", "banner_pattern", "painting", "frame", "candle", "carpet", "button"
                , "pressure_plate")) {
                return !isOreLike(path) && !containsAny(path, "diamond", "emerald", "netherite", "gold", "iron");
            }
            return false;
        }
        if (isOreLike(path)) {
            return false;
        }
        if (containsAny(path, "spawner", "shulker", "beacon", "conduit", "budding", "diamond", "emerald"
            , "netherite", "ancient_debris", "gold_block", "iron_block", "copper_block", "raw_", "ore")) {
            return false;
        }
        if (containsAny(path, "slab", "stairs", "wall", "fence", "gate", "door", "trapdoor", "carpet"
            , "button", "pressure_plate", "sign", "hanging_sign", "banner", "candle", "flower", "sapling", "leaves"
            , "log", "wood", "planks", "stripped", "glass", "pane", "terracotta", "concrete", "wool", "bed", "carpet"
            , "dirt", "grass", "sand", "gravel", "stone", "cobble", "brick", "andesite", "diorite", "granite"
            , "basalt", "tuff", "calcite", "dripstone", "netherrack", "blackstone", "end_stone", "purpur","prismarine"
            , "mud", "clay", "snow", "obsidian", "crying_obsidian", "mycelium", "podzol", "coarse_dirt","rooted_dirt"
            , "dirt_path", "grass_path", "farmland", "grass_block", "muddy_mangrove", "pale_moss","sculk", "ice"
            , "packed_ice", "blue_ice", "moss", "rooted", "nylium", "wart_block", "shroomlight","mushroom", "coral"
            , "tube", "brain", "bubble", "fire_coral", "horn_coral", "sponge","ladder", "scaffolding", "rail"
            , "torch", "lantern", "campfire", "crafting_table", "furnace", "chest", "barrel","bookshelf", "lectern"
            , "composter", "cauldron", "hopper", "dropper", "dispenser", "observer", "piston","sticky_piston"
            , "lever", "tripwire", "redstone_wire", "repeater", "comparator", "daylight","note_block", "jukebox"
            , "bell", "stonecutter", "grindstone", "smithing", "loom", "cartography","fletching", "smoker"
            , "blast_furnace", "anvil", "chipped_anvil", "damaged_anvil")) {
            if (containsAny(path, "diamond", "emerald", "netherite", "ancient")) {
                return false;
            }
            return true;
        }
        if (containsAny(path, "ingot", "gem", "dust", "nugget", "ore", "raw_", "scrap","star", "heart"
            , "core", "essence", "shard_of", "rune")) {
            return false;
        }
        if (containsAny(path, "creative", "command", "barrier", "structure", "jigsaw", "debug")) {
            return false;
        }
        if (containsAny(path, "brick", "tile", "plank", "log", "wood", "stone", "cobble", "dirt", "sand", "gravel"
                , "glass", "wool", "concrete", "terracotta", "copper_block", "cut_", "smooth_", "polished_"
                , "chiseled_", "cracked_", "mossy_", "slab", "stairs", "wall", "fence", "pane", "carpet", "roof"
                , "siding", "thatch")
            && !containsAny(path, "ore", "machine", "engine", "reactor", "generator", "controller"
                , "frame_controller", "controller_block")) {
            return true;
        }
        return false;
    }

    private static Integer lookupOverrideBuy(ResourceLocation id) {
        int[] both = parseOverride(id);
        return both == null ? null : both[0];
    }

    private static Integer lookupOverrideSell(ResourceLocation id) {
        int[] both = parseOverride(id);
        if (both == null || both[1] < 0) {
            return null;
        }
        return both[1];
    }

    private static int[] parseOverride(ResourceLocation id) {
        String full = id.toString().toLowerCase(Locale.ROOT);
        String ns = id.m_135827_().toLowerCase(Locale.ROOT);
        int[] modWide = null;

        for (String raw : XPShopConfig.PRICE_OVERRIDES.get()) {
            if (raw == null || raw.isBlank() || !raw.contains("=")) {
                continue;
            }
            String line = raw.trim();
            int eq = line.indexOf('=');
            String key = line.substring(0, eq).trim().toLowerCase(Locale.ROOT);
            String val = line.substring(eq + 1).trim();
            int[] parsed = new int[]{0, -1};
            try {
                if (val.contains(",")) {
                    String[] parts = val.split(",", 2);
                    parsed[0] = Integer.parseInt(parts[0].trim());
                    parsed[1] = Integer.parseInt(parts[1].trim());
                } else {
                    parsed[0] = Integer.parseInt(val);
                }
            } catch (NumberFormatException ignored) {
                if (!key.equals(ns) || !val.startsWith("*")) continue; // "ns=*..." is read by the mod-wide branch below
            }

            if (key.equals(full) || key.equals(id.m_135815_().toLowerCase(Locale.ROOT))) {
                return parsed;
            }
            // Mod-wide entry covering the whole namespace.
            if (key.equals(ns + "=*") || key.equals(ns + ":*") || key.equals(ns + ":*")
                || (key.startsWith(ns) && key.endsWith("=*"))) {
                modWide = parsed;
            }
            if (key.equals(ns) && val.startsWith("*")) {
                try {
                    String rest = val.substring(1).replace("=", "").trim();
                    if (rest.startsWith(",")) {
                        rest = rest.substring(1);
                    }
                    if (rest.contains(",")) {
                        String[] p = rest.split(",", 2);
                        parsed[0] = Integer.parseInt(p[0].trim());
                        parsed[1] = Integer.parseInt(p[1].trim());
                    } else if (!rest.isEmpty()) {
                        parsed[0] = Integer.parseInt(rest);
                    }
                    modWide = parsed;
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return modWide;
    }

    // Global multiplier with a fixed 12% markup.
    private static int applyGlobalBuyMult(int price) {
        double mult = XPShopConfig.BASE_PRICE_MULTIPLIER.get() * 1.12;
        return Math.max(1, (int) Math.round(price * mult));
    }

    private static Integer lookupStockOverride(ResourceLocation id) {
        if (id == null) {
            return null;
        }
        Integer item = parseCustomInt(id, "stockMax", true);
        if (item != null) {
            return item;
        }
        return parseCustomInt(id, "stockMax", false);
    }

    private static int applyCustomPriceOverrides(Item item, int base) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        if (id == null) {
            return base;
        }
        Integer fixed = parseCustomInt(id, "buy", true);
        if (fixed == null) {
            fixed = parseCustomInt(id, "buy", false);
        }
        if (fixed != null) {
            return fixed;
        }
        Double mult = parseCustomDouble(id, "price*", true);
        if (mult == null) {
            mult = parseCustomDouble(id, "price*", false);
        }
        if (mult != null) {
            base = (int) Math.round(base * mult);
        }
        return base;

    }

    private static int applyCustomPriceClamps(Item item, int base) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        if (id == null) {
            return base;
        }
        Integer min = parseCustomInt(id, "priceMin", true);
        if (min == null) {
            min = parseCustomInt(id, "priceMin", false);
        }
        Integer max = parseCustomInt(id, "priceMax", true);
        if (max == null) {
            max = parseCustomInt(id, "priceMax", false);
        }
        if (min != null) {
            base = Math.max(base, min);
        }
        if (max != null) {
            base = Math.min(base, max);
        }
        return base;
    }

    private static Integer parseCustomInt(ResourceLocation id, String key, boolean itemLevel) {
        String full = id.toString().toLowerCase(Locale.ROOT);
        String ns = id.m_135827_().toLowerCase(Locale.ROOT);
        for (String raw : XPShopConfig.CUSTOM_MOD_OVERRIDES.get()) {
            if (raw == null || raw.isBlank() || !raw.contains("=")) {
                continue;
            }
            String line = raw.trim();
            int eq = line.indexOf('=');
            String left = line.substring(0, eq).trim().toLowerCase(Locale.ROOT);
            String right = line.substring(eq + 1).trim().toLowerCase(Locale.ROOT);
            boolean match = itemLevel
                ? (left.equals(full) || left.equals(id.m_135815_().toLowerCase(Locale.ROOT)))
                : (left.equals(ns) || left.equals(ns + ":*") || left.equals(ns + "=*"));
            if (!match) {
                continue;
            }
            if (right.startsWith(key.toLowerCase(Locale.ROOT) + ":")) {
                try {
                    return Integer.parseInt(right.substring(key.length() + 1).trim());
                } catch (NumberFormatException ignored) {
                }
            }
            if (key.equals("stockMax") && right.matches("\\d+")) {
                try {
                    return Integer.parseInt(right);
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return null;
    }

    private static Double parseCustomDouble(ResourceLocation id, String key, boolean itemLevel) {
        String full = id.toString().toLowerCase(Locale.ROOT);
        String ns = id.m_135827_().toLowerCase(Locale.ROOT);
        for (String raw : XPShopConfig.CUSTOM_MOD_OVERRIDES.get()) {
            if (raw == null || raw.isBlank() || !raw.contains("=")) {
                continue;
            }
            String line = raw.trim();
            int eq = line.indexOf('=');
            String left = line.substring(0, eq).trim().toLowerCase(Locale.ROOT);
            String right = line.substring(eq + 1).trim().toLowerCase(Locale.ROOT);
            boolean match = itemLevel
                ? (left.equals(full) || left.equals(id.m_135815_().toLowerCase(Locale.ROOT)))
                : (left.equals(ns) || left.equals(ns + ":*") || left.equals(ns + "=*"));
            if (!match) {
                continue;
            }
            if (right.startsWith("price*") || right.startsWith("price:")) {
                try {
                    String num = right.replace("price*", "").replace("price:", "").replace("*", "").trim();
                    return Double.parseDouble(num);
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return null;
    }

    private static boolean containsAny(String text, String... keys) {
        for (String k : keys) {
            if (text.contains(k)) {
                return true;
            }
        }
        return false;
    }

    /** Whether any key stands as whole words in the text, words split by spaces or '_' ("car" is not in "carbon"). */
    private static boolean containsWord(String text, String... keys) {
        String padded = " " + text.replace('_', ' ') + " ";
        for (String k : keys) {
            if (padded.contains(" " + k + " ")) {
                return true;
            }
        }
        return false;
    }
}
