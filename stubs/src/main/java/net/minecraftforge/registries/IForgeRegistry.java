// Stand-in for Forge's IForgeRegistry (47.x): ids to values, both ways.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> extends Iterable<V> {
    /** Id of a value; for a defaulted registry an unknown value gives the default id, else null. */
    ResourceLocation getKey(V value);

    /** Value of an id; for a defaulted registry an unknown id gives the default value, else null. */
    V getValue(ResourceLocation key);

    boolean containsKey(ResourceLocation key);

    Collection<V> getValues();

    Set<Map.Entry<ResourceKey<V>, V>> getEntries();

    /** Host: adds a value under an id (ids and values are unique). */
    void register(ResourceLocation key, V value);
}
