// Stand-in for Minecraft's SpawnEggItem (1.20.1): an egg that spawns one entity type.
package net.minecraft.world.item;

public class SpawnEggItem extends Item {
    private final String entityType;

    /** Host: the entity type is kept as its id ("minecraft:zombie"). */
    public SpawnEggItem(String entityType, Item.Properties properties) {
        super(properties);
        this.entityType = entityType;
    }

    /** Host: id of the spawned entity type. */
    public String getEntityTypeId() { return entityType; }
}
