// Stand-in for Minecraft's Attributes (1.20.1, SRG names): the vanilla attributes, in ForgeRegistries.ATTRIBUTES.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Attributes {
    /** MAX_HEALTH */
    public static final Attribute f_22276_ = register("generic.max_health", 20.0);
    /** KNOCKBACK_RESISTANCE */
    public static final Attribute f_22278_ = register("generic.knockback_resistance", 0.0);
    /** MOVEMENT_SPEED */
    public static final Attribute f_22279_ = register("generic.movement_speed", 0.7);
    /** ATTACK_DAMAGE */
    public static final Attribute f_22281_ = register("generic.attack_damage", 2.0);
    /** ATTACK_KNOCKBACK */
    public static final Attribute f_22282_ = register("generic.attack_knockback", 0.0);
    /** ATTACK_SPEED */
    public static final Attribute f_22283_ = register("generic.attack_speed", 4.0);
    /** ARMOR */
    public static final Attribute f_22284_ = register("generic.armor", 0.0);
    /** ARMOR_TOUGHNESS */
    public static final Attribute f_22285_ = register("generic.armor_toughness", 0.0);
    /** LUCK */
    public static final Attribute f_22286_ = register("generic.luck", 0.0);

    private static Attribute register(String path, double defaultValue) {
        // Makes a plain Attribute with no min/max, unlike vanilla, which registers clamped
        // RangedAttributes.
        Attribute attribute = new Attribute("attribute.name." + path, defaultValue);
        ForgeRegistries.ATTRIBUTES.register(new ResourceLocation("minecraft", path), attribute);
        return attribute;
    }
}
