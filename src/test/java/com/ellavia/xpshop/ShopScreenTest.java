/*
 * Checks the shop screen, buying, wealth scaling and price rules in a running game. Each test
 * first calls a start method with config lines, then acts as the player dev through keys, clicks,
 * scrolls, typing, admin commands or buy packets. It then compares server sections, their client
 * copies, the balance, chat, sounds and the text the screen draws. startWithPoints switches to
 * points currency with a chosen balance and cooldown, and rows pulls item names out of that screen
 * text so the tests can check order.
 */
package com.ellavia.xpshop;

import static org.junit.jupiter.api.Assertions.*;

import com.ellavia.xpshop.client.ClientBalanceAnim;
import com.ellavia.xpshop.client.screen.XPShopScreen;
import com.ellavia.xpshop.history.BuyHistoryManager;
import com.ellavia.xpshop.network.NetworkHandler;
import com.ellavia.xpshop.network.packets.BuyItemPacket;
import com.ellavia.xpshop.shop.PriceCalculator;
import com.ellavia.xpshop.shop.ShopEntry;
import com.ellavia.xpshop.shop.ShopManager;
import com.ellavia.xpshop.shop.ShopSection;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.registries.ForgeRegistries;
import standin.Play;

/** Jobs 4, 5, 16, 17, 20: the shop screen, buying, wealth scaling, price rules and blacklists, balance animation. */
class ShopScreenTest extends GameTestBase {

    // XPShopScreen's layout on the 640x360 GUI: tabs at x 114..149, rows from y 66 every 28.
    private static final int TAB_X = 130, ROW_X = 300, ROW0_Y = 75;


    /**
     * ShopManager singleton; the tests read both server sections and the client's synced copies
     * through it.
     */
    private ShopManager shop() {
        return ShopManager.getInstance();
    }

    /**
     * Turns on points currency and sets the buy cooldown, using the number shown in seconds by the
     * cooldown message further down. It then sets Dev's balance by admin command, so
     * startWithPoints(100_000, 0) means 100000 points and no cooldown. Extra lines go after
     * [safeguards], so a bare key in more without its own header lands in that table.
     */
    private void startWithPoints(int points, int buyCooldown, String... more) {
        // A mutable copy is needed because the list from List.of would throw on addAll.
        List<String> toml = new java.util.ArrayList<>(List.of("[currency]", "usePointsInsteadOfXp = true",
                "[safeguards]", "buyCooldown = " + buyCooldown));
        toml.addAll(List.of(more));
        start(toml.toArray(String[]::new));
        game.command(dev, "/xpshop currency set " + points + " Dev");
    }

    /**
     * Read afresh on each call from server section 0; BuyItemPacket(0, 0) buys this same entry.
     */
    private ShopEntry firstEntry() {
        return shop().getSections().get(0).getEntries().get(0);
    }

    /**
     * The text the tests compare with the names that rows() finds on screen.
     */
    private static String name(ShopEntry e) {
        return e.getItemStack().m_41611_().getString();
    }

    @Test
    void keyXShowsSectionsRowsBalanceTimerAndSearchTabsAndScrollWork() {
        Play.installOtherMods();
        // Three sections of twelve items, with a book-section chance of 1.0 so enchanted_books is
        // always rolled.
        start("[shop]", "minSections = 3", "maxSections = 3", "itemsPerSection = 12",
                "[special_sections]", "enchantedBookSectionChance = 1.0");
        // Forcing the minecraft category puts it first, which the assertion on section 0 relies
        // on.
        game.command(dev, "/xpshop category add minecraft");
        game.key("x");
        assertInstanceOf(XPShopScreen.class, screen());
        List<ShopSection> sections = shop().getClientSections();
        ShopSection minecraft = sections.get(0);
        assertEquals("minecraft", minecraft.getModId());
        String text = screenText();
        // A fresh shop shows a five-minute timer, matching the 6000 ticks checked in
        // StartAndAdminTest.
        assertTrue(text.contains("Refresh in 05:00"), text);
        assertTrue(text.contains(minecraft.getModDisplayName()), text);
        assertTrue(text.contains("XP: "), text);
        ShopEntry first = minecraft.getEntries().get(0);
        // A row draws as name, then "Stock: n/max", then "price XP", one per line.
        assertTrue(text.contains(name(first) + "\nStock: " + first.getStock() + "/" + first.getMaxStock()
                + "\n" + first.getBuyPrice() + " XP"), text);
        List<ShopEntry> all = minecraft.getEntries();
        // Only the first eight of the twelve entries fit on screen.
        assertEquals(all.stream().limit(8).map(ShopScreenTest::name).toList(), rows(text), "eight rows fit");

        // One notch of scroll over the rows moves the list by one, so entry 1 becomes the top row.
        game.scroll(ROW_X, 150, -1);
        assertEquals(name(all.get(1)), rows(screenText()).get(0));

        // Picks an entry past the first eight, so it starts off screen, whose id is not part of
        // any other entry's id; its search then matches only itself.
        ShopEntry target = all.stream().skip(8).filter(t -> all.stream().filter(e -> e != t)
                .noneMatch(e -> e.getItemId().toString().contains(t.getItemId().toString()))).findFirst().orElseThrow();
        // The click at y 54 focuses the search box before typing.
        game.click(300, 54);
        game.type(target.getItemId().toString());
        assertEquals(name(target), rows(screenText()).get(0), "matches come first");

        // Tabs sit 40 apart from y 57, so y 97 is the second tab.
        game.click(TAB_X, 97);
        assertTrue(screenText().contains(sections.get(1).getModDisplayName()));

        game.key("escape");
        game.key("x");
        // Same tab formula: if enchanted_books is section 2, the click lands at y 137.
        game.click(TAB_X, 57 + 40 * sections.indexOf(sections.stream()
                .filter(s -> s.getModId().equals("enchanted_books")).findFirst().orElseThrow()));
        List<String> books = rows(screenText());
        // Picks the first row text not contained in row 0, so finding it at the top means the
        // search reordered the list.
        String enchantment = books.stream().filter(r -> !books.get(0).contains(r)).findFirst().orElseThrow();
        game.click(300, 54);
        game.type(enchantment);
        assertTrue(rows(screenText()).get(0).contains(enchantment), "a book is found by the name its row shows");
    }

