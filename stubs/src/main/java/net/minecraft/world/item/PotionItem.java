// Stand-in for Minecraft's PotionItem (1.20.1): a drinkable potion.
package net.minecraft.world.item;

public class PotionItem extends Item {
    public PotionItem(Item.Properties properties) {
        super(properties);
    }
}
