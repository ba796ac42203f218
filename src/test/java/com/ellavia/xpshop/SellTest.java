/*
 * Checks selling: the sell grid screen with its Sell button, quick sell with V and Shift+V on a
 * hovered slot, and the server's sell rules. These rules include blacklists, loot-chest pricing,
 * the dynamic reduction for repeated sales, the flat price and wait for basic blocks, the cap and
 * cooldown for renewables, and the ledger that carries fractional points between sales. Each test
 * starts a fresh game in points mode under a new player, then compares balances, slots, chat,
 * sounds and previews with figures computed from PriceCalculator and DynamicSellReductionTracker.
 * Some sales go through raw packets, to show that the server applies the same rules without the
 * client's help.
 */
package com.ellavia.xpshop;

import static org.junit.jupiter.api.Assertions.*;

import com.ellavia.xpshop.client.screen.SellScreen;
import com.ellavia.xpshop.history.SellHistoryEntry;
import com.ellavia.xpshop.history.SellHistoryManager;
import com.ellavia.xpshop.menu.SellMenu;
import com.ellavia.xpshop.network.NetworkHandler;
import com.ellavia.xpshop.network.packets.QuickSellPacket;
import com.ellavia.xpshop.network.packets.SellItemsPacket;
import com.ellavia.xpshop.shop.BasicBlockSellTracker;
import com.ellavia.xpshop.shop.DynamicSellReductionTracker;
import com.ellavia.xpshop.shop.FractionalSellLedger;
import com.ellavia.xpshop.shop.PriceCalculator;
import com.ellavia.xpshop.shop.RenewableSellTracker;
import com.ellavia.xpshop.shop.ShopManager;

import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** Jobs 6, 7 and 8: the sell screen, quick sell, and the sell rules. */
class SellTest extends GameTestBase {

    /**
     * Incremented before each login, so the players are named Seller1, Seller2 and so on, and no
     * two tests share tracker state.
     */
    private static int players;
    /**
     * Played on a refused quick sell. Counting it shows whether the client, the server or both
     * refused the sale.
     */
    private static final String FAIL = "minecraft:entity.villager.no";

    /** Points mode plus the given lines; a new local player each time, as the sell trackers live as long as the JVM. */
    private void begin(String... toml) {
        // The currency lines come first, followed by the test's own lines.
        startIn(dir, Stream.concat(Stream.of("[currency]", "usePointsInsteadOfXp = true"), Stream.of(toml))
                .toArray(String[]::new));
        dev = game.login("Seller" + ++players, true);
    }

    private UUID id() {
        return dev.m_20148_();
    }

    private int balance() {
        return ShopManager.getPlayerXPPoints(dev);
    }

    private void put(int invSlot, String item, int count) {
        dev.m_150109_().m_6836_(invSlot, stack(item, count));
    }

    /** The shop (key X), then its Sell button (35 px square at 490,105 right of the 330x280 shop panel). */
    private SellMenu openSellScreen() {
        game.key("x");
        game.click(507, 122);
        assertInstanceOf(SellScreen.class, screen());
        // The sell screen's server-side menu, whose sellContainer is the grid that the tests fill
        // and read.
        return (SellMenu) dev.f_36096_;
    }

    private Slot slot(int menuIndex) {
        return dev.f_36096_.m_38853_(menuIndex);
    }

    /** The middle of a menu slot where the open container screen draws it. */
    private double[] at(int menuIndex) {
        AbstractContainerScreen<?> s = (AbstractContainerScreen<?>) screen();
        // The slot's offset within the panel plus the panel's on-screen left and top edges, plus 8
        // to land in the middle of the 16 px slot.
        return new double[] {s.getGuiLeft() + slot(menuIndex).f_40220_ + 8, s.getGuiTop() + slot(menuIndex).f_40221_ + 8};
    }

    private void clickSlot(int menuIndex) {
        game.click(at(menuIndex)[0], at(menuIndex)[1]);
    }

    private void hoverSlot(int menuIndex) {
        game.hover(at(menuIndex)[0], at(menuIndex)[1]);
    }

    /** SellScreen's Sell button: 118x14 centred under the grid, 94 below the top of the 176x202 panel. */
    private void clickSell() {
        game.click(320, 180);
    }

    /** The server's price for count of item after the dynamic reduction with that prior quantity. */
    private static double reduced(String item, int count, int prior) {
        // The exact, untruncated price of the stack, reduced for count units sold after prior
        // earlier units; the tests truncate the result themselves, as the server pays whole
        // points.
        return DynamicSellReductionTracker.applyReduction(
                PriceCalculator.calculateSellPriceExact(stack(item, count)), count, prior);
    }

