// Stand-in for Minecraft's InventoryMenu (1.20.1): the player's own menu, here just the 36 inventory slots.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    /** Slots 0-26 are the main inventory (inventory 9-35), 27-35 the hotbar (inventory 0-8). */
    public InventoryMenu(Inventory inventory) {
        super(null, 0);
        ChestMenu.addPlayerSlots(this, inventory, 84);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) { return ChestMenu.quickMove(this, index, 27, false); }

    @Override
    public boolean m_6875_(Player player) { return true; }
}
