// Stand-in for Minecraft's Inventory (1.20.1, SRG names): the player's 36 slots (0-8 hotbar, 9-35 main).
package net.minecraft.world.entity.player;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

import java.util.Arrays;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;

    public final Player player;
    private final ItemStack[] items = new ItemStack[INVENTORY_SIZE];

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(items, ItemStack.f_41583_);
    }

    @Override
    public int m_6643_() { return items.length; }

    @Override
    public ItemStack m_8020_(int slot) { return slot >= 0 && slot < items.length ? items[slot] : ItemStack.f_41583_; }

    @Override
    public void m_6836_(int slot, ItemStack stack) { items[slot] = stack == null ? ItemStack.f_41583_ : stack; }

    @Override
    public void m_6596_() {
    }

    /** add: merges into matching stacks, then empty slots; shrinks the stack; false if not all of it fit. */
    public boolean m_36054_(ItemStack stack) {
        if (stack == null || stack.m_41619_()) { return false; }
        int max = Math.min(stack.getMaxStackSize(), m_6893_());
        for (int i = 0; i < items.length && !stack.m_41619_(); i++) {
            ItemStack here = items[i];
            if (!here.m_41619_() && here.m_41613_() < max && ItemStack.m_150942_(here, stack)) {
                int n = Math.min(stack.m_41613_(), max - here.m_41613_());
                here.m_41764_(here.m_41613_() + n);
                stack.m_41774_(n);
            }
        }
        for (int i = 0; i < items.length && !stack.m_41619_(); i++) {
            if (items[i].m_41619_()) {
                int n = Math.min(stack.m_41613_(), max);
                ItemStack put = stack.m_41777_();
                put.m_41764_(n);
                items[i] = put;
                stack.m_41774_(n);
            }
        }
        return stack.m_41619_();
    }

    @Override
    public String toString() { return "Inventory" + Arrays.toString(items); }
}
