// Stand-in for Minecraft's LivingEntity (1.20.1): an Entity that can die (LivingDeathEvent's subject).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

import java.util.UUID;

public abstract class LivingEntity extends Entity {
    protected LivingEntity(Level level, UUID uuid) { super(level, uuid); }
}
