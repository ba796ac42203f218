// Stand-in for Forge's ForgeRegistry (47.x): an ordered registry, optionally defaulted, filled on first use.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import standin.Content;

/**
 * Maps keys to values both ways with no numeric ids, unlike Forge's registry, and each read first
 * runs Content.bootstrap so the host's items and other content are registered.
 */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceLocation name;
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, V> byKey = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();
    private final Map<ResourceKey<V>, V> entries = new LinkedHashMap<>();

    /** Host: defaultKey may be null (not defaulted). */
    public ForgeRegistry(ResourceLocation name, ResourceLocation defaultKey) {
        this.name = name;
        this.defaultKey = defaultKey;
    }

    /** Reads make sure the host's content is loaded first. */
    private void ensure() {
        Content.bootstrap();
    }

    @Override
    public ResourceLocation getKey(V value) {
        ensure();
        ResourceLocation key = value == null ? null : byValue.get(value);
        return key != null ? key : defaultKey;
    }

    @Override
    public V getValue(ResourceLocation key) {
        ensure();
        V value = key == null ? null : byKey.get(key);
        return value != null || defaultKey == null ? value : byKey.get(defaultKey);
    }

    @Override
    public boolean containsKey(ResourceLocation key) {
        ensure();
        return byKey.containsKey(key);
    }

    @Override
    public Collection<V> getValues() {
        ensure();
        return Collections.unmodifiableCollection(byKey.values());
    }

    @Override
    public Set<Map.Entry<ResourceKey<V>, V>> getEntries() {
        ensure();
        return Collections.unmodifiableMap(entries).entrySet();
    }

    @Override
    public Iterator<V> iterator() {
        return getValues().iterator();
    }

    @Override
    public void register(ResourceLocation key, V value) {
        if (key == null || value == null) throw new IllegalArgumentException("Null id or value in registry " + name);
        if (byKey.containsKey(key)) throw new IllegalStateException("Duplicate id " + key + " in registry " + name);
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Value registered twice in " + name + ": " + key + " and " + byValue.get(value));
        }
        byKey.put(key, value);
        byValue.put(value, key);
        entries.put(ResourceKey.create(name, key), value);
    }
}
