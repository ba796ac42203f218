// Stand-in for Minecraft's BlockEntity (1.20.1): data attached to a block position in a level.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

public abstract class BlockEntity {
    protected final BlockPos worldPosition;

    protected BlockEntity(BlockPos pos) { this.worldPosition = pos.m_7949_(); }

    /** setChanged */
    public void m_6596_() {
    }
}
