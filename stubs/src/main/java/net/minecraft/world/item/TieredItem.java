// Stand-in for Minecraft's TieredItem (1.20.1, SRG names): an item made of a tool tier.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import java.util.UUID;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Lacks vanilla's enchantment value and repair-item check, which vanilla takes from the tier.
 */
public class TieredItem extends Item {
    protected static final UUID BASE_ATTACK_DAMAGE_UUID = UUID.fromString("CB3F55D3-645C-4F38-A497-9C13A33DB5CF");
    protected static final UUID BASE_ATTACK_SPEED_UUID = UUID.fromString("FA233E1C-4180-4865-B01B-BCCE9785ACA3");
    private final Tier tier;

    public TieredItem(Tier tier, Item.Properties properties) {
        super(properties.defaultDurability(tier.getUses()));
        this.tier = tier;
    }

    /** getTier */
    public Tier m_43314_() { return tier; }

    /** Main-hand attack damage and speed modifiers, as weapons and tools carry them. */
    protected static Multimap<Attribute, AttributeModifier> attackModifiers(double damage, double speed) {
        return ImmutableMultimap.of(
            Attributes.f_22281_, new AttributeModifier(BASE_ATTACK_DAMAGE_UUID, "Weapon modifier", damage,
                AttributeModifier.Operation.ADDITION),
            Attributes.f_22283_, new AttributeModifier(BASE_ATTACK_SPEED_UUID, "Weapon modifier", speed,
                AttributeModifier.Operation.ADDITION));
    }

    static Multimap<Attribute, AttributeModifier> mainHand(EquipmentSlot slot, Multimap<Attribute, AttributeModifier> m) {
        return slot == EquipmentSlot.MAINHAND ? m : ImmutableMultimap.of();
    }
}
