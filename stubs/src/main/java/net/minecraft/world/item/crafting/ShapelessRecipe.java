// Stand-in for Minecraft's ShapelessRecipe (1.20.1): ingredients in any arrangement and their result.
package net.minecraft.world.item.crafting;

import java.util.List;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class ShapelessRecipe implements CraftingRecipe {
    private final List<Ingredient> ingredients;
    private final ItemStack result;

    /**
     * The id is dropped, unlike Minecraft, whose recipe keeps it for getId.
     */
    public ShapelessRecipe(ResourceLocation id, ItemStack result, List<Ingredient> ingredients) {
        this.result = result;
        this.ingredients = List.copyOf(ingredients);
    }

    @Override public ItemStack m_8043_(RegistryAccess registryAccess) { return result.m_41777_(); }
    @Override public List<Ingredient> m_7527_() { return ingredients; }
}
