// Stand-in for Minecraft's LingeringPotionItem (1.20.1): a thrown potion.
package net.minecraft.world.item;

public class LingeringPotionItem extends PotionItem {
    public LingeringPotionItem(Item.Properties properties) {
        super(properties);
    }
}
