/*
 * Shows the player's sell records seven rows per page in a 280x220 panel, with a back button to
 * its right and Prev/Next labels along the bottom. Opening the screen sends a
 * RequestSellHistoryPacket. Each frame then reads the list from SellHistoryManager's client store,
 * so rows appear whenever that store changes, without rebuilding the screen. Drawing and click
 * handling both convert mouse positions through UIScale and recompute the page count from the same
 * list, and drawing clamps the current page.
 */
package com.ellavia.xpshop.client.screen;

import com.ellavia.xpshop.client.UIScale;
import com.ellavia.xpshop.history.SellHistoryEntry;
import com.ellavia.xpshop.history.SellHistoryManager;
import com.ellavia.xpshop.network.NetworkHandler;
import com.ellavia.xpshop.network.packets.RequestSellHistoryPacket;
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

/**
 * Paged list of the player's past sales: item, count, points earned and sell time.
 */
public class SellHistoryScreen extends Screen {
    private static final int W = 280;
    private static final int H = 220;
    private static final int ROWS = 7;
    private static final int ROW_H = 22;
    /**
     * Timestamps are formatted in the JVM's default zone, so one record shows different clock
     * times on clients in different zones; year and seconds are dropped.
     */
    private static final DateTimeFormatter FMT =
            DateTimeFormatter.ofPattern("MM/dd HH:mm").withZone(ZoneId.systemDefault());

    private final Screen parent;
    private int left;
    private int top;
    /**
     * Zero-based page index; it can point past the last page when the list shrinks, which the draw
     * pass clamps.
     */
    private int page = 0;

