/*
 * Drives the buy and sell history screens through clicks at fixed screen coordinates. It checks
 * that each screen lists the newest entries first, pages seven rows at a time, keeps only the
 * newest 70 entries, and that Back returns to the screen it was opened from. The first test makes
 * real purchases and sales through the shop and the sell screen. The second fills both history
 * managers directly with 75 entries each. Expected rows are built by row(), whose text must match
 * the screens' drawn strings exactly.
 */
package com.ellavia.xpshop;

import static org.junit.jupiter.api.Assertions.*;

import com.ellavia.xpshop.client.screen.BuyHistoryScreen;
import com.ellavia.xpshop.client.screen.SellHistoryScreen;
import com.ellavia.xpshop.client.screen.SellScreen;
import com.ellavia.xpshop.history.BuyHistoryManager;
import com.ellavia.xpshop.history.SellHistoryEntry;
import com.ellavia.xpshop.history.SellHistoryManager;
import com.ellavia.xpshop.menu.SellMenu;
import com.ellavia.xpshop.shop.ShopEntry;
import com.ellavia.xpshop.shop.ShopManager;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.client.gui.screens.Screen;

/** Job 10: the sell and buy history screens, opened from the sell screen and the shop. */
class HistoryTest extends GameTestBase {

    /** Points, no buy cooldown, and a shop of one section holding Diamond and Emerald. */
    static final String[] CONFIG = {"[currency]", "usePointsInsteadOfXp = true", "[safeguards]", "buyCooldown = 0",
            "[special_sections]", "enchantedBookSectionChance = 0.0", "spawnerSectionChance = 0.0",
            "[customCategories]", "onlyShowCustomCategories = true",
            "customShopCategories = [\"gems;Gems;#forge:gems;0;minecraft:diamond\"]"};
    /**
     * Uses the same pattern and the system zone as the screens, so that row() reproduces the drawn
     * timestamp for a given millisecond value.
     */
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("MM/dd HH:mm").withZone(ZoneId.systemDefault());

    // Shop (XPShopScreen): sell, buy-history buttons right of the panel; the history screens' back, Prev, Next.
    static final int[] SELL_BUTTON = {507, 122}, BUY_HISTORY_BUTTON = {507, 204};
    /**
     * Pixel positions in the rendered frame; if the panels' layout changes, these positions must
     * change with it.
     */
    static final int[] BACK = {480, 84}, PREV = {210, 278}, NEXT = {430, 278};

    void click(int[] at) {
        game.click(at[0], at[1]);
    }

    /** A row as the history screens draw it: name and count, signed points, time. */
    static String row(String name, int count, String points, long timeMs) {
        // Three strings joined by newlines, because screenText returns one drawn string per line.
        // For example, row("Diamond", 75, "-175", t) gives "Diamond x75", "-175 Points" and the
        // formatted time on consecutive lines.
        return name + " x" + count + "\n" + points + " Points\n" + TIME.format(Instant.ofEpochMilli(timeMs));
    }

    /** In the sell screen: the hotbar stack into the grid's first slot, then Sell. */
    void sellHotbar(int hotbar) {
        // Hotbar slots sit 18 px apart from x = 248, so hotbar 1 is clicked at 266. This picks up
        // the stack, and the next click drops it into the grid's first slot.
        game.click(248 + 18 * hotbar, 265);
        game.click(302, 123);
        screenText(); // the screen computes its preview as it draws
        // The sell screen's Sell button; SellTest's clickSell clicks the same point.
        game.click(320, 180);
    }

