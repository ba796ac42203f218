// Stand-in for Mojang's blaze3d InputConstants (1.20.1, SRG names): key types and held-key queries against the host window.
package com.mojang.blaze3d.platform;

import net.minecraft.client.Minecraft;

public class InputConstants {
    public static final int UNKNOWN = -1;

    public enum Type { KEYSYM, SCANCODE, MOUSE }

    /** isKeyDown: true when the host window with this handle has the key held. */
    public static boolean m_84830_(long window, int key) {
        Minecraft mc = Minecraft.m_91087_();
        return mc != null && mc.m_91268_().m_85439_() == window && mc.m_91268_().heldKeys.contains(key);
    }
}