    private List<SellHistoryEntry> history() {
        return SellHistoryManager.get(dev.m_284548_()).getHistory(id());
    }

    private int count(String item) {
        int n = 0;
        // Only the 36 main inventory slots are counted, so items in the sell grid are left out.
        for (int i = 0; i < 36; i++) {
            ItemStack s = dev.m_150109_().m_8020_(i);
            if (s.m_41720_() == item(item)) n += s.m_41613_();
        }
        return n;
    }

    private long sounds(String id) {
        return soundsPlayed().stream().filter(id::equals).count();
    }

    // ---------------------------------------------------------------- job 6

    @Test
    void sellScreenPaysTheShownRewardKeepsTheFractionAndRecordsTheSale() {
        begin();
        game.command(dev, "/give " + dev.m_7755_().getString() + " minecraft:diamond 5");
        SellMenu menu = openSellScreen();
        // Menu slot 36 holds the first inventory slot, where the diamonds landed, and menu slot 0
        // is the grid's first slot. The two clicks move the stack into the grid.
        clickSlot(36);
        clickSlot(0);
        assertEquals(5, menu.sellContainer.m_8020_(0).m_41613_());
        double exact = reduced("minecraft:diamond", 5, 0);
        // Only whole points are paid. An exact value of 12.7, for example, pays 12 and leaves 0.7
        // in the ledger.
        int reward = (int) exact;
        String text = screenText();
        assertTrue(text.contains("Reward: " + reward + " Points") && text.contains("Sell (+" + reward + ")"), text);

        clickSell();
        assertEquals(reward, balance());
        assertTrue(menu.sellContainer.m_8020_(0).m_41619_());
        assertEquals(exact - reward, FractionalSellLedger.getResidual(id()), 1e-9);
        // The residual plus (1 - residual) makes exactly one whole point. This shows the
        // client-side ledger holds the same residual as the server.
        assertEquals(1, FractionalSellLedger.previewWithResidual(id(), 1 - (exact - reward)), "client got the residual");
        SellHistoryEntry entry = history().get(0);
        assertEquals(List.of("minecraft:diamond", 5, reward), List.of(entry.itemId, entry.count, entry.points));
        assertTrue(chat(dev).contains("You sold items for " + reward + " Points!"), chat(dev));
        assertEquals(reward, ShopManager.getClientBalance(dev), "the client was synced");

        // installModItems registers each id only once, so a rerun in the same JVM does not
        // register them again.
        for (int i = 0; i < 9; i++) { // nine ids whose joined list is longer than 256 characters
            installModItems("othermod:reinforced_component_mark_" + i);
            menu.sellContainer.m_6836_(i, stack("othermod:reinforced_component_mark_" + i, 1));
        }
        clickSell();
        // The ninth grid slot is empty, so the whole grid, long ids included, was sold.
        assertTrue(menu.sellContainer.m_8020_(8).m_41619_());
        assertTrue(balance() > reward, "the sale is paid and its result reaches the client");
    }

    @Test
    void blacklistedItemStopsTheSaleAndClosingGivesTheGridBack() {
        begin("[Blacklist]", "sellBlacklist = [\"minecraft:bone\"]");
        put(0, "minecraft:gold_ingot", 3);
        put(1, "minecraft:bone", 2);
        SellMenu menu = openSellScreen();
        clickSlot(36);
        clickSlot(0);
        clickSlot(37);
        clickSlot(1);
        // One blacklisted stack blocks the whole sale: nothing is paid, and the gold stays in the
        // grid.
        clickSell();
        assertTrue(chat(dev).contains("Cannot sell \u2014 one or more items are blacklisted."), chat(dev));
        assertEquals(0, balance());
        assertEquals(3, menu.sellContainer.m_8020_(0).m_41613_());
        // The gold goes back to the inventory, leaving only the bone in the grid, so the preview
        // shows "Cannot Sell".
        clickSlot(0);
        clickSlot(36);
        assertTrue(screenText().contains("Cannot Sell"));

        // Closing the screen returns the grid's contents, so both bones and all three gold ingots
        // are back in the inventory.
        game.key("escape");
        assertNull(screen());
        assertTrue(menu.sellContainer.m_8020_(1).m_41619_());
        assertEquals(2, count("minecraft:bone"));
        assertEquals(3, count("minecraft:gold_ingot"));
    }

    // ---------------------------------------------------------------- job 7

