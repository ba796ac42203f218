// Stand-in for Forge's ModLoadingContext: the mod registers its config specs here.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private final List<ModConfig> configs = new ArrayList<>();
    private String activeModId = "minecraft";

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    /** Registers a spec; its file is {@code <modid>-<type>.toml} in the config folder. */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        configs.add(new ModConfig(type, spec, activeModId));
    }

    /** Host: configs registered so far, in order. */
    public List<ModConfig> getConfigs() {
        return configs;
    }

    /** Host: set by the loader before it constructs a mod. */
    public void setActiveModId(String modId) {
        activeModId = modId;
    }

    /** Host: forget every registered config (a new game in the same JVM). */
    public void reset() {
        configs.clear();
        activeModId = "minecraft";
    }
}
