// Stand-in for Minecraft's EnchantmentInstance (1.20.1): an enchantment with a level.
package net.minecraft.world.item.enchantment;

/**
 * Unlike the real class, it carries no weight for random selection.
 */
public class EnchantmentInstance {
    public final Enchantment enchantment;
    public final int level;

    public EnchantmentInstance(Enchantment enchantment, int level) {
        this.enchantment = enchantment;
        this.level = level;
    }
}
