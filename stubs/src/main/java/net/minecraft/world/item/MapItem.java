// Stand-in for Minecraft's MapItem (1.20.1): a filled map.
package net.minecraft.world.item;

/**
 * Extends Item directly; the real class extends ComplexItem.
 */
public class MapItem extends Item {
    public MapItem(Item.Properties properties) {
        super(properties);
    }
}
