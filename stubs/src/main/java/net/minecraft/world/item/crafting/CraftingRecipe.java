// Stand-in for Minecraft's CraftingRecipe (1.20.1): a crafting-table recipe.
package net.minecraft.world.item.crafting;

/**
 * Typed on Object here; the real interface extends Recipe<CraftingContainer>.
 */
public interface CraftingRecipe extends Recipe<Object> {
    @Override
    default RecipeType<?> getType() { return RecipeType.f_44107_; }
}
