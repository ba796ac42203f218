// Stand-in for Minecraft's SkullBlockEntity (1.20.1, SRG names): a head block; profiles are not looked up here.
package net.minecraft.world.level.block.entity;

import com.mojang.authlib.GameProfile;

import java.util.function.Consumer;

public class SkullBlockEntity {
    /** updateGameprofile: there is no sign-in service, so the profile is handed back as it is. */
    public static void m_155738_(GameProfile profile, Consumer<GameProfile> callback) { callback.accept(profile); }
}
