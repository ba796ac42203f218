/*
 * Checks start-up, the reroll timer, admin commands, death penalties, loot tagging, restarts,
 * currency modes and logout in a running game. Each test starts a game through start or startIn,
 * which takes a folder and config lines. It then drives the game with commands, ticks, kills,
 * packets and logins, and checks the sections, timers, balances, chat, sounds and history. The
 * restart tests stop the game and start it again: in the same folder everything must persist, and
 * a new folder gives a fresh world with other config.
 */
package com.ellavia.xpshop;

import static org.junit.jupiter.api.Assertions.*;

import com.ellavia.xpshop.config.KeywordBlacklistSync;
import com.ellavia.xpshop.data.PlayerPointsManager;
import com.ellavia.xpshop.history.BuyHistoryManager;
import com.ellavia.xpshop.history.SellHistoryManager;
import com.ellavia.xpshop.market.PlayerMarketManager;
import com.ellavia.xpshop.network.NetworkHandler;
import com.ellavia.xpshop.network.packets.RerollShopPacket;
import com.ellavia.xpshop.shop.PriceCalculator;
import com.ellavia.xpshop.shop.ShopManager;
import com.ellavia.xpshop.shop.ShopSection;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.network.NetworkHooks;
import standin.Game;
import standin.Play;

/** Jobs 1, 2, 3, 11, 12, 13, 14, 15, 19: start, timers, admin commands, death, loot, restart, currency, logout. */
class StartAndAdminTest extends GameTestBase {

    /**
     * Keeps section order, so comparing these lists also checks order.
     */
    private static List<String> sectionIds(List<ShopSection> sections) {
        return sections.stream().map(ShopSection::getModId).toList();
    }

    @Test
    void loadingRollsAShopAndLoginSyncsItToTheClient() {
        Play.installOtherMods();
        // With three sections allowed, the assertion below expects five ids, so the book and
        // spawner sections come on top of the three.
        start("[shop]", "minSections = 3", "maxSections = 3",
                "[special_sections]", "enchantedBookSectionChance = 1.0", "spawnerSectionChance = 1.0");
        assertNotNull(NetworkHandler.CHANNEL);
        assertTrue(KeywordBlacklistSync.hasScanned());
        List<String> ids = sectionIds(ShopManager.getInstance().getSections());
        assertTrue(ids.containsAll(List.of("minecraft", "gemstones", "arcana", "enchanted_books", "spawners")), ids.toString());
        // Logging in syncs the same sections, in the same order, to the client.
        assertEquals(ids, sectionIds(ShopManager.getInstance().getClientSections()));
        // The client timer starts at 5 minutes × 60 × 20 ticks = 6000.
        assertEquals(5 * 60 * 20, ShopManager.getInstance().getClientTicksRemaining());
    }

    @Test
    void timerRerollsAnnouncesAndPlaysTheSound() {
        // One minute is 1200 ticks.
        start("[shop]", "rerollTimeMinutes = 1");
        ShopManager shop = ShopManager.getInstance();
        ShopSection before = shop.getSections().get(0);
        game.key("x");
        game.tick(20);
        // After 20 ticks the server timer reads 1200 − 20 = 1180.
        assertEquals(1180, shop.getTicksUntilReroll());
        assertTrue(shop.getClientTicksRemaining() < 1200, "the client timer counts down");
        assertFalse(chat(dev).contains("refreshed"));
        // The remaining 1180 ticks bring the timer to zero, which rerolls the shop and resets the
        // timer to 1200.
        game.tick(1180);
        assertNotSame(before, shop.getSections().get(0));
        assertEquals(1200, shop.getTicksUntilReroll());
        assertTrue(chat(dev).contains("[XP Shop] The shop has been refreshed with new items!"));
        assertTrue(dev.heardSounds.contains(SoundEvents.f_12275_));
    }

    @Test
    void quietRerollWhenAnnouncingIsOff() {
        start("[shop]", "rerollTimeMinutes = 1", "announceRerollInChat = false");
        // A full minute of ticks: the reroll still plays the sound but posts no chat line.
        game.tick(1200);
        assertFalse(chat(dev).contains("refreshed"));
        assertTrue(dev.heardSounds.contains(SoundEvents.f_12275_));
    }

