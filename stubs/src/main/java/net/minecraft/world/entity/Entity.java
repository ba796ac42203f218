// Stand-in for Minecraft's Entity (1.20.1, SRG names): something in a level with a UUID and a name.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

import java.util.UUID;

public abstract class Entity {
    private final Level level;
    private final UUID uuid;

    protected Entity(Level level, UUID uuid) {
        this.level = level;
        this.uuid = uuid != null ? uuid : UUID.randomUUID();
    }

    /** getUUID */
    public UUID m_20148_() { return uuid; }

    /** getName */
    public Component m_7755_() { return Component.m_237113_(getClass().getSimpleName()); }

    /** level */
    public Level m_9236_() { return level; }

    /** hasPermissions: plain entities have none. */
    public boolean m_20310_(int level) { return false; }

    /** sendSystemMessage: plain entities ignore it. */
    public void m_213846_(Component message) {
    }
}
