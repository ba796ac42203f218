// Stand-in for Minecraft's Attribute (1.20.1, SRG names): a named entity attribute with a default value.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String descriptionId;

    public Attribute(String descriptionId, double defaultValue) {
        this.descriptionId = descriptionId;
    }

    /** getDescriptionId ("attribute.name.generic.attack_damage") */
    public String m_22087_() { return descriptionId; }
}
