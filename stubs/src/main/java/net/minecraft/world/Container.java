// Stand-in for Minecraft's Container (1.20.1, SRG names): a fixed number of item slots.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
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

    /** isEmpty */
    default boolean m_7983_() {
        for (int i = 0; i < m_6643_(); i++) {
            if (!m_8020_(i).m_41619_()) {
                return false;
            }
        }
        return true;
    }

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

    /** removeItemNoUpdate: empties a slot and returns what was there. */
    default ItemStack m_8016_(int slot) {
        ItemStack here = m_8020_(slot);
        m_6836_(slot, ItemStack.f_41583_);
        return here;
    }

    /** getMaxStackSize */
    default int m_6893_() { return 64; }

    /** stillValid */
    default boolean m_6542_(Player player) { return true; }

    /** clearContent */
    default void m_6211_() {
        for (int i = 0; i < m_6643_(); i++) {
            m_6836_(i, ItemStack.f_41583_);
        }
    }
}
