// Stand-in for Minecraft's DamageSource (1.20.1, SRG names): what killed an entity, with the killer if any.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Entity entity;

    /** Host: a damage source caused by that entity, or by nothing when null. */
    public DamageSource(Entity killerOrNull) { this.entity = killerOrNull; }

    /** getEntity: the killer. */
    public Entity m_7639_() { return entity; }
}
