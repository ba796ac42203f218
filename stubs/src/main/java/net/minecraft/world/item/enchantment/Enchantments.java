// Stand-in for Minecraft's Enchantments (1.20.1): a handful of vanilla enchantments, in ForgeRegistries.ENCHANTMENTS.
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Only seven enchantments are defined here, while Minecraft's class holds every vanilla
 * enchantment.
 */
public class Enchantments {
    public static final Enchantment ALL_DAMAGE_PROTECTION =
        register("protection", new Enchantment(Enchantment.Rarity.COMMON, 4, false, false));
    public static final Enchantment SHARPNESS =
        register("sharpness", new Enchantment(Enchantment.Rarity.COMMON, 5, false, false));
    public static final Enchantment BLOCK_EFFICIENCY =
        register("efficiency", new Enchantment(Enchantment.Rarity.COMMON, 5, false, false));
    public static final Enchantment UNBREAKING =
        register("unbreaking", new Enchantment(Enchantment.Rarity.UNCOMMON, 3, false, false));
    public static final Enchantment BLOCK_FORTUNE =
        register("fortune", new Enchantment(Enchantment.Rarity.RARE, 3, false, false));
    public static final Enchantment MENDING =
        register("mending", new Enchantment(Enchantment.Rarity.RARE, 1, true, false));
    public static final Enchantment BINDING_CURSE =
        register("binding_curse", new Enchantment(Enchantment.Rarity.VERY_RARE, 1, true, true));

    private static Enchantment register(String path, Enchantment enchantment) {
        ForgeRegistries.ENCHANTMENTS.register(new ResourceLocation("minecraft", path), enchantment);
        return enchantment;
    }
}
