// Stand-in for Minecraft's Enchantment (1.20.1, SRG names): max level, rarity, treasure and curse flags.
package net.minecraft.world.item.enchantment;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import standin.Content;

public class Enchantment {
    private static final String[] ROMAN = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};
    private final Rarity rarity;
    private final int maxLevel;
    private final boolean treasureOnly;
    private final boolean curse;

    /** Host constructor: the game's enchantments are plain data here. */
    public Enchantment(Rarity rarity, int maxLevel, boolean treasureOnly, boolean curse) {
        this.rarity = rarity;
        this.maxLevel = maxLevel;
        this.treasureOnly = treasureOnly;
        this.curse = curse;
    }

    /** getMaxLevel */
    public int m_6586_() { return maxLevel; }

    /** isCurse */
    public boolean m_6589_() { return curse; }

    /** isTreasureOnly */
    public boolean m_6591_() { return treasureOnly; }

    /** getRarity */
    public Rarity m_44699_() { return rarity; }

    /** getDescriptionId: "enchantment.ns.path" */
    public String m_44704_() {
        ResourceLocation id = ForgeRegistries.ENCHANTMENTS.getKey(this);
        return id == null ? "enchantment.unregistered" : "enchantment." + id.m_135827_() + "." + id.m_135815_();
    }

    /** getFullname: name plus the level in roman numerals; curses red, others gray. */
    public Component m_44700_(int level) {
        MutableComponent name = Component.m_237113_(displayName());
        if (level != 1 || maxLevel != 1) {
            name.m_130946_(" " + (level >= 1 && level <= ROMAN.length ? ROMAN[level - 1] : String.valueOf(level)));
        }
        return name.m_130940_(curse ? ChatFormatting.RED : ChatFormatting.GRAY);
    }

    /** "sharpness" -> "Sharpness", "binding_curse" -> "Curse of Binding". */
    private String displayName() {
        ResourceLocation id = ForgeRegistries.ENCHANTMENTS.getKey(this);
        if (id == null) return "Unregistered Enchantment";
        String path = id.m_135815_();
        if (path.endsWith("_curse")) return "Curse of " + Content.titleCase(path.substring(0, path.length() - 6));
        return Content.titleCase(path);
    }

    public enum Rarity {
        COMMON, UNCOMMON, RARE, VERY_RARE
    }
}
