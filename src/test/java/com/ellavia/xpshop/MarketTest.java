/*
 * Exercises the player market end to end: listing from the client's list screen, then buying and
 * cancelling from a seller's listings view. It covers refusals for a missing price, the per-player
 * limit, the cooldown, too few points, one's own listing and a cancel by someone other than the
 * seller. It also checks that a seller is paid at once, or at their next login if offline, and
 * that the sellers page pages and searches. Players other than Dev have no client, so their
 * listings go straight through PlayerMarketManager.listItem. Dev acts through simulated keys,
 * clicks at fixed coordinates, and packets sent to the server.
 */
package com.ellavia.xpshop;

import static org.junit.jupiter.api.Assertions.*;

import com.ellavia.xpshop.client.screen.ListItemScreen;
import com.ellavia.xpshop.client.screen.PlayerMarketScreen;
import com.ellavia.xpshop.market.PlayerMarketListing;
import com.ellavia.xpshop.market.PlayerMarketManager;
import com.ellavia.xpshop.network.NetworkHandler;
import com.ellavia.xpshop.network.packets.BuyListingPacket;
import com.ellavia.xpshop.network.packets.CancelListingPacket;
import com.ellavia.xpshop.shop.ShopManager;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;

/** Job 9: the player market (sellers, listings, search, pages), listing, buying and cancelling. */
class MarketTest extends GameTestBase {

    /**
     * Points currency, with both cooldowns at zero so that repeated listings and purchases within
     * one test are not refused for timing.
     */
    static final String[] POINTS = {"[currency]", "usePointsInsteadOfXp = true",
            "[safeguards]", "listingCooldown = 0", "buyCooldown = 0"};

    /**
     * Adds up the stack sizes of every inventory slot whose item is the registered item for id. An
     * unknown id therefore matches only slots whose item equals whatever the registry returns for
     * it.
     */
    static int count(ServerPlayer p, String id) {
        int n = 0;
        for (int i = 0; i < p.m_150109_().m_6643_(); i++) {
            if (p.m_150109_().m_8020_(i).m_41720_() == item(id)) n += p.m_150109_().m_8020_(i).m_41613_();
        }
        return n;
    }

    static List<PlayerMarketListing> listings() {
        return PlayerMarketManager.getInstance().getListings();
    }

    /** A listing made on the server, as SubmitListingPacket makes it (the other players have no client). */
    static UUID list(ServerPlayer seller, String id, int price) {
        assertTrue(PlayerMarketManager.getInstance().listItem(seller, stack(id, 1), price));
        // Relies on listItem appending the new listing to the end of getListings, and returns that
        // listing's id.
        return listings().get(listings().size() - 1).getListingId();
    }

    /** X opens the shop, its market button (below the sell button) the market. */
    void openMarket() {
        // Escape closes any open screen first, so that X opens the shop rather than going to the
        // screen already shown.
        if (screen() != null) game.key("escape");
        game.key("x");
        game.click(507, 163);
        assertInstanceOf(PlayerMarketScreen.class, screen());
    }

    /** The market's list button, then the hotbar stack moved into the listing slot. */
    void openListScreenWith(int hotbar) {
        openMarket();
        game.click(160, 74);
        assertInstanceOf(ListItemScreen.class, screen());
        // Hotbar slots sit 18 px apart from x = 248. This click picks the stack up, and the next
        // one drops it into the listing slot.
        game.click(248 + 18 * hotbar, 255);
        game.click(320, 129);
    }

    void typePrice(String price) {
        game.click(325, 152);
        // Eight backspaces clear a price of up to eight characters before the new text is typed;
        // an empty string leaves the field blank.
        for (int i = 0; i < 8; i++) game.key("backspace");
        game.type(price);
    }

