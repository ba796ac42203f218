// Stand-in for Minecraft's Recipe (1.20.1, SRG names): ingredients and a result.
package net.minecraft.world.item.crafting;

import java.util.List;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.ItemStack;

public interface Recipe<C> {
    /** getResultItem (a copy) */
    ItemStack m_8043_(RegistryAccess registryAccess);

    /** getIngredients (an empty Ingredient marks a blank grid cell) */
    List<Ingredient> m_7527_();

    /** Host: the recipe type. */
    RecipeType<?> getType();
}
