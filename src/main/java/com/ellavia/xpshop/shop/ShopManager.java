package com.ellavia.xpshop.shop;

import com.ellavia.xpshop.XPShopMod;
import com.ellavia.xpshop.config.XPShopConfig;
import com.ellavia.xpshop.data.PlayerPointsManager;
import com.ellavia.xpshop.data.XPShopDataManager;
import com.ellavia.xpshop.network.NetworkHandler;
import com.ellavia.xpshop.network.packets.SyncShopDataPacket;
import com.ellavia.xpshop.util.PlayerCooldownTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Manages the XP Shop inventory: sections, items, rerolling, and purchasing.
 * Singleton instance on the server side.
 */
public class ShopManager {

    // Per-player wealth factor cache, cleared on every reroll.
    private final Map<UUID, Double> wealthFactorByPlayer = new java.util.concurrent.ConcurrentHashMap<>();

    // Monotonic generation counter, bumped once per reroll() (and not on tick).
    private long shopGeneration = 0L;

    private double clientWealthFactor = 1.0;

    private static ShopManager INSTANCE;

    private final List<ShopSection> sections = new ArrayList<>();

    // Mods pulled to the front of the section order so they are guaranteed to show up after a reroll.
    private final LinkedHashSet<String> forcedCategoryMods = new LinkedHashSet<>();

    // Per-player buy cooldown.
    private final PlayerCooldownTracker buyCooldown = new PlayerCooldownTracker();

    // Client-side buy cooldown state for the GUI.
    public long clientBuyCooldownUntil = 0L;
    public int clientBuyCooldownSecs = 0;

    // Time tracking (in game ticks)
    private long ticksUntilReroll;
    private long totalRerollTicks;

    // Server instance reference
    private MinecraftServer server;

    // Client-side: synced shop data
    private final List<ShopSection> clientSections = new ArrayList<>();
    private long clientTicksRemaining;
    private long clientTotalTicks;

    // Auto-save counter: save to disk periodically so a crash or forced kill
    // does not wipe shop state. 1200 ticks = 1 minute.
    private int saveCounter = 0;
    private static final int SAVE_INTERVAL_TICKS = 1200;

    private ShopManager() {}

