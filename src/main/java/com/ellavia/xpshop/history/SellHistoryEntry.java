/*
 * Holds one immutable sale record (item id, display name, count, points and a millisecond
 * timestamp) and converts it to and from NBT tags and network buffers. The constructor normalises
 * its inputs, so load and read produce the same defaults and floors as direct construction.
 */
package com.ellavia.xpshop.history;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

public final class SellHistoryEntry {
    public final String itemId;
    public final String displayName;
    public final int count;
    public final int points;
    public final long timestampMs;

    public SellHistoryEntry(String itemId, String displayName, int count, int points, long timestampMs) {
        // A null id or name gets a fixed default; a count of 0 becomes 1, and points of -4 become
        // 0.
        this.itemId = itemId != null ? itemId : "minecraft:air";
        this.displayName = displayName != null ? displayName : "Unknown";
        this.count = Math.max(1, count);
        this.points = Math.max(0, points);
        this.timestampMs = timestampMs;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // These short keys must match the ones load reads.
        tag.m_128359_("id", itemId);
        tag.m_128359_("name", displayName);
        tag.m_128405_("count", count);
        tag.m_128405_("pts", points);
        tag.m_128356_("ts", timestampMs);
        return tag;
    }

    public static SellHistoryEntry load(CompoundTag tag) {
        return new SellHistoryEntry(
                tag.m_128461_("id"),
                tag.m_128461_("name"),
                tag.m_128451_("count"),
                tag.m_128451_("pts"),
                tag.m_128454_("ts"));
    }

    public void write(FriendlyByteBuf buf) {
        // The buffer carries no keys, so this field order must match read exactly, and both sides
        // pass the same 128 string limit.
        buf.m_130072_(itemId, 128);
        buf.m_130072_(displayName, 128);
        buf.m_130130_(count);
        buf.m_130130_(points);
        buf.writeLong(timestampMs);
    }

    public static SellHistoryEntry read(FriendlyByteBuf buf) {
        return new SellHistoryEntry(
                buf.m_130136_(128),
                buf.m_130136_(128),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.readLong());
    }
}
