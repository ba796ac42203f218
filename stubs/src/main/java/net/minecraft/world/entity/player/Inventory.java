// Stand-in for Minecraft's Inventory (1.20.1, SRG names): the player's 36 slots (0-8 hotbar, 9-35 main).
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class Inventory extends SimpleContainer {
    public static final int INVENTORY_SIZE = 36;

    public Inventory(Player player) {
        super(INVENTORY_SIZE);
    }

    /** add: merges into matching stacks, then empty slots; shrinks the stack; false if not all of it fit. */
    public boolean m_36054_(ItemStack stack) {
        if (stack == null || stack.m_41619_()) { return false; }
        int max = Math.min(stack.getMaxStackSize(), m_6893_());
        for (int i = 0; i < m_6643_() && !stack.m_41619_(); i++) {
            ItemStack here = m_8020_(i);
            if (!here.m_41619_() && here.m_41613_() < max && ItemStack.m_150942_(here, stack)) {
                int n = Math.min(stack.m_41613_(), max - here.m_41613_());
                here.m_41764_(here.m_41613_() + n);
                stack.m_41774_(n);
            }
        }
        for (int i = 0; i < m_6643_() && !stack.m_41619_(); i++) {
            if (m_8020_(i).m_41619_()) {
                int n = Math.min(stack.m_41613_(), max);
                ItemStack put = stack.m_41777_();
                put.m_41764_(n);
                m_6836_(i, put);
                stack.m_41774_(n);
            }
        }
        return stack.m_41619_();
    }
}
