// Stand-in for Minecraft's EnchantedBookItem (1.20.1, SRG names): a book keeping StoredEnchantments.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.ShortTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraftforge.registries.ForgeRegistries;

public class EnchantedBookItem extends Item {
    public EnchantedBookItem(Item.Properties properties) {
        super(properties);
    }

    /** addEnchantment: into StoredEnchantments; an enchantment already there keeps the higher level. */
    public static void m_41153_(ItemStack stack, EnchantmentInstance instance) {
        CompoundTag root = stack.m_41784_();
        ListTag list = root.m_128437_("StoredEnchantments", 10);
        ResourceLocation id = ForgeRegistries.ENCHANTMENTS.getKey(instance.enchantment);
        String key = String.valueOf(id);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            // Ids are matched here as exact strings, so an id stored without its namespace does
            // not match. Vanilla parses both ids as resource locations before comparing them.
            if (key.equals(entry.m_128461_("id"))) {
                if (instance.level > entry.m_128451_("lvl")) {
                    entry.m_128365_("lvl", ShortTag.valueOf((short) instance.level));
                }
                root.m_128365_("StoredEnchantments", list);
                return;
            }
        }
        CompoundTag entry = new CompoundTag();
        entry.m_128359_("id", key);
        entry.m_128365_("lvl", ShortTag.valueOf((short) instance.level));
        list.add(entry);
        root.m_128365_("StoredEnchantments", list);
    }
}