    @Test
    void twoClicksBuyTheRowAndTheClientFollows() {
        startWithPoints(100_000, 0);
        game.key("x");
        ShopEntry entry = firstEntry();
        int stock = entry.getStock();
        // A first click on a row only asks for confirmation; the second one buys.
        game.click(ROW_X, ROW0_Y);
        assertEquals(100_000, ShopManager.getPlayerXPPoints(dev), "the first click only asks");
        game.click(ROW_X, ROW0_Y);
        assertEquals(100_000 - entry.getBuyPrice(), ShopManager.getPlayerXPPoints(dev));
        assertTrue(hasItem(entry.getItem()));
        assertEquals(stock - 1, firstEntry().getStock());
        // The client's copy of the stock and balance must follow the server after the buy.
        assertEquals(stock - 1, shop().getClientSections().get(0).getEntries().get(0).getStock());
        assertEquals(100_000 - entry.getBuyPrice(), ShopManager.getClientPlayerPoints());
        var history = BuyHistoryManager.get(dev.m_284548_()).getHistory(dev.m_20148_());
        assertEquals(1, history.size());
        assertTrue(ClientBalanceAnim.isAnimating(), "the balance animates after a buy");
        assertNotEquals(ShopManager.getClientPlayerPoints(), ClientBalanceAnim.getDisplayed());
    }

    @Test
    void aFullInventoryDropsTheBoughtItem() {
        startWithPoints(100_000, 0);
        // Fills all 36 main slots with full stacks so the bought item cannot fit.
        for (int i = 0; i < 36; i++) dev.m_150109_().m_6836_(i, stack("minecraft:barrier", 64));
        // The packet buys section 0, entry 0 without opening the screen.
        NetworkHandler.CHANNEL.sendToServer(new BuyItemPacket(0, 0));
        assertEquals(1, dev.dropped.size());
        assertSame(firstEntry().getItem(), dev.dropped.get(0).m_41720_());
    }

