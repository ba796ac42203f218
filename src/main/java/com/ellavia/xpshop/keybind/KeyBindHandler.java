/*
 * Handles the shop's client-side keys. One key asks the server for shop data and opens the shop
 * screen. The other runs a two-press quick sell on the slot under the cursor in any container
 * screen. The first press arms a pending state: the slot index, the screen, a 5-second deadline
 * and the Shift flag, all held in static fields. A second press on the same slot and screen before
 * the deadline sends a QuickSellPacket; meanwhile the client tick clears the state when it lapses
 * and the render hook draws highlights plus a client-estimated price label.
 */
package com.ellavia.xpshop.keybind;

import com.mojang.blaze3d.platform.InputConstants;
import com.ellavia.xpshop.client.screen.XPShopScreen;
import com.ellavia.xpshop.network.NetworkHandler;
import com.ellavia.xpshop.network.packets.QuickSellPacket;
import com.ellavia.xpshop.network.packets.RequestShopDataPacket;
import com.ellavia.xpshop.shop.BasicBlockSellTracker;
import com.ellavia.xpshop.shop.DynamicSellReductionTracker;
import com.ellavia.xpshop.shop.FractionalSellLedger;
import com.ellavia.xpshop.shop.PriceCalculator;
import com.ellavia.xpshop.shop.RenewableSellTracker;
import com.ellavia.xpshop.shop.SellBlacklist;
import com.ellavia.xpshop.shop.ShopManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "xpshop", value = Dist.CLIENT)
public class KeyBindHandler {

    /**
     * Both mappings stay null until registerKeyMappings runs, which is why every event handler
     * checks them for null before matching keys.
     */
    public static KeyMapping OPEN_SHOP;
    public static KeyMapping QUICK_SELL;

    // Two-press confirmation state (single slot)
    private static int pendingSlot = -1;
    /**
     * A wall-clock deadline in milliseconds, compared against System.currentTimeMillis() in both
     * handleQuickSell and onClientTick.
     */
    private static long pendingUntilMs = 0L;
    /**
     * Compared by identity (==), so a newly opened screen of the same type is a different instance
     * and does not confirm or keep the pending sell.
     */
    private static Screen pendingScreen = null;
    /**
     * It is OR-ed with the live Shift state on the second press and during rendering, so holding
     * Shift on either press selects bulk.
     */
    private static boolean pendingBulk = false; // Shift state captured on first press

    /**
     * OPEN_SHOP defaults to X and only fires in game. QUICK_SELL defaults to V with a universal
     * conflict context because it has to fire while a container screen is open.
     */
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        OPEN_SHOP = new KeyMapping("key.xpshop.open_shop",
                KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM,
                org.lwjgl.glfw.GLFW.GLFW_KEY_X, "key.categories.xpshop");

        QUICK_SELL = new KeyMapping("key.xpshop.quick_sell",
                KeyConflictContext.UNIVERSAL, InputConstants.Type.KEYSYM,
                org.lwjgl.glfw.GLFW.GLFW_KEY_V, "key.categories.xpshop");

