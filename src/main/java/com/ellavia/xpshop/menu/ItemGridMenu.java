package com.ellavia.xpshop.menu;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * A menu whose first slots hold the mod's own container, followed by the player's inventory.
 * Shift-click moves between the two; closing gives what is left in the container back.
 */
abstract class ItemGridMenu extends AbstractContainerMenu {

    private final SimpleContainer own;

    protected ItemGridMenu(MenuType<?> type, int id, SimpleContainer own) {
        super(type, id);
        this.own = own;
    }

    /** The 27 inventory slots at {@code top} and the hotbar 58 below, where the screens draw them. */
    protected void addPlayerInventory(Inventory inv, int top) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                m_38897_(new Slot(inv, col + row * 9 + 9, 8 + col * 18, top + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            m_38897_(new Slot(inv, col, 8 + col * 18, top + 58));
        }
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack original = stack.m_41777_();
        int ownSlots = own.m_6643_();
        boolean moved = index < ownSlots
                ? m_38903_(stack, ownSlots, f_38839_.size(), true)
                : m_38903_(stack, 0, ownSlots, false);
        if (!moved) return ItemStack.f_41583_;
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        slot.m_6654_();
        return original;
    }

    @Override
    public boolean m_6875_(Player player) {
        return true;
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        for (int i = 0; i < own.m_6643_(); i++) {
            ItemStack stack = own.m_8020_(i);
            if (stack.m_41619_()) continue;
            own.m_6836_(i, ItemStack.f_41583_);
            if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
        }
    }
}
