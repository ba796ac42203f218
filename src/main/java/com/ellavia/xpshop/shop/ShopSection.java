/*
 * Holds one shop section (an id, a display name, an icon item id and a list of ShopEntry objects)
 * and converts it to and from a CompoundTag. save writes the three text values under fixed keys
 * and puts each entry's own saved tag into a list. load reads the same keys back and rebuilds the
 * entries in list order with ShopEntry.load, so key names in both methods must match.
 */
package com.ellavia.xpshop.shop;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;

/**
 * Represents a single mod's section in the shop.
 */
public class ShopSection {

    private final String modId;
    private final String modDisplayName;
    private final ResourceLocation iconItemId;
    private final List<ShopEntry> entries;

    public ShopSection(String modId, String modDisplayName, ResourceLocation iconItemId, List<ShopEntry> entries) {
        this.modId = modId;
        this.modDisplayName = modDisplayName;
        this.iconItemId = iconItemId;
        // The list is stored as passed, not copied, so the caller, getEntries and save all see the
        // same list.
        this.entries = entries;
    }

    public String getModId() { return modId; }
    public String getModDisplayName() { return modDisplayName; }
    public ResourceLocation getIconItemId() { return iconItemId; }
    public List<ShopEntry> getEntries() { return entries; }

    // ---- Serialization ----

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("modId", modId);
        tag.m_128359_("modDisplayName", modDisplayName);
        // The icon id is stored in its string form so load can rebuild it with the
        // ResourceLocation string constructor.
        tag.m_128359_("iconItemId", iconItemId.toString());
        ListTag entriesTag = new ListTag();
        for (ShopEntry entry : entries) {
            entriesTag.add(entry.save());
        }
        tag.m_128365_("entries", entriesTag);
        return tag;
    }

    public static ShopSection load(CompoundTag tag) {
        String modId = tag.m_128461_("modId");
        String modDisplayName = tag.m_128461_("modDisplayName");
        ResourceLocation iconItemId = new ResourceLocation(tag.m_128461_("iconItemId"));
        // 10 = compound tag type id
        ListTag entriesTag = tag.m_128437_("entries", 10);
        List<ShopEntry> entries = new ArrayList<>();
        for (int i = 0; i < entriesTag.size(); i++) {
            // Entries come back in the order save wrote them.
            entries.add(ShopEntry.load(entriesTag.m_128728_(i)));
        }
        return new ShopSection(modId, modDisplayName, iconItemId, entries);
    }
}