        event.register(OPEN_SHOP);
        event.register(QUICK_SELL);
    }

    /* ------------------------ sounds ------------------------ */
    private static void playFail() {
        // The null guard skips the sound when no client instance is available; the other sound
        // helpers do the same.
        var mc = Minecraft.m_91087_();
        if (mc != null) {
            mc.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(
                    SoundEvents.f_12507_, 0.8F));
        }
    }
    private static void playClick() {
        var mc = Minecraft.m_91087_();
        if (mc != null) {
            mc.m_91106_().m_120367_(SimpleSoundInstance.m_263171_(
                    SoundEvents.f_12490_, 1.0F));
        }
    }
    private static void playDing() {
        // Delegates with 0, which never exceeds 500, so this always plays the normal confirmation
        // sound.
        playDing(0);
    }
    
    private static void playDing(int finalSellValue) {
        var mc = Minecraft.m_91087_();
        if (mc == null) return;
        
        // Sales above 500 get a distinct sound
        if (finalSellValue > 500) {
            mc.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(
                    SoundEvents.f_12275_, 1.0F));
        } else {
            // Normal sale confirmation sound
            mc.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(
                    SoundEvents.f_11871_, 1.2F));
        }
    }

    /* ------------------------ helpers ------------------------ */
    private static boolean hasShiftDown() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null) return false;
        // Queries the left and right Shift keys directly on the window handle and also asks
        // Screen's own check; any one of the three being true counts as Shift held.
        long handle = mc.m_91268_().m_85439_();
        return InputConstants.m_84830_(handle, org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT_SHIFT)
                || InputConstants.m_84830_(handle, org.lwjgl.glfw.GLFW.GLFW_KEY_RIGHT_SHIFT)
                || Screen.m_96638_();
    }

    /* ---- local estimated (bulk) totals, capped at maxItems ----
       Bulk previews are context-restricted (match origin inventory):
       container slots only count container stacks, player inventory slots only player inventory stacks. */
    private static int estimateBulkSell(AbstractContainerScreen<?> container,
                                        ItemStack template, int maxItems) {
        // A null or empty template gives 0 at once, before any slot is scanned.
        if (template == null || template.m_41619_()) return 0;

        // A one-item copy serves only as the match key in the loop, and the caller's template is
        // left unchanged.
        ItemStack one = template.m_41777_();
        one.m_41764_(1);

        Slot hovered = findHoveredSlot(container);
        // Decides which side the sell comes from. With no hovered slot the origin counts as the
        // container side, so only non-player-inventory slots are considered.
        boolean originPlayerInv = (hovered != null && hovered.f_40218_ instanceof Inventory);

        int total = 0;
        int left = maxItems;

        // Walks slots in menu order and takes from each matching stack until maxItems are used;
        // with maxItems 64 and two matching stacks of 40, it takes 40 and then 24.
        for (Slot s : container.m_6262_().f_38839_) {
            if (left <= 0) break;
            if (s == null || !s.m_6657_()) continue;

            boolean slotPlayerInv = (s.f_40218_ instanceof Inventory);
            if (originPlayerInv != slotPlayerInv) continue; // context fence

            if (!ItemStack.m_150942_(one, s.m_7993_())) continue;
            // A single blocked matching stack zeroes the whole estimate, whereas collectBulkSlots
            // just skips such stacks.
            if (SellBlacklist.isQuickSellBlocked(s.m_7993_())) return 0; // whole bulk blocked

            int count = Math.min(s.m_7993_().m_41613_(), left);
            ItemStack portion = s.m_7993_().m_41777_();
            portion.m_41764_(count);
            double ex = PriceCalculator.calculateSellPriceExact(portion);
            total += DynamicSellReductionTracker.reduceForClientPreview(portion, ex);
            left -= count;
        }
        return (int) Math.floor(total + 1e-9);
    }

    /**
     * Uses the same walk, side fence and matching as estimateBulkSell but keeps the fractional
     * total. It returns 0.0 for an empty template or when any matching stack is blocked.
     */
    private static double estimateBulkSellExact(AbstractContainerScreen<?> container,
                                               ItemStack template, int maxItems) {
        if (template == null || template.m_41619_()) return 0.0;

        ItemStack one = template.m_41777_();
        one.m_41764_(1);

        Slot hovered = findHoveredSlot(container);
        boolean originPlayerInv = (hovered != null && hovered.f_40218_ instanceof Inventory);

        double total = 0.0;
        int left = maxItems;

        for (Slot s : container.m_6262_().f_38839_) {
            if (left <= 0) break;
            if (s == null || !s.m_6657_()) continue;

            boolean slotPlayerInv = (s.f_40218_ instanceof Inventory);
            if (originPlayerInv != slotPlayerInv) continue;

            if (!ItemStack.m_150942_(one, s.m_7993_())) continue;
            if (SellBlacklist.isQuickSellBlocked(s.m_7993_())) return 0.0; // entire bulk blocked

            int count = Math.min(s.m_7993_().m_41613_(), left);
            ItemStack portion = s.m_7993_().m_41777_();
            portion.m_41764_(count);
            double ex = PriceCalculator.calculateSellPriceExact(portion);
            total += DynamicSellReductionTracker.reduceForClientPreview(portion, ex);
            left -= count;
        }
        return total;
    }

    /**
     * Returns the slot indices to highlight for a bulk sell, using the same side fence and item
     * match as the estimates. Blocked stacks are skipped rather than ending the scan.
     */
    private static List<Integer> collectBulkSlots(AbstractContainerScreen<?> container,
                                                 ItemStack template, int maxItems) {
        List<Integer> out = new ArrayList<>();
        if (template == null || template.m_41619_()) return out;

        ItemStack one = template.m_41777_();
        one.m_41764_(1);

        Slot hovered = findHoveredSlot(container);
        boolean originPlayerInv = (hovered != null && hovered.f_40218_ instanceof Inventory);

        int left = maxItems;
        for (Slot s : container.m_6262_().f_38839_) {
            if (left <= 0) break;
            if (s == null || !s.m_6657_()) continue;

            boolean slotPlayerInv = (s.f_40218_ instanceof Inventory);
            if (originPlayerInv != slotPlayerInv) continue;

            if (!ItemStack.m_150942_(one, s.m_7993_())) continue;
            if (SellBlacklist.isQuickSellBlocked(s.m_7993_())) continue; // skip blocked items visually

            out.add(s.f_40219_);
            // The whole stack count is subtracted, so the last slot is listed even if only part of
            // it fits. With maxItems 64 and stacks of 40, 40 and 40, the result holds two indices.
            left -= s.m_7993_().m_41613_();
        }
        return out;
    }

    /**
     * Resets all four pending fields together; pendingSlot -1 is the "not armed" marker that tick
     * and render check first.
     */
    private static void clearPending() {
        pendingSlot = -1;
        pendingUntilMs = 0L;
        pendingScreen = null;
        pendingBulk = false;
    }

    private static double[] mouseGui(Minecraft mc) {
        // Scales the raw cursor position by the ratio of the scaled window size to the real window
        // size, giving GUI coordinates. For example, x 800 with a real width of 1920 and a scaled
        // width of 480 gives 200.
        double mx = mc.f_91067_.m_91589_() * mc.m_91268_().m_85445_() / mc.m_91268_().m_85443_();
        double my = mc.f_91067_.m_91594_() * mc.m_91268_().m_85446_() / mc.m_91268_().m_85444_();
        return new double[]{mx, my};
    }

    /**
     * Returns the first slot passing the first check whose 16x16 box contains the cursor and that
     * holds an item. Because empty slots are skipped, null also covers "cursor over an empty
     * slot".
     */
    private static Slot findHoveredSlot(AbstractContainerScreen<?> screen) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null) return null;
        double[] mouse = mouseGui(mc);
        int left = screen.getGuiLeft();
        int top  = screen.getGuiTop();

        for (Slot s : screen.m_6262_().f_38839_) {
            if (!s.m_6659_()) continue;
            int x = left + s.f_40220_;
            int y = top + s.f_40221_;
            if (mouse[0] >= x && mouse[0] < x + 16 && mouse[1] >= y && mouse[1] < y + 16
                    && s.m_6657_()) {
                return s;
            }
        }
        return null;
    }

    /**
     * Either arms a pending sell on the hovered slot or confirms one already armed; hovering
     * nothing or a blocked item cancels any pending state.
     */
    private static void handleQuickSell(AbstractContainerScreen<?> container) {
        Slot hovered = findHoveredSlot(container);
        if (hovered == null || !hovered.m_6657_()) {
            clearPending();
            return;
        }

        // If this item is blacklisted for quick sell, stop here (no pending shown)
        if (SellBlacklist.isQuickSellBlocked(hovered.m_7993_())) {
            clearPending();
            return;
        }

        int idx = hovered.f_40219_;
        long now = System.currentTimeMillis();

        // Confirmation needs the same slot index, the same screen instance and a time before the
        // deadline. Otherwise the press, including one on a different slot, re-arms on the hovered
        // slot.
        if (pendingSlot == idx && pendingScreen == container && now < pendingUntilMs) {
            boolean bulk = pendingBulk || hasShiftDown();
            // Early UX feedback for context-sell cooldown (client side)
            var peek = hovered.m_7993_();
            // A client-side restriction plays the fail sound and returns without clearing, so the
            // slot stays armed until the deadline passes or the cursor leaves it.
            if (BasicBlockSellTracker.isClientRestricted(peek)
                    || RenewableSellTracker.isClientRestricted(peek)) {
                playFail();
                return;
            }
            // Only the slot index and bulk flag are sent; no client-computed price goes with the
            // packet.
            NetworkHandler.CHANNEL.sendToServer(new QuickSellPacket(idx, bulk));
            clearPending();
        } else {
            playClick();
            pendingSlot = idx;
            pendingScreen = container;
            // Gives the player 5000 ms to press again.
            pendingUntilMs = now + 5000;
            pendingBulk = hasShiftDown();
        }
    }

    /* ------------------------ events ------------------------ */

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        Minecraft mc = Minecraft.m_91087_();
        // Returns whenever any screen is open, so the shop key works only in the world view;
        // quick-sell presses inside screens arrive through the screen events instead.
        if (mc == null || mc.f_91080_ != null) return;
        if (event.getAction() != org.lwjgl.glfw.GLFW.GLFW_PRESS) return; // press only

        // The data request is sent before the screen opens, so the screen starts without the
        // server's reply.
        if (OPEN_SHOP != null && OPEN_SHOP.m_90832_(event.getKey(), event.getScanCode())) {
            NetworkHandler.CHANNEL.sendToServer(new RequestShopDataPacket());
            mc.m_91152_(new XPShopScreen());
        }
    }

    @SubscribeEvent
    public static void onScreenKey(ScreenEvent.KeyPressed.Pre event) {
        // Routes a QUICK_SELL key press in a container screen to handleQuickSell. Cancelling the
        // event keeps the screen from also handling the key.
        if (QUICK_SELL == null) return;
        if (!QUICK_SELL.m_90832_(event.getKeyCode(), event.getScanCode())) return;
        if (!(event.getScreen() instanceof AbstractContainerScreen<?> container)) return;

        // Don't interfere while typing in a text box
        if (event.getScreen().m_7222_() instanceof EditBox) return;

        handleQuickSell(container);
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onScreenMouse(ScreenEvent.MouseButtonPressed.Pre event) {
        if (QUICK_SELL == null) return;
        // Does the same for a mouse button bound to QUICK_SELL, so either binding type arms and
        // confirms the sell.
        if (!QUICK_SELL.m_90830_(event.getButton())) return;
        if (!(event.getScreen() instanceof AbstractContainerScreen<?> container)) return;

        // Don't interfere while typing in a text box
        if (event.getScreen().m_7222_() instanceof EditBox) return;

        handleQuickSell(container);
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick in the END phase, and only while a sell is armed.
        if (event.phase != TickEvent.Phase.END) return;
        if (pendingSlot < 0) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc == null) return;

        long now = System.currentTimeMillis();
        // Expiry, or any change of the open screen including closing it, cancels the pending sell.
        if (now >= pendingUntilMs || mc.f_91080_ != pendingScreen) {
            clearPending();
            return;
        }

        if (!(mc.f_91080_ instanceof AbstractContainerScreen<?> container)) {
            clearPending();
            return;
        }

        Slot hovered = findHoveredSlot(container);
        // Moving the cursor off the armed slot cancels it, so the confirming press must come
        // without leaving the slot.
        if (hovered == null || hovered.f_40219_ != pendingSlot) {
            clearPending();
        }
    }

    /**
     * Draws the slot highlights and price label each frame, but only while a sell is armed on this
     * same screen instance.
     */
    @SubscribeEvent
    public static void onScreenRender(ScreenEvent.Render.Post event) {
        if (pendingSlot < 0 || event.getScreen() != pendingScreen) return;
        if (!(event.getScreen() instanceof AbstractContainerScreen<?> container)) return;
        if (pendingSlot < 0 || pendingSlot >= container.m_6262_().f_38839_.size()) return;

        Slot origin = container.m_6262_().f_38839_.get(pendingSlot);
        if (origin == null || !origin.m_6657_()) return;

        GuiGraphics g = event.getGuiGraphics();
        Minecraft mc = Minecraft.m_91087_();

        // The bulk preview follows the live Shift state, so pressing Shift after the first press
        // switches the overlay to bulk.
        boolean showBulk = pendingBulk || hasShiftDown();

        // Falls back to the origin slot alone when no bulk slots are collected, so at least the
        // armed slot is always highlighted.
        List<Integer> slots = showBulk
                ? collectBulkSlots(container, origin.m_7993_(), 64)
                : List.of(pendingSlot);
        if (slots.isEmpty()) {
            slots = List.of(pendingSlot);
        }

        // Cooldown check
        boolean restricted = BasicBlockSellTracker.isClientRestricted(origin.m_7993_())
                || RenewableSellTracker.isClientRestricted(origin.m_7993_());

        // Item cap for the bulk preview
        final int BULK_CAP = 64;
        int totalCount = 0;
        int left = BULK_CAP;
        double totalExact = 0.0;

        // Color schemes based on restriction status
        int fillSlot = restricted ? 0x99CC2222 // red highlights when restricted
                : (showBulk ? 0x99FF9900 : 0x88FF8800); // stronger orange when bulk selling, fainter when single
        int corner = restricted ? 0xFFFF4444 : 0xFFFFCC00;
        int border = restricted ? 0xFFFF5555 : 0xFFFFAA00;
        int textCol = restricted ? 0xFFFF6666 : 0xFFFFCC44;

        for (int idx : slots) {
            if (idx < 0 || idx >= container.m_6262_().f_38839_.size()) continue;
            Slot s = container.m_6262_().f_38839_.get(idx);
            if (s == null || !s.m_6657_()) continue;

            int x = container.getGuiLeft() + s.f_40220_;
            int y = container.getGuiTop()  + s.f_40221_;

            // base fill
            g.m_280509_(x, y, x + 16, y + 16, fillSlot);
            // top-left corner accent
            g.m_280509_(x, y, x + 3, y + 3, corner);

            // In bulk mode each slot adds up to the remaining 64-item cap; with stacks of 40 and
            // 40 it takes 40 and then 24, for a totalCount of 64. In single mode the loop runs
            // once and the values are assigned rather than summed.
            int take = showBulk ? Math.min(s.m_7993_().m_41613_(), left) : s.m_7993_().m_41613_();
            if (showBulk) {
                ItemStack portion = s.m_7993_().m_41777_();
                portion.m_41764_(take);
                // When restricted, pricing is skipped and totalExact stays 0, since the label
                // shows no number.
                if (!restricted) {
                    double ex = PriceCalculator.calculateSellPriceExact(portion);
                    totalExact += DynamicSellReductionTracker.reduceForClientPreview(portion, ex);
                }
                totalCount += take;
                left -= take;
            } else {
                if (!restricted) {
                    double ex = PriceCalculator.calculateSellPriceExact(s.m_7993_());
                    totalExact = DynamicSellReductionTracker.reduceForClientPreview(s.m_7993_(), ex);
                }
                totalCount = s.m_7993_().m_41613_();
            }
        }

        String pts;
        if (restricted) {
            pts = "0"; // placeholder; we won't display numeric when restricted
        } else if (totalExact > 0.0 && totalExact < 1.0) {
            // Totals strictly between 0 and 1 use formatExactPreview, so a small sale does not
            // show as 0.
            pts = PriceCalculator.formatExactPreview(totalExact);
        } else {
            // The player's UUID, or null when there is no client player, is passed to the ledger
            // preview.
            UUID uid = (mc != null && mc.f_91074_ != null) ? mc.f_91074_.m_20148_() : null;
            // The whole number shown comes from FractionalSellLedger.previewWithResidual, which
            // gets the player's UUID along with totalExact.
            int whole = FractionalSellLedger.previewWithResidual(uid, totalExact);
            pts = String.valueOf(whole);
        }
        // Restricted items show a fixed warning. Bulk mode shows the item count and points, and
        // single mode shows only the points.
        String label = restricted
            ? "Cannot Sell Yet - Anti Exploit"
            : (showBulk
                ? ("Sell " + totalCount + "  +" + pts + " " + ShopManager.currencyName())
                : ("+" + pts + " " + ShopManager.currencyName()));

        if (mc != null && mc.f_91062_ != null) {
            int ox = container.getGuiLeft() + origin.f_40220_;
            int oy = container.getGuiTop()  + origin.f_40221_;

            int tw = mc.f_91062_.m_92895_(label);
            // Centres the label on the slot, with ox + 8 as the slot centre, and clamps it to stay
            // 2 px inside the screen. With tw 60 and ox 10, 18 - 30 = -12 is clamped to 2.
            int tx = Math.max(2, Math.min(ox + 8 - tw / 2, container.f_96543_ - tw - 2));
            int ty = oy - 12;
            // The label sits 12 px above the slot, or drops 18 px below its top edge when it would
            // come closer than 2 px to the screen top.
            if (ty < 2) ty = oy + 18;

            // bring to front above vanilla icons/contents
            g.m_280168_().m_85836_();
            // The z offset of 400 lifts the box and text above slot contents; the matching call at
            // the end of the block restores the pose for later rendering.
            g.m_280168_().m_85837_(0.0, 0.0, 400.0);

            // Tooltip background - red tinted when restricted
            int x0 = tx - 3;
            // The box pads the text by 3 px on each side and spans from 2 px above to 10 px below
            // the text origin.
            int y0 = ty - 2;
            int x1 = tx + tw + 3;
            int y1 = ty + 10;
            g.m_280509_(x0, y0, x1, y1, restricted ? 0xE0330000 : 0xE0000000);
            // one-pixel border
            g.m_280509_(x0, y0, x1, y0 + 1, border);
            g.m_280509_(x0, y1 - 1, x1, y1, border);
            g.m_280509_(x0, y0, x0 + 1, y1, border);
            g.m_280509_(x1 - 1, y0, x1, y1, border);

            // text with shadow
            g.m_280056_(mc.f_91062_, label, tx, ty, textCol, true);

            g.m_280168_().m_85849_();
        }
    }
}