    @Test
    void adminCommandsChangeCurrencyCategoriesAndShop() {
        Play.installOtherMods();
        start("[currency]", "usePointsInsteadOfXp = true");
        game.command(dev, "/xpshop currency set 500 Dev");
        game.command(dev, "/xpshop currency add 25 Dev");
        game.command(dev, "/xpshop currency remove 5 Dev");
        game.command(dev, "/xpshop currency get Dev");
        // 500 + 25 − 5 = 520.
        assertEquals(520, ShopManager.getPlayerXPPoints(dev));
        assertTrue(chat(dev).contains("Dev has 520 Points"), chat(dev));

        ShopSection before = ShopManager.getInstance().getSections().get(0);
        game.command(dev, "/xpshop reroll");
        assertNotSame(before, ShopManager.getInstance().getSections().get(0));
        assertTrue(chat(dev).contains("XP Shop rerolled."));

        game.command(dev, "/xpshop category add arcana");
        assertTrue(sectionIds(ShopManager.getInstance().getSections()).contains("arcana"));
        game.command(dev, "/xpshop category list");
        assertTrue(chat(dev).contains("Forced categories: arcana"));
        game.command(dev, "/xpshop category remove arcana");
        game.command(dev, "/xpshop category add gemstones");
        game.command(dev, "/xpshop category clear");
        // Arcana was removed before gemstones was added, so clear removes just one.
        assertTrue(chat(dev).contains("Cleared 1 forced category"));
        game.command(dev, "/xpshop category list");
        assertTrue(chat(dev).contains("No forced categories."));
    }

    @Test
    void nonOpsAndBadArgumentsAreRefused() {
        start("[currency]", "usePointsInsteadOfXp = true");
        ServerPlayer bob = game.login("Bob", false);
        // Bob is not an operator: his set is refused with a message and his balance stays 0.
        game.command(bob, "/xpshop currency set 500 Bob");
        assertEquals(0, ShopManager.getPlayerXPPoints(bob));
        assertFalse(bob.received.isEmpty());
        // Zero amount, unknown player and non-numeric amount are each refused; dev ends with three
        // messages and no change.
        game.command(dev, "/xpshop currency add 0 Dev");
        game.command(dev, "/xpshop currency add 5 Nobody");
        game.command(dev, "/xpshop currency add many Dev");
        assertEquals(0, ShopManager.getPlayerXPPoints(dev));
        assertEquals(3, dev.received.size(), chat(dev));
    }

    @Test
    void rerollPacketRerollsForOpsOnly() {
        startIn(dir);
        ServerPlayer bob = game.login("Bob", false);
        ShopSection before = ShopManager.getInstance().getSections().get(0);
        // Sent while Bob is the last player logged in; the refusal text goes to Bob and the shop
        // is unchanged.
        NetworkHandler.CHANNEL.sendToServer(new RerollShopPacket());
        assertSame(before, ShopManager.getInstance().getSections().get(0));
        assertTrue(chat(bob).contains("You don't have permission to reroll the shop!"));
        // Operator level 2 is enough to reroll.
        bob.setOpLevel(2);
        NetworkHandler.CHANNEL.sendToServer(new RerollShopPacket());
        assertNotSame(before, ShopManager.getInstance().getSections().get(0));
        assertTrue(chat(bob).contains("XP Shop has been rerolled!"));
    }

    @Test
    void deathCostsThePercentageAndTheKillerGetsIt() {
        start("[currency]", "usePointsInsteadOfXp = true",
                "[Pvp]", "losePointsOnDeath = true", "deathPointLossPercentage = 10", "transferLostPointsToKiller = true");
        ServerPlayer bob = game.login("Bob", false);
        game.command(dev, "/xpshop currency set 1000 Dev");
        // 10% of 1000 is 100, which moves to the killer Bob.
        game.kill(dev, bob);
        assertEquals(900, ShopManager.getPlayerXPPoints(dev));
        assertEquals(100, ShopManager.getPlayerXPPoints(bob));
        assertTrue(chat(dev).contains("You lost 100 Points (10% death penalty)."));
        assertTrue(chat(bob).contains("You received 100 Points from Dev."));
        // With no killer, 10% of 900 = 90 is lost and goes to nobody: 810 left and Bob stays at
        // 100.
        game.kill(dev, null);
        assertEquals(810, ShopManager.getPlayerXPPoints(dev));
        assertEquals(100, ShopManager.getPlayerXPPoints(bob));
    }

    @Test
    void noPenaltyUnlessConfigured() {
        // Without the Pvp settings a death costs nothing.
        start("[currency]", "usePointsInsteadOfXp = true");
        game.command(dev, "/xpshop currency set 1000 Dev");
        game.kill(dev, null);
        assertEquals(1000, ShopManager.getPlayerXPPoints(dev));
    }