    @Test
    void refusedBuysChangeNothing() {
        // Zero points and a 5-second cooldown: every buy fails until the balance is set.
        startWithPoints(0, 5);
        game.key("x");
        game.click(ROW_X, ROW0_Y);
        game.click(ROW_X, ROW0_Y);
        // The confirmed click on a zero balance plays the fail sound and writes no history.
        assertTrue(soundsPlayed().contains(SoundEvents.f_12507_.getLocation().toString()), "the fail sound");
        assertEquals(0, BuyHistoryManager.get(dev.m_284548_()).getHistory(dev.m_20148_()).size());
        NetworkHandler.CHANNEL.sendToServer(new BuyItemPacket(0, 0));
        assertTrue(chat(dev).contains("Not enough Points."));

        game.command(dev, "/xpshop currency set 100000 Dev");
        // Out-of-range or negative section and entry indices are refused without charging.
        NetworkHandler.CHANNEL.sendToServer(new BuyItemPacket(9, 0));
        NetworkHandler.CHANNEL.sendToServer(new BuyItemPacket(0, 99));
        NetworkHandler.CHANNEL.sendToServer(new BuyItemPacket(0, -1));
        assertEquals(100_000, ShopManager.getPlayerXPPoints(dev));

        // Drains entry 0 on the server object so the next buy hits the out-of-stock path.
        ShopEntry entry = firstEntry();
        while (!entry.isOutOfStock()) entry.decrementStock();
        NetworkHandler.CHANNEL.sendToServer(new BuyItemPacket(0, 0));
        assertTrue(chat(dev).contains("Out of stock."));
        assertEquals(100_000, ShopManager.getPlayerXPPoints(dev));

        // Entry 1 still has stock, so this buy succeeds; the refused buys above started no
        // cooldown.
        NetworkHandler.CHANNEL.sendToServer(new BuyItemPacket(0, 1));
        int afterOne = ShopManager.getPlayerXPPoints(dev);
        assertTrue(afterOne < 100_000);
        // A buy right after a successful one falls inside the 5-second cooldown.
        NetworkHandler.CHANNEL.sendToServer(new BuyItemPacket(0, 1));
        assertEquals(afterOne, ShopManager.getPlayerXPPoints(dev), "the buy cooldown refuses");
        assertTrue(screenText().contains("Purchase cooldown: wait 5 seconds"));
    }

    @Test
    void richPlayersSeeAndPayMore() {
        // A balance of 50000 is far above the 500 threshold, so prices scale up.
        startWithPoints(50_000, 0, "[wealthScaling]", "wealthBasedPriceScaling = true", "wealthScalingThreshold = 500");
        game.command(dev, "/xpshop reroll"); // the wealth factor is kept until the next reroll
        game.key("x");
        ShopEntry entry = firstEntry();
        int effective = shop().getEffectiveBuyPrice(dev, entry.getBuyPrice());
        assertTrue(effective > entry.getBuyPrice());
        // The client works out the same scaled price the server charges.
        assertEquals(effective, shop().getClientEffectiveBuyPrice(entry.getBuyPrice()));
        assertTrue(screenText().contains(effective + " "), "the row shows the scaled price");
        NetworkHandler.CHANNEL.sendToServer(new BuyItemPacket(0, 0));
        // The charge is the scaled price, not the entry's base buy price.
        assertEquals(50_000 - effective, ShopManager.getPlayerXPPoints(dev));
    }

    @Test
    void buyPricesFollowTheGearFoodBlockAndBookRules() {
        installModItems("othermod:fishing_rod", "othermod:reactor_core", "othermod:advanced_circuit",
                "othermod:carbon_fiber", "othermod:sports_car", "othermod:pink_gem", "othermod:blue_gem");
        // Zero variance makes prices repeatable, so the comparisons and equalities hold exactly.
        start("[pricing]", "priceVariancePercent = 0.0", "[special_sections]", "enchantedBookSectionChance = 1.0");
        int wood = PriceCalculator.calculateBuyPrice(item("minecraft:wooden_sword"));
        int iron = PriceCalculator.calculateBuyPrice(item("minecraft:iron_sword"));
        int diamond = PriceCalculator.calculateBuyPrice(item("minecraft:diamond_sword"));
        assertTrue(wood < iron && iron < diamond, wood + " < " + iron + " < " + diamond);
        assertTrue(PriceCalculator.calculateBuyPrice(item("minecraft:iron_chestplate"))
                < PriceCalculator.calculateBuyPrice(item("minecraft:diamond_chestplate")));
        assertTrue(PriceCalculator.calculateBuyPrice(item("minecraft:bread"))
                < PriceCalculator.calculateBuyPrice(item("minecraft:golden_apple")));
        assertTrue(PriceCalculator.calculateBuyPrice(item("minecraft:dirt"))
                < PriceCalculator.calculateBuyPrice(item("minecraft:diamond_block")));
        // Potato and carrot fall under the same food rule and cost the same.
        assertEquals(PriceCalculator.calculateBuyPrice(item("minecraft:potato")),
                PriceCalculator.calculateBuyPrice(item("minecraft:carrot")));
        assertTrue(PriceCalculator.calculateBuyPrice(item("minecraft:zombie_spawn_egg")) >= 500);
        // A rod or core of no material, a word that holds "car" or "van", a name that holds "ink".
        assertTrue(buy("othermod:fishing_rod") > 5 && buy("othermod:reactor_core") > 5);
        assertTrue(buy("othermod:advanced_circuit") < 5000 && buy("othermod:carbon_fiber") < 5000);
        assertTrue(buy("othermod:sports_car") > 5000);
        assertEquals(buy("othermod:blue_gem"), buy("othermod:pink_gem"));
        // The reroll rolls a book section because its chance is 1.0.
        game.command(dev, "/xpshop reroll");
        ShopSection books = shop().getSections().stream()
                .filter(s -> s.getModId().equals("enchanted_books")).findFirst().orElseThrow();
        for (ShopEntry e : books.getEntries()) {
            // Each book is judged by the first enchantment on its stack.
            var enchantment = EnchantmentHelper.m_44831_(e.getItemStack()).keySet().iterator().next();
            boolean mending = ForgeRegistries.ENCHANTMENTS.getKey(enchantment).m_135815_().equals("mending");
            // Mending books cost exactly 2000; every other book costs at least 700.
            assertTrue(mending ? e.getBuyPrice() == 2000 : e.getBuyPrice() >= 700, e.getBuyPrice() + " for " + enchantment);
        }
    }