    @Test
    void quickSellInALootChestAsksThenSellsAtTheLootMultiplier() {
        begin("[pricing]", "chestLootSellMultiplier = 0.5");
        game.openLootChest(dev, new BlockPos(3, 64, 0)); // diamonds, emeralds and string
        // The menu index of the first chest slot, as opposed to a player inventory slot, that
        // holds emeralds.
        int index = dev.f_36096_.f_38839_.stream().filter(s -> s.f_40218_ != dev.m_150109_()
                && s.m_7993_().m_41720_() == item("minecraft:emerald")).findFirst().orElseThrow().f_40219_;
        ItemStack loot = slot(index).m_7993_().m_41777_();
        ItemStack plain = loot.m_41777_();
        // The expected payout is taken from plain, a copy passed null through m_41751_. Its exact
        // price is halved by the 0.5 multiplier, reduced with no prior sales, then truncated.
        plain.m_41751_(null);
        double exact = DynamicSellReductionTracker.applyReduction(
                0.5 * PriceCalculator.calculateSellPriceExact(plain), loot.m_41613_(), 0);
        int paid = (int) exact;
        hoverSlot(index);
        // The first V only plays a click and shows a confirmation preview; the stack count is
        // unchanged.
        game.key("v");
        assertTrue(soundsPlayed().contains("minecraft:ui.button.click"));
        assertEquals(loot.m_41613_(), slot(index).m_7993_().m_41613_(), "the first V only asks");
        String text = screenText();
        assertTrue(text.contains("+" + paid + " Points"), text);
        // The second V confirms the sale, empties the slot and records it in the history.
        game.key("v");
        assertTrue(slot(index).m_7993_().m_41619_());
        assertEquals(paid, balance());
        assertTrue(chat(dev).contains("Sold " + loot.m_41613_() + " for " + paid + " Points."), chat(dev));
        assertEquals(paid, history().get(0).points);
    }

    @Test
    void shiftQuickSellTakesMatchingStacksOnTheHoveredSideUpTo64() {
        begin();
        put(0, "minecraft:iron_ingot", 40);
        put(5, "minecraft:iron_ingot", 40);
        put(6, "minecraft:coal", 10);
        SellMenu menu = openSellScreen();
        // Ten iron ingots in the grid, on the other side from the hovered inventory slot, so that
        // Shift+V on the inventory side must leave them alone.
        menu.sellContainer.m_6836_(4, stack("minecraft:iron_ingot", 10));
        hoverSlot(36);
        // Shift+V gathers matching stacks on the hovered side only, up to 64: all 40 from one
        // stack and 24 from the other. The coal is not touched.
        game.key("shift+v");
        String text = screenText();
        assertTrue(text.contains("Sell 64"), text);
        game.key("v");
        // The two stacks are priced in turn: 40 units with no prior sales, then 24 units after
        // those 40. 80 - 64 leaves 16 ingots.
        int paid = (int) (reduced("minecraft:iron_ingot", 40, 0) + reduced("minecraft:iron_ingot", 24, 40));
        assertEquals(paid, balance());
        assertEquals(16, count("minecraft:iron_ingot"));
        assertEquals(10, menu.sellContainer.m_8020_(4).m_41613_(), "the other side is left alone");
        assertEquals(10, dev.m_150109_().m_8020_(6).m_41613_());
    }

    @Test
    void restrictedOrBlacklistedItemsAreNotQuickSold() {
        begin("[Blacklist]", "quickSellBlacklist = [\"minecraft:bone\"]");
        // Sand is limited by the basic-block wait, wheat by the renewable cooldown, and bone by
        // the quick-sell blacklist.
        put(0, "minecraft:sand", 10);
        put(1, "minecraft:sand", 10);
        put(2, "minecraft:wheat", 10);
        put(3, "minecraft:wheat", 10);
        put(4, "minecraft:bone", 10);
        openSellScreen();
        hoverSlot(36);
        game.key("v");
        // Two V presses, one to ask and one to confirm, sell the first sand stack; after that sand
        // is held back.
        game.key("v");
        assertTrue(slot(36).m_7993_().m_41619_());
        assertTrue(BasicBlockSellTracker.wouldRestrict(dev, stack("minecraft:sand", 1)));
        hoverSlot(37);
        game.key("v");
        game.key("v");
        // The client already knows about sand's wait, so it refuses the second stack itself and
        // plays one fail sound.
        assertEquals(1, sounds(FAIL), "the client knows the 30 s wait");
        // The packet skips the client's check; the server refuses too, giving a second fail sound
        // and leaving all 10 sand.
        NetworkHandler.CHANNEL.sendToServer(new QuickSellPacket(37, false));
        assertEquals(2, sounds(FAIL), "the server rejects it too");
        assertEquals(10, slot(37).m_7993_().m_41613_());

        hoverSlot(38);
        game.key("v");
        game.key("v");
        assertTrue(slot(38).m_7993_().m_41619_());
        int points = balance();
        // The second wheat stack is sent straight to the server, which refuses it while the first
        // wheat sale's cooldown runs.
        NetworkHandler.CHANNEL.sendToServer(new QuickSellPacket(39, true));
        assertEquals(3, sounds(FAIL), "wheat waits its renewable cooldown");
        assertEquals(10, slot(39).m_7993_().m_41613_());

        hoverSlot(40);
        game.key("v");
        game.key("v");
        // Bone is refused both by V on the client and by the packet on the server, and the balance
        // does not change.
        NetworkHandler.CHANNEL.sendToServer(new QuickSellPacket(40, false));
        assertEquals(10, slot(40).m_7993_().m_41613_());
        assertEquals(points, balance());
    }

