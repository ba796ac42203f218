// Stand-in for Forge's ForgeRegistries (47.x): the registries the mod reads.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Forge declares many more registries, such as BLOCKS and ENTITY_TYPES; this stub declares only
 * these four.
 */
public class ForgeRegistries {
    /** Defaulted: an unknown id gives air. */
    public static final IForgeRegistry<Item> ITEMS =
        new ForgeRegistry<>(new ResourceLocation("minecraft", "item"), new ResourceLocation("minecraft", "air"));
    public static final IForgeRegistry<Enchantment> ENCHANTMENTS =
        new ForgeRegistry<>(new ResourceLocation("minecraft", "enchantment"), null);
    public static final IForgeRegistry<Attribute> ATTRIBUTES =
        new ForgeRegistry<>(new ResourceLocation("minecraft", "attribute"), null);
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES =
        new ForgeRegistry<>(new ResourceLocation("minecraft", "menu"), null);
}
