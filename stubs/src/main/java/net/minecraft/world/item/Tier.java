// Stand-in for Minecraft's Tier (1.20.1, SRG names): a tool material.
package net.minecraft.world.item;

/**
 * The real interface's enchantment value and repair ingredient are absent.
 */
public interface Tier {
    /** getLevel (mining level: wood 0 .. netherite 4) */
    int m_6604_();

    /** getSpeed (mining speed) */
    float m_6624_();

    /** Host: durability of tools of this tier. */
    int getUses();

    /** Host: bonus added to the tool's base attack damage. */
    float getAttackDamageBonus();
}
