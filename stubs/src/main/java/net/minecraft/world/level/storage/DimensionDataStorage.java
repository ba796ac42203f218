// Stand-in for Minecraft's DimensionDataStorage (1.20.1, SRG names): loads, caches and saves SavedData by name.
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

public class DimensionDataStorage {
    private final Path dataDir;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataDir) { this.dataDir = dataDir; }

    /** computeIfAbsent: the cached data of that name, else loaded from <name>.dat ("data" compound), else created. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        T data = (T) cache.get(name);
        Path file = dataDir.resolve(name + ".dat");
        if (data == null && Files.isRegularFile(file)) {
            try {
                data = load.apply(NbtIo.readFile(file).m_128469_("data"));
            } catch (Exception e) {
                System.err.println("[DimensionDataStorage] could not load " + file + ": " + e);
            }
        }
        if (data == null) {
            data = create.get();
        }
        cache.put(name, data);
        return data;
    }

    /** save: writes every dirty data as {data: m_7176_(new CompoundTag()), DataVersion} and marks it clean. */
    public void m_78151_() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) {
                return;
            }
            Path file = dataDir.resolve(name + ".dat");
            try {
                CompoundTag root = new CompoundTag();
                root.m_128365_("data", data.m_7176_(new CompoundTag()));
                root.m_128405_("DataVersion", 3465);
                Files.createDirectories(dataDir);
                NbtIo.writeFile(root, file);
                data.setDirty(false);
            } catch (Exception e) {
                System.err.println("[DimensionDataStorage] could not save " + file + ": " + e);
            }
        });
    }
}
