// Stand-in for Minecraft's Items (1.20.1, SRG names for the ones the mod names): the host's vanilla items.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraftforge.registries.ForgeRegistries;

public class Items {
    /** AIR */
    public static final Item f_41852_ = register("air", new Item(props()));

    // Blocks
    public static final Item STONE = block("stone");
    public static final Item DIRT = block("dirt");
    public static final Item COBBLESTONE = block("cobblestone");
    public static final Item OAK_LOG = block("oak_log");
    public static final Item OAK_PLANKS = block("oak_planks");
    public static final Item SAND = block("sand");
    public static final Item GRAVEL = block("gravel");
    public static final Item GLASS = block("glass");
    public static final Item IRON_BLOCK = block("iron_block");
    public static final Item DIAMOND_BLOCK = block("diamond_block");
    public static final Item CHEST = block("chest");
    public static final Item SPAWNER = block("spawner");
    public static final Item SUGAR_CANE = block("sugar_cane");

    // Materials
    public static final Item COAL = item("coal");
    public static final Item DIAMOND = item("diamond");
    /** EMERALD */
    public static final Item f_42616_ = item("emerald");
    public static final Item IRON_INGOT = item("iron_ingot");
    public static final Item GOLD_INGOT = item("gold_ingot");
    public static final Item STICK = item("stick");
    public static final Item STRING = item("string");
    public static final Item WHEAT_SEEDS = register("wheat_seeds", new ItemNameBlockItem(props()));
    public static final Item WHEAT = item("wheat");
    public static final Item BONE = item("bone");
    /** PAPER */
    public static final Item f_42516_ = item("paper");
    public static final Item BOOK = item("book");
    /** WRITABLE_BOOK (the history icon) */
    public static final Item f_42614_ = register("writable_book", new Item(props().stacksTo(1)));

