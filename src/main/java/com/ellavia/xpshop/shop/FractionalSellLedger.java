package com.ellavia.xpshop.shop;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * Keeps the fractional part of sell payouts per player, so fractions add up across sales.
 * The server pays whole points and keeps the rest; the client mirrors the residual for previews.
 */
public final class FractionalSellLedger {

    private static final Map<UUID, Double> RESIDUALS = new ConcurrentHashMap<>();
    private static final Map<UUID, Double> CLIENT_RESIDUALS = new ConcurrentHashMap<>();

    private FractionalSellLedger() {}

    /** Adds {@code exact} to the player's residual and returns the whole points it now holds; the residual keeps the fraction. */
    public static int award(ServerPlayer player, double exact) {
        UUID id = player.m_20148_();
        double total = RESIDUALS.getOrDefault(id, 0.0) + Math.max(0.0, exact);
        int whole = wholePoints(total);
        RESIDUALS.put(id, Math.max(0.0, total - whole));
        return whole;
    }

    public static double getResidual(UUID playerId) {
        return RESIDUALS.getOrDefault(playerId, 0.0);
    }

    public static void setClientResidual(UUID playerId, double residual) {
        CLIENT_RESIDUALS.put(playerId, residual);
    }

    /** Whole points the client would receive for {@code exact}, counting its stored residual. */
    public static int previewWithResidual(UUID playerId, double exact) {
        double residual = playerId == null ? 0.0 : CLIENT_RESIDUALS.getOrDefault(playerId, 0.0);
        return wholePoints(residual + Math.max(0.0, exact));
    }

    public static void clearClient() {
        CLIENT_RESIDUALS.clear();
    }

    private static int wholePoints(double total) {
        return (int) Math.floor(total + 1e-9);
    }
}
