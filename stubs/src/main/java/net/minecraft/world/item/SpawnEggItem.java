// Stand-in for Minecraft's SpawnEggItem (1.20.1): an egg that spawns one entity type.
package net.minecraft.world.item;

public class SpawnEggItem extends Item {
    /** Host: the entity type is given as its id ("minecraft:zombie"). */
    public SpawnEggItem(String entityType, Item.Properties properties) {
        super(properties);
    }
}
