/*
 * Works out XP shop prices for items: the buy price, an exact fractional sell value, enchantment
 * values, and how much stock a shop entry rolls. calculateBuyPrice takes a memoized base price
 * from calculateBasePrice, then applies the craft-cost cap, the custom per-item or per-namespace
 * overrides, random variance and the min/max clamps. calculateBasePriceRaw runs a fixed chain of
 * checks on the item's registry path, full id and class, and the first check that matches gives
 * the price. The sell side returns doubles so that piles worth under one point can be collected
 * elsewhere, and calculateSellPrice floors that value to whole points. The static caches are
 * shared by every caller and are emptied through clearPriceCache and bindRecipeServer.
 */
package com.ellavia.xpshop.shop;

import com.ellavia.xpshop.config.XPShopConfig;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.LingeringPotionItem;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.item.PlayerHeadItem;
import net.minecraft.world.item.PotionItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SplashPotionItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.registries.ForgeRegistries;

import static com.ellavia.xpshop.shop.BlockCropAndGearPrices.*;
import static com.ellavia.xpshop.shop.GearPrices.*;
import static com.ellavia.xpshop.shop.ItemTraits.*;
import static com.ellavia.xpshop.shop.MaterialPrices.*;
import static com.ellavia.xpshop.shop.RarityPrices.*;
import static com.ellavia.xpshop.shop.SpecialItemPrices.*;

/**
 * Every member is static, so the caches and config lookups below are shared across the whole
 * process, not held per shop.
 */
public class PriceCalculator {

    // Memoized base buy prices keyed by item registry ID. Cleared via
    // clearPriceCache(), or when it grows past CACHE_MAX.
    private static final Map<String, Integer> BUY_PRICE_CACHE = new ConcurrentHashMap<>();
    /**
     * When the cache holds this many entries, the next miss clears the whole map before it
     * inserts, so the size never goes above 8192.
     */
    private static final int CACHE_MAX = 8192;

    /**
     * The lowest value an enchantment can be given; ENCHANTED_BOOK_MIN_PRICE can raise this floor
     * but never lower it.
     */
    public static final int ENCHANTED_BOOK_BASE_FLOOR = 700;

    /**
     * Returns the base price from calculateBasePrice, memoized per item. Variance, the craft cap
     * and custom overrides are applied by callers after this, so the cache holds only the
     * config-independent chain result plus the global multiplier.
     */
    private static int cachedBasePrice(Item item) {
        ResourceLocation id =
            ForgeRegistries.ITEMS.getKey(item);
        // Items with no registry id are keyed by identity hash, so two such items share an entry
        // only if the hash values collide.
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
        // The craft-cap cache is cleared after the new server is stored, so caps worked out
        // against an earlier server's recipes are not reused.
        recipeServer = server;
        CRAFT_CAP_CACHE.clear();
    }

    /** Drop all per-item memoized craft caps, buy prices and material-gear floors. */
    public static void clearPriceCache() {
        // After any config change that affects base pricing, this must run before new values show
        // up, because BUY_PRICE_CACHE keeps serving old bases. Variance, custom overrides and
        // clamps are read fresh on every calculateBuyPrice call and need no clear.
        BUY_PRICE_CACHE.clear();
        CRAFT_CAP_CACHE.clear();
        MATERIAL_GEAR_FLOOR_CACHE.clear();
        gearIndexBuilt = false;
    }

    /**
     * The steps run in a fixed order: cached base, craft-exploit cap, custom buy/multiplier
     * override, variance, then clamps. The clamps come after variance, so priceMin and priceMax
     * bound the final randomized number and not the base.
     */
    public static int calculateBuyPrice(Item item) {
        int base = cachedBasePrice(item);
        // Apply craft-cost cap.
        base = applyCraftExploitCap(item, base);
        base = applyCustomPriceOverrides(item, base);

        // Apply price variance if configured
        double variance = XPShopConfig.PRICE_VARIANCE_PERCENT.get();
        if (variance > 0) {
            // A new Random is made on every call, so two calls for the same item can return
            // different prices, and only the base is cached.
            Random rand = new Random();
            // Random percentage between -variance and +variance
            double factor = 1.0 + ((rand.nextDouble() * 2.0 - 1.0) * variance);
            base = (int) Math.round(base * factor);
        }

        base = applyCustomPriceClamps(item, base);

        // Minimum price of 1
        return Math.max(base, 1);
    }

