/*
 * Tracks, per player UUID, the millisecond time before which an action is refused. tryAcquire both
 * checks and sets the timer, while isOnCooldown and remainingSeconds only read it; clear and
 * clearAll drop entries early. Old entries are swept at most once a minute, and only from inside
 * tryAcquire.
 */
package com.ellavia.xpshop.util;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Thread-safe per-player cooldown timers. All times use {@link System#currentTimeMillis()}.
 */
public final class PlayerCooldownTracker {

    private final ConcurrentHashMap<UUID, Long> nextAllowedMs = new ConcurrentHashMap<>();
    /** Approximate last prune time to avoid scanning on every call. */
    private long lastPruneMs;

    public boolean isOnCooldown(UUID playerId) {
        Long next = nextAllowedMs.get(playerId);
        return next != null && System.currentTimeMillis() < next;
    }

    public boolean tryAcquire(UUID playerId, int cooldownSeconds) {
        // A zero or negative cooldown always succeeds and records nothing, so it never blocks
        // later calls.
        if (cooldownSeconds <= 0) return true;
        long now = System.currentTimeMillis();
        pruneIfNeeded(now);
        Long next = nextAllowedMs.get(playerId);
        if (next != null && now < next) return false;
        // For example, a 5-second cooldown at now = 1000 ms stores 6000, and calls before 6000 ms
        // return false.
        nextAllowedMs.put(playerId, now + cooldownSeconds * 1000L);
        return true;
    }

    public int remainingSeconds(UUID playerId) {
        Long next = nextAllowedMs.get(playerId);
        if (next == null) return 0;
        long rem = next - System.currentTimeMillis();
        // Rounds up: 1001 ms left gives (1001 + 999) / 1000 = 2, so a positive remainder never
        // shows as 0.
        return rem <= 0 ? 0 : (int) ((rem + 999) / 1000);
    }

    public void clear(UUID playerId) {
        nextAllowedMs.remove(playerId);
    }

    public void clearAll() {
        nextAllowedMs.clear();
    }

    private void pruneIfNeeded(long now) {
        if (now - lastPruneMs < 60_000L) return;
        lastPruneMs = now;
        Iterator<Map.Entry<UUID, Long>> it = nextAllowedMs.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Long> e = it.next();
            // Only entries that expired more than five minutes ago are removed.
            if (e.getValue() < now - 300_000L) {
                it.remove();
            }
        }
    }
}
