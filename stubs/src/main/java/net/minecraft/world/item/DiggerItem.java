// Stand-in for Minecraft's DiggerItem (1.20.1): a tiered tool with attack modifiers.
package net.minecraft.world.item;

import com.google.common.collect.Multimap;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class DiggerItem extends TieredItem {
    private final Multimap<Attribute, AttributeModifier> modifiers;

    /**
     * Unlike vanilla, this takes no mineable block tag, so it has no dig speed.
     */
    public DiggerItem(float baseDamage, float attackSpeed, Tier tier, Item.Properties properties) {
        super(tier, properties);
        this.modifiers = attackModifiers(baseDamage + tier.getAttackDamageBonus(), attackSpeed);
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        return mainHand(slot, modifiers);
    }
}