    /**
     * The instance is created lazily on first call and then reused for every later server start.
     */
    public static ShopManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ShopManager();
        }
        return INSTANCE;
    }

    /**
     * Initialize the shop manager with the server instance.
     * Loads saved data if valid, otherwise generates a fresh shop.
     */
    public void initialize(MinecraftServer server) {
        this.server = server;
        // Bind the server for PriceCalculator's recipe lookups.
        PriceCalculator.bindRecipeServer(server);
        // The instance outlives a single server, so all server-side state is reset here before the
        // world's saved data is loaded.
        sections.clear();
        forcedCategoryMods.clear();
        ticksUntilReroll = 0;
        totalRerollTicks = 0;
        buyCooldown.clearAll();
        PlayerPointsManager.getInstance().clear();
        com.ellavia.xpshop.market.PlayerMarketManager.getInstance().clearAll();

        // Touch the XPShopDataManager for the overworld so its persisted
        // NBT is loaded into memory before we check hasValidData().
        ServerLevel overworld = server.m_129880_(Level.f_46428_);
        if (overworld != null) {
            XPShopDataManager.get(overworld);
        }

        if (!hasValidData()) {
            XPShopMod.LOGGER.info("No saved XP Shop data found, generating fresh shop for this world.");
            reroll();
            markDirty();
        } else {
            XPShopMod.LOGGER.info("Loaded existing XP Shop data ({} sections, {} ticks until reroll).",
                sections.size(), ticksUntilReroll);
        }
    }

    /**
     * Check if we have valid loaded shop data.
     */
    private boolean hasValidData() {
        // Both conditions are required, so saved sections with a timer at 0 or below are replaced
        // by a fresh roll.
        return !sections.isEmpty() && ticksUntilReroll > 0;
    }

    /**
     * Called every server tick. Decrements reroll timer and handles reroll.
     */
    public void tick() {
        if (server == null) return;

        ticksUntilReroll--;

        if (ticksUntilReroll <= 0) {
            reroll();
            syncToAllPlayers();
            announceReroll();
            markDirty();
        }

        // This periodic save runs independently of the reroll timer, once every
        // SAVE_INTERVAL_TICKS.
        saveCounter++;
        if (saveCounter >= SAVE_INTERVAL_TICKS) {
            saveCounter = 0;
            markDirty();
        }
    }

    /** Save the persisted shop data to disk immediately. */
    public void markDirty() {
        if (server == null) return;
        // Flush shop state to disk right now. The SavedData dirty flag only
        // gets picked up during a periodic game save, which on a forced kill
        // or hard shutdown may never happen.
        ServerLevel overworld = server.m_129880_(Level.f_46428_);
        if (overworld == null) return;
        XPShopDataManager.saveNow(overworld);
    }

    /**
     * Blocking save for server shutdown. Ensures shop state is on
     * disk even if the server is forcibly killed before the next world save.
     */
    public void saveOnShutdown() {
        if (server == null) return;
        ServerLevel overworld = server.m_129880_(Level.f_46428_);
        if (overworld == null) return;
        XPShopDataManager.get(overworld).m_77762_();
        // Also flush the vanilla DimensionDataStorage so every SavedData registered
        // under this world (including XPShopDataManager) is written to disk now.
        overworld.m_8895_().m_78151_();
    }

    /**
     * Announce a reroll in chat and play a sound for all players.
     */
    private void announceReroll() {
        if (server == null) return;

        if (XPShopConfig.ANNOUNCE_REROLL_IN_CHAT.get()) {
            MutableComponent msg = Component.m_237113_("[XP Shop] ").m_130940_(ChatFormatting.DARK_GREEN)
                .m_7220_(Component.m_237113_("The shop has been refreshed with new items!").m_130940_(ChatFormatting.GREEN));

            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                player.m_213846_(msg);
            }
        }

        // Play sound for all players regardless of chat setting
        playRerollSounds();
    }

    /**
     * Play a pleasant sound for all connected players.
     */
    private void playRerollSounds() {
        if (server == null) return;
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            player.m_6330_(SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0f, 1.0f);
        }
    }

    /**
     * Generate a completely new shop. Called on server start and on reroll.
     */
    public void reroll() {
        sections.clear();
        // Cached wealth factors are dropped so they are recomputed from balances at the first
        // price lookup after the reroll.
        wealthFactorByPlayer.clear();

        // Bump the reroll generation.
        shopGeneration += 1L;

        int rerollMinutes = XPShopConfig.REROLL_TIME_MINUTES.get();
        // The long literals keep the multiplication out of int range. For example, 30 minutes is
        // 30 * 60 * 20 = 36000 ticks. A value of 0 sets the timer to 0, so the next tick rerolls
        // again.
        ticksUntilReroll = rerollMinutes * 60L * 20L;
        totalRerollTicks = ticksUntilReroll;

        List<String> blacklisted = new ArrayList<>();
        for (Object o : XPShopConfig.BLACKLISTED_MODS.get()) {
            // Entries are lowercased with the ROOT locale so that the "minecraft" check in the
            // spawner section matches regardless of the case used in the config.
            if (o != null) blacklisted.add(o.toString().toLowerCase(java.util.Locale.ROOT));
        }
        boolean allowSpawnEggs = XPShopConfig.ALLOW_SPAWN_EGGS.get();

        // Collect items by mod
        Map<String, List<Item>> modItems = new HashMap<>();
        for (Map.Entry<ResourceKey<Item>, Item> entry : ForgeRegistries.ITEMS.getEntries()) {
            ResourceLocation id = entry.getKey().m_135782_();
            Item item = entry.getValue();
            String modId = id.m_135827_();

            // Filters: no air, no shop-blocked items, no non-survival items, spawn eggs only if allowed
            if (item == Items.f_41852_) continue; // air
            if (ItemTraits.isNonSurvivalItem(item)) continue;
            // Items blocked from the shop by the shop blacklist.
            if (SellBlacklist.isShopBlocked(item)) continue;
            // Spawn eggs only when the config allows them.
            if (!allowSpawnEggs && ItemTraits.isSpawnEgg(item)) continue;

            ItemStack testStack = new ItemStack(item);
            if (!testStack.m_41619_()) {
                modItems.computeIfAbsent(modId, k -> new ArrayList<>()).add(item);
            }
        }

        // The timer was already reset above, so with no eligible items the shop stays empty for a
        // full period instead of retrying every tick.
        if (modItems.isEmpty()) return;

        Random rand = new Random();

        // Determine number of sections
        int minSections = Math.min(XPShopConfig.MIN_SECTIONS.get(), modItems.size());
        int maxSections = Math.min(XPShopConfig.MAX_SECTIONS.get(), modItems.size());
        // This yields minSections..maxSections inclusive. For example, 3 and 5 give 3 +
        // nextInt(3), which is 3 to 5. If maxSections is below minSections, the bound becomes 1,
        // nextInt returns 0, and the minimum is used.
        int numSections = minSections + rand.nextInt(Math.max(1, maxSections - minSections + 1));

        // Shuffle mods
        List<String> availableMods = new ArrayList<>(modItems.keySet());
        java.util.Collections.shuffle(availableMods, rand);

        // Pull forced mods to the front so they reliably land in the shop slice.
        List<String> orderedMods = new ArrayList<>();
        for (String forced : forcedCategoryMods) {
            // A forced mod is placed only if it still has items after filtering. The insertion
            // order of the set decides which forced mods come first.
            if (modItems.containsKey(forced) && !orderedMods.contains(forced)) orderedMods.add(forced);
        }
        for (String mod : availableMods) {
            if (!orderedMods.contains(mod)) orderedMods.add(mod);
        }
        availableMods = orderedMods;

        // Make room for the forced mods on top of the minimum section count.
        if (!forcedCategoryMods.isEmpty()) {
            // This reserves a slot for each forced mod on top of the minimum, capped at the number
            // of mods that have items. For example, 2 forced mods, a minimum of 3 and 10 mods give
            // at least 5 sections.
            numSections = Math.max(numSections, Math.min(forcedCategoryMods.size() + minSections, modItems.size()));
        }

        // Build sections
        int sectionsBuilt = 0;
        int modIndex = 0;
        // Sections skipped below do not count toward numSections, so the next mod in order takes
        // the slot. The loop also stops when the mods run out.
        while (sectionsBuilt < numSections && modIndex < availableMods.size()) {
            String modId = availableMods.get(modIndex);
            modIndex++;

            List<Item> items = new ArrayList<>(modItems.get(modId));
            if (items.isEmpty()) continue;

            java.util.Collections.shuffle(items, rand);
            int itemsToSelect = Math.min(XPShopConfig.ITEMS_PER_SECTION.get(), items.size());

            List<ShopEntry> entries = new ArrayList<>();
            int spawnEggCount = 0;
            for (int i = 0; i < itemsToSelect; i++) {
                Item item = items.get(i);
                if (ItemTraits.isSpawnEgg(item)) spawnEggCount++;
                ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(item);
                int price = PriceCalculator.calculateBuyPrice(item);
                int maxStock = XPShopConfig.MAX_STOCK.get();
                // Roll server-side stock at generation time; clients see the result via sync.
                int stock = PriceCalculator.rollStockForItem(item, price, maxStock, rand);
                entries.add(new ShopEntry(itemId, price, stock));
            }

            // Skip sections that consist entirely of spawn eggs.
            if (entries.size() > 0 && spawnEggCount == entries.size()) {
                continue;
            }

            // Pick the first non-spawn-egg item as the section icon so a section
            // of mixed items does not get labelled by its spawn egg if any exist.
            ResourceLocation iconId = ForgeRegistries.ITEMS.getKey(items.get(0));
            for (Item candidate : items) {
                if (!ItemTraits.isSpawnEgg(candidate)) {
                    iconId = ForgeRegistries.ITEMS.getKey(candidate);
                    break;
                }
            }
            // Only the first character is uppercased. For example, "create" becomes "Create", and
            // underscores are kept.
            String displayName = modId.substring(0, 1).toUpperCase() + modId.substring(1);

            sections.add(new ShopSection(modId, displayName, iconId, entries));
            sectionsBuilt++;
        }

        // Safety net: if reroll produced zero sections (rare, but possible when
        // filters strip every item), add at least one fallback section so the shop
        // is never empty.
        if (sections.isEmpty()) {
            // The fallback skips the spawn-egg rule and stops after the first mod that yields
            // entries, so it adds at most one section.
            XPShopMod.LOGGER.warn("XP Shop reroll produced no sections, attempting fallback.");
            for (String modId : availableMods) {
                List<Item> items = new ArrayList<>(modItems.get(modId));
                if (items.isEmpty()) continue;
                java.util.Collections.shuffle(items, rand);
                int itemsToSelect = Math.min(XPShopConfig.ITEMS_PER_SECTION.get(), items.size());
                List<ShopEntry> entries = new ArrayList<>();
                for (int i = 0; i < itemsToSelect; i++) {
                    Item item = items.get(i);
                    ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(item);
                    int price = PriceCalculator.calculateBuyPrice(item);
                    int maxStock = XPShopConfig.MAX_STOCK.get();
                    int stock = PriceCalculator.rollStockForItem(item, price, maxStock, rand);
                    entries.add(new ShopEntry(itemId, price, stock));
                }
                if (entries.isEmpty()) continue;
                ResourceLocation iconId = ForgeRegistries.ITEMS.getKey(items.get(0));
                String displayName = modId.substring(0, 1).toUpperCase() + modId.substring(1);
                sections.add(new ShopSection(modId, displayName, iconId, entries));
                break;
            }
        }

        // Add enchanted book section with configurable chance
        double bookChance = XPShopConfig.ENCHANTED_BOOK_SECTION_CHANCE.get();
        // nextDouble is in [0, 1), so a chance of 0 never adds the section and a chance of 1
        // always does.
        if (rand.nextDouble() < bookChance) {
            ShopSection enchantedBookSection = generateEnchantedBookSection(rand);
            if (enchantedBookSection != null) {
                sections.add(enchantedBookSection);
            }
        }

        // Add spawner section with configurable chance
        double spawnerChance = XPShopConfig.SPAWNER_SECTION_CHANCE.get();
        if (rand.nextDouble() < spawnerChance) {
            ShopSection spawnerSection = generateSpawnerSection(rand, blacklisted);
            if (spawnerSection != null) {
                sections.add(spawnerSection);
            }
        }

        // Build static custom sections:
        // If onlyShowCustomCategories is true,
        // the shop contains ONLY the custom sections.
        try {
            boolean onlyCustom = XPShopConfig.ONLY_SHOW_CUSTOM_CATEGORIES.get();
            List<CustomCategoryConfig.Def> customDefs = CustomCategoryConfig.parseAll();

            // This discards the mod, enchanted book and spawner sections built above, although
            // their random rolls have already been made.
            if (onlyCustom) {
                sections.clear();
            }

            for (CustomCategoryConfig.Def def : customDefs) {
                List<ShopEntry> entries = new ArrayList<>();
                // The limit is at least 1, so a setting of 0 still allows one entry per custom
                // section.
                int limit = Math.max(1, XPShopConfig.ITEMS_PER_SECTION.get());
                // Items are scanned in registry order, not shuffled, so each reroll picks the same
                // first matches up to the limit. Only their stock varies.
                for (Item candItem : ForgeRegistries.ITEMS) {
                    if (candItem == null || candItem == Items.f_41852_) continue;
                    if (!CustomCategoryConfig.matches(def, candItem)) continue;
                    ResourceLocation iid = ForgeRegistries.ITEMS.getKey(candItem);
                    if (iid == null) continue;
                    if (SellBlacklist.isShopBlocked(candItem)) continue;
                    // Custom sections are priced with calculateBasePrice, unlike the generated
                    // sections, and items whose price is 0 or less are left out.
                    int buy = PriceCalculator.calculateBasePrice(candItem);
                    if (buy <= 0) continue;
                    int stock = Math.max(1, XPShopConfig.MIN_STOCK.get());
                    int maxSt = Math.max(stock, XPShopConfig.MAX_STOCK.get());
                    // Stock falls in MIN_STOCK..MAX_STOCK, where the minimum is at least 1. For
                    // example, 1 and 5 give 1 + nextInt(5), which is 1 to 5. If the maximum is
                    // below the minimum, the stock is fixed at the minimum.
                    stock += rand.nextInt(Math.max(1, maxSt - stock + 1));
                    entries.add(new ShopEntry(iid, buy, stock));
                    if (entries.size() >= limit) break;
                }
                if (entries.isEmpty()) continue;
                ItemStack icon = CustomCategoryConfig.resolveIcon(def);
                ResourceLocation iconId = ForgeRegistries.ITEMS.getKey(icon.m_41720_());
                sections.add(new ShopSection("custom_" + def.id, def.displayName,
                    iconId != null ? iconId : new ResourceLocation("minecraft", "chest"), entries));
            }
            if (onlyCustom && sections.isEmpty()) {
                XPShopMod.LOGGER.warn("onlyShowCustomCategories is true but no valid custom categories produced entries.");
            }
        } catch (Exception e) {
            // Sections added before the failure are kept, so a failure part way through leaves
            // only some custom sections. If onlyCustom has already cleared the list, the shop can
            // be left empty.
            XPShopMod.LOGGER.warn("Custom category build failed: {}", e.toString());
        }

        XPShopMod.LOGGER.info("XP Shop rerolled with {} sections", sections.size());
    }

    /**
     * Generate an enchanted book section with random enchantments.
     */
    private ShopSection generateEnchantedBookSection(Random rand) {
        List<net.minecraft.world.item.enchantment.Enchantment> allEnchants = new ArrayList<>();
        for (var enchant : ForgeRegistries.ENCHANTMENTS) {
            allEnchants.add(enchant);
        }

        if (allEnchants.isEmpty()) return null;

        java.util.Collections.shuffle(allEnchants, rand);
        int itemsToSelect = Math.min(XPShopConfig.ITEMS_PER_SECTION.get(), allEnchants.size());

        List<ShopEntry> entries = new ArrayList<>();
        ResourceLocation bookId = ForgeRegistries.ITEMS.getKey(Items.f_42690_); // enchanted_book

        for (int i = 0; i < itemsToSelect; i++) {
            var enchant = allEnchants.get(i);
            int maxLevel = enchant.m_6586_();
            // The level is 1..maxLevel inclusive. For example, a max level of 3 gives 1 to 3. A
            // max level of 0 or less still gives level 1.
            int level = 1 + rand.nextInt(Math.max(1, maxLevel));

            // Create the enchanted book stack with the specific enchantment
            ItemStack bookStack = new ItemStack(Items.f_42690_);
            EnchantedBookItem.m_41153_(bookStack,
                new net.minecraft.world.item.enchantment.EnchantmentInstance(enchant, level));

            // Store the NBT data with the entry so we can purchase the correct book
            CompoundTag bookNbt = bookStack.m_41783_();

            // Price from the enchantment's value at this level.
            int price = PriceCalculator.calculateEnchantmentValue(enchant, level);
            int maxStock = XPShopConfig.ENCHANTED_BOOK_MAX_STOCK.get();
            int stock = PriceCalculator.rollStock(price, maxStock, rand);
            // Clamp to the configured enchanted book stock bounds.
            stock = Math.max(stock, XPShopConfig.ENCHANTED_BOOK_MIN_STOCK.get());
            stock = Math.min(stock, XPShopConfig.ENCHANTED_BOOK_MAX_STOCK.get());

            entries.add(new ShopEntry(bookId, price, stock, bookNbt));
        }

        return new ShopSection("enchanted_books", "Enchanted Books", bookId, entries);
    }

    /**
     * Generate a spawner section with random mob spawners.
     */
    private ShopSection generateSpawnerSection(Random rand, List<String> blacklisted) {
        Item vanillaSpawner = ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", "spawner"));
        if (vanillaSpawner == null || vanillaSpawner == Items.f_41852_) {
            return null;
        }
        
        // Check if minecraft mod is blacklisted
        if (blacklisted.contains("minecraft")) {
            return null;
        }

        ResourceLocation spawnerItemId = ForgeRegistries.ITEMS.getKey(vanillaSpawner);
        
        // Common vanilla mob types available in spawners
        List<String> mobList = new ArrayList<>();
        mobList.add("minecraft:zombie");
        mobList.add("minecraft:skeleton");
        mobList.add("minecraft:creeper");
        mobList.add("minecraft:spider");
        mobList.add("minecraft:enderman");
        mobList.add("minecraft:blaze");
        mobList.add("minecraft:wither_skeleton");
        mobList.add("minecraft:cave_spider");
        mobList.add("minecraft:witch");
        mobList.add("minecraft:pillager");
        mobList.add("minecraft:ghast");
        mobList.add("minecraft:piglin");
        mobList.add("minecraft:hoglin");
        mobList.add("minecraft:slime");
        mobList.add("minecraft:magma_cube");
        mobList.add("minecraft:drowned");
        mobList.add("minecraft:husk");
        mobList.add("minecraft:stray");
        mobList.add("minecraft:phantom");
        mobList.add("minecraft:guardian");

        java.util.Collections.shuffle(mobList, rand);
        int minSpawners = Math.min(2, mobList.size());
        int maxSpawners = Math.min(4, mobList.size());
        // This gives 2 to 4 spawners from the shuffled list, each a different mob.
        int spawnerCount = minSpawners + rand.nextInt(Math.max(1, maxSpawners - minSpawners + 1));
        
        List<ShopEntry> entries = new ArrayList<>();
        
        // Stock bounds for spawners from config.
        int spawnerMinStock = XPShopConfig.SPAWNER_MIN_STOCK.get();
        int spawnerMaxStock = XPShopConfig.SPAWNER_MAX_STOCK.get();
        
        for (int i = 0; i < spawnerCount; i++) {
            String entityId = mobList.get(i);
            
            // Create spawner item with BlockEntity NBT data
            CompoundTag itemNbt = new CompoundTag();
            CompoundTag blockEntityTag = new CompoundTag();
            CompoundTag spawnData = new CompoundTag();
            CompoundTag entityTag = new CompoundTag();
            
            entityTag.m_128359_("id", entityId);
            spawnData.m_128365_("entity", entityTag);
            blockEntityTag.m_128365_("SpawnData", spawnData);
            
            // Create a custom name for the spawner with proper capitalization
            // e.g. "minecraft:zombie" -> "zombie" -> "Zombie Spawner"
            // e.g. "minecraft:wither_skeleton" -> "wither skeleton" -> "Wither Skeleton Spawner"
            String mobName = entityId.contains(":") ? entityId.split(":")[1] : entityId;
            String displayName = capitalizeWords(mobName.replace("_", " ")) + " Spawner";
            
            CompoundTag displayTag = new CompoundTag();
            // Name tag must be JSON
            displayTag.m_128359_("Name", "{\"text\":\"" + displayName + "\",\"italic\":false,\"color\":\"yellow\"}");
            
            itemNbt.m_128365_("BlockEntityTag", blockEntityTag);
            itemNbt.m_128365_("display", displayTag);

            // Base spawner price, clamped to the configured minimum.
            int price = PriceCalculator.calculateBuyPrice(vanillaSpawner);
            price = Math.max(price, XPShopConfig.SPAWNER_MIN_PRICE.get());

            // Adjust price based on mob difficulty
            if (entityId.contains("wither") || entityId.contains("ghast") ||
                entityId.contains("blaze") || entityId.contains("enderman") ||
                entityId.contains("piglin")) {
                price = (int)(price * 1.5); // Rare/difficult mobs cost more
            } else if (entityId.contains("phantom") || entityId.contains("guardian")) {
                price = (int)(price * 1.4); // Special mobs cost more
            } else if (entityId.contains("witch") || entityId.contains("pillager")) {
                price = (int)(price * 1.2); // Hostile raiders cost more
            }

            // Stock is spawnerMinStock..spawnerMaxStock inclusive. If the maximum is below the
            // minimum, it is always the minimum.
            int stock = spawnerMinStock + rand.nextInt(Math.max(1, spawnerMaxStock - spawnerMinStock + 1));
            
            entries.add(new ShopEntry(spawnerItemId, price, stock, itemNbt));
        }
        
        return new ShopSection("spawners", "Mob Spawners",
            spawnerItemId, entries);
    }

    /**
     * Capitalize every word in a string.
     * E.g. "wither skeleton" -> "Wither Skeleton"
     */
    private static String capitalizeWords(String input) {
        // Null and empty input are returned unchanged.
        if (input == null || input.isEmpty()) return input;
        StringBuilder sb = new StringBuilder();
        boolean nextUpper = true;
        for (char c : input.toCharArray()) {
            if (Character.isWhitespace(c)) {
                nextUpper = true;
                sb.append(c);
            } else if (nextUpper) {
                sb.append(Character.toUpperCase(c));
                nextUpper = false;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Force an immediate reroll (admin command).
     */
    public void forceReroll() {
        reroll();
        syncToAllPlayers();
        markDirty();

        if (XPShopConfig.ANNOUNCE_REROLL_IN_CHAT.get() && server != null) {
            MutableComponent msg = Component.m_237113_("[XP Shop] ").m_130940_(ChatFormatting.DARK_GREEN)
                .m_7220_(Component.m_237113_("The shop has been refreshed with new items!").m_130940_(ChatFormatting.GREEN));

            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                player.m_213846_(msg);
            }
        }
    }

    /**
     * Mark a mod as forced: the next reroll will order it first so it gets a section.
     * Persists until removed or cleared via {@link #clearForcedCategories()}.
     */
    public boolean addForcedCategory(String modId) {
        if (modId == null || modId.isBlank()) return false;
        // Ids are lowercased and trimmed so that " Create" and "create" are one entry. Data is
        // saved even when the id was already present.
        boolean added = forcedCategoryMods.add(modId.toLowerCase(java.util.Locale.ROOT).trim());
        markDirty();
        return added;
    }

    /** Clear all forced categories. Returns the number removed. */
    public int clearForcedCategories() {
        int n = forcedCategoryMods.size();
        forcedCategoryMods.clear();
        markDirty();
        return n;
    }

    /** Remove a single forced category by mod id. Returns true if it was present. */
    public boolean removeForcedCategory(String modId) {
        if (modId == null) return false;
        boolean removed = forcedCategoryMods.remove(modId.toLowerCase(java.util.Locale.ROOT).trim());
        if (removed) markDirty();
        return removed;
    }

    /** Immutable view of the currently forced category mod ids. */
    public java.util.Set<String> getForcedCategories() {
        return java.util.Collections.unmodifiableSet(forcedCategoryMods);
    }

    // ─────────────────────────────────────────────────
    //  Shop interaction
    // ─────────────────────────────────────────────────

    public List<ShopSection> getSections() {
        return sections;
    }

    public long getTicksUntilReroll() {
        return ticksUntilReroll;
    }

    public long getTotalRerollTicks() {
        return totalRerollTicks;
    }

    // ─────────────────────────────────────────────────
    //  Client-side data
    // ─────────────────────────────────────────────────

    public void setClientData(List<ShopSection> clientSections, long ticksRemaining, long totalTicks) {
        this.clientSections.clear();
        this.clientSections.addAll(clientSections);
        this.clientTicksRemaining = ticksRemaining;
        this.clientTotalTicks = totalTicks;
    }

    public List<ShopSection> getClientSections() {
        return clientSections;
    }

    public long getClientTicksRemaining() {
        return clientTicksRemaining;
    }

    /** Tick the client-side countdown down by one tick. Call this every client tick. */
    public void decrementClientTimer() {
        // The countdown never goes below 0. It is reset by the next sync.
        if (clientTicksRemaining > 0) clientTicksRemaining--;
    }

    public long getClientTotalTicks() {
        return clientTotalTicks;
    }

    // ─────────────────────────────────────────────────
    //  Wealth-scaled pricing
    // ─────────────────────────────────────────────────

    /**
     * Get the wealth factor for a player (>= 1.0, server-side only).
     * Cached per player until the next reroll.
     */
    public double getWealthFactor(ServerPlayer player) {
        if (player == null || !XPShopConfig.WEALTH_BASED_PRICE_SCALING.get()) return 1.0;
        // The factor is computed once per player and cached until the next reroll, so balance
        // changes in between do not move prices. For example, with threshold 1000, balance 2000
        // and strength 0.5: over = 1, log1p(10) ≈ 2.398, and the factor is 1 + 0.5 * 2.398 ≈ 2.20.
        return wealthFactorByPlayer.computeIfAbsent(player.m_20148_(), id -> {
            int balance = getPlayerXPPoints(player);
            int threshold = Math.max(1, XPShopConfig.WEALTH_SCALING_THRESHOLD.get());
            // A balance at or under the threshold always gives 1.0. The threshold is at least 1,
            // so the division below never divides by zero.
            if (balance <= threshold) return 1.0;
            double strength = Math.max(0.0, XPShopConfig.WEALTH_SCALING_STRENGTH.get());
            double softMax = Math.max(1.0, XPShopConfig.WEALTH_SCALING_MAX_FACTOR.get());
            double over = (double) (balance - threshold) / threshold;
            double factor = 1.0 + strength * Math.log1p(over * 10.0);
            // Above the soft maximum, growth is compressed logarithmically. With softMax 2.0 and a
            // factor of 2.20, the excess is 0.20 and the result is 2.0 + log1p(0.20) * 0.5 ≈ 2.09.
            // The multiplier never drops below 0.25, even when strength is 0.
            if (factor > softMax) {
                double excess = factor - softMax;
                factor = softMax + Math.log1p(excess) * Math.max(0.25, strength);
            }
            if (factor > 1000.0) factor = 1000.0;
            if (factor < 1.0) factor = 1.0;
            return factor;
        });
    }

    /** Effective buy price for a player = base price * wealth factor, then softly capped. */
    public int getEffectiveBuyPrice(ServerPlayer player, int basePrice) {
        double f = getWealthFactor(player);
        // The product is rounded into a long and clamped to 1..Integer.MAX_VALUE before the int
        // cast, so a large factor cannot wrap to a negative price. For example, 100 * 2.20 rounds
        // to 220.
        long scaled = Math.round(basePrice * Math.max(1.0, f));
        if (scaled < 1) scaled = 1;
        if (scaled > Integer.MAX_VALUE) scaled = Integer.MAX_VALUE;
        // The soft cap is applied after wealth scaling. The client runs the same steps in
        // getClientEffectiveBuyPrice, so the displayed and charged prices agree for the same
        // factor.
        int target = GearPrices.effectiveSoftCapTarget(f);
        return Math.max(1, GearPrices.softCapPrice((int) scaled, target));
    }

    // ─────────────────────────────────────────────────
    //  Buying
    // ─────────────────────────────────────────────────

    /**
     * @return 0 = success, 1 = on cooldown, 2 = not enough XP, 3 = out of stock, 4 = invalid entry
     */
    public int buyItem(ServerPlayer player, int sectionIndex, int entryIndex) {
        // Checks run in this order: cooldown, index bounds, stock, then balance. No state changes
        // until every check passes.
        int cd = XPShopConfig.BUY_COOLDOWN_SECONDS.get();
        if (cd > 0 && buyCooldown.isOnCooldown(player.m_20148_())) return 1;

        if (sectionIndex < 0 || sectionIndex >= sections.size()) return 4;
        ShopSection section = sections.get(sectionIndex);
        if (entryIndex < 0 || entryIndex >= section.getEntries().size()) return 4;

        ShopEntry entry = section.getEntries().get(entryIndex);

        if (entry.isOutOfStock()) return 3;

        // This uses the cached wealth factor, so the charge matches the price last synced to the
        // client for this reroll.
        int price = getEffectiveBuyPrice(player, entry.getBuyPrice());
        int playerXP = getPlayerXPPoints(player);

        if (playerXP < price) return 2;

        // The balance check above guarantees the deduction does not go below zero.
        // addPlayerXPPoints also clamps at 0.
        addPlayerXPPoints(player, -price);
        ItemStack stack = entry.getItemStack();
        int boughtCount = Math.max(1, stack.m_41613_());
        if (!player.m_150109_().m_36054_(stack.m_41777_())) {
            player.m_36176_(stack.m_41777_(), false);
        }

        // Record the purchase in the player's buy history.
        try {
            com.ellavia.xpshop.history.BuyHistoryManager.get(player.m_284548_())
                .record(player, stack, boughtCount, price);
        } catch (Exception ignored) {}

        entry.decrementStock();

        // The cooldown starts only after a successful purchase. Failed attempts never start it.
        if (cd > 0) buyCooldown.tryAcquire(player.m_20148_(), cd);

        markDirty();
        // Every player is synced, not just the buyer, so all open shops show the new stock.
        syncToAllPlayers();
        return 0;
    }

    public int getBuyCooldownRemaining(ServerPlayer player) {
        return buyCooldown.remainingSeconds(player.m_20148_());
    }

    // ─────────────────────────────────────────────────
    //  Player points helpers
    // ─────────────────────────────────────────────────

    /** Get a player's current XP/Points for shop purchases. */
    public static int getPlayerXPPoints(ServerPlayer player) {
        if (XPShopConfig.USE_POINTS_INSTEAD_OF_XP.get()) {
            return PlayerPointsManager.getInstance().getPoints(player);
        }
        return calculateTotalXPPoints(player.f_36078_, player.f_36080_);
    }

    /**
     * Calculate total XP from level and progress.
     */
    public static int calculateTotalXPPoints(int level, float progress) {
        int points;
        if (level <= 16) {
            // These are the vanilla total-XP formulas. Level 10 gives 100 + 60 = 160, level 20
            // gives 1000 - 810 + 360 = 550, and level 32 gives 4608 - 5200 + 2220 = 1628.
            points = level * level + 6 * level;
        } else if (level <= 31) {
            points = (int)(2.5 * level * level - 40.5 * level + 360);
        } else {
            points = (int)(4.5 * level * level - 162.5 * level + 2220);
        }
        int nextLevelXP = xpForNextLevel(level);
        // Partial progress adds its share of the next level. For example, level 10 at 0.5 progress
        // adds (int)(0.5 * 27) = 13, giving 173.
        points += (int)(progress * nextLevelXP);
        return points;
    }

    private static int xpForNextLevel(int level) {
        // The boundaries are one below those in calculateTotalXPPoints because this is the cost of
        // going from level to level + 1. For example, level 15 costs 37 and level 16 costs 42.
        if (level <= 15) {
            return 2 * level + 7;
        } else if (level <= 30) {
            return 5 * level - 38;
        } else {
            return 9 * level - 158;
        }
    }

    /**
     * Set a player's XP/Points to a total amount.
     */
    public static void setPlayerXPPoints(ServerPlayer player, int totalPoints) {
        if (XPShopConfig.USE_POINTS_INSTEAD_OF_XP.get()) {
            PlayerPointsManager.getInstance().setPoints(player, totalPoints);
        } else {
            // The fields read as level and progress, along with f_36079_, are zeroed before
            // m_6756_ receives the whole total, so the result rests on totalPoints alone.
            player.f_36078_ = 0;
            player.f_36080_ = 0.0f;
            player.f_36079_ = 0;
            player.m_6756_(totalPoints);
        }
    }

    /** Add (or subtract) XP/Points from a player. */
    public static void addPlayerXPPoints(ServerPlayer player, int points) {
        int current = getPlayerXPPoints(player);
        // Subtracting more than the balance leaves 0 rather than a negative balance.
        int newTotal = Math.max(0, current + points);
        setPlayerXPPoints(player, newTotal);
    }

    // ─────────────────────────────────────────────────
    //  Client-side player points (for display)
    // ─────────────────────────────────────────────────

    private static int clientPlayerPoints = 0;

    public static void setClientPlayerPoints(int points) {
        // The old and new values are captured so the animation runs from the previous balance.
        // Negative input is stored as 0.
        final int from = clientPlayerPoints;
        clientPlayerPoints = Math.max(0, points);
        final int to = clientPlayerPoints;
        // Notify the client-side balance animation of the change.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            try {
                com.ellavia.xpshop.client.ClientBalanceAnim.notify(from, to);
            } catch (Throwable ignored) {
            }
        });
    }

    public static int getClientPlayerPoints() {
        return clientPlayerPoints;
    }

    /** Get the display name for currency. */
    public static String currencyName() {
        return XPShopConfig.getCurrencyDisplayName();
    }

    /**
     * Client-side: get the player's balance for display.
     * When using dedicated points, returns synced points value.
     * When using vanilla XP, calculates from level/progress.
     */
    public static int getClientBalance(Player player) {
        if (XPShopConfig.USE_POINTS_INSTEAD_OF_XP.get()) {
            return clientPlayerPoints;
        }
        if (player == null) return 0;
        return calculateTotalXPPoints(player.f_36078_, player.f_36080_);
    }

    // ─────────────────────────────────────────────────
    //  Network sync
    // ─────────────────────────────────────────────────

    /**
     * Sync shop data to a specific player.
     */
    public void syncToPlayer(ServerPlayer player) {
        CompoundTag data = saveToNBT();
        // Per-player balance and factor ride on top of the full shared state. That state includes
        // the player market.
        data.m_128405_("playerPoints", getPlayerXPPoints(player));
        data.m_128347_("wealthFactor", getWealthFactor(player));
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
            new SyncShopDataPacket(data));
    }

    /**
     * Sync shop data to all connected players.
     */
    public void syncToAllPlayers() {
        if (server == null) return;
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            // A fresh tag is built for each player because per-player fields are added to it.
            // Sharing one tag would leave one player's balance visible in the next player's
            // packet.
            CompoundTag data = saveToNBT();
            data.m_128405_("playerPoints", getPlayerXPPoints(player));
            data.m_128347_("wealthFactor", getWealthFactor(player));
            NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new SyncShopDataPacket(data));
        }
    }

    // ─────────────────────────────────────────────────
    //  NBT serialization
    // ─────────────────────────────────────────────────

    public CompoundTag saveToNBT() {
        CompoundTag tag = new CompoundTag();

        ListTag sectionsTag = new ListTag();
        for (ShopSection section : sections) {
            sectionsTag.add(section.save());
        }
        tag.m_128365_("sections", sectionsTag);

        tag.m_128356_("ticksUntilReroll", ticksUntilReroll);
        tag.m_128356_("totalRerollTicks", totalRerollTicks);

        // Persist forced category mods so admin-forced sections survive world reloads.
        ListTag forcedTag = new ListTag();
        for (String mod : forcedCategoryMods) {
            forcedTag.add(net.minecraft.nbt.StringTag.m_129297_(mod));
        }
        tag.m_128365_("forcedCategories", forcedTag);

        // The player market is saved together with the shop state.
        tag.m_128365_("playerMarket", com.ellavia.xpshop.market.PlayerMarketManager.getInstance().saveToNBT());

        return tag;
    }

    public void loadFromNBT(CompoundTag tag) {
        sections.clear();
        // Type 10 requests compound entries. A missing key gives an empty list, which leaves the
        // shop empty and triggers a reroll in initialize.
        ListTag sectionsTag = tag.m_128437_("sections", 10);
        for (int i = 0; i < sectionsTag.size(); i++) {
            sections.add(ShopSection.load(sectionsTag.m_128728_(i)));
        }

        ticksUntilReroll = tag.m_128454_("ticksUntilReroll");
        totalRerollTicks = tag.m_128454_("totalRerollTicks");

        forcedCategoryMods.clear();
        // 9 = list tag, 8 = string tag
        if (tag.m_128425_("forcedCategories", 9)) {
            ListTag forcedTag = tag.m_128437_("forcedCategories", 8);
            for (int i = 0; i < forcedTag.size(); i++) {
                // Names are lowercased here as in addForcedCategory, so removeForcedCategory
                // matches entries loaded from disk.
                forcedCategoryMods.add(forcedTag.m_128778_(i).toLowerCase(java.util.Locale.ROOT));
            }
        }

        // Market data is loaded only when present. Otherwise the market keeps whatever state it
        // has, which initialize has already cleared.
        if (tag.m_128441_("playerMarket")) {
            com.ellavia.xpshop.market.PlayerMarketManager.getInstance().loadFromNBT(tag.m_128469_("playerMarket"));
        }
    }

    /** Load shop data from NBT on the client side (from synced packet). */
    public static void loadClientFromNBT(CompoundTag tag) {
        List<ShopSection> loadedSections = new ArrayList<>();
        ListTag sectionsTag = tag.m_128437_("sections", 10);
        for (int i = 0; i < sectionsTag.size(); i++) {
            loadedSections.add(ShopSection.load(sectionsTag.m_128728_(i)));
        }
        long ticksRemaining = tag.m_128454_("ticksUntilReroll");
        long totalTicks = tag.m_128454_("totalRerollTicks");
        getInstance().setClientData(loadedSections, ticksRemaining, totalTicks);

        // Balance synced for display.
        if (tag.m_128441_("playerPoints")) {
            setClientPlayerPoints(tag.m_128451_("playerPoints"));
        }
        // Wealth factor computed server-side, synced. Used for price display only.
        if (tag.m_128441_("wealthFactor")) {
            getInstance().clientWealthFactor = tag.m_128459_("wealthFactor");
        } else {
            getInstance().clientWealthFactor = 1.0;
        }
    }

    // ─────────────────────────────────────────────────
    //  Wealth-scaled pricing (client-side display)
    // ─────────────────────────────────────────────────

    public double getClientWealthFactor() {
        // A non-positive factor is shown as unscaled.
        return clientWealthFactor <= 0.0 ? 1.0 : clientWealthFactor;
    }

    /** Client-side effective buy price (mirrors the server's scaling). */
    public int getClientEffectiveBuyPrice(int basePrice) {
        double f = getClientWealthFactor();
        long scaled = Math.round(basePrice * Math.max(1.0, f));
        if (scaled < 1) scaled = 1;
        if (scaled > Integer.MAX_VALUE) scaled = Integer.MAX_VALUE;
        int target = GearPrices.effectiveSoftCapTarget(f);
        return Math.max(1, GearPrices.softCapPrice((int) scaled, target));
    }
}