    // ---------------------------------------------------------------- job 8

    @Test
    void dynamicReductionFollowsTheFormulaAndGrowsWithRepeatedSales() {
        begin("[safeguards]", "dynamicSellReductionStrength = 1.0", "dynamicSellMinFactor = 0.5");
        // The first unit sells at full price: 90 stays 90.
        assertEquals(90, DynamicSellReductionTracker.applyReduction(90, 1, 0), 1e-9);
        // The unit after n earlier ones is worth 64/(64 + n) of full price. Two units at 130 each
        // give 65 × (1 + 64/65) = 65 + 64 = 129.
        assertEquals(129, DynamicSellReductionTracker.applyReduction(130, 2, 0), 1e-9, "units 0 and 1: 1 and 64/65");
        // After 192 earlier units the factor would be 64/256 = 0.25. The minimum of 0.5 applies
        // instead, so 100 pays 50.
        assertEquals(50, DynamicSellReductionTracker.applyReduction(100, 1, 192), 1e-9, "64/256 is below the minimum 0.5");

        put(0, "minecraft:iron_ingot", 10);
        put(1, "minecraft:iron_ingot", 10);
        openSellScreen();
        NetworkHandler.CHANNEL.sendToServer(new QuickSellPacket(36, false));
        // The second packet sells ten more after the first ten, so it is priced with 10 prior
        // units and pays less.
        NetworkHandler.CHANNEL.sendToServer(new QuickSellPacket(37, false));
        double first = reduced("minecraft:iron_ingot", 10, 0), second = reduced("minecraft:iron_ingot", 10, 10);
        assertTrue(second < first);
        assertEquals((int) (first + second), balance());
        assertEquals(20, DynamicSellReductionTracker.getPriorQuantity(dev, stack("minecraft:iron_ingot", 1)));
        assertEquals(0, DynamicSellReductionTracker.getPriorQuantity(dev, stack("minecraft:gold_ingot", 1)));
        // The prior quantity is tracked per item and per player: iron counts 20 for Dev, gold
        // counts 0, and another player counts 0.
        assertEquals(0, DynamicSellReductionTracker.getPriorQuantity(game.login("Other", false), stack("minecraft:iron_ingot", 1)));
    }

    @Test
    void basicBlocksPayTheirFlatPriceThenWait30Seconds() {
        // Dynamic reduction is off, so each basic-block stack pays exactly basicBlockSellPrice,
        // and the balances below are plain sums of 5.
        begin("[pricing]", "basicBlockSellPrice = 5", "renewableMaxPointsPerSale = 100", "renewableCooldownSeconds = 0",
                "priceOverrides = [\"minecraft:cobblestone=1,2\", \"minecraft:gravel=1,2\", \"minecraft:glass=1,2\"]",
                "[safeguards]", "enableDynamicSellPriceReduction = false");
        put(0, "minecraft:gravel", 64);
        put(1, "minecraft:glass", 64);
        SellMenu menu = openSellScreen();
        menu.sellContainer.m_6836_(0, stack("minecraft:stone", 64));
        NetworkHandler.CHANNEL.sendToServer(new SellItemsPacket());
        assertEquals(5, balance(), "a whole stack pays basicBlockSellPrice");
        menu.sellContainer.m_6836_(0, stack("minecraft:stone", 64));
        menu.sellContainer.m_6836_(1, stack("minecraft:dirt", 64));
        NetworkHandler.CHANNEL.sendToServer(new SellItemsPacket());
        // Stone is now held back, but dirt is a different item, so it sells for another 5, giving
        // 10.
        assertEquals(10, balance(), "stone waits, dirt sells");
        assertEquals(64, menu.sellContainer.m_8020_(0).m_41613_());
        assertTrue(menu.sellContainer.m_8020_(1).m_41619_());
        assertTrue(BasicBlockSellTracker.wouldRestrict(dev, stack("minecraft:stone", 1)));
        // The wait is kept per player, so a newly logged-in player may still sell stone.
        assertFalse(BasicBlockSellTracker.wouldRestrict(game.login("Other", false), stack("minecraft:stone", 1)));
        // The preview shows +0 for the stone still waiting in the grid.
        assertTrue(screenText().contains("Recently Sold (+0)"));

        // An override's 128 for a stack is still held to the gated payout, on every sell path.
        menu.sellContainer.m_6836_(2, stack("minecraft:cobblestone", 64));
        NetworkHandler.CHANNEL.sendToServer(new SellItemsPacket());
        NetworkHandler.CHANNEL.sendToServer(new QuickSellPacket(36, false));
        NetworkHandler.CHANNEL.sendToServer(new QuickSellPacket(37, true));
        assertEquals(0, count("minecraft:gravel") + count("minecraft:glass"));
        // Cobblestone through the grid, gravel through one quick sell and glass through the other
        // each add 5: 10 + 15 = 25. The stone still in the grid adds nothing.
        assertEquals(25, balance());
    }