    /**
     * Not cached by itself; the sell fallback calls it directly and skips BUY_PRICE_CACHE.
     * softCapPrice is applied to every result of the raw chain.
     */
    public static int calculateBasePrice(Item item) {
        return softCapPrice(calculateBasePriceRaw(item));
    }

    /**
     * A chain where the first match wins, so the order of the checks is part of the pricing. Fixed
     * exact prices, iron bookshelves, maps and common items return without applyGlobalBuyMult or
     * the rarity floor. The later branches pass their candidate through the global multiplier and
     * combine it with rarityFloor.
     */
    private static int calculateBasePriceRaw(Item item) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        // Items with no registry id can't be matched by name, so they get the configured base
        // price, raised to at least 1.
        if (id == null) return Math.max(1, XPShopConfig.BASE_ITEM_PRICE.get());
        // Admin config overrides take precedence over algorithmic and fixed
        // tables for shop purchase price. Global buy multiplier still applies to overrides.
        Integer overrideBuy = lookupOverrideBuy(id);
        // An admin buy override skips the whole chain below, but it is still scaled by the global
        // buy multiplier and its 12% markup.
        if (overrideBuy != null) return applyGlobalBuyMult(overrideBuy);
        String path = id.m_135815_().toLowerCase(Locale.ROOT);
        String full = id.toString().toLowerCase(Locale.ROOT);

        // Fixed exact prices win over everything below.
        Integer fixedExact = fixedExactBasePrice(path, full);
        // This value is returned exactly as the table gives it, with no global multiplier and no
        // rarity floor.
        if (fixedExact != null) return fixedExact;

        int ibBase = ironBookshelfSellBase(path, full);
        if (ibBase > 0) return ibBase;

        // Cheap consumables are matched before the special-case checks below.
        Integer cons = cheapConsumableBase(path, full, item);
        // This comes before the spawn egg, relic and gear checks, so a potion-like name is priced
        // here even if a later branch would also match.
        if (cons != null) return applyGlobalBuyMult(cons);

        // Ordinary map items use the ordinary map base.
        if (isMapLikeItem(path, full, item)) {
            // Map bases come straight from ordinaryMapSellBase, which the sell path also uses, and
            // they are not multiplied here.
            return ordinaryMapSellBase(path, full, item);
        }

        // Scarcity floor applied to the general candidates below.
        int rarityFloor = computeRarityFloor(item, path, full);

        // Common shop items get a conservative base price.
        if (rarityFloor < 2) {
            // Only tried when the scarcity floor is under 2, so scarcer items can't be priced by
            // the conservative common table.
            Integer common = commonItemBase(item, path, full);
            if (common != null) return common;
        }

        if (isSpawnEgg(item)) {
            // The config minimum is raised to at least 500 before the multiplier, so a lower
            // config value has no effect.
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

        // Each price helper returns 0 when the item isn't of its kind, so a positive result is
        // what ends the chain. Vehicles are matched before spells, relics, guns, gear and
        // materials.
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
            // For example, with a stat score of 40 and an ability score of 60 the bag is 150 + 40
            // + 30 = 220. The outer max keeps it at 150 or more even if the scores come out
            // negative.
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
            // A scroll that also scores as functional gets 250 added here, so it never reaches the
            // separate scroll pricing below.
            if (path.contains("scroll") || full.contains("scroll")) functional += 250;
            return rarityMax(rarityFloor, applyGlobalBuyMult(functional));
        }

        // Magic scrolls are priced separately from regular items.
        if (path.contains("scroll") || full.contains("scroll")) {
            int scrollBase = priceMagicScroll(path, full, item);
            return rarityMax(rarityFloor, applyGlobalBuyMult(scrollBase));
        }

        // Food is checked only after every name and class branch, so a food item that matched an
        // earlier branch is never priced by priceFood.
        FoodProperties food = item.m_41473_();
        if (food != null) {
            return rarityMax(rarityFloor, applyGlobalBuyMult(priceFood(item, path, food)));
        }

