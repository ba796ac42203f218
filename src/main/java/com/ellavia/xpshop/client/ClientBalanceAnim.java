package com.ellavia.xpshop.client;

public final class ClientBalanceAnim {
    private ClientBalanceAnim() {}

    private static int from;
    private static int to;
    private static long startMs;
    private static boolean active;
    private static boolean spending;

    private static final long DURATION_MS = 750L;
    /** outline fades after the number stops moving */
    private static final long OUTLINE_FADE_MS = 450L;

    private static long outlineStartMs;
    private static boolean outlineSpending;
    private static boolean outlineActive;

    /** Starts the balance animation from the old to the new value. */
    public static void notify(int oldBal, int newBal) {
        if (oldBal == newBal) {
            // no change: just snap (but don't reset mid-animation if it's the same target)
            if (active && to == newBal) return;
            active = false;
            from = newBal;
            to = newBal;
            return;
        }

        // If already animating, continue from what's currently displayed for smoothness
        if (active) {
            // This must run before to and startMs are overwritten, because it reads the old
            // animation's state.
            from = getDisplayed();
        } else {
            from = oldBal;
        }
        to = newBal;
        // The direction comes from the caller's balances, not from the value currently shown.
        spending = newBal < oldBal;
        startMs = System.currentTimeMillis();
        active = true;

        // One-shot outline: stays fully visible for the animation duration, then fades out.
        outlineStartMs = startMs;
        outlineSpending = spending;
        outlineActive = true;
    }

    public static boolean isAnimating() {
        if (!active) return false;
        // Expiry is only noticed when polled, so active stays true until something reads it.
        if (System.currentTimeMillis() - startMs >= DURATION_MS) {
            active = false;
            return false;
        }
        return true;
    }

    public static int getDisplayed() {
        if (!active) return to;
        long elapsed = System.currentTimeMillis() - startMs;
        if (elapsed >= DURATION_MS) {
            active = false;
            return to;
        }
        float p = (float) elapsed / (float) DURATION_MS;
        // At the halfway point p=0.5 becomes 0.75, so going from 100 to 200 shows 175 at 375 ms.
        p = 1f - (1f - p) * (1f - p); // easeOutQuad
        return Math.round(from + (to - from) * p);
    }

    /** Currency amount color while the balance is animating. */
    public static int getAnimColor() {
        if (!isAnimating()) return 0xFFFFFFFF;
        long elapsed = System.currentTimeMillis() - startMs;
        float p = (float) elapsed / (float) DURATION_MS;

        if (spending) {
            if (p < 0.65f) return 0xFFFF2222;
            // The last 35% of the duration blends toward 0x55FF55, but white is returned once the
            // animation ends.
            float t = (p - 0.65f) / 0.35f;
            int r = (int) (255 * (1f - t) + 0x55 * t);
            int g = (int) (0x22 * (1f - t) + 0xFF * t);
            int b = (int) (0x22 * (1f - t) + 0x55 * t);
            return 0xFF000000 | (r << 16) | (g << 8) | b;
        } else {
            if (p < 0.60f) return 0xFF00FF66;
            float t = (p - 0.60f) / 0.40f;
            int r = (int) (0x00 * (1f - t) + 0x55 * t);
            int g = (int) (0xFF * (1f - t) + 0xFF * t);
            int b = (int) (0x66 * (1f - t) + 0x55 * t);
            return 0xFF000000 | (r << 16) | (g << 8) | b;
        }
    }

    // ---- Outline API (one-shot alert) ----

    /** Alpha 0..1 for the outline. */
    public static float getOutlineAlpha() {
        if (!outlineActive) return 0f;
        long now = System.currentTimeMillis();
        long fullUntil = outlineStartMs + DURATION_MS;
        if (now < fullUntil) return 1f;
        long fadeElapsed = now - fullUntil;
        if (fadeElapsed >= OUTLINE_FADE_MS) {
            outlineActive = false;
            return 0f;
        }
        return 1f - ((float) fadeElapsed / (float) OUTLINE_FADE_MS);
    }

    public static boolean isOutlineSpending() { return outlineSpending; }

    /** ARGB color for the outline (includes alpha, fades). */
    public static int getOutlineColor() {
        float a = getOutlineAlpha();
        // Near-zero alpha returns fully transparent instead of a barely visible tint.
        if (a <= 0.01f) return 0;
        int ai = Math.min(255, Math.max(0, Math.round(a * 255f)));
        // Spend: red. Earn: green.
        if (outlineSpending) {
            return (ai << 24) | 0x00FF3333; // red
        }
        return (ai << 24) | 0x0000FF66; // green
    }

    /** Soft ARGB fill behind the panel, fading with the outline. */
    public static int getOutlinePanelFill() {
        float a = getOutlineAlpha();
        if (a <= 0.01f) return 0;
        // The fill peaks at alpha 180, softer than the outline's 255.
        int ai = Math.min(200, Math.max(0, Math.round(a * 180f)));
        if (outlineSpending) {
            return (ai << 24) | 0x003D0A0A; // dark red
        }
        return (ai << 24) | 0x000A3D1A; // dark green
    }

    /**
     * This leaves to untouched, so getDisplayed immediately shows the last target.
     */
    public static void clear() {
        active = false;
        outlineActive = false;
    }
}
