/*
 * Creates the mod's Forge network channel and registers every packet type on it with its encoder,
 * decoder and handler. Each message is given a numeric id from a static counter in the order it is
 * registered, so the order of the registerMessage calls is part of the wire format. register() has
 * to run before anything sends through CHANNEL, and client and server must register the same
 * packets in the same order.
 */
package com.ellavia.xpshop.network;

import com.ellavia.xpshop.network.packets.BuyItemPacket;
import com.ellavia.xpshop.network.packets.BuyListingPacket;
import com.ellavia.xpshop.network.packets.BuyResultPacket;
import com.ellavia.xpshop.network.packets.CancelListingPacket;
import com.ellavia.xpshop.network.packets.OpenListItemScreenPacket;
import com.ellavia.xpshop.network.packets.OpenSellScreenPacket;
import com.ellavia.xpshop.network.packets.QuickSellPacket;
import com.ellavia.xpshop.network.packets.QuickSellRejectPacket;
import com.ellavia.xpshop.network.packets.RequestBuyHistoryPacket;
import com.ellavia.xpshop.network.packets.RequestPlayerMarketPacket;
import com.ellavia.xpshop.network.packets.RequestSellHistoryPacket;
import com.ellavia.xpshop.network.packets.RequestShopDataPacket;
import com.ellavia.xpshop.network.packets.RerollShopPacket;
import com.ellavia.xpshop.network.packets.SellItemsPacket;
import com.ellavia.xpshop.network.packets.SellResultPacket;
import com.ellavia.xpshop.network.packets.SubmitListingPacket;
import com.ellavia.xpshop.network.packets.SyncBuyHistoryPacket;
import com.ellavia.xpshop.network.packets.SyncPlayerMarketPacket;
import com.ellavia.xpshop.network.packets.SyncSellHistoryPacket;
import com.ellavia.xpshop.network.packets.SyncSellResidualPacket;
import com.ellavia.xpshop.network.packets.SyncShopDataPacket;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkHandler {

    /**
     * Both acceptance predicates compare the peer's version with String.equals, so a peer
     * reporting any other string, such as "2", is refused; because ids depend on registration
     * order, any change to that order or to a packet's format only stays compatible if this string
     * changes on both sides.
     */
    private static final String PROTOCOL_VERSION = "3";
    /**
     * Stays null until register() assigns it; packet handlers such as QuickSellPacket send replies
     * through this shared static field, so sending before registration would fail.
     */
    public static SimpleChannel CHANNEL;

    public static void register() {
        // The name xpshop:main must be the same on both ends, and the version supplier and both
        // predicates all read PROTOCOL_VERSION.
        CHANNEL = NetworkRegistry.newSimpleChannel(
                new ResourceLocation("xpshop", "main"),
                () -> PROTOCOL_VERSION,
                PROTOCOL_VERSION::equals,
                PROTOCOL_VERSION::equals
        );

        // id++ hands out the current value and then increments it, so this first message gets id
        // 0, SyncShopDataPacket gets 1, and so on down the list.
        CHANNEL.registerMessage(id++, RequestShopDataPacket.class,
                RequestShopDataPacket::encode, RequestShopDataPacket::decode, RequestShopDataPacket::handle);

        CHANNEL.registerMessage(id++, SyncShopDataPacket.class,
                SyncShopDataPacket::encode, SyncShopDataPacket::decode, SyncShopDataPacket::handle);

        CHANNEL.registerMessage(id++, BuyItemPacket.class,
                BuyItemPacket::encode, BuyItemPacket::decode, BuyItemPacket::handle);

        CHANNEL.registerMessage(id++, BuyResultPacket.class,
                BuyResultPacket::encode, BuyResultPacket::decode, BuyResultPacket::handle);

        CHANNEL.registerMessage(id++, OpenSellScreenPacket.class,
                OpenSellScreenPacket::encode, OpenSellScreenPacket::decode, OpenSellScreenPacket::handle);

        CHANNEL.registerMessage(id++, SellItemsPacket.class,
                SellItemsPacket::encode, SellItemsPacket::decode, SellItemsPacket::handle);

        CHANNEL.registerMessage(id++, RerollShopPacket.class,
                RerollShopPacket::encode, RerollShopPacket::decode, RerollShopPacket::handle);

        // ── Player market ────────────────────────────────────────────────────
        CHANNEL.registerMessage(id++, SyncPlayerMarketPacket.class,
                SyncPlayerMarketPacket::encode, SyncPlayerMarketPacket::decode, SyncPlayerMarketPacket::handle);

        // Ids keep counting across the section headings; SyncPlayerMarketPacket above took 7, so
        // this message gets 8.
        CHANNEL.registerMessage(id++, RequestPlayerMarketPacket.class,
                RequestPlayerMarketPacket::encode, RequestPlayerMarketPacket::decode, RequestPlayerMarketPacket::handle);

        CHANNEL.registerMessage(id++, OpenListItemScreenPacket.class,
                OpenListItemScreenPacket::encode, OpenListItemScreenPacket::decode, OpenListItemScreenPacket::handle);

        CHANNEL.registerMessage(id++, SubmitListingPacket.class,
                SubmitListingPacket::encode, SubmitListingPacket::decode, SubmitListingPacket::handle);

        CHANNEL.registerMessage(id++, BuyListingPacket.class,
                BuyListingPacket::encode, BuyListingPacket::decode, BuyListingPacket::handle);

        // Takes id 12, which leaves QuickSellPacket with 13 and QuickSellRejectPacket with 14;
        // inserting a registration above this point would shift every later id.
        CHANNEL.registerMessage(id++, CancelListingPacket.class,
                CancelListingPacket::encode, CancelListingPacket::decode, CancelListingPacket::handle);

        // Inventory quick-sell shortcut
        CHANNEL.registerMessage(id++, QuickSellPacket.class,
                QuickSellPacket::encode, QuickSellPacket::decode, QuickSellPacket::handle);

        // Quick-sell reject
        CHANNEL.registerMessage(id++, QuickSellRejectPacket.class,
                QuickSellRejectPacket::encode, QuickSellRejectPacket::decode, QuickSellRejectPacket::handle);

        // Sell history
        CHANNEL.registerMessage(id++, RequestSellHistoryPacket.class,
                RequestSellHistoryPacket::encode, RequestSellHistoryPacket::decode,
                RequestSellHistoryPacket::handle);
        // Request and sync messages are registered as adjacent pairs, so the history request takes
        // 15 and this reply takes 16.
        CHANNEL.registerMessage(id++, SyncSellHistoryPacket.class,
                SyncSellHistoryPacket::encode, SyncSellHistoryPacket::decode,
                SyncSellHistoryPacket::handle);

        // Buy history
        CHANNEL.registerMessage(id++, RequestBuyHistoryPacket.class,
                RequestBuyHistoryPacket::encode, RequestBuyHistoryPacket::decode,
                RequestBuyHistoryPacket::handle);
        CHANNEL.registerMessage(id++, SyncBuyHistoryPacket.class,
                SyncBuyHistoryPacket::encode, SyncBuyHistoryPacket::decode,
                SyncBuyHistoryPacket::handle);

        // ── Sell results ──────────────────────────────────────────────────────
        // Server -> client: the player's fractional sell residual, and a sale confirmation.
        CHANNEL.registerMessage(id++, SyncSellResidualPacket.class,
                SyncSellResidualPacket::encode, SyncSellResidualPacket::decode,
                SyncSellResidualPacket::handle);
        // This is the twenty-first registration and takes id 20, which leaves the counter at 21
        // once register() returns.
        CHANNEL.registerMessage(id++, SellResultPacket.class,
                SellResultPacket::encode, SellResultPacket::decode,
                SellResultPacket::handle);
    }

    /**
     * Although it is declared below register(), this static field is set to 0 when the class is
     * initialized, before register() can run; it is never reset, so numbering would continue from
     * its current value on a second call.
     */
    private static int id = 0;
}
