package com.ellavia.xpshop.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.ellavia.xpshop.config.XPShopConfig;

import net.minecraft.client.Minecraft;

/**
 * Shared GUI scale for the shop screens.
 *
 * <p>The scale comes from {@link XPShopConfig#UI_SCALE}. The GUI is scaled as a whole about the
 * center of the screen — pushing the pose stack for zoom and mapping mouse coordinates back into
 * unscaled space — so layouts keep their proportions regardless of the multiplier.</p>
 */
public final class UIScale {
    private UIScale() {}

    /** Current configured multiplier. */
    public static float get() {
        try {
            return XPShopConfig.UI_SCALE.get().floatValue();
        } catch (Exception e) {
            // Config not available yet.
            return 1.0f;
        }
    }

    /** Whether scaling is active (a no-op pass-through at scale 1.0). */
    public static boolean active() {
        return Math.abs(get() - 1.0f) >= 0.001f;
    }

    /**
     * Apply the scale about screen center. Must be paired with {@link #pop(PoseStack)}.
     * No-op when the scale is effectively 1.0.
     */
    public static void push(PoseStack pose) {
        if (!active()) return;
        float s = get();
        Minecraft mc = Minecraft.m_91087_();
        float cx = mc.m_91268_().m_85445_() / 2f;
        float cy = mc.m_91268_().m_85446_() / 2f;
        pose.m_85836_();
        pose.m_252880_(cx, cy, 0f);
        pose.m_85841_(s, s, 1f);
        pose.m_252880_(-cx, -cy, 0f);
    }

    /** Pop the matrix pushed by {@link #push(PoseStack)}. No-op when not active. */
    public static void pop(PoseStack pose) {
        if (!active()) return;
        pose.m_85849_();
    }

    /**
     * Map a mouse X (screen coordinate) into the scaled layout's coordinate space, matching the
     * pose scaling applied by {@link #push(PoseStack)}. Returns the input unchanged at scale 1.
     */
    public static double mx(double mouseX) {
        if (!active()) return mouseX;
        float s = get();
        float cx = Minecraft.m_91087_().m_91268_().m_85445_() / 2f;
        return cx + (mouseX - cx) / s;
    }

    /** Map a mouse Y (screen coordinate) into the scaled layout's coordinate space. */
    public static double my(double mouseY) {
        if (!active()) return mouseY;
        float s = get();
        float cy = Minecraft.m_91087_().m_91268_().m_85446_() / 2f;
        return cy + (mouseY - cy) / s;
    }
}
