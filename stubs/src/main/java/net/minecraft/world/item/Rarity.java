// Stand-in for Minecraft's Rarity (1.20.1): item rarity with the colour of its name.
package net.minecraft.world.item;

import net.minecraft.ChatFormatting;

public enum Rarity {
    COMMON(ChatFormatting.WHITE),
    UNCOMMON(ChatFormatting.YELLOW),
    RARE(ChatFormatting.AQUA),
    EPIC(ChatFormatting.LIGHT_PURPLE);

    /** Host: the name colour. */
    public final ChatFormatting color;

    Rarity(ChatFormatting color) {
        this.color = color;
    }
}
