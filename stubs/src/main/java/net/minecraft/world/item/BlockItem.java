// Stand-in for Minecraft's BlockItem (1.20.1): the item of a placeable block ("block.ns.path" description id).
package net.minecraft.world.item;

public class BlockItem extends Item {
    public BlockItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public String m_5524_() { return descriptionId("block"); }
}
