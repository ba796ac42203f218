package com.ellavia.xpshop.shop;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-item wait after a paid sale, on the server per player and on the client for the local player.
 * Shared by {@link BasicBlockSellTracker} and {@link RenewableSellTracker}.
 */
final class SellWaitGate {

    private final Map<UUID, Map<String, Long>> paidAtMs = new ConcurrentHashMap<>();
    private final Map<String, Long> clientSoldAtMs = new ConcurrentHashMap<>();

    boolean isWaiting(UUID playerId, String itemId, long waitMs) {
        return isWaiting(paidAtMs.get(playerId), itemId, waitMs);
    }

    void markPaid(UUID playerId, String itemId) {
        paidAtMs.computeIfAbsent(playerId, k -> new ConcurrentHashMap<>()).put(itemId, System.currentTimeMillis());
    }

    boolean isClientWaiting(String itemId, long waitMs) {
        return isWaiting(clientSoldAtMs, itemId, waitMs);
    }

    void markClientSold(String itemId) {
        clientSoldAtMs.put(itemId, System.currentTimeMillis());
    }

    private static boolean isWaiting(Map<String, Long> soldAt, String itemId, long waitMs) {
        Long at = soldAt == null ? null : soldAt.get(itemId);
        return at != null && System.currentTimeMillis() - at < waitMs;
    }
}