    @Test
    void listAnItemFromTheMarketSeeItThereAndCancelIt() {
        start(POINTS);
        game.command(dev, "/give Dev diamond 3");
        openMarket();
        assertTrue(screenText().contains("No sellers with active listings."));
        openListScreenWith(0);
        // All three diamonds have moved into the listing slot, so none remain in the inventory
        // while the screen is open.
        assertEquals(0, count(dev, "minecraft:diamond"));
        assertTrue(screenText().contains("Ready to list"));
        typePrice("250");
        // The List button beside the price box. One tick lets the server handle the listing before
        // the checks.
        game.click(384, 152);
        game.tick(1);

        assertNull(screen(), "a listing closes the listing screen");
        assertEquals(1, listings().size());
        assertEquals(250, listings().get(0).getPrice());
        // The whole stack of three becomes a single listing at 250 points.
        assertEquals(3, listings().get(0).getItemStack().m_41613_());
        assertEquals(0, count(dev, "minecraft:diamond"));
        assertTrue(chat(dev).contains("[Market] You listed [Diamond] for 250 Points!"), chat(dev));

        openMarket();
        String sellers = screenText();
        assertTrue(sellers.contains("Dev") && sellers.contains("1 listing"), sellers);
        // The first seller row opens that seller's listings.
        game.click(300, 114);
        String mine = screenText();
        assertTrue(mine.contains("Listings — Dev") && mine.contains("Diamond") && mine.contains("250 Points")
                && mine.contains("Cancel"), mine);
        // On one's own listing the first row's action is Cancel. It removes the listing and
        // returns all three diamonds to Dev.
        game.click(300, 115);
        assertTrue(listings().isEmpty());
        assertEquals(3, count(dev, "minecraft:diamond"));
        assertTrue(chat(dev).contains("Listing cancelled and item returned."));
        assertTrue(screenText().contains("No listings for this seller."));
    }

    @Test
    void listingIsRefusedWithoutPriceAtTheLimitAndDuringTheCooldown() {
        // A limit of one listing per player, so the second listing in this test is refused.
        start("[currency]", "usePointsInsteadOfXp = true", "[player_market]", "maxListingsPerPlayer = 1",
                "[safeguards]", "listingCooldown = 0");
        game.command(dev, "/give Dev diamond 1");
        game.command(dev, "/give Dev emerald 1");
        openListScreenWith(0);
        // With an empty price, neither the List button nor Enter creates a listing, and the screen
        // stays open.
        typePrice("");
        assertTrue(screenText().contains("Enter a valid price"));
        game.click(384, 152);
        game.key("enter");
        assertTrue(listings().isEmpty());
        assertInstanceOf(ListItemScreen.class, screen());
        game.key("escape");
        // Escape hands the item in the listing slot back to the inventory.
        assertEquals(1, count(dev, "minecraft:diamond"), "closing gives the slot's item back");

        openListScreenWith(0);
        typePrice("40");
        game.key("enter");
        assertEquals(1, listings().size());
        openListScreenWith(1);
        // The emerald is refused because of the one-listing limit. The listing count stays at 1
        // and the emerald comes back.
        game.key("enter");
        assertEquals(1, listings().size());
        assertEquals(1, count(dev, "minecraft:emerald"), "a refused listing gives the item back");
        assertTrue(chat(dev).contains("You have reached your marketplace listing limit (1)."), chat(dev));
        game.stop();

        // A local player of its own: PlayerMarketManager.clearAll() keeps the cooldown trackers, so an hour's
        // cooldown on Dev would outlive this server and refuse Dev's listings in later tests of this JVM.
        startIn(dir.resolve("cooldown"), "[currency]", "usePointsInsteadOfXp = true",
                "[safeguards]", "listingCooldown = 3600");
        // Alex logs in as an op in a separate run folder.
        dev = game.login("Alex", true);
        game.command(dev, "/give Alex diamond 1");
        game.command(dev, "/give Alex emerald 1");
        openListScreenWith(0);
        // The first Enter lists the diamond and starts the 3600 s cooldown, so the emerald listing
        // that follows is refused and the emerald is returned.
        game.key("enter");
        openListScreenWith(1);
        game.key("enter");
        assertEquals(1, listings().size());
        assertEquals(1, count(dev, "minecraft:emerald"));
        assertTrue(chat(dev).contains("[Market] Listing cooldown: 3"), chat(dev));
    }

