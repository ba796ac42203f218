// Stand-in for Minecraft's AxeItem (1.20.1): a digger tool that also hits hard.
package net.minecraft.world.item;

public class AxeItem extends DiggerItem {
    public AxeItem(Tier tier, float baseDamage, float attackSpeed, Item.Properties properties) {
        super(baseDamage, attackSpeed, tier, properties);
    }
}
