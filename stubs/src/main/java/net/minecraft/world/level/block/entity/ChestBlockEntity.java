// Stand-in for Minecraft's ChestBlockEntity (1.20.1): a 27-slot chest, opened as a ChestMenu titled "Chest".
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;

public class ChestBlockEntity extends RandomizableContainerBlockEntity implements Container {
    public ChestBlockEntity(BlockPos pos) { super(pos, 27); }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return new ChestMenu(containerId, inventory, this);
    }

    /**
     * Always the literal "Chest" in this stub; the real method gives the custom name, else
     * translatable container.chest.
     */
    @Override
    public Component m_5446_() { return Component.m_237113_("Chest"); }
}