    @Test
    void buyingPaysTheSellerAtOnceOrAtTheirNextLogin() {
        start(POINTS);
        // Bob logs in without a client, so his listings are made on the server through list().
        ServerPlayer bob = game.login("Bob", false);
        game.command(dev, "/xpshop currency set 1000 Dev");
        list(bob, "minecraft:diamond", 100);
        openMarket();
        game.click(300, 114);
        String bobs = screenText();
        // Another player's listing shows no Cancel, so clicking its row buys it.
        assertTrue(bobs.contains("Listings — Bob") && bobs.contains("100 Points") && !bobs.contains("Cancel"), bobs);
        game.click(300, 115);

        // 1000 - 100 leaves 900 points.
        assertEquals(900, ShopManager.getPlayerXPPoints(dev));
        assertEquals(1, count(dev, "minecraft:diamond"));
        // 100 × 0.8 = 80 points paid to Bob at once, because he is online.
        assertEquals(80, ShopManager.getPlayerXPPoints(bob), "sellerCut 0.8 of 100");
        assertTrue(chat(bob).contains("[Market] Dev bought your [Diamond] for 80 Points!"), chat(bob));
        assertTrue(chat(dev).contains("[Market] You bought [Diamond] from Bob!"), chat(dev));
        assertTrue(listings().isEmpty());
        String after = screenText();
        assertTrue(after.contains("Points: 900") && after.contains("No listings for this seller."), after);

        list(bob, "minecraft:emerald", 50);
        // Bob logs out before the emerald is bought, so his 50 × 0.8 = 40 points are held back.
        game.logout(bob);
        game.click(300, 115);
        assertEquals(850, ShopManager.getPlayerXPPoints(dev));
        assertEquals(1, count(dev, "minecraft:emerald"));
        assertEquals(80, ShopManager.getPlayerXPPoints(bob), "an offline seller is paid later");
        bob = game.login("Bob", false);
        // At login the held 40 points are added to Bob's earlier 80, giving 120.
        assertEquals(120, ShopManager.getPlayerXPPoints(bob));
        assertTrue(chat(bob).contains("You received 40 Points from sales while you were offline!"), chat(bob));
        game.logout(bob);
        bob = game.login("Bob", false);
        // A second login adds nothing, so the held payment is cleared once it has been paid.
        assertEquals(120, ShopManager.getPlayerXPPoints(bob), "paid once");
    }

    @Test
    void buyingIsRefusedWithoutEnoughPointsAndForOnesOwnListing() {
        start(POINTS);
        ServerPlayer bob = game.login("Bob", false);
        // 99 is one point short of the diamond's price of 100.
        game.command(dev, "/xpshop currency set 99 Dev");
        list(bob, "minecraft:diamond", 100);
        UUID own = list(dev, "minecraft:emerald", 10);
        openMarket();
        game.click(300, 114);
        // The first listing row of Bob's listings: the diamond priced at 100, refused for lack of
        // points.
        game.click(300, 115);
        assertEquals(99, ShopManager.getPlayerXPPoints(dev));
        assertEquals(0, count(dev, "minecraft:diamond"));
        assertEquals(0, ShopManager.getPlayerXPPoints(bob));
        assertEquals(2, listings().size());
        assertTrue(chat(dev).contains("[Market] Not enough Points!"), chat(dev));

        // Sent as a raw packet, because the screen offers Cancel rather than buy on one's own
        // listing; the server refuses it.
        NetworkHandler.CHANNEL.sendToServer(new BuyListingPacket(own));
        assertTrue(chat(dev).contains("You cannot buy your own listing!"));
        assertEquals(99, ShopManager.getPlayerXPPoints(dev));
        assertEquals(2, listings().size());

        game.command(dev, "/xpshop currency set 100 Dev");
        game.click(300, 115);
        // 100 points against a price of 100 succeeds and leaves a balance of 0.
        assertEquals(0, ShopManager.getPlayerXPPoints(dev), "exactly the price is enough");
        assertEquals(1, count(dev, "minecraft:diamond"));
    }

