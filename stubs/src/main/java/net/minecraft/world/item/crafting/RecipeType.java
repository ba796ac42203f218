// Stand-in for Minecraft's RecipeType (1.20.1, SRG names): the kind of a recipe.
package net.minecraft.world.item.crafting;

public interface RecipeType<T extends Recipe<?>> {
    /** CRAFTING */
    RecipeType<CraftingRecipe> f_44107_ = simple("crafting");

    /** Host: a type named "minecraft:<name>". */
    static <T extends Recipe<?>> RecipeType<T> simple(String name) {
        return new RecipeType<>() {
        };
    }
}
