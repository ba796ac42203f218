package com.ellavia.xpshop.network.packets;

import com.ellavia.xpshop.config.XPShopConfig;
import com.ellavia.xpshop.history.SellHistoryManager;
import com.ellavia.xpshop.network.NetworkHandler;
import com.ellavia.xpshop.shop.BasicBlockSellTracker;
import com.ellavia.xpshop.shop.DynamicSellReductionTracker;
import com.ellavia.xpshop.shop.FractionalSellLedger;
import com.ellavia.xpshop.shop.PriceCalculator;
import com.ellavia.xpshop.shop.RenewableSellTracker;
import com.ellavia.xpshop.shop.SellBlacklist;
import com.ellavia.xpshop.shop.ShopManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * C->S: quick-sell from the open container.
 *
 * A single click sells the whole clicked stack. A bulk sell sells matching stacks from the same
 * side of the menu (player inventory or container) as the clicked slot, up to
 * {@link #BULK_MAX_ITEMS} items. Blacklisted items are never quick-sold, and a sale restricted by
 * the anti-exploit trackers is rejected with a {@link QuickSellRejectPacket}.
 */
public class QuickSellPacket {

    /** Maximum number of items one bulk quick-sell takes. */
    public static final int BULK_MAX_ITEMS = 64;

    /** Index of the clicked slot in the player's open menu. */
    private final int slotIndex;

    /** Whether to sell every matching stack rather than only the clicked one. */
    private final boolean bulk;

    /**
     * A single click defaults to non-bulk.
     */
    public QuickSellPacket(int slotIndex) {
        this(slotIndex, false);
    }

    public QuickSellPacket(int slotIndex, boolean bulk) {
        this.slotIndex = slotIndex;
        this.bulk = bulk;
    }

    /** Registry id string of the stack's item, or an empty string. */
    private static String itemIdOf(ItemStack stack) {
        // An empty string stands for "no id", whether the stack is null or empty, the registry has
        // no key, or the lookup throws.
        if (stack == null || stack.m_41619_()) return "";
        try {
            ResourceLocation id =
                    ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            return id != null ? id.toString() : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Fields are written in the order decode reads them: slot index first, then the bulk flag.
     */
    public static void encode(QuickSellPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.slotIndex);
        buf.writeBoolean(msg.bulk);
    }

    public static QuickSellPacket decode(FriendlyByteBuf buf) {
        return new QuickSellPacket(buf.m_130242_(), buf.readBoolean());
    }

    /**
     * The work runs through enqueueWork. The packet is marked handled straight away, before that
     * work has run.
     */
    public static void handle(QuickSellPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            // A missing sender or open menu means there is nothing to resolve the slot against.
            if (player.f_36096_ == null) return;

            // Resolve the live server slot from the index
            AbstractContainerMenu menu = player.f_36096_;
            // The index comes from the client, so it is bounds-checked against the live server
            // menu before use.
            if (msg.slotIndex < 0 || msg.slotIndex >= menu.f_38839_.size()) return;
            Slot origin = menu.f_38839_.get(msg.slotIndex);
            if (origin == null || !origin.m_6657_() || !origin.m_8010_(player)) return;
            // Blacklisted items are never quick-sold.
            if (SellBlacklist.isQuickSellBlocked(origin.m_7993_())) return;

            if (!msg.bulk) {
                sellOneSlot(player, origin);
                return;
            }

            // Gather the matching stacks on the same side of the menu as the clicked slot,
            // until the item budget is used up.
            ItemStack template = origin.m_7993_().m_41777_();
            template.m_41764_(1);
            boolean originPlayerInv = origin.f_40218_ instanceof Inventory;

            List<Slot> targets = new ArrayList<>();
            // Each gathered stack subtracts its full count, so the last one can overshoot the
            // budget. For stacks of 40 and 40, both are gathered (64, then 24, then -16). The plan
            // below then takes 40 and 24.
            int remaining = BULK_MAX_ITEMS;
            for (Slot slot : menu.f_38839_) {
                if (remaining <= 0) break;
                if (slot == null || !slot.m_6657_() || !slot.m_8010_(player)) continue;
                boolean slotPlayerInv = slot.f_40218_ instanceof Inventory;
                // The side is decided by whether the slot's container is the player Inventory.
                if (originPlayerInv != slotPlayerInv) continue; // only slots on the origin's side
                if (!ItemStack.m_150942_(template, slot.m_7993_())) continue;
                // The blacklist message goes out before any slot is touched.
                if (SellBlacklist.isQuickSellBlocked(slot.m_7993_())) {
                    // A blacklisted match in the bulk set kills the whole sale, not just that stack.
                    player.m_213846_(Component.m_237113_(
                            "Cannot Quick Sell \u2014 a matching item is blacklisted.")
                            .m_130940_(ChatFormatting.RED));
                    return;
                }
                targets.add(slot);
                remaining -= slot.m_7993_().m_41613_();
            }
            if (targets.isEmpty()) {
                player.m_213846_(Component.m_237113_("Nothing eligible to sell.")
                        .m_130940_(ChatFormatting.GRAY));
                return;
            }

            // Reject up front if the clicked stack is restricted by the anti-exploit trackers.
            ItemStack probeStack = origin.m_7993_();
            double probeExact = PriceCalculator.calculateSellPriceExact(probeStack);
            // This probe uses the whole clicked stack, even when the plan takes less of it. A
            // restricted probe rejects the sale before anything is planned.
            if (probeExact > 0
                    && (BasicBlockSellTracker.wouldRestrict(player, probeStack)
                    || RenewableSellTracker.wouldRestrict(player, probeStack))) {
                NetworkHandler.CHANNEL.send(
                        PacketDistributor.PLAYER.with(() -> player), new QuickSellRejectPacket());
                return;
            }

            // Plan how much to take from each target before touching any slot; any restricted
            // portion rejects the whole sale.
            List<int[]> plan = new ArrayList<>(); // { targetIndex, quantity }
            int left = BULK_MAX_ITEMS;
            // Each plan entry stores an index into targets, not the slot itself. Portions priced
            // at zero or less are skipped without using up the budget.
            for (int ti = 0; ti < targets.size() && left > 0; ti++) {
                Slot slot = targets.get(ti);
                ItemStack stack = slot.m_7993_();
                if (stack.m_41619_()) continue;
                int take = Math.min(stack.m_41613_(), left);
                if (take <= 0) continue;
                ItemStack portion = stack.m_41777_();
                portion.m_41764_(take);
                double exactCheck = PriceCalculator.calculateSellPriceExact(portion);
                if (exactCheck <= 0) continue; // Not sellable, skip
                if (BasicBlockSellTracker.wouldRestrict(player, portion)
                        || RenewableSellTracker.wouldRestrict(player, portion)) {
                    NetworkHandler.CHANNEL.send(
                            PacketDistributor.PLAYER.with(() -> player),
                            new QuickSellRejectPacket());
                    return;
                }
                plan.add(new int[]{ti, take});
                left -= take;
            }
            if (plan.isEmpty()) {
                player.m_213846_(Component.m_237113_("Nothing eligible to sell.")
                        .m_130940_(ChatFormatting.GRAY));
                return;
            }

            // Execute the plan: price each portion with the dynamic reduction, gate it, pay,
            // record it and remove it from its slot.
            int totalPaid = 0, totalCount = 0;
            ItemStack histSample = ItemStack.f_41583_;
            for (int[] step : plan) {
                int ti = step[0];
                if (ti < 0 || ti >= targets.size()) continue;
                Slot slot = targets.get(ti);
                if (slot == null || !slot.m_6657_()) continue; // Slot emptied since planning
                ItemStack stack = slot.m_7993_();
                // The quantity is clamped to the slot's current count in case the stack shrank
                // after planning.
                int take = Math.min(step[1], stack.m_41613_());
                if (take <= 0) continue;
                ItemStack portion = stack.m_41777_();
                portion.m_41764_(take);

                double exact = PriceCalculator.calculateSellPriceExact(portion);
                // recordSale runs after each step, so later portions of the same item see a larger
                // prior quantity and can be reduced more.
                int prior = DynamicSellReductionTracker.getPriorQuantity(player, portion);
                exact = DynamicSellReductionTracker.applyReduction(exact, portion.m_41613_(), prior);
                if (exact <= 0) continue;
                // A restriction at this point only skips the portion instead of rejecting, because
                // earlier portions may already be paid and removed.
                if (BasicBlockSellTracker.wouldRestrict(player, portion)
                        || RenewableSellTracker.wouldRestrict(player, portion)) continue;

                // The trackers gate whole points, so the preview rounds up with a minimum of 1.
                // For example, 0.3 becomes 1 and 2.4 becomes 3.
                int preview = Math.max(1, (int) Math.ceil(exact));
                int gated = BasicBlockSellTracker.applySellPayout(player, portion, preview);
                gated = RenewableSellTracker.applySellPayout(player, portion, gated);
                if (gated <= 0) continue;
                // Renewable commodities are capped per sale
                double toAward = Math.min(exact, gated); // the trackers' gated payout caps the award
                if (PriceCalculator.isRenewableCommodity(portion.m_41720_())) {
                    int maxP = XPShopConfig.RENEWABLE_MAX_POINTS_PER_SALE.get();
                    toAward = Math.min(toAward, maxP);
                }
                int paid = FractionalSellLedger.award(player, toAward);
                // Count this sale toward the dynamic sell reduction
                DynamicSellReductionTracker.recordSale(player, portion, take);

                // Remove the sold portion from the slot
                if (take >= stack.m_41613_()) {
                    slot.m_5852_(ItemStack.f_41583_);
                } else {
                    stack.m_41774_(take);
                    slot.m_6654_();
                }

                // History is only written for portions that paid at least one point, but the
                // totals count every portion sold.
                if (paid > 0) SellHistoryManager.get(player.m_284548_())
                        .record(player, portion, take, paid);
                totalPaid += paid;
                totalCount += take;
                // The first sold portion, at count 1, identifies the item in the client result.
                // The template is the fallback.
                if (histSample.m_41619_()) {
                    histSample = portion.m_41777_();
                    histSample.m_41764_(1);
                }
            }

            // The residual and result go to the client whenever anything was sold, including
            // zero-point sales.
            if (totalCount > 0) {
                // Send the updated residual and the sale result to the client
                NetworkHandler.CHANNEL.send(
                        PacketDistributor.PLAYER.with(() -> player),
                        new SyncSellResidualPacket(
                                FractionalSellLedger.getResidual(player.m_20148_())));
                NetworkHandler.CHANNEL.send(
                        PacketDistributor.PLAYER.with(() -> player),
                        new SellResultPacket(totalPaid, totalCount, true,
                                itemIdOf(histSample.m_41619_() ? template : histSample)));
            }
            if (totalPaid > 0) {
                ShopManager.addPlayerXPPoints(player, totalPaid);
                ShopManager.getInstance().syncToPlayer(player);
                String cur = " " + XPShopConfig.getCurrencyDisplayName();
                player.m_213846_(Component.m_237113_("Sold " + totalCount + " items for ")
                        .m_130940_(ChatFormatting.GREEN)
                        .m_7220_(Component.m_237113_(String.valueOf(totalPaid))
                                .m_130940_(ChatFormatting.YELLOW))
                        .m_7220_(Component.m_237113_(cur + ".")
                                .m_130940_(ChatFormatting.GREEN)));
            } else if (totalCount > 0) {
                // Items were sold but no whole point was paid out
                player.m_213846_(Component.m_237113_(
                        "Sold " + totalCount + " items (value added to residual).")
                        .m_130940_(ChatFormatting.GREEN));
            }

            // This runs whenever the plan was non-empty, even if every step was skipped.
            menu.m_38946_(); // Sync slot changes to the client
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Sells the whole stack in one slot: pays the player, records the sale, empties the slot and
     * notifies the client. Unsellable items get a chat message; restricted sales are rejected.
     */
    private static void sellOneSlot(ServerPlayer player, Slot slot) {
        ItemStack stack = slot.m_7993_();
        if (stack.m_41619_()) return;

        // Exact price with the dynamic sell reduction applied
        double exact = PriceCalculator.calculateSellPriceExact(stack);
        int prior = DynamicSellReductionTracker.getPriorQuantity(player, stack);
        exact = DynamicSellReductionTracker.applyReduction(exact, stack.m_41613_(), prior);

        if (exact <= 0) {
            player.m_213846_(Component.m_237113_("[Shop] ").m_130940_(ChatFormatting.GOLD)
                    .m_7220_(Component.m_237113_("This item cannot be sold.")
                            .m_130940_(ChatFormatting.RED)));
            return;
        }

        // Anti-exploit gates: a restricted stack is rejected outright
        if (BasicBlockSellTracker.wouldRestrict(player, stack)
                || RenewableSellTracker.wouldRestrict(player, stack)) {
            NetworkHandler.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> player), new QuickSellRejectPacket());
            return;
        }
        // The trackers gate whole points, so this rounds up with a minimum of 1, as in the bulk
        // path.
        int preview = Math.max(1, (int) Math.ceil(exact));
        int gated = BasicBlockSellTracker.applySellPayout(player, stack, preview);
        gated = RenewableSellTracker.applySellPayout(player, stack, gated);
        // Unlike the bulk path, a payout gated to zero rejects the sale rather than skipping
        // quietly.
        if (gated <= 0) {
            NetworkHandler.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> player), new QuickSellRejectPacket());
            return;
        }
        // Renewable commodities are capped per sale
        if (PriceCalculator.isRenewableCommodity(stack.m_41720_())) {
            int maxP = XPShopConfig.RENEWABLE_MAX_POINTS_PER_SALE.get();
            // The renewable cap trims the exact price before it is compared with the gated payout.
            exact = Math.min(exact, maxP);
        }
        int total = FractionalSellLedger.award(player, Math.min(exact, gated));
        int count = stack.m_41613_();
        // The copy is taken before the slot is cleared, so recordSale, history and the item id
        // still see the sold item and count.
        ItemStack histStack = stack.m_41777_(); // copy kept for history and the client result

        DynamicSellReductionTracker.recordSale(player, histStack, count);

        slot.m_5852_(ItemStack.f_41583_);

        NetworkHandler.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new SyncSellResidualPacket(
                        FractionalSellLedger.getResidual(player.m_20148_())));
        // The result is sent even when no whole point was paid; the max(...) keeps the reported
        // points from going below 0.
        NetworkHandler.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new SellResultPacket(Math.max(total, 0), count, true, itemIdOf(histStack)));

        // With zero points paid there is no history entry and no chat message, only the residual
        // sync and the result.
        if (total > 0) {
            SellHistoryManager.get(player.m_284548_()).record(player, histStack, count, total);
            ShopManager.addPlayerXPPoints(player, total);
            ShopManager.getInstance().syncToPlayer(player);
            String cur = " " + XPShopConfig.getCurrencyDisplayName();
            player.m_213846_(Component.m_237113_("Sold " + count + " for ")
                    .m_130940_(ChatFormatting.GREEN)
                    .m_7220_(Component.m_237113_(String.valueOf(total))
                            .m_130940_(ChatFormatting.YELLOW))
                    .m_7220_(Component.m_237113_(cur + ".")
                            .m_130940_(ChatFormatting.GREEN)));
        }

        player.f_36096_.m_38946_();
    }

}