    @Test
    void onlyTheSellerOrAnOpCancelsAListing() {
        start(POINTS);
        ServerPlayer bob = game.login("Bob", false);
        UUID bobs = list(bob, "minecraft:diamond", 100);
        UUID devs = list(dev, "minecraft:emerald", 10);
        // Bob is neither the seller nor an op, so the cancel is refused, the listing stays and no
        // emerald reaches him.
        assertFalse(PlayerMarketManager.getInstance().cancelListing(bob, devs));
        assertEquals(2, listings().size());
        assertEquals(0, count(bob, "minecraft:emerald"));

        // Dev is an op, so his cancel of Bob's listing removes it, but the diamond is not given to
        // Dev.
        NetworkHandler.CHANNEL.sendToServer(new CancelListingPacket(bobs));
        assertNull(PlayerMarketManager.getInstance().findListing(bobs));
        assertEquals(0, count(dev, "minecraft:diamond"), "the op does not get the item");
    }

    @Test
    void sellersPageAndSearchAndASellersListingsScrollAndSearch() {
        start(POINTS);
        game.command(dev, "/xpshop currency set 1000 Dev");
        // Nine sellers with one listing each. Page 1 shows eight of them, Ann to Hal, so Ivy falls
        // on page 2.
        for (String name : List.of("Ann", "Bob", "Cid", "Dan", "Eve", "Fay", "Gus", "Hal", "Ivy")) {
            list(game.login(name, false), "minecraft:diamond", 10);
        }
        // Bob is looked up by name through the server's player list, because the login calls above
        // returned players that were not kept.
        ServerPlayer bob = game.getServer().m_6846_().getPlayerByName("Bob");
        // Six more listings bring Bob to seven, which his row shows as "7 listings".
        for (String id : List.of("coal", "emerald", "gold_ingot", "iron_ingot", "stick", "bone")) {
            list(bob, "minecraft:" + id, 10);
        }
        openMarket();
        String page1 = screenText();
        assertTrue(page1.contains("Page 1/2") && page1.contains("Next >") && page1.contains("Hal")
                && !page1.contains("Ivy") && page1.contains("7 listings"), page1);
        // Next and Prev sit at y 288 on this screen, 10 px lower than on the history screens.
        game.click(430, 288);
        String page2 = screenText();
        assertTrue(page2.contains("Page 2/2") && page2.contains("Ivy") && page2.contains("< Prev")
                && !page2.contains("Ann"), page2);
        game.click(210, 288);
        assertTrue(screenText().contains("Page 1/2"));

        // Typed text goes to the search box. With "ivy" entered, only the first row matches; a
        // click on the second row opens nothing, and a click on the first opens Ivy's listings.
        game.type("ivy");
        game.click(300, 136);
        assertTrue(screenText().contains("Sellers"), "a row not matching the search is not opened");
        game.click(300, 114);
        assertTrue(screenText().contains("Listings — Ivy"));
        // The Back button of the listings view.
        game.click(479, 74);
        assertTrue(screenText().contains("Sellers"), "back from listings goes to the sellers");

        // Here the second row belongs to Bob, so this click opens his seven listings.
        game.click(300, 136);
        String listed = screenText();
        // Six rows are visible at once: "1-6 / 7". Bone is the seventh listing, so it is not yet
        // drawn.
        assertTrue(listed.contains("Listings — Bob") && listed.contains("1-6 / 7") && !listed.contains("Bone"), listed);
        // Scrolling down one step shifts the window to rows 2 to 7, which brings Bone into view.
        game.scroll(300, 150, -1);
        String scrolled = screenText();
        assertTrue(scrolled.contains("2-7 / 7") && scrolled.contains("Bone"), scrolled);
        game.type("gold");
        String found = screenText();
        // Matching listings are moved above the others, so Gold Ingot is drawn before the diamond.
        assertTrue(found.indexOf("Gold Ingot") < found.indexOf("Diamond"), "matches come first: " + found);
        game.click(300, 143);
        // The row clicked does not match the search, so nothing is bought: 9 + 6 = 15 listings
        // remain, and Dev keeps all 1000 points.
        assertEquals(15, listings().size(), "a click on a row not matching the search buys nothing");
        assertEquals(1000, ShopManager.getPlayerXPPoints(dev));
    }
}