    @Test
    void historiesShowTheNewestEntriesFirstAndBackReturns() {
        start(CONFIG);
        // 10000 points is enough for both purchases below, so neither is refused.
        game.command(dev, "/xpshop currency set 10000 Dev");
        // The gold and then the iron go into the first two hotbar slots, which sellHotbar(0) and
        // sellHotbar(1) sell later; the sold order asserted below depends on this.
        game.command(dev, "/give Dev gold_ingot 2");
        game.command(dev, "/give Dev iron_ingot 3");
        game.key("x");
        // Kept so that assertSame can prove Back returns the same shop screen instance, not a
        // newly opened one.
        Screen shop = screen();
        click(BUY_HISTORY_BUTTON);
        assertTrue(screenText().contains("No purchases recorded yet."));
        click(BACK);
        assertSame(shop, screen());

        List<ShopEntry> rows = ShopManager.getInstance().getClientSections().get(0).getEntries();
        game.click(320, 79); // first row: confirm, then buy
        game.click(320, 79);
        game.click(320, 107); // second row
        game.click(320, 107);
        click(BUY_HISTORY_BUTTON);
        assertInstanceOf(BuyHistoryScreen.class, screen());
        // The history comes back newest first, so kept.get(0) holds the second purchase's
        // timestamp and kept.get(1) holds the first's.
        List<SellHistoryEntry> kept = BuyHistoryManager.get(dev.m_284548_()).getHistory(dev.m_20148_());
        assertEquals(2, kept.size());
        String bought = screenText();
        // Purchases are drawn with a minus sign before their price. The second row's purchase is
        // the newest, so it must appear above the first row's.
        String newest = row(rows.get(1).getItemStack().m_41786_().getString(), rows.get(1).getItemStack().m_41613_(),
                "-" + rows.get(1).getBuyPrice(), kept.get(0).timestampMs);
        String oldest = row(rows.get(0).getItemStack().m_41786_().getString(), rows.get(0).getItemStack().m_41613_(),
                "-" + rows.get(0).getBuyPrice(), kept.get(1).timestampMs);
        assertTrue(bought.contains(newest) && bought.indexOf(newest) < bought.indexOf(oldest), bought);
        // Two entries fit on one page, so "Page 1/1" is drawn and no Next button is shown.
        assertTrue(bought.contains("Page 1/1") && !bought.contains("Next >"), bought);
        click(BACK);
        assertSame(shop, screen(), "back returns to the shop");

        click(SELL_BUTTON);
        Screen sell = screen();
        assertInstanceOf(SellScreen.class, sell);
        sellHotbar(0);
        sellHotbar(1);
        game.click(428, 125); // the sell screen's history button, below its back button
        assertInstanceOf(SellHistoryScreen.class, screen());
        List<SellHistoryEntry> sold = SellHistoryManager.get(dev.m_284548_()).getHistory(dev.m_20148_());
        // Iron was sold second, so it comes first in the newest-first history.
        assertEquals(List.of("minecraft:iron_ingot", "minecraft:gold_ingot"), sold.stream().map(e -> e.itemId).toList());
        String sales = screenText();
        String iron = row("Iron Ingot", 3, "+" + sold.get(0).points, sold.get(0).timestampMs);
        String gold = row("Gold Ingot", 2, "+" + sold.get(1).points, sold.get(1).timestampMs);
        assertTrue(sales.contains(iron) && sales.indexOf(iron) < sales.indexOf(gold), sales);
        // The chat message carries the points of the latest sale, which is iron's.
        assertTrue(chat(dev).contains("You sold items for " + sold.get(0).points + " Points!"), chat(dev));
        click(BACK);
        assertSame(sell, screen(), "back returns to the sell screen");
        // The server player's open menu is still a SellMenu, so the history screen did not close
        // the container behind it.
        assertInstanceOf(SellMenu.class, dev.f_36096_, "with its menu still open");
    }

    @Test
    void moreThanSevenEntriesPageWithNextAndPrevAndSeventyAreKept() {
        start(CONFIG);
        BuyHistoryManager buys = BuyHistoryManager.get(dev.m_284548_());
        SellHistoryManager sells = SellHistoryManager.get(dev.m_284548_());
        // Entry i has count i, and its buy price is 100 + i while its sell points are i. Entry 75
        // is recorded last, so it is the newest: "Diamond x75" with "-175 Points".
        for (int i = 1; i <= 75; i++) {
            buys.record(dev, stack("minecraft:diamond", 1), i, 100 + i);
            sells.record(dev, stack("minecraft:emerald", 1), i, i);
        }
        game.key("x");
        click(BUY_HISTORY_BUTTON);
        String first = screenText();
        // With 70 entries kept and seven per page there are 10 pages. Page 1 holds entries 75 down
        // to 69, so 68 must not appear on it.
        assertTrue(first.contains("Page 1/10") && first.contains("Next >") && !first.contains("< Prev"), first);
        assertTrue(first.contains("Diamond x75\n-175 Points") && first.contains("Diamond x69\n")
                && !first.contains("Diamond x68\n"), first);
        click(NEXT);
        String second = screenText();
        // Page 2 holds entries 68 down to 62.
        assertTrue(second.contains("Page 2/10") && second.contains("< Prev") && second.contains("Diamond x68\n")
                && second.contains("Diamond x62\n") && !second.contains("Diamond x69\n"), second);
        click(PREV);
        assertTrue(screenText().contains("Page 1/10"));
        // Ten Next clicks from page 1 go one past the last page; the check expects page 10. Page
        // 10 holds entries 12 down to 6, because entries 1 to 5 fell outside the newest 70.
        for (int i = 0; i < 10; i++) click(NEXT);
        String last = screenText();
        assertTrue(last.contains("Page 10/10") && !last.contains("Next >") && last.contains("Diamond x6\n")
                && !last.contains("Diamond x5\n"), "only the newest 70 are kept: " + last);

        click(BACK);
        click(SELL_BUTTON);
        // The sell screen's history button, below its Back button.
        game.click(428, 125);
        // From page 1, nine Next clicks reach exactly page 10.
        for (int i = 0; i < 9; i++) click(NEXT);
        String lastSold = screenText();
        // Sell entries were recorded with points equal to their count, so the oldest kept entry is
        // drawn as "Emerald x6" with "+6 Points".
        assertTrue(lastSold.contains("Page 10/10") && lastSold.contains("Emerald x6\n+6 Points")
                && !lastSold.contains("Emerald x5\n"), lastSold);
    }
}
