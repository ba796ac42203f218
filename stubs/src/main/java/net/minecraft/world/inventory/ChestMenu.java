// Stand-in for Minecraft's ChestMenu (1.20.1): a 3-row chest (27 slots) above the player's 36 inventory slots.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ChestMenu extends AbstractContainerMenu {
    public ChestMenu(int containerId, Inventory inventory, Container container) {
        super(MenuType.GENERIC_9x3, containerId);
        for (int i = 0; i < 27; i++) {
            m_38897_(new Slot(container, i, 8 + i % 9 * 18, 18 + i / 9 * 18));
        }
        addPlayerSlots(this, inventory, 85);
    }

    /** Adds the 27 main inventory slots at top, then the hotbar 58 px lower (vanilla layout). */
    static void addPlayerSlots(AbstractContainerMenu menu, Inventory inventory, int top) {
        for (int i = 0; i < 27; i++) {
            menu.m_38897_(new Slot(inventory, 9 + i, 8 + i % 9 * 18, top + i / 9 * 18));
        }
        for (int col = 0; col < 9; col++) {
            menu.m_38897_(new Slot(inventory, col, 8 + col * 18, top + 58));
        }
    }

    /** Shift-click between the first `split` slots and the rest; the vanilla quickMoveStack shape. */
    static ItemStack quickMove(AbstractContainerMenu menu, int index, int split, boolean toEndReversed) {
        Slot slot = menu.f_38839_.get(index);
        if (!slot.m_6657_()) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = slot.m_7993_();
        ItemStack before = stack.m_41777_();
        int size = menu.f_38839_.size();
        if (!(index < split ? menu.m_38903_(stack, split, size, toEndReversed) : menu.m_38903_(stack, 0, split, false))) {
            return ItemStack.f_41583_;
        }
        slot.m_5852_(stack.m_41619_() ? ItemStack.f_41583_ : stack);
        return before;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) { return quickMove(this, index, 27, true); }

    @Override
    public boolean m_6875_(Player player) { return true; }
}
