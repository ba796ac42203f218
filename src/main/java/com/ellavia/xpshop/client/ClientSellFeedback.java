/*
 * Keeps the latest sell outcome in static fields so client code can read the points and item count
 * and ask whether a success just happened.
 */
package com.ellavia.xpshop.client;

/**
 * Remembers the last sell result so the client can briefly show what the player earned.
 */
public final class ClientSellFeedback {
    private ClientSellFeedback() {}

    private static int lastPoints;
    private static int lastCount;
    private static boolean lastSuccess;
    private static long lastMs;

    public static void setLastResult(int points, int itemCount, boolean success) {
        // Negative inputs are stored as 0.
        lastPoints = Math.max(0, points);
        lastCount = Math.max(0, itemCount);
        lastSuccess = success;
        lastMs = System.currentTimeMillis();
    }

    public static int getLastPoints() {
        return lastPoints;
    }

    public static int getLastCount() {
        return lastCount;
    }

    public static boolean hasRecentSuccess() {
        // True only within 500 ms of setLastResult, and only if the points earned were above zero.
        return lastSuccess && lastPoints > 0 && (System.currentTimeMillis() - lastMs) < 500L;
    }
}
