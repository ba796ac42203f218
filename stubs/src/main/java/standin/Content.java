// Stand-in host machinery: the host's content (vanilla items, enchantments, attributes, item tags, recipes).
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Builds a small fixed set of item tags and recipes in code, once per JVM, where vanilla reads its
 * tags and recipes from data packs.
 */
public final class Content {
    private static final Map<ResourceLocation, Set<Item>> ITEM_TAGS = new LinkedHashMap<>();
    private static final List<Recipe<?>> RECIPES = new ArrayList<>();
    private static boolean started;

    /** Idempotent: loads Items, Attributes, Enchantments, item tags and recipes into the registries. */
    public static synchronized void bootstrap() {
        if (started) return;
        started = true;
        // Reading one field of each loads the class, which registers its entries.
        Object[] loaded = {Items.f_41852_, Attributes.f_22281_, Enchantments.SHARPNESS};
        tag("minecraft:logs", Items.OAK_LOG);
        tag("minecraft:planks", Items.OAK_PLANKS);
        tag("minecraft:swords", Items.WOODEN_SWORD, Items.STONE_SWORD, Items.IRON_SWORD, Items.DIAMOND_SWORD,
            Items.NETHERITE_SWORD);
        // Only the iron axe and iron pickaxe are tagged; vanilla's axes and pickaxes tags hold
        // every tier.
        tag("minecraft:axes", Items.IRON_AXE);
        tag("minecraft:pickaxes", Items.IRON_PICKAXE);
        tag("forge:ingots/iron", Items.IRON_INGOT);
        tag("forge:ingots/gold", Items.GOLD_INGOT);
        // Holds just iron and gold, while Forge's own forge:ingots tag also lists others such as
        // copper and netherite.
        tag("forge:ingots", Items.IRON_INGOT, Items.GOLD_INGOT);
        tag("forge:gems/diamond", Items.DIAMOND);
        tag("forge:gems/emerald", Items.f_42616_);
        tag("forge:gems", Items.DIAMOND, Items.f_42616_);
        tag("forge:storage_blocks/iron", Items.IRON_BLOCK);
        tag("forge:storage_blocks/diamond", Items.DIAMOND_BLOCK);
        tag("forge:storage_blocks", Items.IRON_BLOCK, Items.DIAMOND_BLOCK);
        tag("forge:rods/wooden", Items.STICK);
        tag("forge:string", Items.STRING);
        tag("forge:bones", Items.BONE);
        tag("forge:crops", Items.WHEAT, Items.CARROT, Items.POTATO);
        tag("forge:seeds", Items.WHEAT_SEEDS);

        Ingredient iron = Ingredient.of(Items.IRON_INGOT);
        Ingredient stick = Ingredient.of(Items.STICK);
        addRecipe(new ShapelessRecipe(id("oak_planks"), new ItemStack(Items.OAK_PLANKS, 4),
            List.of(Ingredient.of(ItemTags.LOGS))));
        addRecipe(new ShapedRecipe(id("stick"), new String[] {"#", "#"},
            Map.of('#', Ingredient.of(ItemTags.PLANKS)), new ItemStack(Items.STICK, 4)));
        addRecipe(new ShapedRecipe(id("iron_sword"), new String[] {"#", "#", "/"},
            Map.of('#', iron, '/', stick), new ItemStack(Items.IRON_SWORD)));
        addRecipe(new ShapedRecipe(id("diamond_sword"), new String[] {"#", "#", "/"},
            Map.of('#', Ingredient.of(Items.DIAMOND), '/', stick), new ItemStack(Items.DIAMOND_SWORD)));
        addRecipe(new ShapedRecipe(id("iron_block"), new String[] {"###", "###", "###"},
            Map.of('#', iron), new ItemStack(Items.IRON_BLOCK)));
        addRecipe(new ShapelessRecipe(id("iron_ingot_from_iron_block"), new ItemStack(Items.IRON_INGOT, 9),
            List.of(Ingredient.of(Items.IRON_BLOCK))));
        addRecipe(new ShapedRecipe(id("bread"), new String[] {"###"},
            Map.of('#', Ingredient.of(Items.WHEAT)), new ItemStack(Items.BREAD)));
        addRecipe(new ShapedRecipe(id("paper"), new String[] {"###"},
            Map.of('#', Ingredient.of(Items.SUGAR_CANE)), new ItemStack(Items.f_42516_, 3)));
    }

    /** Registers an extra item under "ns:path", as another installed mod would. */
    public static void addModItem(String id, Item item) {
        bootstrap();
        ForgeRegistries.ITEMS.register(new ResourceLocation(id), item);
    }

    /** Host: adds items to the item tag "ns:path". */
    public static void tag(String tagId, Item... items) {
        Set<Item> set = ITEM_TAGS.computeIfAbsent(new ResourceLocation(tagId), k -> new LinkedHashSet<>());
        Collections.addAll(set, items);
    }

    /** Host: the items of an item tag (empty when unknown). */
    public static Set<Item> itemTag(ResourceLocation tagId) {
        bootstrap();
        Set<Item> set = ITEM_TAGS.get(tagId);
        return set == null ? Set.of() : Collections.unmodifiableSet(set);
    }

    /** Host: adds a recipe (a RecipeManager made afterwards has it). */
    public static void addRecipe(Recipe<?> recipe) {
        RECIPES.add(recipe);
    }

    /** Host: every recipe. */
    public static List<Recipe<?>> recipes() {
        bootstrap();
        return Collections.unmodifiableList(RECIPES);
    }

    /** "diamond_sword" -> "Diamond Sword" (the last path segment). */
    public static String titleCase(String path) {
        String last = path.substring(path.lastIndexOf('/') + 1);
        StringBuilder out = new StringBuilder();
        for (String word : last.split("[_.]")) {
            if (word.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        return out.toString();
    }

    private static ResourceLocation id(String path) {
        return new ResourceLocation("minecraft", path);
    }
}