        // Capped at 35 and then raised by the Rarity returned for a fresh single stack. For
        // example, with BASE_ITEM_PRICE 50 and RARE the value is max(35, 45) = 45, and a
        // multiplier of 1.0 turns that into round(45 * 1.12) = 50.
        int fallback = Math.min(XPShopConfig.BASE_ITEM_PRICE.get(), 35);
        Rarity rarity = item.m_41460_(new ItemStack(item));
        if (rarity == Rarity.UNCOMMON) fallback = Math.max(fallback, 25);
        else if (rarity == Rarity.RARE) fallback = Math.max(fallback, 45);
        else if (rarity == Rarity.EPIC) fallback = Math.max(fallback, 80);
        // Unknown items cap the scarcity floor at 200.
        return rarityMax(Math.min(rarityFloor, 200), applyGlobalBuyMult(fallback));
    }

    /**
     * Returns the value of the whole stack, fractions included. Early branches give a per-item
     * base times the sell multiplier times the count. The rest build perItem and then apply, in
     * order, the enchantment bonus, durability loss, rare-item floors, the equipment cap and the
     * chest-loot multiplier, and multiply by count at the end.
     */
    public static double calculateSellPriceExact(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return 0.0;

        int count = stack.m_41613_();
        Item item = stack.m_41720_();
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        String path = id != null ? id.m_135815_().toLowerCase(Locale.ROOT) : "";
        String full = id != null ? id.toString().toLowerCase(Locale.ROOT) : "";

        double perItem;
        // Read once and shared by every branch below. The override branch is the one exception and
        // ignores it.
        double mult = XPShopConfig.getActualSellMultiplier();

        // Admin config overrides take precedence over algorithmic sell pricing.
        Integer overrideSell = (id != null) ? lookupOverrideSell(id) : null;
        if (overrideSell != null) {
            // An admin sell override is paid as given for each item, without the sell multiplier,
            // enchantments or durability.
            return (double) overrideSell * count;
        }

        // Sticks are valued per 64.
        if (isStickItem(path, full)) {
            // 4 points per 64 sticks. A full stack at multiplier 1.0 gives 4.0, and a single stick
            // gives 0.0625, which only the fractional ledger can collect.
            return count * (4.0 / 64.0) * mult;
        }
        // Cheap consumables sell at their base price * multiplier * count.
        Integer cons = cheapConsumableBase(path, full, item);
        if (cons != null) {
            return cons * mult * count;
        }
        if (isLowTierToolItem(item, path)) {
            int lvl = 0;
            // The level stays 0 when the item isn't a TieredItem or when reading the tier throws,
            // and that falls through to the wooden price of 8.
            try { if (item instanceof TieredItem ti) lvl = ti.m_43314_().m_6604_(); } catch (Exception ignored) {}
            double base = (lvl > 0 && !containsAny(path, "wooden", "wood_")) ? 18.0 : 8.0;  // stone/legacy vs wood
            return base * mult * count;
        }
        if (isMapLikeItem(path, full, item)) return ordinaryMapSellBase(path, full, item) * mult * count;
        if (isScrollItem(path, full)) return priceMagicScrollSellBase(path, full, item) * mult * count;
        // Spawner fragments, spawners and dragon eggs have fixed sell bases, apart from their buy
        // pricing.
        if (isSpawnerFragment(path, full)) return 7.0 * mult * count;
        if (isActualSpawnerItem(path, full, item)) return 2000.0 * mult * count;
        if (isDragonEggItem(path, full)) return 1500.0 * mult * count;

        // Crops have their own exact sell pricing; a negative result means "not a crop".
        double crop = cropSellExact(item, path, full, count, mult);
        // cropSellExact already applies count and the multiplier, so its result is returned as it
        // comes.
        if (crop >= 0.0) return crop;

        FoodProperties foodSell = item.m_41473_();
        if (foodSell != null) {
            // Food is priced per 64-stack and scaled to the actual count.
            double stack64 = foodStackSellBase64(item, path, foodSell);
            // For example, a 64-stack base of 10 with 16 items at multiplier 1.0 gives 10 * 0.25 =
            // 2.5.
            return stack64 * (count / 64.0) * mult;
        }

        if (isMobHeadItem(path, full, item)) {
            return XPShopConfig.MOB_HEAD_BASE_PRICE.get() * mult * count;
        }

        if (isBasicBlock(item, path)) {
            return Math.max(0, XPShopConfig.BASIC_BLOCK_SELL_PRICE.get());
        }

        int ib = ironBookshelfSellBase(path, full);
        // Iron bookshelves are checked after basic blocks here, but isBasicBlock already rejects
        // them, so they still reach this branch.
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
                // The fallback sells against the unvaried base with the craft cap applied. It
                // doesn't use the cached buy price, the variance or the custom buy overrides.
                int base = applyCraftExploitCap(item, calculateBasePrice(item));
                perItem = base * mult;
            }
        }

        // Each enchantment whose stable value is positive adds min(28, 3 + 6 * level), and the
        // total is capped at 70. For example, level 5 gives 33, capped to 28, and level 3 gives
        // 21, so the two together add 49. Curses score 0 in the stable value and add nothing.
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
            // The ratio of the two values is subtracted from one, with 0.15 as the floor. A ratio
            // of 0.3 keeps 70% of the value, and a nearly broken item keeps 15%. This runs after
            // the enchantment bonus, so the bonus shrinks too.
            double remain = 1.0 - ((double) stack.m_41773_() / stack.m_41776_());
            remain = Math.max(0.15, remain);
            perItem *= remain;
        }

        // These floors come after durability loss, so a badly damaged elytra or totem still sells
        // for at least 50 points each.
        if (path.contains("nether_star") || path.contains("dragon_egg")) {
            perItem = Math.max(perItem, 200.0);
        } else if (path.contains("elytra") || path.contains("totem")) {
            perItem = Math.max(perItem, 50.0);
        }

        // Ordinary equipment sell price is capped.
        if (isOrdinaryEquipment(item, path)) {
            // The cap scales with the sell multiplier and comes after the enchantment bonus, so
            // enchanting ordinary equipment can't push it past 80 * mult.
            double cap = 80.0 * mult;
            if (perItem > cap) perItem = cap;
        }

        // Items tagged as chest loot sell at the configured loot multiplier.
        if (isChestLootTagged(stack)) {
            double lootMult = XPShopConfig.CHEST_LOOT_SELL_MULTIPLIER.get();
            // Values of 0.999 and above leave the price unchanged, so a loot multiplier can only
            // lower prices. Negative values count as 0.
            if (lootMult < 0.999) perItem *= Math.max(0.0, lootMult);
        }

        // Guards against a negative result from a base or bonus that came out below zero.
        if (perItem < 0) perItem = 0;
        return perItem * count;
    }

    /** Whole points only. Fractional piles return 0; accumulate exact value in a ledger outside this helper. */
    public static int calculateSellPrice(ItemStack stack) {
        // The 1e-9 absorbs floating-point error, so a sum such as 16 sticks times four, which
        // should be exactly 1.0 but may come out just under it, still counts as 1 point.
        return (int) Math.floor(calculateSellPriceExact(stack) + 1e-9);
    }

    public static boolean isFractionalOnlySell(ItemStack stack) {
        double e = calculateSellPriceExact(stack);
        // True only for values strictly between zero and one point, the piles that
        // calculateSellPrice turns into 0.
        return e > 1e-9 && e < 1.0;
    }

    /** Sell preview, including fractional amounts below one point. */
    public static String formatSellPreview(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return "0";
        return formatExactPreview(calculateSellPriceExact(stack));
    }

    public static String formatExactPreview(double exact) {
        // Values under one point show up to two decimals with trailing zeros and the dot removed,
        // so 0.50 becomes "0.5" and 0.0625 becomes "0.06". Values of one or more are floored, the
        // same way calculateSellPrice does it.
        if (exact <= 1e-9) return "0";
        if (exact < 1.0) {
            String s = String.format(Locale.ROOT, "%.2f", exact);
            while (s.contains(".") && (s.endsWith("0") || s.endsWith("."))) s = s.substring(0, s.length() - 1);
            return s.isEmpty() || s.equals(".") ? "0" : s;
        }
        return String.valueOf((int) Math.floor(exact + 1e-9));
    }

    /**
     * The same formatting as a single stack, for a total summed over several stacks.
     */
    public static String formatSellPreviewSum(double totalExact) { return formatExactPreview(totalExact); }

    /**
     * Whole-point preview amount that includes the player's stored fractional residual.
     */
    public static int wholePointsPreview(double exact, UUID playerId) {
        // The residual and the rounding are handled by FractionalSellLedger. This method only
        // passes the exact value and player through.
        return FractionalSellLedger.previewWithResidual(playerId, exact);
    }
    /**
     * Gives the value without randomness, used for the sell bonus and as the input to
     * calculateEnchantmentValue. The result is 0 for enchantments rejected by the first check or
     * by name, 2000 for mending, and otherwise a rarity-weighted base raised 1.5 times per extra
     * level with the book floor below it.
     */
    public static int calculateEnchantmentValueStable(Enchantment enchantment, int level) {
        try {
            // When enchantment.m_6589_() is true the value is 0. An exception from that call is
            // ignored, and pricing goes on.
            if (enchantment.m_6589_()) return 0;
        } catch (Exception ignored) {}

        ResourceLocation id = ForgeRegistries.ENCHANTMENTS.getKey(enchantment);
        if (id != null) {
            String ep = id.m_135815_().toLowerCase(Locale.ROOT);
            // This is a substring test on the path, so any enchantment whose name contains one of
            // these words is treated as worthless.
            if (ep.contains("curse") || ep.contains("vanishing") || ep.contains("binding")) return 0;
        }
        // Mending returns 2000 before the config floor is applied, so a higher
        // ENCHANTED_BOOK_MIN_PRICE does not change mending's price.
        if (id != null && id.m_135815_().equals("mending")) return 2000;
        try {
            String desc = enchantment.m_44704_().toLowerCase(Locale.ROOT);
            if (desc.endsWith(".mending") || desc.contains("mending")) return 2000;
        } catch (Exception ignored) {}

        // The weights are 1, 2, 4 and 8. Any other rarity value counts as uncommon.
        int rarity;
        switch (enchantment.m_44699_()) {
            case COMMON: rarity = 1; break;
            case UNCOMMON: rarity = 2; break;
            case RARE: rarity = 4; break;
            case VERY_RARE: rarity = 8; break;
            default: rarity = 2;
        }

        int lvl = Math.max(1, level);
        // The level-one base is 700 for common, 805 for uncommon, 1015 for rare and 1435 for very
        // rare. It is 25% higher when enchantment.m_6591_() is true.
        double baseLevelOne = 700.0 * (0.85 + 0.15 * rarity);
        if (enchantment.m_6591_()) baseLevelOne *= 1.25;

        double value = baseLevelOne;
        // Each level above 1 multiplies the value by 1.5. A rare enchantment at level 3 is 1015 *
        // 2.25 = 2283.75, which rounds to 2284. Levels under 1 are treated as 1.
        for (int i = 1; i < lvl; i++) value *= 1.50;

        // The floor is applied after rounding, so a common level-one enchantment at 700 meets the
        // built-in floor exactly.
        int configFloor = Math.max(ENCHANTED_BOOK_BASE_FLOOR, XPShopConfig.ENCHANTED_BOOK_MIN_PRICE.get());
        return Math.max(configFloor, (int) Math.round(value));
    }

    public static int calculateEnchantmentValue(Enchantment enchantment, int level) {
        // The stable value is worked out first, and mending's early return then discards it.
        int stable = calculateEnchantmentValueStable(enchantment, level);

        // Mending is always priced at 2000, before variance and the book floor.
        ResourceLocation enchId = ForgeRegistries.ENCHANTMENTS.getKey(enchantment);
        if (enchId != null && enchId.m_135815_().equals("mending")) return 2000;
        try {
            String desc = enchantment.m_44704_().toLowerCase(Locale.ROOT);
            if (desc.endsWith(".mending") || desc.contains("mending")) return 2000;
        } catch (Exception ignored) {}

        double variance = XPShopConfig.PRICE_VARIANCE_PERCENT.get();
        if (variance > 0) {
            Random rand = new Random();
            // Unlike buy-price variance, this factor is between 1 and 1 + variance, so variance
            // can only raise an enchantment's value.
            double factor = 1.0 + (rand.nextDouble() * variance);
            stable = (int) Math.round(stable * factor);
        }
        int floor = Math.max(ENCHANTED_BOOK_BASE_FLOOR, XPShopConfig.ENCHANTED_BOOK_MIN_PRICE.get());
        return Math.max(floor, stable);
    }

    /** Maximum stock for a price tier, never above defaultMaxStock. */
    public static int getStockForPrice(int price, int defaultMaxStock) {
        // Each tier can be reached either by the fixed price (4000 and 1500) or by the config
        // threshold, whichever is lower. Every return is limited by defaultMaxStock.
        int expensive = XPShopConfig.EXPENSIVE_ITEM_THRESHOLD.get();
        int very = XPShopConfig.VERY_EXPENSIVE_ITEM_THRESHOLD.get();
        if (price >= 4000 || price >= very) return Math.min(defaultMaxStock, 3);
        if (price >= 1500 || price >= expensive) {
            // EXPENSIVE_ITEM_MAX_STOCK is clamped to the range 2 to 3 before the defaultMaxStock
            // limit.
            return Math.min(defaultMaxStock, Math.max(2, Math.min(3, XPShopConfig.EXPENSIVE_ITEM_MAX_STOCK.get())));
        }
        // For example, with defaultMaxStock 20 the limit is 12, with 8 it is 8, and with 3 it is
        // 3.
        if (price >= 200) return Math.min(defaultMaxStock, Math.max(5, Math.min(12, defaultMaxStock)));
        // The outer min means the result here is always defaultMaxStock itself, including 0 or a
        // negative value.
        return Math.min(defaultMaxStock, Math.max(5, defaultMaxStock > 0 ? defaultMaxStock : 15));
    }

    /**
     * Picks a stock level between a tier minimum and getStockForPrice's maximum. At 1500 and above
     * the minimum is 1. Below that it is MIN_STOCK limited by half or two-thirds of the maximum,
     * with 3 or 5 as the floor.
     */
    public static int rollStock(int price, int defaultMaxStock, Random rand) {
        int max = getStockForPrice(price, defaultMaxStock);
        int minCfg = XPShopConfig.MIN_STOCK.get();
        int min;
        if (price >= 4000) min = 1;
        else if (price >= 1500) min = 1;
        else if (price >= 200) min = Math.min(minCfg, Math.max(3, max / 2));
        else min = Math.min(minCfg, Math.max(5, max * 2 / 3));
        // The tier floors of 3 and 5 can be above a small maximum, and this keeps the range from
        // being inverted.
        if (min > max) min = max;
        // Gives a value from min to max inclusive. For example, with min 4 and max 12 it adds
        // nextInt(9), a value from 0 to 8. The max(1, ...) keeps nextInt from getting a bound of
        // zero or less.
        return min + rand.nextInt(Math.max(1, max - min + 1));
    }

    /**
     * The first matching rule decides the stock, in this order: equipment, backpack, "loot" in the
     * path, consumable, upgrade or augment, a custom stockMax, and then price-based rolling.
     * Because of this order, a custom stockMax has no effect on items the earlier rules catch.
     */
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
            // An override stockMax of 9 rolls between 3 and 9. The max(1, ...) keeps values of
            // zero or less from giving an empty range.
            return rollRange(Math.max(1, max / 3), max, rand);
        }
        return rollStock(price, defaultMaxStock, rand);
    }

    /* ============== Chest-loot flag ============== */

    public static final String CHEST_LOOT_TAG = "xpshop_chest_loot";

    /**
     * Reads the boolean under CHEST_LOOT_TAG from the stack's tag. A missing tag or any exception
     * counts as untagged, and untagged stacks sell without the loot multiplier.
     */
    public static boolean isChestLootTagged(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        try {
            CompoundTag tag = stack.m_41783_();
            return tag != null && tag.m_128471_(CHEST_LOOT_TAG);
        } catch (Exception e) { return false; }
    }

    /**
     * Writes the flag that isChestLootTagged reads, which makes calculateSellPriceExact apply
     * CHEST_LOOT_SELL_MULTIPLIER. Any exception is ignored, and the stack is then left unflagged.
     */
    public static void tagAsChestLoot(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return;
        try {
            stack.m_41784_().m_128379_(CHEST_LOOT_TAG, true);
        } catch (Exception ignored) {}
    }

    /**
     * MapItem instances always match. Otherwise the name rules are tried from most to least
     * specific, and the catch-all accepts any path containing "map" unless it contains one of the
     * excluded words. For example, "minimap" matches, but "bitmap_panel" and "map_table" don't.
     */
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

    /**
     * The text searched is the path and the full id joined by a space. Special tiers are rejected
     * first, so "ancient_treasure_map" is not an ordinary map, while "buried_treasure" needs "map"
     * somewhere in the id.
     */
    static boolean isOrdinaryExplorationMap(String path, String full) {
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

    /**
     * The tiers are checked from highest down, so a name with both "epic" and "stronghold" gets
     * 120. Anything map-like that matches no tier gets 55.
     */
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

    /**
     * Returns null for anything that isn't a cheap consumable, so callers can go on down their own
     * chains. Tools, armor, scrolls, relics and the high-value items listed are excluded first,
     * and so are never priced as potions even if their names match.
     */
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
        // A path with "blood" counts only when it also names a container or a sample, such as
        // "blood_sample". Plain "blood" items don't match.
        boolean consumableName = containsAny(p, "vial", "potion", "elixir", "tincture", "phial", "draught"
                , "flask", "bottle_of", "blood_vial", "bloodvial")
            || (p.contains("blood") && containsAny(p, "vial", "bottle", "flask", "phial", "sample", "drop"));

        boolean potionClass = item instanceof PotionItem || item instanceof SplashPotionItem
            || item instanceof LingeringPotionItem;
        if (!(consumableName || potionClass)) {
            return null;
        }
        // The tier words are matched against the path only, and the strongest tier is checked
        // first, so "legendary_strong_potion" is 120.
        if (containsAny(p, "legendary", "mythic", "ultimate", "godly", "eternal", "boss")) {
            return 120;
        }
        if (containsAny(p, "rare", "epic", "greater", "superior", "strong")) {
            return 45;
        }
        return 18;
    }

    /**
     * Player head items always match. Head-like names that also contain "arrow", "piston", "rail"
     * or "ahead" are rejected, so "piston_head" is not a mob head.
     */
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
            // These words are only tested after a head name matched, so they can't block the names
            // in the last line.
            if (containsAny(p, "arrow", "piston", "rail", "ahead")) {
                return false;
            }
            return true;
        }
        return containsAny(p, "mob_head", "mobhead", "creature_head") || containsAny(f, "mob_head");
    }

    /**
     * True for tools made of wood or stone, either TieredItems below tier level 2 or items named
     * as tools. Any path that names a better material is rejected before the level is read,
     * whatever its tier.
     */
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
            // Any tool that gets past this check has a level under 2, so the return below is true
            // for it, and the wooden and stone name test never changes the result.
            if (level >= 2) {
                return false;
            }
            return level <= 1 || containsAny(p, "wooden", "wood_", "stone_");
        }
        return false;
    }

    /**
     * Named sticks made from blaze, end, magic, living or debug materials are excluded, so they
     * aren't sold at the cheap stick rate.
     */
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

    /**
     * True for cheap, renewable goods such as wood, crops, seeds, sticks, paper and basic blocks.
     * Fixed-price items, iron bookshelves, gear, ores, higher material tiers, guns, vehicles and
     * relics are rejected first, so none of them can count as a commodity even if their names
     * match later rules.
     */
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
        // Any material at tier score 2 or above is rejected, which keeps valuable materials out of
        // this category.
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

    /**
     * Rejects iron bookshelves and anything with a functional keyword score first. Non-block items
     * pass only for a few decorative kinds made of cheap materials. Block items are tested against
     * a valuable-name exclusion list, then a large building-block list, then material words, then
     * admin blocks, and last a second building-word list that leaves out machines.
     */
    public static boolean isBasicBlock(Item item, String path) {
        if (path != null) {
          ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
          String full = id != null ? id.toString() : "";
          if (ironBookshelfSellBase(path, full) > 0) {
            return false;
          }
        }
        if (path != null && functionalKeywordScore(path) > 0) {
            return false;
        }
        // The non-block branch calls containsAny on path, so path must not be null when the item
        // isn't a BlockItem.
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
        // Valuable blocks are excluded before the large list below, so "diamond_block" can't match
        // "block"-like building words there.
        if (containsAny(path, "spawner", "shulker", "beacon", "conduit", "budding", "diamond", "emerald"
            , "netherite", "ancient_debris", "gold_block", "iron_block", "copper_block", "raw_", "ore")) {
            return false;
        }
        // Plain substring matches. "stone" also catches names such as "glowstone" and
        // "redstone_lamp", so many utility blocks count as basic here.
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
        // Reached only by block items that matched no building word, and it keeps material-like
        // blocks out of the final fallback.
        if (containsAny(path, "ingot", "gem", "dust", "nugget", "ore", "raw_", "scrap","star", "heart"
            , "core", "essence", "shard_of", "rune")) {
            return false;
        }
        if (containsAny(path, "creative", "command", "barrier", "structure", "jigsaw", "debug")) {
            return false;
        }
        // The last chance for a block item. Building-style words count unless the path also sounds
        // like a machine, so "stone_generator" is rejected.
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

    /**
     * Returns the buy half of the first exact-item entry, or of the last namespace-wide entry when
     * no item entry matches.
     */
    private static Integer lookupOverrideBuy(ResourceLocation id) {
        int[] both = parseOverride(id);
        return both == null ? null : both[0];
    }

    /**
     * An entry with no sell part keeps -1 there, so it returns null and selling falls back to the
     * algorithm.
     */
    private static Integer lookupOverrideSell(ResourceLocation id) {
        int[] both = parseOverride(id);
        if (both == null || both[1] < 0) {
            return null;
        }
        return both[1];
    }

    /**
     * Scans PRICE_OVERRIDES lines of the form "key=buy" or "key=buy,sell". An entry keyed by the
     * full id or the bare path returns at once. Namespace-wide entries are only remembered, with
     * later ones replacing earlier ones, and are returned only if no item entry matches. For
     * example, "minecraft:diamond=500,120" gives buy 500 and sell 120. Keying by path alone also
     * matches an item of that name in any namespace.
     */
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
            // A sell value of -1 means "no sell override". lookupOverrideSell treats any negative
            // sell value this way.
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
            if (key.equals(ns + "=*") || key.equals(ns + ":*")
                || (key.startsWith(ns) && key.endsWith("=*"))) {
                modWide = parsed;
            }
            if (key.equals(ns) && val.startsWith("*")) {
                try {
                    // For example, "mymod=*,200,50" fails the first parse on "*" and is kept by
                    // the check above, so here the rest becomes "200,50" and gives buy 200 and
                    // sell 50.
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
        // With a config multiplier of 1.0, a price of 500 becomes round(500 * 1.12) = 560. The
        // result is at least 1, even for a zero or negative multiplier.
        double mult = XPShopConfig.BASE_PRICE_MULTIPLIER.get() * 1.12;
        return Math.max(1, (int) Math.round(price * mult));
    }

    /**
     * An item-level stockMax wins over a namespace-wide one.
     */
    private static Integer lookupStockOverride(ResourceLocation id) {
        if (id == null) {
            return null;
        }
        Integer itemStockMax = parseCustomInt(id, "stockMax", true);
        if (itemStockMax != null) {
            return itemStockMax;
        }
        return parseCustomInt(id, "stockMax", false);
    }

    /**
     * A fixed "buy:" value replaces the base outright and skips the multiplier. Otherwise a
     * "price*" multiplier scales it; for example, "mymod=price*1.5" turns 200 into 300. In both
     * cases the item-level entry is checked before the namespace one.
     */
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

    /**
     * Item-level limits win over namespace ones separately for min and max. The max is applied
     * last, so if an entry sets min above max, the max wins.
     */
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

    /**
     * Reads CUSTOM_MOD_OVERRIDES lines of the form "left=right", where left is the full id or the
     * path for item level, or the namespace for namespace level. The first matching line with a
     * value that parses is returned. A matching line whose value doesn't parse is skipped, and the
     * search goes on.
     */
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
            // The value side is lowercased, and key is lowercased only for the prefix test, which
            // has the same length. So "priceMin" matches a written "pricemin:" or "PriceMin:".
            if (right.startsWith(key.toLowerCase(Locale.ROOT) + ":")) {
                try {
                    return Integer.parseInt(right.substring(key.length() + 1).trim());
                } catch (NumberFormatException ignored) {
                }
            }
            // For stockMax only, a bare number such as "mymod=20" is also accepted, with no
            // "stockMax:" prefix.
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
            // Accepts both "price*1.5" and "price:1.5". The tokens are removed before parsing, and
            // a value that doesn't parse is skipped so later lines can still match.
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

    /**
     * A plain substring test, so "axe" also matches "pickaxe". The text must not be null.
     */
    static boolean containsAny(String text, String... keys) {
        for (String k : keys) {
            if (text.contains(k)) {
                return true;
            }
        }
        return false;
    }

    /** Whether any key stands as whole words in the text, words split by spaces or '_' ("car" is not in "carbon"). */
    static boolean containsWord(String text, String... keys) {
        // Underscores become spaces and the text is padded at both ends, so a key matches only
        // between spaces. For example, "car" is found in "iron_car_part" but not in "carbon".
        String padded = " " + text.replace('_', ' ') + " ";
        for (String k : keys) {
            if (padded.contains(" " + k + " ")) {
                return true;
            }
        }
        return false;
    }
}
