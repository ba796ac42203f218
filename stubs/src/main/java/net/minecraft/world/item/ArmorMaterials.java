// Stand-in for Minecraft's ArmorMaterials (1.20.1): vanilla armour materials (durability, defense, toughness).
package net.minecraft.world.item;

/**
 * Only three of vanilla's seven materials, with no enchantment value, equip sound, repair
 * ingredient or name.
 */
public enum ArmorMaterials {
    IRON(15, new int[] {2, 5, 6, 2}, 0.0F, 0.0F),
    DIAMOND(33, new int[] {3, 6, 8, 3}, 2.0F, 0.0F),
    NETHERITE(37, new int[] {3, 6, 8, 3}, 3.0F, 0.1F);

    /** Base durability per piece, boots to helmet (times the material's multiplier). */
    private static final int[] HEALTH = {13, 15, 16, 11};
    private final int durabilityMultiplier;
    private final int[] defense;
    private final float toughness;
    private final float knockbackResistance;

    ArmorMaterials(int durabilityMultiplier, int[] defense, float toughness, float knockbackResistance) {
        this.durabilityMultiplier = durabilityMultiplier;
        this.defense = defense;
        this.toughness = toughness;
        this.knockbackResistance = knockbackResistance;
    }

    public int getDurabilityForType(ArmorItem.Type type) { return HEALTH[type.index] * durabilityMultiplier; }
    public int getDefenseForType(ArmorItem.Type type) { return defense[type.index]; }
    public float getToughness() { return toughness; }
    public float getKnockbackResistance() { return knockbackResistance; }
}
