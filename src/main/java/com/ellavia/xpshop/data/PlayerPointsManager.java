/*
 * Keeps one shared in-memory map from player UUID to a point balance, with Player overloads that
 * resolve to the UUID forms. Every write goes through setPoints, which floors the stored value at
 * zero. save turns the map into a list of uuid/points compounds under the "points" key, and load
 * clears the map and then rebuilds it from that same shape.
 */
package com.ellavia.xpshop.data;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.player.Player;

/**
 * Manages player XP points storage and retrieval
 */
public class PlayerPointsManager {
    private static final PlayerPointsManager INSTANCE = new PlayerPointsManager();
    private final Map<UUID, Integer> points = new HashMap<>();

    public static PlayerPointsManager getInstance() {
        return INSTANCE;
    }

    public int getPoints(UUID uuid) {
        // A UUID with no entry reads as 0 and is not added to the map.
        return points.getOrDefault(uuid, 0);
    }

    public int getPoints(Player player) {
        return getPoints(player.m_20148_());
    }

    public void setPoints(UUID uuid, int amount) {
        points.put(uuid, Math.max(0, amount));
    }

    public void setPoints(Player player, int amount) {
        setPoints(player.m_20148_(), amount);
    }

    public void addPoints(UUID uuid, int amount) {
        // Routing through setPoints keeps the floor: a balance of 5 plus -8 stores 0, not -3.
        setPoints(uuid, getPoints(uuid) + amount);
    }

    public void addPoints(Player player, int amount) {
        addPoints(player.m_20148_(), amount);
    }

    public boolean hasEnough(Player player, int amount) {
        return getPoints(player) >= amount;
    }

    // NBT Serialization
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();

        for (Map.Entry<UUID, Integer> entry : points.entrySet()) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.m_128362_("uuid", entry.getKey());
            entryTag.m_128405_("points", entry.getValue());
            list.add(entryTag);
        }

        tag.m_128365_("points", list);
        return tag;
    }

    public void load(CompoundTag tag) {
        // Clearing first means a tag without a points list leaves the map empty instead of keeping
        // old balances.
        points.clear();
        // 9 = list tag, 10 = compound tag
        if (tag.m_128425_("points", 9)) {
            ListTag list = tag.m_128437_("points", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entryTag = list.m_128728_(i);
                UUID uuid = entryTag.m_128342_("uuid");
                int pts = entryTag.m_128451_("points");
                // Values are stored as read, without the zero floor that setPoints applies.
                points.put(uuid, pts);
            }
        }
    }

    public void clear() {
        points.clear();
    }
}