    @Test
    void lootChestItemsAreTaggedAndSellForLess() {
        start();
        game.openLootChest(dev, new BlockPos(0, 64, 0));
        // Keeps only slots that do not belong to the player's inventory and that pass m_6657_.
        List<Slot> chestSlots = dev.f_36096_.f_38839_.stream()
                .filter(s -> s.f_40218_ != dev.m_150109_() && s.m_6657_()).toList();
        assertFalse(chestSlots.isEmpty());
        double tagged = 0, plain = 0;
        for (Slot s : chestSlots) {
            assertTrue(PriceCalculator.isChestLootTagged(s.m_7993_()));
            // The baseline is the same stack copied with m_41751_(null), so only the tag differs
            // in price.
            var untagged = s.m_7993_().m_41777_();
            untagged.m_41751_(null);
            tagged += PriceCalculator.calculateSellPriceExact(s.m_7993_());
            plain += PriceCalculator.calculateSellPriceExact(untagged);
        }
        assertTrue(tagged < plain, tagged + " < " + plain);
        // Slot 0 of the player's own inventory carries no loot tag.
        assertFalse(PriceCalculator.isChestLootTagged(dev.m_150109_().m_8020_(0)));

        // A sneaking right-click leaves a loot chest shut; the player's own chest opened next is not loot.
        BlockPos shut = new BlockPos(5, 64, 0);
        ChestBlockEntity lootChest = new ChestBlockEntity(shut);
        lootChest.setLootTable(Game.LOOT_TABLE);
        dev.m_284548_().setBlockEntity(shut, lootChest);
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(dev, shut));
        ChestBlockEntity own = new ChestBlockEntity(new BlockPos(6, 64, 0));
        own.m_6836_(0, stack("minecraft:diamond", 3));
        NetworkHooks.openScreen(dev, new SimpleMenuProvider((id, inv, p) -> new ChestMenu(id, inv, own), Component.m_237113_("Chest")));
        assertFalse(PriceCalculator.isChestLootTagged(own.m_8020_(0)));
    }

    @Test
    void restartInTheSameFolderKeepsEverything() {
        Play.installOtherMods();
        start("[currency]", "usePointsInsteadOfXp = true");
        game.command(dev, "/xpshop category add arcana");
        game.command(dev, "/xpshop currency set 5000 Dev");
        // 100 ticks move the timer off its start value, so the restart check below means
        // something.
        game.tick(100);
        // Fills the buy history, which the restart must keep along with the listing and sale
        // below.
        ShopManager.getInstance().buyItem(dev, 0, 0);
        PlayerMarketManager.getInstance().listItem(dev, stack("minecraft:diamond", 2), 40);
        SellHistoryManager.get(dev.m_284548_()).record(dev, stack("minecraft:diamond", 3), 3, 12);
        // Sections are compared through their saved NBT text.
        var sections = ShopManager.getInstance().saveToNBT().m_128437_("sections", 10).toString();
        long timer = ShopManager.getInstance().getTicksUntilReroll();
        int points = ShopManager.getPlayerXPPoints(dev);
        game.stop();

        startIn(dir, "[currency]", "usePointsInsteadOfXp = true");
        // The old player object belongs to the stopped game, so dev is replaced by the new login.
        dev = game.login("Dev", true);
        assertEquals(sections, ShopManager.getInstance().saveToNBT().m_128437_("sections", 10).toString());
        assertEquals(timer, ShopManager.getInstance().getTicksUntilReroll());
        assertEquals(java.util.Set.of("arcana"), ShopManager.getInstance().getForcedCategories());
        assertEquals(points, ShopManager.getPlayerXPPoints(dev));
        assertEquals(1, PlayerMarketManager.getInstance().getListings().size());
        assertEquals(1, BuyHistoryManager.get(dev.m_284548_()).getHistory(dev.m_20148_()).size());
        assertEquals(1, SellHistoryManager.get(dev.m_284548_()).getHistory(dev.m_20148_()).size());
    }

    @Test
    void xpModeSpendsVanillaXpAndPointsModeUsesPoints() {
        start();
        // In XP mode the balance is the vanilla XP total: 1000 − 300 leaves 700, also seen in
        // f_36079_.
        dev.m_6756_(1000);
        assertEquals(1000, ShopManager.getPlayerXPPoints(dev));
        ShopManager.addPlayerXPPoints(dev, -300);
        assertEquals(700, ShopManager.getPlayerXPPoints(dev));
        assertEquals(700, dev.f_36079_);
        assertEquals("XP", ShopManager.currencyName());
        game.stop();

        // A new folder with points mode and a custom currency name.
        startIn(dir.resolve("points"), "[currency]", "usePointsInsteadOfXp = true", "currencyDisplayName = \"Coins\"");
        dev = game.login("Dev", true);
        int levels = dev.f_36078_;
        game.command(dev, "/xpshop currency add 40 Dev");
        assertEquals(40, PlayerPointsManager.getInstance().getPoints(dev));
        // Adding points leaves the player's f_36078_ value untouched.
        assertEquals(levels, dev.f_36078_);
        assertTrue(chat(dev).contains("[XP Shop] +40 Coins"), chat(dev));
    }

    @Test
    void logoutClearsTheClientCaches() {
        start();
        SellHistoryManager.setClientHistory(dev.m_20148_(), List.of());
        BuyHistoryManager.setClientHistory(dev.m_20148_(), List.of());
        // Client-side caches filled before the game stops.
        com.ellavia.xpshop.shop.FractionalSellLedger.setClientResidual(dev.m_20148_(), 0.5);
        game.stop();
        game = null;
        // The preview is 0, so the 0.5 residual set before the stop no longer counts.
        assertEquals(0, com.ellavia.xpshop.shop.FractionalSellLedger.previewWithResidual(dev.m_20148_(), 0.6));
        assertTrue(SellHistoryManager.getClientHistory(dev.m_20148_()).isEmpty());
    }
}
