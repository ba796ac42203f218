// Stand-in for Minecraft's SplashPotionItem (1.20.1): a thrown potion.
package net.minecraft.world.item;

/**
 * The real class extends ThrowablePotionItem, which extends PotionItem.
 */
public class SplashPotionItem extends PotionItem {
    public SplashPotionItem(Item.Properties properties) {
        super(properties);
    }
}
