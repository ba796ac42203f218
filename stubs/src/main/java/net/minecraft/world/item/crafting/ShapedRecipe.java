// Stand-in for Minecraft's ShapedRecipe (1.20.1): a crafting grid pattern and its result.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class ShapedRecipe implements CraftingRecipe {
    private final List<Ingredient> ingredients;
    private final ItemStack result;

    /** Host: pattern rows like "#", "#", "/" with a key from symbol to ingredient (space is blank). */
    public ShapedRecipe(ResourceLocation id, String[] pattern, Map<Character, Ingredient> key, ItemStack result) {
        int width = pattern[0].length();
        List<Ingredient> cells = new ArrayList<>();
        for (String row : pattern) {
            if (row.length() != width) throw new IllegalArgumentException("Pattern rows differ in width: " + id);
            for (char c : row.toCharArray()) {
                Ingredient ing = c == ' ' ? Ingredient.EMPTY : key.get(c);
                if (ing == null) throw new IllegalArgumentException("Pattern symbol '" + c + "' has no key: " + id);
                cells.add(ing);
            }
        }
        this.ingredients = Collections.unmodifiableList(cells);
        this.result = result;
    }

    /**
     * Returns a copy of the result each time, whereas 1.20.1's ShapedRecipe hands back its own
     * result stack from this method.
     */
    @Override public ItemStack m_8043_(RegistryAccess registryAccess) { return result.m_41777_(); }
    @Override public List<Ingredient> m_7527_() { return ingredients; }
}
