// Stand-in for Minecraft's RegistryAccess (1.20.1): the server's registry view, handed to Recipe.m_8043_.
package net.minecraft.core;

/** The host's registries are global (ForgeRegistries), so this carries nothing but identity. */
public class RegistryAccess {
}