    @Test
    void renewablesAreCappedPerSaleAndCooldownZeroMeansNoWait() {
        begin("[pricing]", "renewableMaxPointsPerSale = 5", "renewableCooldownSeconds = 0");
        SellMenu menu = openSellScreen();
        menu.sellContainer.m_6836_(0, stack("minecraft:paper", 64));
        // Sixty-four sheets of paper are capped at renewableMaxPointsPerSale, so the preview
        // already shows 5.
        assertTrue(screenText().contains("Reward: 5 Points"));
        clickSell();
        assertEquals(5, balance());
        menu.sellContainer.m_6836_(0, stack("minecraft:paper", 64));
        clickSell();
        // With a cooldown of zero, the second sale is accepted at once: 5 + 5 = 10.
        assertEquals(10, balance());
        assertFalse(RenewableSellTracker.wouldRestrict(dev, stack("minecraft:paper", 1)));
    }

    @Test
    void fractionsAddUpAcrossSales() {
        begin();
        SellMenu menu = openSellScreen();
        menu.sellContainer.m_6836_(0, stack("minecraft:bread", 1));
        NetworkHandler.CHANNEL.sendToServer(new SellItemsPacket());
        // A single bread is worth less than one point, so the balance stays at 0, yet the bread is
        // still taken.
        assertEquals(0, balance());
        assertTrue(menu.sellContainer.m_8020_(0).m_41619_(), "sold for a fraction");
        double total = reduced("minecraft:bread", 1, 0) + reduced("minecraft:bread", 1, 1);
        menu.sellContainer.m_6836_(0, stack("minecraft:bread", 1));
        NetworkHandler.CHANNEL.sendToServer(new SellItemsPacket());
        // The two fractional prices add up to at least 1 and less than 2, so one whole point is
        // paid and total - 1 stays in the ledger.
        assertEquals(1, balance());
        assertEquals(total - 1, FractionalSellLedger.getResidual(id()), 1e-9);
        // The residual plus (2 - total) makes exactly one whole point, which shows the client has
        // the server's residual.
        assertEquals(1, FractionalSellLedger.previewWithResidual(id(), 2 - total), "client got the residual");
    }

    @Test
    void previewsAfterASaleMatchWhatTheServerPays() {
        begin();
        put(0, "minecraft:book", 10);
        put(1, "minecraft:book", 10);
        SellMenu menu = openSellScreen();
        clickSlot(36);
        clickSlot(0);
        clickSell();
        // After the first ten books are sold, the next ten from inventory slot 1 are placed into
        // the grid.
        clickSlot(37);
        clickSlot(0);
        // Ten books were already sold, so the expected price uses a prior quantity of 10.
        double residual = FractionalSellLedger.getResidual(id()), exact = reduced("minecraft:book", 10, 10);
        String text = screenText();
        // The grid preview shows the truncated price alone, without the carried residual.
        assertTrue(text.contains("Reward: " + (int) exact + " Points"), text);
        hoverSlot(0);
        game.key("v");
        // The quick-sell preview adds the residual to the price before truncating. This is the
        // amount the server pays, checked as the change in balance below.
        int pay = (int) (residual + exact);
        text = screenText();
        assertTrue(text.contains("+" + pay + " Points"), text);
        int before = balance();
        game.key("v");
        assertEquals(pay, balance() - before);
        assertTrue(menu.sellContainer.m_8020_(0).m_41619_());
    }
}
