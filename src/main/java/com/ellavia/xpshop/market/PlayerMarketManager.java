/*
 * Keeps the server's player-to-player market listings in one shared instance and carries each item
 * from listing through purchase or cancellation. listItem, buyListing and cancelListing each
 * change the listing list, then call syncToAllPlayers and markDirty, so every client gets a fresh
 * snapshot and ShopManager is told to persist. A seller's payment goes straight to an online
 * seller or into the static PendingPayments map, which onPlayerLogin drains. saveToNBT writes
 * listings and pending payments together and loadFromNBT restores both, while loadClientFromNBT
 * fills only the separate client-side list from a received snapshot. setServer must be called
 * before syncing or online-seller lookup can happen.
 */
package com.ellavia.xpshop.market;

import com.ellavia.xpshop.config.XPShopConfig;
import com.ellavia.xpshop.network.NetworkHandler;
import com.ellavia.xpshop.network.packets.SyncPlayerMarketPacket;
import com.ellavia.xpshop.shop.ShopManager;
import com.ellavia.xpshop.util.PlayerCooldownTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.PacketDistributor;

/**
 * Manages player-to-player marketplace listings.
 * Sales deposit currency to the seller (offline deposits supported).
 */
public class PlayerMarketManager {

    /**
     * Created on the first getInstance call; server-side and client-side data live in this one
     * object but in separate lists.
     */
    private static PlayerMarketManager INSTANCE;
    /**
     * Authoritative server-side listings in insertion order, scanned linearly by findListing and
     * by the per-seller count in listItem.
     */
    private final List<PlayerMarketListing> listings = new ArrayList<>();
    /**
     * Stays null until setServer; while null, syncToAllPlayers does nothing and buyListing treats
     * every seller as offline.
     */
    private MinecraftServer server;

    private PlayerMarketManager() {}

