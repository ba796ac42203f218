// Stand-in for Minecraft's PickaxeItem (1.20.1): a digger tool.
package net.minecraft.world.item;

public class PickaxeItem extends DiggerItem {
    public PickaxeItem(Tier tier, int baseDamage, float attackSpeed, Item.Properties properties) {
        super(baseDamage, attackSpeed, tier, properties);
    }
}
