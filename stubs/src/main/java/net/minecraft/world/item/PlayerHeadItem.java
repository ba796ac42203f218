// Stand-in for Minecraft's PlayerHeadItem (1.20.1): a head named after its SkullOwner.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

public class PlayerHeadItem extends BlockItem {
    public PlayerHeadItem(Item.Properties properties) {
        super(properties);
    }

    /** "Name's Head" when SkullOwner (a name, or a compound with Name) is set. */
    @Override
    public Component getName(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        String owner = null;
        if (tag != null && tag.m_128425_("SkullOwner", 8)) {
            owner = tag.m_128461_("SkullOwner");
        } else if (tag != null && tag.m_128425_("SkullOwner", 10)) {
            owner = tag.m_128469_("SkullOwner").m_128461_("Name");
        }
        return owner == null || owner.isBlank() ? super.getName(stack) : Component.m_237113_(owner + "'s Head");
    }
}
