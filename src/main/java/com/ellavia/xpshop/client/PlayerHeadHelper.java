package com.ellavia.xpshop.client;

import com.mojang.authlib.GameProfile;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.SkullBlockEntity;

/**
 * Builds player head {@link ItemStack}s for the client UI.
 *
 * <p>Profiles are cached per UUID. The skull item gets a {@code SkullOwner} tag built from
 * whatever profile is cached (bare profile at first, the filled-in one once the asynchronous
 * resolve through {@link SkullBlockEntity} completes).</p>
 */
public final class PlayerHeadHelper {
    private PlayerHeadHelper() {}

    /** Profiles by player UUID. Concurrent: the resolve callback may run on another thread. */
    private static final Map<UUID, GameProfile> CACHE = new ConcurrentHashMap<>();
    /** UUIDs with a resolution request already in flight. */
    private static final Map<UUID, Boolean> RESOLVING = new ConcurrentHashMap<>();

    /**
     * Build a head for the UUID/name, kick an async texture resolve if needed, and tag the stack
     * with the best profile we have (resolved if available, bare otherwise).
     */
    public static ItemStack createHead(@Nullable UUID uuid, @Nullable String name) {
        ItemStack head = new ItemStack(Items.f_42680_);
        if (uuid == null) {
            return head;
        }
        String safeName = name == null ? "" : name;

        GameProfile resolved = CACHE.get(uuid);
        if (resolved == null) {
            resolved = new GameProfile(uuid, safeName);
            CACHE.put(uuid, resolved);
            requestResolve(uuid, safeName);
        } else if ((resolved.getName() == null || resolved.getName().isEmpty()) && !safeName.isEmpty()) {
            // Keep the nicer name if one came in, but preserve any resolved textures/properties.
            GameProfile named = new GameProfile(uuid, safeName);
            if (resolved.getProperties() != null) {
                named.getProperties().putAll(resolved.getProperties());
            }
            resolved = named;
            CACHE.put(uuid, resolved);
        }

        try {
            CompoundTag tag = head.m_41784_();
            CompoundTag ownerTag = new CompoundTag();
            NbtUtils.m_129230_(ownerTag, resolved);
            tag.m_128365_("SkullOwner", ownerTag);
        } catch (Exception ignored) {
            // If serialization fails, the head still renders as the default skull.
        }
        return head;
    }

    /**
     * Resolve the profile's missing skin textures asynchronously. No-op if a request for this UUID
     * is already in flight. On completion, stores the filled-in profile so future
     * {@link #createHead} calls render with the skin.
     */
    public static void requestResolve(@Nullable UUID uuid, @Nullable String name) {
        if (uuid == null) {
            return;
        }
        if (Boolean.TRUE.equals(RESOLVING.putIfAbsent(uuid, Boolean.TRUE))) {
            return; // already resolving
        }
        try {
            GameProfile incomplete = CACHE.getOrDefault(uuid, new GameProfile(uuid, name == null ? "" : name));
            SkullBlockEntity.m_155738_(incomplete, filled -> {
                try {
                    if (filled != null) {
                        CACHE.put(uuid, filled);
                    }
                } finally {
                    RESOLVING.remove(uuid);
                }
            });
        } catch (Throwable t) {
            RESOLVING.remove(uuid); // never leave the UUID stuck "resolving"
        }
    }

    /** Drop any cached resolution for a UUID. */
    public static void invalidate(@Nullable UUID uuid) {
        if (uuid != null) {
            CACHE.remove(uuid);
            RESOLVING.remove(uuid);
        }
    }
}
