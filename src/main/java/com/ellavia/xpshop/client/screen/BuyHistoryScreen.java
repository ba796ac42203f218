/*
 * Shows the local player's cached purchase history as a paged panel of seven rows, with a back
 * button to its right and prev/next links along the bottom. m_7856_ centers the panel and asks the
 * server for history, m_88315_ re-reads BuyHistoryManager's client cache on every draw inside a
 * UIScale zoom, and m_6375_ repeats the same geometry in scaled coordinates to hit-test clicks.
 * page is the state shared between drawing and clicking.
 */
package com.ellavia.xpshop.client.screen;

import com.mojang.blaze3d.vertex.PoseStack;
import com.ellavia.xpshop.client.UIScale;
import com.ellavia.xpshop.history.BuyHistoryManager;
import com.ellavia.xpshop.history.SellHistoryEntry;
import com.ellavia.xpshop.network.NetworkHandler;
import com.ellavia.xpshop.network.packets.RequestBuyHistoryPacket;
import com.ellavia.xpshop.shop.ShopManager;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public class BuyHistoryScreen extends Screen {

    /**
     * Panel size in scaled units; every position below is an offset from left/top.
     */
    private static final int W = 280;
    private static final int H = 220;
    /**
     * Rows start 28 below top: 7 × 22 = 154, ending at 182, clear of the pagination line at H - 16
     * = 204.
     */
    private static final int ROWS = 7;
    private static final int ROW_H = 22;

    private static final DateTimeFormatter FMT =
        DateTimeFormatter.ofPattern("MM/dd HH:mm").withZone(ZoneId.systemDefault());

    private final Screen parent;
    private int left;
    private int top;
    private int page = 0;

    public BuyHistoryScreen(Screen parent) {
        super(Component.m_237113_("Buy History"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // Centers the panel: with f_96543_ = 480, left = (480 - 280) / 2 = 100.
        this.left = (this.f_96543_ - W) / 2;
        this.top = (this.f_96544_ - H) / 2;
        // This only sends the request; rows are read from the client cache on each draw.
        NetworkHandler.CHANNEL.sendToServer(new RequestBuyHistoryPacket());
    }

    private List<SellHistoryEntry> entries() {
        Minecraft mc = Minecraft.m_91087_();
        // With no local player there is no UUID to look up, so the empty list shows the
        // no-purchases message.
        if (mc.f_91074_ == null) return List.of();
        return BuyHistoryManager.getClientHistory(mc.f_91074_.m_20148_());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        this.m_280273_(g);
        // Shared UI scale: zoom the whole screen about its center; map the mouse into scaled space.
        PoseStack ui = g.m_280168_();
        UIScale.push(ui);
        // Hover checks use these scaled coordinates, while the raw mouseX/mouseY still go to the
        // superclass at the end.
        int mx = (int) UIScale.mx(mouseX);
        int my = (int) UIScale.my(mouseY);
        g.m_280509_(left, top, left + W, top + H, 0xC0101010);
        drawBorder(g, left, top, W, H, 0xFF555555);
        g.m_280137_(this.f_96547_, "Buy History", left + W / 2, top + 8, 0xFFFFFF);

        List<SellHistoryEntry> all = entries();
        // Ceiling division with a floor of one: 15 entries give (15 + 6) / 7 = 3 pages, and 0
        // entries still give 1.
        int pages = Math.max(1, (all.size() + ROWS - 1) / ROWS);
        // The list is re-read every frame and may shrink, so page is pulled back into 0..pages-1
        // before computing start.
        if (page >= pages) page = pages - 1;
        if (page < 0) page = 0;

        int listY = top + 28;
        if (all.isEmpty()) {
            g.m_280137_(this.f_96547_, "No purchases recorded yet.", left + W / 2, top + H / 2, 0xFF999999);
        } else {
            int start = page * ROWS;
            for (int i = 0; i < ROWS && start + i < all.size(); i++) {
                SellHistoryEntry e = all.get(start + i);
                int y = listY + i * ROW_H;
                g.m_280509_(left + 6, y, left + W - 6, y + ROW_H - 2, (i % 2 == 0) ? 0x33000000 : 0x22000000);
                ItemStack icon = resolveIcon(e.itemId);
                g.m_280480_(icon, left + 10, y + 2);
                g.m_280370_(this.f_96547_, icon, left + 10, y + 2);
                String name = e.displayName;
                // Longer names become 14 characters plus "..", exactly 16.
                if (name.length() > 16) name = name.substring(0, 14) + "..";
                g.m_280056_(this.f_96547_, name + " x" + e.count, left + 30, y + 3, 0xFFFFFF, false);
                // Purchases spend points, so the amount is shown negative, in red, with
                // ShopManager's currency name.
                String pts = "-" + e.points + " " + ShopManager.currencyName();
                g.m_280056_(this.f_96547_, pts, left + 30, y + 12, 0xFFFF5555, false);
                String time = FMT.format(Instant.ofEpochMilli(e.timestampMs));
                g.m_280056_(this.f_96547_, time, left + W - 8 - this.f_96547_.m_92895_(time), y + 7, 0xFFAAAAAA, false);
            }
        }

        // Back button (to the right of the panel's top edge)
        int bx = left + W + 6;
        int by = top;
        // The 28 × 28 back box sits 6 units right of the panel; m_6375_ tests the same bounds.
        boolean backH = mx >= bx && mx <= bx + 28 && my >= by && my <= by + 28;
        g.m_280509_(bx, by, bx + 28, by + 28, backH ? 0xFF662222 : 0xFF222222);
        drawBorder(g, bx, by, 28, 28, backH ? 0xFFFF5555 : 0xFF555555);
        g.m_280480_(new ItemStack(Items.f_42127_), bx + 6, by + 6);

        // pagination
        String pg = "Page " + (page + 1) + "/" + pages;
        g.m_280137_(this.f_96547_, pg, left + W / 2, top + H - 16, 0xFFCCCCCC);
        if (page > 0) g.m_280056_(this.f_96547_, "< Prev", left + 12, top + H - 16, 0xFF88FF88, false);
        if (page < pages - 1) { String n = "Next >"; g.m_280056_(this.f_96547_, n, left + W - 12 - this.f_96547_.m_92895_(n), top + H - 16, 0xFF88FF88, false); }

        // Popped before the superclass draws, so whatever super.m_88315_ renders is not zoomed.
        UIScale.pop(ui);
        super.m_88315_(g, mouseX, mouseY, partial);
    }

    private ItemStack resolveIcon(String id) {
        try {
            // A malformed id throws here and is swallowed, ending on the f_42516_ fallback like an
            // unregistered one or f_41852_.
            ResourceLocation rl = new ResourceLocation(id);
            Item it = ForgeRegistries.ITEMS.getValue(rl);
            if (it != null && it != Items.f_41852_) return new ItemStack(it);
        } catch (Exception ignored) {}
        return new ItemStack(Items.f_42516_);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Map the mouse into the scaled layout's space before hit-testing.
        double mx = UIScale.mx(mouseX);
        double my = UIScale.my(mouseY);
        // Back
        int bx = left + W + 6;
        // Tested first; it plays f_12490_ and passes parent to m_91152_.
        if (mx >= bx && mx <= bx + 28 && my >= top && my <= top + 28) {
            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
            Minecraft.m_91087_().m_91152_(parent);
            return true;
        }
        List<SellHistoryEntry> all = entries();
        int pages = Math.max(1, (all.size() + ROWS - 1) / ROWS);
        // The click band spans top + H - 18 to top + H - 6, around the text drawn at H - 16.
        int py = top + H - 18;
        if (my >= py && my <= py + 12) {
            // Each link is a 38-unit zone at its side; with no page in that direction the click
            // falls through to super.
            if (mx >= left + 12 && mx <= left + 50 && page > 0) { page--; return true; }
            if (mx >= left + W - 50 && mx <= left + W - 12 && page < pages - 1) { page++; return true; }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Four 1-unit strips (top, bottom, left, right) drawn inside the w × h box.
     */
    private void drawBorder(GuiGraphics g, int x, int y, int w, int h, int c) {
        g.m_280509_(x, y, x + w, y + 1, c);
        g.m_280509_(x, y + h - 1, x + w, y + h, c);
        g.m_280509_(x, y, x + 1, y + h, c);
        g.m_280509_(x + w - 1, y, x + w, y + h, c);
    }

    @Override
    public boolean m_7043_() { return false; }
}
