// Stand-in for Minecraft's ItemTags (1.20.1) with Forge's create(ResourceLocation): item tag keys.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    private static final ResourceLocation ITEM_REGISTRY = new ResourceLocation("minecraft", "item");
    public static final TagKey<Item> LOGS = create(new ResourceLocation("minecraft", "logs"));
    public static final TagKey<Item> PLANKS = create(new ResourceLocation("minecraft", "planks"));

    /** Forge's ItemTags.create: a key in the item registry. */
    public static TagKey<Item> create(ResourceLocation location) {
        return TagKey.create(ITEM_REGISTRY, location);
    }
}
