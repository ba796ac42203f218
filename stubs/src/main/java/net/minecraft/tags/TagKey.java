// Stand-in for Minecraft's TagKey (1.20.1): the id of a tag within one registry.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceLocation location) {
    /** Host: create(registryName, location). */
    public static <T> TagKey<T> create(ResourceLocation registry, ResourceLocation location) {
        return new TagKey<>(location);
    }
}
