/*
 * Sells the contents of the open sell menu's nine slots for shop points when the client asks,
 * using no packet data. Blacklisted items abort the whole batch; each other stack is priced,
 * reduced for prior sales, gated by the basic-block and renewable trackers, and capped. Stacks
 * that earn something are copied and cleared, and their fractional values are summed and turned
 * into whole points by the residual ledger. The player then gets a result packet and a residual
 * sync, sell history is split per item, and the points are added and synced last.
 */
package com.ellavia.xpshop.network.packets;

import com.ellavia.xpshop.config.XPShopConfig;
import com.ellavia.xpshop.history.SellHistoryManager;
import com.ellavia.xpshop.menu.SellMenu;
import com.ellavia.xpshop.network.NetworkHandler;
import com.ellavia.xpshop.shop.BasicBlockSellTracker;
import com.ellavia.xpshop.shop.DynamicSellReductionTracker;
import com.ellavia.xpshop.shop.FractionalSellLedger;
import com.ellavia.xpshop.shop.PriceCalculator;
import com.ellavia.xpshop.shop.RenewableSellTracker;
import com.ellavia.xpshop.shop.SellBlacklist;
import com.ellavia.xpshop.shop.ShopManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

public class SellItemsPacket {
    /**
     * Carries no fields, so encoding writes nothing and decoding reads nothing.
     */
    public static void encode(SellItemsPacket msg, FriendlyByteBuf buf) { /* no data */ }
    public static SellItemsPacket decode(FriendlyByteBuf buf) { return new SellItemsPacket(); }

    /** Safe item id helper */
    private static String itemIdOf(ItemStack stack) {
        // An empty string means no id, and the caller drops it from the id list.
        if (stack == null || stack.m_41619_()) return "";
        try {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            return id != null ? id.toString() : "";
        } catch (Exception ignored) {
            return "";
        }
    }

