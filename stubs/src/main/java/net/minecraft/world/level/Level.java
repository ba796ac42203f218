// Stand-in for Minecraft's Level (1.20.1, SRG names): a world side with its block entities by position.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;

import java.util.HashMap;
import java.util.Map;

public class Level {
    /** OVERWORLD */
    public static final ResourceKey<Level> f_46428_ =
            ResourceKey.create(new ResourceLocation("minecraft", "dimension"), new ResourceLocation("minecraft", "overworld"));

    private final boolean clientSide;
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    public Level(boolean clientSide) { this.clientSide = clientSide; }

    /** isClientSide */
    public boolean m_5776_() { return clientSide; }

    /** getBlockEntity, or null */
    public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }

    /** Host: places (or with null removes) the block entity at pos. */
    public void setBlockEntity(BlockPos pos, BlockEntity blockEntity) {
        if (blockEntity == null) {
            blockEntities.remove(pos.m_7949_());
            return;
        }
        blockEntities.put(pos.m_7949_(), blockEntity);
    }
}
