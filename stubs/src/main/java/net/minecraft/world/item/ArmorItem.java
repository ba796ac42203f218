// Stand-in for Minecraft's ArmorItem (1.20.1, SRG names): a wearable piece with armour modifiers on its slot.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import java.util.UUID;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class ArmorItem extends Item {
    private final Type type;
    private final int defense;
    private final float toughness;
    private final Multimap<Attribute, AttributeModifier> modifiers;

    public ArmorItem(ArmorMaterials material, Type type, Item.Properties properties) {
        super(properties.defaultDurability(material.getDurabilityForType(type)));
        this.type = type;
        this.defense = material.getDefenseForType(type);
        this.toughness = material.getToughness();
        // The modifier UUID is derived here from the slot name. Vanilla instead takes a fixed UUID
        // for each armour type. Either way, every material worn in one slot shares one UUID.
        UUID uuid = UUID.nameUUIDFromBytes(("armor_" + type.slot).getBytes());
        ImmutableMultimap.Builder<Attribute, AttributeModifier> b = ImmutableMultimap.builder();
        b.put(Attributes.f_22284_, new AttributeModifier(uuid, "Armor modifier", defense, AttributeModifier.Operation.ADDITION));
        b.put(Attributes.f_22285_, new AttributeModifier(uuid, "Armor toughness", toughness, AttributeModifier.Operation.ADDITION));
        if (material.getKnockbackResistance() > 0) {
            b.put(Attributes.f_22278_, new AttributeModifier(uuid, "Armor knockback resistance",
                material.getKnockbackResistance(), AttributeModifier.Operation.ADDITION));
        }
        this.modifiers = b.build();
    }

    /** getEquipmentSlot */
    public EquipmentSlot m_40402_() { return type.slot; }

    /** getDefense */
    public int m_40404_() { return defense; }

    /** getToughness */
    public float m_40405_() { return toughness; }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        return slot == type.slot ? modifiers : ImmutableMultimap.of();
    }

    public enum Type {
        HELMET(EquipmentSlot.HEAD, 3),
        CHESTPLATE(EquipmentSlot.CHEST, 2),
        LEGGINGS(EquipmentSlot.LEGS, 1),
        BOOTS(EquipmentSlot.FEET, 0);

        final EquipmentSlot slot;
        final int index;

        Type(EquipmentSlot slot, int index) {
            this.slot = slot;
            this.index = index;
        }
    }
}
