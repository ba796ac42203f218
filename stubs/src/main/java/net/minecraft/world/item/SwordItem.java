// Stand-in for Minecraft's SwordItem (1.20.1, SRG names): a tiered weapon with attack modifiers.
package net.minecraft.world.item;

import com.google.common.collect.Multimap;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * Unlike vanilla, hits cost no durability and cobwebs get no faster mining.
 */
public class SwordItem extends TieredItem {
    private final float attackDamage;
    private final Multimap<Attribute, AttributeModifier> modifiers;

    public SwordItem(Tier tier, int baseDamage, float attackSpeed, Item.Properties properties) {
        super(tier, properties);
        this.attackDamage = baseDamage + tier.getAttackDamageBonus();
        this.modifiers = attackModifiers(attackDamage, attackSpeed);
    }

    /** getDamage */
    public float m_43299_() { return attackDamage; }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        return mainHand(slot, modifiers);
    }
}
