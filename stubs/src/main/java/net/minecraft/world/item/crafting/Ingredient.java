// Stand-in for Minecraft's Ingredient (1.20.1, SRG names): the items (or an item tag) one recipe slot accepts.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import standin.Content;

public final class Ingredient implements Predicate<ItemStack> {
    /** Host: the empty ingredient (a blank grid cell). */
    public static final Ingredient EMPTY = new Ingredient(List.of(), null);
    private final List<Item> items;
    private final TagKey<Item> tag;

    private Ingredient(List<Item> items, TagKey<Item> tag) {
        this.items = items;
        this.tag = tag;
    }

    /** Host: of(items...). */
    public static Ingredient of(Item... items) {
        return items.length == 0 ? EMPTY : new Ingredient(List.of(items), null);
    }

    /** Host: of(tag); the tag's items are looked up when asked. */
    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(List.of(), tag);
    }

    private Set<Item> resolve() {
        Set<Item> out = new LinkedHashSet<>(items);
        if (tag != null) out.addAll(Content.itemTag(tag.location()));
        return out;
    }

    /** getItems */
    public ItemStack[] m_43908_() {
        List<ItemStack> stacks = new ArrayList<>();
        for (Item item : resolve()) stacks.add(new ItemStack(item));
        return stacks.toArray(new ItemStack[0]);
    }

    /** isEmpty */
    public boolean m_43947_() {
        return items.isEmpty() && tag == null;
    }

    @Override
    public boolean test(ItemStack stack) {
        return stack != null && !stack.m_41619_() && resolve().contains(stack.m_41720_());
    }
}
