// Stand-in for Minecraft's Container (1.20.1, SRG names): a fixed number of item slots.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    /** getContainerSize */
    int m_6643_();

    /** getItem */
    ItemStack m_8020_(int slot);

    /** setItem */
    void m_6836_(int slot, ItemStack stack);

    /** setChanged */
    void m_6596_();

    /** removeItem: takes up to amount out of a slot and returns it. */
    default ItemStack m_7407_(int slot, int amount) {
        ItemStack here = m_8020_(slot);
        if (here.m_41619_() || amount <= 0) {
            return ItemStack.f_41583_;
        }
        ItemStack taken = here.m_41777_();
        taken.m_41764_(Math.min(amount, here.m_41613_()));
        here.m_41774_(taken.m_41613_());
        if (here.m_41619_()) {
            m_6836_(slot, ItemStack.f_41583_);
        }
        m_6596_();
        return taken;
    }

    /** getMaxStackSize */
    default int m_6893_() { return 64; }
}
