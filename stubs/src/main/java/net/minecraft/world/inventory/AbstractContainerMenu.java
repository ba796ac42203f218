// Stand-in for Minecraft's AbstractContainerMenu (1.20.1, SRG names): slots, carried stack and slot clicks.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractContainerMenu {
    /** slots */
    public final List<Slot> f_38839_ = new ArrayList<>();
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.f_41583_;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
    }

    public MenuType<?> getType() { return menuType; }

    /** addSlot: gives the slot its menu index. */
    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }

    /** getSlot */
    public Slot m_38853_(int index) { return f_38839_.get(index); }

    /** quickMoveStack: shift-click; returns a copy of what moved, or EMPTY when nothing could. */
    public abstract ItemStack m_7648_(Player player, int index);

    /** stillValid */
    public abstract boolean m_6875_(Player player);

    /** removed: the carried stack goes back to the player's inventory (what does not fit is dropped). */
    public void m_6877_(Player player) {
        if (!carried.m_41619_() && !player.m_150109_().m_36054_(carried)) {
            player.m_36176_(carried, false);
        }
        carried = ItemStack.f_41583_;
    }

    /** broadcastChanges: client and server share this menu object, so there is nothing to send. */
    public void m_38946_() {
    }

    public ItemStack getCarried() { return carried; }

    public void setCarried(ItemStack stack) { carried = stack == null || stack.m_41619_() ? ItemStack.f_41583_ : stack; }

    /** moveItemStackTo: merges into matching stacks, then fills empty slots, within [start, end). */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = stack.getMaxStackSize() > 1 ? 0 : 1; pass < 2; pass++) {
            for (int k = 0; k < end - start && !stack.m_41619_(); k++) {
                Slot slot = f_38839_.get(reverse ? end - 1 - k : start + k);
                ItemStack here = slot.m_7993_();
                if (pass == 0 ? !here.m_41619_() && ItemStack.m_150942_(stack, here) : here.m_41619_()) {
                    int before = stack.m_41613_();
                    slot.safeInsert(stack, before);
                    moved |= stack.m_41619_() || stack.m_41613_() < before;
                }
            }
        }
        return moved;
    }

    /**
     * Host: a slot click. PICKUP with button 0 takes/places/swaps/merges the whole stack, button 1 half or one;
     * slotId -999 (outside) drops the carried stack (all, or one with button 1). QUICK_MOVE shift-clicks.
     */
    public void clicked(int slotId, int button, ClickType type, Player player) {
        if (type == ClickType.PICKUP && slotId == -999 && !carried.m_41619_()) {
            ItemStack drop = carried.m_41777_();
            drop.m_41764_(button == 0 ? carried.m_41613_() : 1);
            carried.m_41774_(drop.m_41613_());
            setCarried(carried);
            player.m_36176_(drop, true);
        }
        if (slotId < 0 || slotId >= f_38839_.size()) {
            return;
        }
        Slot slot = f_38839_.get(slotId);
        if (type == ClickType.QUICK_MOVE && slot.m_8010_(player)) {
            ItemStack moved = m_7648_(player, slotId);
            for (int guard = 0; guard < 64 && !moved.m_41619_() && slot.m_7993_().m_150930_(moved.m_41720_()); guard++) {
                moved = m_7648_(player, slotId);
            }
        } else if (type == ClickType.PICKUP) {
            pickup(slot, button, player);
            slot.m_6654_();
        }
    }

    private void pickup(Slot slot, int button, Player player) {
        ItemStack inSlot = slot.m_7993_();
        int amount = button == 0 ? carried.m_41613_() : 1;
        if (inSlot.m_41619_()) {
            setCarried(slot.safeInsert(carried, amount));
        } else if (!slot.m_8010_(player)) {
            return;
        } else if (carried.m_41619_()) {
            setCarried(slot.safeTake(button == 0 ? inSlot.m_41613_() : (inSlot.m_41613_() + 1) / 2, player));
        } else if (slot.m_5857_(carried) && ItemStack.m_150942_(inSlot, carried)) {
            setCarried(slot.safeInsert(carried, amount));
        } else if (slot.m_5857_(carried)) {
            if (carried.m_41613_() <= slot.m_5866_(carried)) {
                slot.m_5852_(carried);
                setCarried(inSlot);
            }
        } else if (ItemStack.m_150942_(inSlot, carried)) {
            ItemStack taken = slot.safeTake(Math.max(0, carried.getMaxStackSize() - carried.m_41613_()), player);
            carried.m_41764_(carried.m_41613_() + (taken.m_41619_() ? 0 : taken.m_41613_()));
        }
    }
}