    @Test
    void priceOverridesAndModOverridesReplaceTheRules() {
        start("[pricing]", "priceVariancePercent = 0.0", "priceOverrides = [\"minecraft:diamond_sword=1234,77\", \"minecraft:apple=50,3\"]",
                "[custom_mod_overrides]", "overrides = [\"minecraft:bread=buy:999\", \"gemstones=price*2\"]");
        // A buy override is multiplied by 1.12 even with zero variance: 1234 × 1.12 = 1382.08,
        // rounded to 1382.
        assertEquals(Math.round(1234 * 1.12), PriceCalculator.calculateBuyPrice(item("minecraft:diamond_sword")));
        // The second override number is the exact sell price per item.
        assertEquals(77.0, PriceCalculator.calculateSellPriceExact(stack("minecraft:diamond_sword", 1)), 1e-9);
        // Food uses overrides too: 3 per apple × 2 apples = 6.0.
        assertEquals(6.0, PriceCalculator.calculateSellPriceExact(stack("minecraft:apple", 2)), 1e-9, "food too");
        // A mod override of buy:999 comes back unchanged, with no 1.12 factor.
        assertEquals(999, PriceCalculator.calculateBuyPrice(item("minecraft:bread")));
    }

    @Test
    void blacklistsAndSpawnEggRulesKeepItemsOutOfEveryReroll() {
        Play.installOtherMods();
        // Blacklists by mod, by exact item id and by keyword; spawn eggs stay out by default.
        start("[shop]", "minSections = 3", "maxSections = 3", "itemsPerSection = 64",
                "[Blacklist]", "blacklistedMods = [\"arcana\"]", "shopItemBlacklist = [\"minecraft:diamond\"]",
                "keywordBlacklist = [\"sword\"]");
        // Three rerolls, so a rule kept on only one roll would be caught.
        for (int i = 0; i < 3; i++) {
            game.command(dev, "/xpshop reroll");
            for (ShopSection s : shop().getSections()) {
                assertNotEquals("arcana", s.getModId());
                for (ShopEntry e : s.getEntries()) {
                    String id = e.getItemId().toString();
                    assertFalse(id.equals("minecraft:diamond") || id.contains("sword") || id.contains("spawn_egg"), id);
                }
            }
        }
        // Stops this game so the next one starts in its own folder with fresh config.
        game.stop();

        startIn(dir.resolve("eggs"), "[shop]", "minSections = 1", "maxSections = 1", "itemsPerSection = 64",
                "[special_sections]", "allowSpawnEggs = true");
        game.login("Dev", true);
        // The command is run by the first player in the server's list, the one just logged in.
        game.command(game.getServer().m_6846_().m_11314_().get(0), "/xpshop category add minecraft");
        assertTrue(shop().getSections().get(0).getEntries().stream()
                .anyMatch(e -> e.getItemId().m_135815_().endsWith("spawn_egg")));
    }

    /** The item rows the frame shows, top to bottom: each name line is followed by its stock line. */
    private static List<String> rows(String text) {
        // Example: "Sword\nStock: 3/5\n120 XP" gives ["Sword"], since only "Sword" is followed by
        // a stock line.
        List<String> lines = List.of(text.split("\n"));
        List<String> rows = new java.util.ArrayList<>();
        // Stops one line short, because a name must have a following line to be a row.
        for (int i = 0; i + 1 < lines.size(); i++) {
            if (lines.get(i + 1).startsWith("Stock: ")) rows.add(lines.get(i));
        }
        return rows;
    }

    /**
     * Shorthand for the buy price of a registered item by id.
     */
    private static int buy(String id) {
        return PriceCalculator.calculateBuyPrice(item(id));
    }

    private boolean hasItem(Item item) {
        // Scans every slot the m_6643_ count covers and compares items by identity.
        for (int i = 0; i < dev.m_150109_().m_6643_(); i++) {
            if (dev.m_150109_().m_8020_(i).m_41720_() == item) return true;
        }
        return false;
    }
}
