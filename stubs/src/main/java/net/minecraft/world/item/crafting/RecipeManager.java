// Stand-in for Minecraft's RecipeManager (1.20.1, SRG names): the host's recipes, by type.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import standin.Content;

public class RecipeManager {
    private final List<Recipe<?>> recipes;

    /** Built from the host's recipes (standin.Content). */
    public RecipeManager() {
        Content.bootstrap();
        this.recipes = new ArrayList<>(Content.recipes());
    }

    /** getAllRecipesFor */
    @SuppressWarnings("unchecked")
    public <T extends Recipe<?>> List<T> m_44013_(RecipeType<T> type) {
        List<T> out = new ArrayList<>();
        for (Recipe<?> recipe : recipes) {
            if (recipe.getType() == type) out.add((T) recipe);
        }
        return out;
    }
}