    // Weapons and tools
    public static final Item WOODEN_SWORD = register("wooden_sword", new SwordItem(Tiers.WOOD, 3, -2.4F, props()));
    public static final Item STONE_SWORD = register("stone_sword", new SwordItem(Tiers.STONE, 3, -2.4F, props()));
    public static final Item IRON_SWORD = register("iron_sword", new SwordItem(Tiers.IRON, 3, -2.4F, props()));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new SwordItem(Tiers.DIAMOND, 3, -2.4F, props()));
    /**
     * Item.Properties.fireResistant does nothing in this stub, so unlike in vanilla this sword
     * gets no fire resistance.
     */
    public static final Item NETHERITE_SWORD =
        register("netherite_sword", new SwordItem(Tiers.NETHERITE, 3, -2.4F, props().fireResistant()));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new PickaxeItem(Tiers.IRON, 1, -2.8F, props()));
    public static final Item IRON_AXE = register("iron_axe", new AxeItem(Tiers.IRON, 6.0F, -3.1F, props()));
    public static final Item BOW = register("bow", new BowItem(props().durability(384)));
    public static final Item CROSSBOW = register("crossbow", new CrossbowItem(props().durability(465)));
    public static final Item SHIELD = register("shield", new ShieldItem(props().durability(336)));
    public static final Item TRIDENT = register("trident", new TridentItem(props().durability(250)));

    // Armour
    public static final Item IRON_HELMET = armor("iron_helmet", ArmorMaterials.IRON, ArmorItem.Type.HELMET);
    public static final Item IRON_CHESTPLATE = armor("iron_chestplate", ArmorMaterials.IRON, ArmorItem.Type.CHESTPLATE);
    public static final Item IRON_LEGGINGS = armor("iron_leggings", ArmorMaterials.IRON, ArmorItem.Type.LEGGINGS);
    public static final Item IRON_BOOTS = armor("iron_boots", ArmorMaterials.IRON, ArmorItem.Type.BOOTS);
    public static final Item DIAMOND_HELMET = armor("diamond_helmet", ArmorMaterials.DIAMOND, ArmorItem.Type.HELMET);
    public static final Item DIAMOND_CHESTPLATE = armor("diamond_chestplate", ArmorMaterials.DIAMOND, ArmorItem.Type.CHESTPLATE);
    public static final Item DIAMOND_LEGGINGS = armor("diamond_leggings", ArmorMaterials.DIAMOND, ArmorItem.Type.LEGGINGS);
    public static final Item DIAMOND_BOOTS = armor("diamond_boots", ArmorMaterials.DIAMOND, ArmorItem.Type.BOOTS);
    /**
     * As with the sword, fireResistant has no effect here, unlike in vanilla.
     */
    public static final Item NETHERITE_CHESTPLATE = register("netherite_chestplate",
        new ArmorItem(ArmorMaterials.NETHERITE, ArmorItem.Type.CHESTPLATE, props().fireResistant()));

    // Food
    public static final Item APPLE = register("apple", new Item(props().food(food(4, 0.3F).build())));
    public static final Item BREAD = register("bread", new Item(props().food(food(5, 0.6F).build())));
    public static final Item COOKED_BEEF = register("cooked_beef", new Item(props().food(food(8, 0.8F).meat().build())));
    /**
     * Vanilla rotten flesh also carries a chance of a hunger effect. Here it is plain meat food
     * with no effects.
     */
    public static final Item ROTTEN_FLESH = register("rotten_flesh", new Item(props().food(food(4, 0.1F).meat().build())));
    public static final Item CARROT = register("carrot", new ItemNameBlockItem(props().food(food(3, 0.6F).build())));
    public static final Item POTATO = register("potato", new ItemNameBlockItem(props().food(food(1, 0.3F).build())));
    /**
     * Vanilla's golden apple also grants regeneration and absorption effects. Here only nutrition,
     * saturation, alwaysEat and RARE are set.
     */
    public static final Item GOLDEN_APPLE =
        register("golden_apple", new Item(props().rarity(Rarity.RARE).food(food(4, 1.2F).alwaysEat().build())));

    // Special
    public static final Item ZOMBIE_SPAWN_EGG = register("zombie_spawn_egg", new SpawnEggItem("minecraft:zombie", props()));
    /** ENCHANTED_BOOK */
    public static final Item f_42690_ =
        register("enchanted_book", new EnchantedBookItem(props().stacksTo(1).rarity(Rarity.UNCOMMON)));
    /** PLAYER_HEAD */
    public static final Item f_42680_ = register("player_head", new PlayerHeadItem(props().rarity(Rarity.UNCOMMON)));
    public static final Item FILLED_MAP = register("filled_map", new MapItem(props()));
    public static final Item POTION = register("potion", new PotionItem(props().stacksTo(1)));
    public static final Item SPLASH_POTION = register("splash_potion", new SplashPotionItem(props().stacksTo(1)));
    public static final Item LINGERING_POTION = register("lingering_potion", new LingeringPotionItem(props().stacksTo(1)));

    // Creative-only
    /** BARRIER */
    public static final Item f_42127_ = creativeBlock("barrier");
    /** COMMAND_BLOCK */
    public static final Item f_42116_ = creativeBlock("command_block");
    /** CHAIN_COMMAND_BLOCK */
    public static final Item f_42263_ = creativeBlock("chain_command_block");
    /** REPEATING_COMMAND_BLOCK */
    public static final Item f_42352_ = creativeBlock("repeating_command_block");
    /** COMMAND_BLOCK_MINECART */
    public static final Item f_42353_ = register("command_block_minecart", new Item(props().stacksTo(1).rarity(Rarity.EPIC)));
    /** STRUCTURE_BLOCK */
    public static final Item f_42257_ = creativeBlock("structure_block");
    /** STRUCTURE_VOID */
    public static final Item f_42256_ = creativeBlock("structure_void");
    /** LIGHT */
    public static final Item f_151033_ = creativeBlock("light");
    /** JIGSAW */
    public static final Item f_42751_ = creativeBlock("jigsaw");
    /** DEBUG_STICK */
    public static final Item f_42750_ = register("debug_stick", new Item(props().stacksTo(1).rarity(Rarity.EPIC)));
    /** KNOWLEDGE_BOOK */
    public static final Item f_42657_ = register("knowledge_book", new Item(props().stacksTo(1).rarity(Rarity.EPIC)));

    private static Item.Properties props() {
        return new Item.Properties();
    }

    private static FoodProperties.Builder food(int nutrition, float saturation) {
        return new FoodProperties.Builder().nutrition(nutrition).saturationMod(saturation);
    }

    private static Item item(String path) {
        return register(path, new Item(props()));
    }

    private static Item block(String path) {
        return register(path, new BlockItem(props()));
    }

    private static Item creativeBlock(String path) {
        return register(path, new BlockItem(props().rarity(Rarity.EPIC)));
    }

    private static Item armor(String path, ArmorMaterials material, ArmorItem.Type type) {
        return register(path, new ArmorItem(material, type, props()));
    }

    private static <T extends Item> T register(String path, T item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", path), item);
        return item;
    }
}
