/*
 * Holds one player-to-player marketplace listing: who sells which item stack, at what price, and
 * when it was listed. The six fields are final and are set once by a constructor. save writes each
 * field into a CompoundTag under a fixed key, and load reads the same keys back to rebuild the
 * listing through the timestamped constructor. The key strings in both methods must therefore stay
 * matched.
 */
package com.ellavia.xpshop.market;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * Represents a player-to-player marketplace listing.
 */
public class PlayerMarketListing {

    private final UUID listingId;
    private final UUID sellerUUID;
    private final String sellerName;
    private final ItemStack itemStack;
    private final int price;
    private final long listedAtMillis;

    /**
     * Stamps the listing with the current wall-clock time in milliseconds, which suits a listing
     * being created now.
     */
    public PlayerMarketListing(UUID listingId, UUID sellerUUID, String sellerName,
                                ItemStack itemStack, int price) {
        this.listingId = listingId;
        this.sellerUUID = sellerUUID;
        this.sellerName = sellerName;
        this.itemStack = itemStack;
        this.price = price;
        this.listedAtMillis = System.currentTimeMillis();
    }

    /**
     * Takes the listing time as given, so a restored listing keeps the moment it was first listed.
     */
    public PlayerMarketListing(UUID listingId, UUID sellerUUID, String sellerName,
                                ItemStack itemStack, int price, long listedAtMillis) {
        this.listingId = listingId;
        this.sellerUUID = sellerUUID;
        this.sellerName = sellerName;
        this.itemStack = itemStack;
        this.price = price;
        this.listedAtMillis = listedAtMillis;
    }

    public UUID getListingId() { return listingId; }
    public UUID getSellerUUID() { return sellerUUID; }
    public String getSellerName() { return sellerName; }
    /**
     * Returns the held stack itself rather than a copy, so changes a caller makes to it show up in
     * this listing and in later saves.
     */
    public ItemStack getItemStack() { return itemStack; }
    public int getPrice() { return price; }
    public long getListedAtMillis() { return listedAtMillis; }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("listingId", listingId);
        tag.m_128362_("sellerUUID", sellerUUID);
        tag.m_128359_("sellerName", sellerName);
        // Serialises the stack into its own fresh nested tag under "item", the key load reads it
        // back from.
        tag.m_128365_("item", itemStack.m_41739_(new CompoundTag()));
        tag.m_128405_("price", price);
        tag.m_128356_("listedAt", listedAtMillis);
        return tag;
    }

    public static PlayerMarketListing load(CompoundTag tag) {
        UUID listingId = tag.m_128342_("listingId");
        UUID sellerUUID = tag.m_128342_("sellerUUID");
        String sellerName = tag.m_128461_("sellerName");
        ItemStack stack = ItemStack.m_41712_(tag.m_128469_("item"));
        int price = tag.m_128451_("price");
        // Older saves may lack the timestamp; fall back to the load time
        long listedAt = tag.m_128441_("listedAt") ? tag.m_128454_("listedAt") : System.currentTimeMillis();
        // Uses the six-argument constructor so the restored listing keeps its saved time rather
        // than being restamped with the load time.
        return new PlayerMarketListing(listingId, sellerUUID, sellerName, stack, price, listedAt);
    }
}