    public SellHistoryScreen(Screen parent) {
        super(Component.m_237113_("Sell History"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // Centres the panel on the extents in f_96543_ and f_96544_; for example 480 gives left =
        // (480-280)/2 = 100.
        left = (f_96543_ - W) / 2;
        top = (f_96544_ - H) / 2;
        // Ask the server for the player's sell history.
        NetworkHandler.CHANNEL.sendToServer(new RequestSellHistoryPacket());
    }

    /**
     * Returns an empty list when Minecraft.m_91087_().f_91074_ is null, so drawing falls back to
     * the empty message and a single page.
     */
    private List<SellHistoryEntry> entries() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return List.of();
        return SellHistoryManager.getClientHistory(mc.f_91074_.m_20148_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        this.m_280273_(graphics);

        // Everything up to the pop is drawn in UIScale's space, so the raw mouse position is
        // converted with mx/my before hover tests; the super call after the pop draws outside that
        // space.
        UIScale.push(graphics.m_280168_());
        int mx = (int) UIScale.mx(mouseX);
        int my = (int) UIScale.my(mouseY);

        graphics.m_280509_(left, top, left + W, top + H, 0xC0101010);
        drawBorder(graphics, left, top, W, H, 0xFF555555);

        graphics.m_280137_(f_96547_, "Sell History", left + W / 2, top + 8, 0xFFFFFF);

        List<SellHistoryEntry> all = entries();
        // Ceiling division with a minimum of one page: 0 entries give 1 page, 7 give 1, 15 give
        // (15+6)/7 = 3.
        int pages = Math.max(1, (all.size() + ROWS - 1) / ROWS);
        // Keeps start inside the list if it shrank; with 15 entries and page 5 the index becomes
        // 2, showing only entry 14.
        if (page >= pages) page = pages - 1;
        if (page < 0) page = 0;

        int listY = top + 28;

        if (all.isEmpty()) {
            graphics.m_280137_(f_96547_, "No sales recorded yet.", left + W / 2, top + 110, 0xFF999999);
        } else {
            int start = page * ROWS;
            for (int i = 0; i < ROWS && start + i < all.size(); i++) {
                SellHistoryEntry entry = all.get(start + i);
                int y = listY + i * ROW_H;

                graphics.m_280509_(left + 6, y, left + W - 6, y + ROW_H - 2, (i % 2 == 0) ? 0x33000000 : 0x22000000);

                ItemStack icon = resolveIcon(entry.itemId);
                graphics.m_280480_(icon, left + 10, y + 2);
                graphics.m_280370_(f_96547_, icon, left + 10, y + 2);

                String name = entry.displayName;
                // Names over 16 characters become the first 14 plus two dots, so the text stays at
                // 16 characters and clear of the right-aligned time.
                if (name.length() > 16) name = name.substring(0, 14) + "..";
                graphics.m_280056_(f_96547_, name + " x" + entry.count, left + 30, y + 3, 0xFFFFFF, false);

                String pts = "+" + entry.points + " " + ShopManager.currencyName();
                graphics.m_280056_(f_96547_, pts, left + 30, y + 12, 0xFF55FF55, false);

                String time = FMT.format(Instant.ofEpochMilli(entry.timestampMs));
                int timeWidth = f_96547_.m_92895_(time);
                // Right-aligns the time 8 pixels inside the panel edge by subtracting its measured
                // width.
                graphics.m_280056_(f_96547_, time, left + W - 8 - timeWidth, y + 7, 0xFFAAAAAA, false);
            }
        }

        int bx = left + W + 6;
        int by = top;
        // Hover bounds are inclusive at both ends, bx through bx+28, the same bounds the click
        // handler tests.
        boolean backH = mx >= bx && mx <= bx + 28 && my >= by && my <= by + 28;
        graphics.m_280509_(bx, by, bx + 28, by + 28, backH ? 0xFF662222 : 0xFF222222);
        drawBorder(graphics, bx, by, 28, 28, backH ? 0xFFFF5555 : 0xFF555555);
        graphics.m_280480_(new ItemStack(Items.f_42127_), bx + 6, by + 6);

        String pg = "Page " + (page + 1) + "/" + pages;
        graphics.m_280137_(f_96547_, pg, left + W / 2, top + H - 16, 0xFFCCCCCC);
        // Prev and Next are plain text drawn only when a move in that direction is possible; their
        // click zones are fixed rectangles in the click handler, not measured from this text.
        if (page > 0) graphics.m_280056_(f_96547_, "< Prev", left + 12, top + H - 16, 0xFF88FF88, false);
        if (page < pages - 1) {
            String s = "Next >";
            graphics.m_280056_(f_96547_, s, left + W - 12 - f_96547_.m_92895_(s), top + H - 16, 0xFF88FF88, false);
        }

        UIScale.pop(graphics.m_280168_());
        super.m_88315_(graphics, mouseX, mouseY, partialTicks);
    }

    /**
     * An id rejected by the ResourceLocation constructor, unknown to the registry, or mapping to
     * Items.f_41852_ falls back to an Items.f_42516_ stack, so every record still draws a row.
     */
    private ItemStack resolveIcon(String id) {
        try {
            ResourceLocation location = new ResourceLocation(id);
            Item item = ForgeRegistries.ITEMS.getValue(location);
            if (item != null && item != Items.f_41852_) return new ItemStack(item);
        } catch (Exception ignored) {
        }
        return new ItemStack(Items.f_42516_);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Converted the same way as in drawing so hit boxes line up with what was drawn; super
        // still receives the unconverted values.
        double mx = UIScale.mx(mouseX);
        double my = UIScale.my(mouseY);

        int bx = left + W + 6;
        // Tested first and returns at once, so a back click never also turns a page; the screen is
        // replaced by the constructor's parent.
        if (mx >= bx && mx <= bx + 28 && my >= top && my <= top + 28) {
            Minecraft.m_91087_().m_91106_().m_120367_(
                    SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
            Minecraft.m_91087_().m_91152_(parent);
            return true;
        }

        List<SellHistoryEntry> all = entries();
        int pages = Math.max(1, (all.size() + ROWS - 1) / ROWS);

        // The strip spans top+H-18 to top+H-6 around the page text; Prev covers left+12..left+50
        // and Next the mirrored range, each only while a page exists that way.
        if (my >= (top + H - 18) && my <= (top + H - 6)) {
            if (mx >= left + 12 && mx <= left + 50 && page > 0) {
                page--;
                return true;
            }
            if (mx >= left + W - 50 && mx <= left + W - 12 && page < pages - 1) {
                page++;
                return true;
            }
        }

        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Four 1-pixel strips; corners are painted twice, which the opaque colours passed here hide.
     */
    private void drawBorder(GuiGraphics graphics, int x, int y, int w, int h, int color) {
        graphics.m_280509_(x, y, x + w, y + 1, color);
        graphics.m_280509_(x, y + h - 1, x + w, y + h, color);
        graphics.m_280509_(x, y, x + 1, y + h, color);
        graphics.m_280509_(x + w - 1, y, x + w, y + h, color);
    }
}
