// Stand-in for Minecraft's Slot (1.20.1, SRG names): one container slot placed in a menu at x/y.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final int slot;
    /** container */
    public final Container f_40218_;
    /** index in the menu (set by addSlot) */
    public int f_40219_;
    /** x */
    public int f_40220_;
    /** y */
    public int f_40221_;

    public Slot(Container container, int slot, int x, int y) {
        this.f_40218_ = container;
        this.slot = slot;
        this.f_40220_ = x;
        this.f_40221_ = y;
    }

    /** getItem */
    public ItemStack m_7993_() { return f_40218_.m_8020_(slot); }

    /** hasItem */
    public boolean m_6657_() { return !m_7993_().m_41619_(); }

    /** set */
    public void m_5852_(ItemStack stack) {
        f_40218_.m_6836_(slot, stack);
        m_6654_();
    }

    /** setChanged */
    public void m_6654_() { f_40218_.m_6596_(); }

    /** isActive */
    public boolean m_6659_() { return true; }

    /** mayPickup */
    public boolean m_8010_(Player player) { return true; }

    /** mayPlace */
    public boolean m_5857_(ItemStack stack) { return true; }

    /** getMaxStackSize */
    public int m_6641_() { return f_40218_.m_6893_(); }

    /** getMaxStackSize for that stack */
    public int m_5866_(ItemStack stack) { return Math.min(m_6641_(), stack.getMaxStackSize()); }

    /** Host: puts up to count of stack in (if allowed and it fits), shrinking it; returns what is left. */
    public ItemStack safeInsert(ItemStack stack, int count) {
        ItemStack here = m_7993_();
        if (stack.m_41619_() || !m_5857_(stack) || !here.m_41619_() && !ItemStack.m_150942_(here, stack)) {
            return stack;
        }
        int n = Math.min(Math.min(count, stack.m_41613_()), m_5866_(stack) - (here.m_41619_() ? 0 : here.m_41613_()));
        if (n > 0) {
            ItemStack put = here.m_41619_() ? stack.m_41777_() : here;
            put.m_41764_(here.m_41619_() ? n : here.m_41613_() + n);
            m_5852_(put);
            stack.m_41774_(n);
        }
        return stack.m_41619_() ? ItemStack.f_41583_ : stack;
    }

    /** Host: takes up to amount out when the player may pick it up. */
    public ItemStack safeTake(int amount, Player player) {
        return m_8010_(player) ? f_40218_.m_7407_(slot, amount) : ItemStack.f_41583_;
    }
}
