// Stand-in for Minecraft's SimpleContainer (1.20.1, SRG names): a Container backed by a plain array.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

import java.util.Arrays;

public class SimpleContainer implements Container {
    private final ItemStack[] items;

    public SimpleContainer(int size) {
        items = new ItemStack[size];
        Arrays.fill(items, ItemStack.f_41583_);
    }

    @Override
    public int m_6643_() { return items.length; }

    @Override
    public ItemStack m_8020_(int slot) { return slot >= 0 && slot < items.length ? items[slot] : ItemStack.f_41583_; }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        items[slot] = stack == null ? ItemStack.f_41583_ : stack;
        if (!items[slot].m_41619_() && items[slot].m_41613_() > m_6893_()) {
            items[slot].m_41764_(m_6893_());
        }
        m_6596_();
    }

    /**
     * Does nothing here, whereas vanilla's SimpleContainer notifies the listeners added to it.
     */
    @Override
    public void m_6596_() {
    }
}