    public static void handle(SellItemsPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The work is queued so that the menu, the inventory and the trackers are touched from the
        // server thread rather than the network thread.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            // The sender's open container must be a SellMenu, so a request sent while another
            // screen is open does nothing.
            AbstractContainerMenu menu = player.f_36096_;
            if (!(menu instanceof SellMenu sellMenu)) {
                return; // must be on sell GUI
            }

            // If any stack contains a sell-blocked item, stop and notify
            for (int i = 0; i < 9; i++) {
                ItemStack stack = sellMenu.sellContainer.m_8020_(i);
                if (!stack.m_41619_() && SellBlacklist.isSellBlocked(stack)) {
                    player.m_213846_(Component.m_237113_("Cannot sell — one or more items are blacklisted.").m_130940_(ChatFormatting.RED));
                    return;
                }
            }
            // Fractional values are summed unrounded across slots so that small remainders are not
            // lost per stack.
            double totalExact = 0.0;           // exact fractional total
            List<ItemStack> cleared = new ArrayList<>();
            List<Integer> clearedCounts = new ArrayList<>();

            for (int i = 0; i < 9; i++) {
                ItemStack stack = sellMenu.sellContainer.m_8020_(i);
                if (!stack.m_41619_()) {
                    // A stack skipped by any check below stays in its slot and is neither sold nor
                    // recorded.
                    double exact = PriceCalculator.calculateSellPriceExact(stack);

                    // Apply dynamic sell reduction based on prior sold quantity
                    int prior = DynamicSellReductionTracker.getPriorQuantity(player, stack);
                    exact = DynamicSellReductionTracker.applyReduction(exact, stack.m_41613_(), prior);
                    if (exact <= 0.0) {
                        continue;
                    }

                    if (BasicBlockSellTracker.wouldRestrict(player, stack)) {
                        continue;
                    }
                    if (RenewableSellTracker.wouldRestrict(player, stack)) {
                        continue;
                    }

                    // Apply basic-block tracker to the previewed payout
                    int preview = Math.max(1, (int)Math.ceil(exact));
                    int gated = BasicBlockSellTracker.applySellPayout(player, stack, preview);
                    // Apply renewable tracker to the already basic-gated payout
                    gated = RenewableSellTracker.applySellPayout(player, stack, gated);
                    if (gated <= 0) {
                        continue;
                    }
                    // Per-sale cap for renewables (config-controlled)
                    double toAward = Math.min(exact, gated); // the trackers' gated payout caps the award
                    if (PriceCalculator.isRenewableCommodity(stack.m_41720_())) {
                        int maxP = XPShopConfig.RENEWABLE_MAX_POINTS_PER_SALE.get();
                        toAward = Math.min(toAward, maxP);
                    }
                    totalExact += toAward;
                    // A copy is kept because the slot is emptied right after, and the copies feed
                    // the id list and the history split.
                    cleared.add(stack.m_41777_());
                    clearedCounts.add(stack.m_41613_());
                    // Record quantity sold for dynamic reduction
                    DynamicSellReductionTracker.recordSale(player, stack, stack.m_41613_());
                    sellMenu.sellContainer.m_6836_(i, ItemStack.f_41583_);
                }
            }

            // Award with residual tracking
            int totalXP = FractionalSellLedger.award(player, totalExact);

            // Total number of items sold, for client feedback
            int soldCount = 0;
            for (int c : clearedCounts) soldCount += c;
            // Build a deduplicated, comma-separated list of sold item ids
            LinkedHashSet<String> idSet = new LinkedHashSet<>();
            for (ItemStack sStack : cleared) {
                String id = itemIdOf(sStack);
                if (id != null && !id.isEmpty()) {
                    idSet.add(id);
                }
            }
            // LinkedHashSet keeps the first-sold order and drops repeats, so two stacks of one
            // item give a single id.
            String resultId = String.join(",", idSet);
            // Immediate client feedback-including sold item id(s)
            NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new SellResultPacket(totalXP, soldCount, totalXP > 0, resultId));
            // Server-side sell-history record for all items sold in this batch
            if (totalXP > 0 && !cleared.isEmpty()) {
                int remaining = totalXP;
                for (int i = 0; i < cleared.size(); i++) {
                    ItemStack s = cleared.get(i);
                    int share;
                    // History is split by each item's floored base price, capped by what is left,
                    // and the last item takes the remainder. With totalXP 10 and prices 4.7, 3.2
                    // and 5.0, the shares are 4, 3 and 3. A share of zero, such as when the
                    // earlier items used it all, writes no record.
                    if (i == cleared.size() - 1) {
                        share = remaining; // give rounding remainder to last item
                    } else {
                        // The small epsilon keeps a value such as 2.9999999 from flooring to 2.
                        int base = Math.max(0, (int) Math.floor(PriceCalculator.calculateSellPriceExact(s) + 1e-9));
                        share = Math.min(remaining, base);
                    }
                    if (share > 0) {
                        SellHistoryManager.get(player.m_284548_())
                                .record(player, s, clearedCounts.get(i), share);
                        remaining -= share;
                    }
                }
            }
            // Sync the updated residual to the client
            NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new SyncSellResidualPacket(FractionalSellLedger.getResidual(player.m_20148_())));
            // Award points last and sync
            if (totalXP > 0) {
                // Points are added only after history and the residual sync, and nothing is added
                // or announced when the total is zero.
                ShopManager.addPlayerXPPoints(player, totalXP);
                ShopManager.getInstance().syncToPlayer(player);

                // Success message
                String cur = " " + XPShopConfig.getCurrencyDisplayName() + "!";
                MutableComponent msgOut = Component.m_237113_("You sold items for ")
                        .m_130940_(ChatFormatting.GREEN)
                        .m_7220_(Component.m_237113_(String.valueOf(totalXP)).m_130940_(ChatFormatting.YELLOW))
                        .m_7220_(Component.m_237113_(cur).m_130940_(ChatFormatting.GREEN));
                player.m_213846_(msgOut);
            }

        });
        // This is marked handled right away, outside the queued work.
        ctx.get().setPacketHandled(true);
    }
}