    public static PlayerMarketManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PlayerMarketManager();
        }
        return INSTANCE;
    }

    public void setServer(MinecraftServer server) {
        this.server = server;
    }

    /**
     * Also empties the static pending-payment map, so amounts owed to offline sellers are dropped
     * together with the listings.
     */
    public void clearAll() {
        listings.clear();
        clientListings.clear();
        PendingPayments.clearAll();
    }

    /**
     * Returns the live list, not a copy; changes made through it skip syncing and markDirty.
     */
    public List<PlayerMarketListing> getListings() {
        return listings;
    }

    // Client-side synced listings
    private final List<PlayerMarketListing> clientListings = new ArrayList<>();

    public List<PlayerMarketListing> getClientListings() {
        return clientListings;
    }

    /**
     * Replaces the contents in place, so a reference taken earlier from getClientListings sees the
     * new entries.
     */
    public void setClientListings(List<PlayerMarketListing> list) {
        clientListings.clear();
        clientListings.addAll(list);
    }

    /**
     * List an item for sale in the marketplace.
     */
    public boolean listItem(ServerPlayer seller, ItemStack stack, int price) {
        // Both early rejections return false without a chat message and before the cooldown is
        // consulted; a price of 0 or below is refused.
        if (stack.m_41619_()) return false;
        if (price <= 0) return false;

        int listCd = XPShopConfig.LISTING_COOLDOWN_SECONDS.get();
        // The cooldown is checked before the listing limit, so a player who is both cooling down
        // and at the limit only sees the cooldown message.
        if (!listingCooldown.tryAcquire(seller.m_20148_(), listCd)) {
            int rem = listingCooldown.remainingSeconds(seller.m_20148_());
            seller.m_213846_(Component.m_237113_("[Market] Listing cooldown: " + rem + "s")
                    .m_130940_(ChatFormatting.RED));
            return false;
        }

        // Counts only this seller's listings; with a limit of 5 and 5 already listed, the sixth
        // attempt fails here.
        int playerListings = 0;
        for (PlayerMarketListing l : listings) {
            if (l.getSellerUUID().equals(seller.m_20148_())) playerListings++;
        }
        int maxListings = XPShopConfig.PLAYER_MARKET_MAX_LISTINGS_PER_PLAYER.get();
        if (playerListings >= maxListings) {
            seller.m_213846_(Component.m_237113_("[Market] ")
                    .m_130940_(ChatFormatting.GOLD)
                    .m_7220_(Component.m_237113_("You have reached your marketplace listing limit (" + maxListings + ").")
                            .m_130940_(ChatFormatting.RED)));
            return false;
        }

        UUID listingId = UUID.randomUUID();
        // The listing keeps a copy of the stack and the seller's name as it is now, so later
        // changes to the passed stack or the player's name do not alter it.
        PlayerMarketListing listing = new PlayerMarketListing(
                listingId, seller.m_20148_(), seller.m_7755_().getString(),
                stack.m_41777_(), price
        );

        listings.add(listing);

        seller.m_213846_(Component.m_237113_("[Market] ")
                .m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237113_("You listed ").m_130940_(ChatFormatting.GREEN))
                .m_7220_(stack.m_41611_().m_6881_().m_130940_(ChatFormatting.WHITE))
                .m_7220_(Component.m_237113_(" for " + price + " " + XPShopConfig.getCurrencyDisplayName() + "!")
                        .m_130940_(ChatFormatting.GREEN))
        );

        // Syncing after the add means the broadcast snapshot already contains the new listing.
        syncToAllPlayers();
        markDirty();
        return true;
    }

    // Private Cooldown Trackers
    private final PlayerCooldownTracker listingCooldown = new PlayerCooldownTracker();
    /**
     * Separate trackers let listing and buying cool down independently for the same player.
     */
    private final PlayerCooldownTracker buyCooldown = new PlayerCooldownTracker();
    /**
     * Purchase a player listing.
     */
    public boolean buyListing(ServerPlayer buyer, UUID listingId) {
        int buyCd = XPShopConfig.BUY_COOLDOWN_SECONDS.get();
        if (!buyCooldown.tryAcquire(buyer.m_20148_(), buyCd)) {
            int rem = buyCooldown.remainingSeconds(buyer.m_20148_());
            buyer.m_213846_(Component.m_237113_("[Market] Buy cooldown: " + rem + "s")
                    .m_130940_(ChatFormatting.RED));
            return false;
        }

        // An unknown id, such as a listing someone else already bought, returns false with no
        // message.
        PlayerMarketListing listing = findListing(listingId);
        if (listing == null) return false;

        // Can't buy own listing
        if (listing.getSellerUUID().equals(buyer.m_20148_())) {
            buyer.m_213846_(Component.m_237113_("[Market] ")
                    .m_130940_(ChatFormatting.GOLD)
                    .m_7220_(Component.m_237113_("You cannot buy your own listing!")
                            .m_130940_(ChatFormatting.RED)));
            return false;
        }

        // Check buyer has enough currency
        int buyerXP = ShopManager.getPlayerXPPoints(buyer);
        // An equal balance is enough: a balance of 50 buys a listing priced 50 and leaves 0.
        if (buyerXP < listing.getPrice()) {
            buyer.m_213846_(Component.m_237113_("[Market] ")
                    .m_130940_(ChatFormatting.GOLD)
                    .m_7220_(Component.m_237113_(
                                    XPShopConfig.USE_POINTS_INSTEAD_OF_XP.get() ? "Not enough Points!" : "Not enough XP!")
                            .m_130940_(ChatFormatting.RED)));
            return false;
        }

        // Deduct from buyer
        ShopManager.addPlayerXPPoints(buyer, -listing.getPrice());

        // Give item to buyer
        ItemStack toGive = listing.getItemStack().m_41777_();
        // The buyer receives a copy, so the listing's stored stack stays intact for the messages
        // below; when the first call returns false the copy is passed to the second call instead.
        if (!buyer.m_150109_().m_36054_(toGive)) {
            buyer.m_36176_(toGive, false);
        }

        // Calculate seller cut (fraction of the price)
        double sellerCutFraction = XPShopConfig.PLAYER_MARKET_SELLER_CUT.get();
        // The cast truncates toward zero: price 7 with a fraction of 0.9 gives 6.3, deposited as
        // 6, while the buyer was charged the full 7.
        int sellerCut = (int) (listing.getPrice() * sellerCutFraction);

        // Deposit seller payment
        ServerPlayer sellerPlayer = null;
        if (server != null) {
            // Looks the seller up by UUID among online players; a null server or no match leads to
            // the offline branch.
            sellerPlayer = server.m_6846_().m_11259_(listing.getSellerUUID());
        }

        // The seller's message reports the cut, not the price the buyer paid.
        if (sellerPlayer != null) {
            // Seller is online
            ShopManager.addPlayerXPPoints(sellerPlayer, sellerCut);
            sellerPlayer.m_213846_(Component.m_237113_("[Market] ")
                    .m_130940_(ChatFormatting.GOLD)
                    .m_7220_(Component.m_237113_(buyer.m_7755_().getString()).m_130940_(ChatFormatting.AQUA))
                    .m_7220_(Component.m_237113_(" bought your ").m_130940_(ChatFormatting.GREEN))
                    .m_7220_(listing.getItemStack().m_41611_().m_6881_().m_130940_(ChatFormatting.WHITE))
                    .m_7220_(Component.m_237113_(" for " + sellerCut +
                                    (XPShopConfig.USE_POINTS_INSTEAD_OF_XP.get() ? " Points!" : " XP!"))
                            .m_130940_(ChatFormatting.GREEN))
            );
        } else {
            // Seller is offline — queue pending payment
            PendingPayments.addPending(listing.getSellerUUID(), sellerCut);
        }

        buyer.m_213846_(Component.m_237113_("[Market] ")
                .m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237113_("You bought ").m_130940_(ChatFormatting.GREEN))
                .m_7220_(listing.getItemStack().m_41611_().m_6881_().m_130940_(ChatFormatting.WHITE))
                .m_7220_(Component.m_237113_(" from " + listing.getSellerName() + "!")
                        .m_130940_(ChatFormatting.GREEN))
        );

        // Remove listing
        listings.remove(listing);
        // The listing is removed only after payment is settled, so until this point findListing
        // still returns it.
        syncToAllPlayers();
        markDirty();
        return true;
    }

    /**
     * Cancel a listing (the item is returned when the seller cancels).
     */
    public boolean cancelListing(ServerPlayer player, UUID listingId) {
        PlayerMarketListing listing = findListing(listingId);
        if (listing == null) return false;

        // Only the seller or an admin can cancel
        if (!listing.getSellerUUID().equals(player.m_20148_()) && !player.m_20310_(2)) {
            // Returns false without a message when the caller is neither the seller nor passes the
            // level-2 check.
            return false;
        }

        // The copy is taken before removal but handed out only in the seller branch below.
        ItemStack ret = listing.getItemStack().m_41777_();
        listings.remove(listing);

        // Return item to seller
        if (listing.getSellerUUID().equals(player.m_20148_())) {
            // Runs only when the canceller is the seller; a different player who cancels gets no
            // item and no message here.
            if (!player.m_150109_().m_36054_(ret)) {
                player.m_36176_(ret, false);
            }
            player.m_213846_(Component.m_237113_("[Market] ")
                    .m_130940_(ChatFormatting.GOLD)
                    .m_7220_(Component.m_237113_("Listing cancelled and item returned.")
                            .m_130940_(ChatFormatting.YELLOW)));
        }

        syncToAllPlayers();
        markDirty();
        return true;
    }

    /**
     * Returns the first listing whose id matches, or null when none does.
     */
    public PlayerMarketListing findListing(UUID listingId) {
        for (PlayerMarketListing l : listings) {
            if (l.getListingId().equals(listingId)) return l;
        }
        return null;
    }

    public void syncToAllPlayers() {
        if (server == null) return;
        // The snapshot is built once and shared by every player's packet; it also carries pending
        // payments, although loadClientFromNBT reads only the listings.
        CompoundTag data = saveToNBT();
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new SyncPlayerMarketPacket(data));
        }
    }

    /**
     * Unlike syncToAllPlayers, this does not depend on the server field being set.
     */
    public void syncToPlayer(ServerPlayer player) {
        CompoundTag data = saveToNBT();
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new SyncPlayerMarketPacket(data));
    }

    // --- Persistence ---
    public CompoundTag saveToNBT() {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (PlayerMarketListing l : listings) {
            list.add(l.save());
        }
        // The keys "listings" and "pendingPayments" must match those read by loadFromNBT and
        // loadClientFromNBT.
        tag.m_128365_("listings", list);
        tag.m_128365_("pendingPayments", PendingPayments.saveToNBT());
        return tag;
    }

    public void loadFromNBT(CompoundTag tag) {
        listings.clear();
        // Type 10 requests compound entries; a missing key gives an empty list, so loading then
        // leaves no listings.
        ListTag list = tag.m_128437_("listings", 10);
        for (int i = 0; i < list.size(); i++) {
            listings.add(PlayerMarketListing.load(list.m_128728_(i)));
        }
        // Without this key the pending map is left as it was rather than cleared.
        if (tag.m_128441_("pendingPayments")) {
            PendingPayments.loadFromNBT(tag.m_128469_("pendingPayments"));
        }
    }

    /**
     * Builds a complete new list first, then swaps it into the client list in one call.
     */
    public static void loadClientFromNBT(CompoundTag tag) {
        List<PlayerMarketListing> list = new ArrayList<>();
        ListTag listTag = tag.m_128437_("listings", 10);
        for (int i = 0; i < listTag.size(); i++) {
            list.add(PlayerMarketListing.load(listTag.m_128728_(i)));
        }
        getInstance().setClientListings(list);
    }

    /**
     * No storage of its own; saving relies entirely on ShopManager being marked dirty.
     */
    public void markDirty() {
        // Persistence is handled through ShopManager
        ShopManager.getInstance().markDirty();
    }

    // --- Pending Payments (for offline sellers) ---
    /**
     * Called on player login to deliver any pending marketplace payments.
     */
    public void onPlayerLogin(ServerPlayer player) {
        // takePending removes the entry, so each owed amount is paid at most once.
        int pending = PendingPayments.takePending(player.m_20148_());
        if (pending > 0) {
            ShopManager.addPlayerXPPoints(player, pending);
            player.m_213846_(Component.m_237113_("[Market] ")
                    .m_130940_(ChatFormatting.GOLD)
                    .m_7220_(Component.m_237113_("You received " + pending + " " +
                                    XPShopConfig.getCurrencyDisplayName() + " from sales while you were offline!")
                            .m_130940_(ChatFormatting.GREEN)));
            // Marked dirty only when a payment was delivered, since only then did the pending map
            // change.
            markDirty();
        }
        // Runs even with nothing pending, so every joining player receives the current listings.
        syncToPlayer(player);
    }

    public static class PendingPayments {
        /**
         * Static state shared by every caller, saved only as part of the manager's saveToNBT.
         */
        private static final Map<UUID, Integer> pending = new HashMap<>();

        public static void clearAll() { pending.clear(); }

        public static void addPending(UUID uuid, int amount) {
            // Repeated sales add up per seller: 30 and then 20 leave 50 owed.
            pending.merge(uuid, amount, Integer::sum);
        }

        /**
         * Returns 0 when the UUID has nothing owed.
         */
        public static int takePending(UUID uuid) {
            Integer amt = pending.remove(uuid);
            return amt == null ? 0 : amt;
        }

        public static CompoundTag saveToNBT() {
            CompoundTag tag = new CompoundTag();
            ListTag list = new ListTag();
            for (Map.Entry<UUID, Integer> e : pending.entrySet()) {
                CompoundTag entry = new CompoundTag();
                entry.m_128362_("uuid", e.getKey());
                entry.m_128405_("amount", e.getValue());
                list.add(entry);
            }
            tag.m_128365_("entries", list);
            return tag;
        }

        public static void loadFromNBT(CompoundTag tag) {
            // Replaces all entries; if the data repeats a UUID, put keeps the last amount rather
            // than summing.
            pending.clear();
            ListTag list = tag.m_128437_("entries", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.m_128728_(i);
                pending.put(entry.m_128342_("uuid"), entry.m_128451_("amount"));
            }
        }
    }
}
