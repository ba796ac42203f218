// Stand-in for Minecraft's TridentItem (1.20.1): a throwable weapon with attack modifiers.
package net.minecraft.world.item;

import com.google.common.collect.Multimap;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * No throwing or riptide here, unlike vanilla.
 */
public class TridentItem extends Item {
    private final Multimap<Attribute, AttributeModifier> modifiers = TieredItem.attackModifiers(8.0, -2.9F);

    public TridentItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        return TieredItem.mainHand(slot, modifiers);
    }
}
