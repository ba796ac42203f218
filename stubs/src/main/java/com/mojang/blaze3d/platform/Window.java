// Stand-in for Mojang's blaze3d Window (1.20.1, SRG names): a 1280x720 window at GUI scale 2 that remembers held keys.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public class Window {
    private final long handle;
    private final int width;
    private final int height;
    private final int guiScale;
    /** Host: GLFW key codes currently held down. */
    public final Set<Integer> heldKeys = new HashSet<>();

    public Window(long handle, int width, int height, int guiScale) {
        this.handle = handle;
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public long m_85439_() { return handle; }
    public int m_85443_() { return width; }
    public int m_85444_() { return height; }
    public int m_85445_() { return width / guiScale; }
    public int m_85446_() { return height / guiScale; }

    /** Host: pixels per GUI unit. */
    public int getGuiScale() { return guiScale; }
}
