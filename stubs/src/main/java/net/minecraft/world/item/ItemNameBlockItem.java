// Stand-in for Minecraft's ItemNameBlockItem (1.20.1): a block item named as an item (seeds, carrot, potato).
package net.minecraft.world.item;

public class ItemNameBlockItem extends BlockItem {
    public ItemNameBlockItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public String m_5524_() { return descriptionId("item"); }
}
