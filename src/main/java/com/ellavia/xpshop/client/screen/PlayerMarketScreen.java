/*
 * Shows a client-side, two-level browser over the market listings held by PlayerMarketManager:
 * first a paged list of sellers, then one seller's listings. Opening the screen sends a request
 * packet to the server, and every frame rebuilds the seller and listing views from the current
 * client snapshot, so nothing is cached between frames apart from the mode, the page or scroll
 * position and the search text. The search text does not filter anything out. It only moves
 * matching entries to the front, dims the rest and makes them ignore clicks. Clicks are mapped
 * back onto the same layout maths used for drawing, then sent to the server as list, buy or cancel
 * packets.
 */
package com.ellavia.xpshop.client.screen;

import com.mojang.blaze3d.vertex.PoseStack;
import com.ellavia.xpshop.client.UIScale;
import com.ellavia.xpshop.market.PlayerMarketListing;
import com.ellavia.xpshop.market.PlayerMarketManager;
import com.ellavia.xpshop.network.NetworkHandler;
import com.ellavia.xpshop.network.packets.BuyListingPacket;
import com.ellavia.xpshop.network.packets.CancelListingPacket;
import com.ellavia.xpshop.network.packets.OpenListItemScreenPacket;
import com.ellavia.xpshop.network.packets.RequestPlayerMarketPacket;
import com.ellavia.xpshop.shop.ShopManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;

/**
 * Two-level marketplace browser.
 *
 *   SELLERS mode: list of unique sellers, 8 per page, each with a player
 *                 head and listing count.  Click to drill in.
 *
 *   LISTINGS mode: the current seller's listings, with a Back arrow that
 *                  returns to the sellers page and preserves page position.
 *
 * Market is data-driven by the server; the client only holds a snapshot.
 */
public class PlayerMarketScreen extends Screen {

    /**
     * Size of the main panel in UIScale space; every layout offset below is measured from shopLeft
     * and shopTop.
     */
    private static final int SHOP_W = 280;
    private static final int SHOP_H = 240;

    /**
     * BTN is the side length of the square buttons beside the panel, and ROW_H is the vertical
     * pitch of a listing row, of which the bottom 2 pixels are left undrawn as a gap.
     */
    private static final int BTN      = 28;
    private static final int ROW_H    = 28;
    private static final int ROWS     = 6;   // listings per page
    /**
     * Seller rows use their own fixed 22-pixel pitch with 20-pixel-high boxes, so 8 of them span
     * 176 pixels starting 44 below shopTop.
     */
    private static final int SELLERS_PER_PAGE = 8;

    private int shopLeft, shopTop;
    /**
     * Selects which of the two views render and click handling work on. SELLERS is the starting
     * value, and only clicks on the side button or on a seller row switch it.
     */
    private enum Mode { SELLERS, LISTINGS }
    /**
     * scrollOffset is the index of the first listing row shown, kept within 0..listings-6 by the
     * scroll handler. sellerPage is zero-based and is clamped while drawing.
     */
    private int scrollOffset = 0;   // listing scroll
    private int sellerPage   = 0;   // seller page
    private net.minecraft.client.gui.components.EditBox searchBox;
    private String searchQuery = "";

    // Drill-down state
    private Mode mode = Mode.SELLERS;
    /**
     * Set together with selectedSellerName when a seller row is clicked. It is cleared on the way
     * back, and sellerListings returns an empty list while it is null.
     */
    private UUID selectedSeller = null;
    private String selectedSellerName = "";

    public PlayerMarketScreen() {
        super(Component.m_237113_("Player Market"));
    }

    /**
     * Plays a single UI sound through the client's sound manager, skipped if no client instance is
     * returned.
     */
    private void playClick() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null) mc.m_91106_().m_120367_(net.minecraft.client.resources.sounds.SimpleSoundInstance.m_263171_(net.minecraft.sounds.SoundEvents.f_12490_, 1.0f));
    }
    /**
     * Buy feedback plays two sounds at once, each with its own float argument, both sent through
     * the same sound manager as playClick.
     */
    private void playBuySound() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null) {
            mc.m_91106_().m_120367_(net.minecraft.client.resources.sounds.SimpleSoundInstance.m_119752_(net.minecraft.sounds.SoundEvents.f_11871_, 1.2f));
            mc.m_91106_().m_120367_(net.minecraft.client.resources.sounds.SimpleSoundInstance.m_119752_(net.minecraft.sounds.SoundEvents.f_12509_, 1.0f));
        }
    }

    @Override
    protected void m_7856_() {
        // Places the panel midway in the f_96543_ by f_96544_ area. For example, 480 and 300 give
        // shopLeft = 100 and shopTop = 30. This runs again on each call, so the layout follows any
        // change in those values.
        shopLeft = (f_96543_ - SHOP_W) / 2;
        shopTop  = (f_96544_ - SHOP_H) / 2;
        // Ask server for the fresh listings snapshot
        NetworkHandler.CHANNEL.sendToServer(new RequestPlayerMarketPacket());
        // Search field — shared between Sellers and Listings modes
        this.searchBox = new net.minecraft.client.gui.components.EditBox(this.f_96547_, shopLeft + 8, shopTop + 22, SHOP_W - 16, 16, Component.m_237113_(mode == Mode.SELLERS ? "Search players..." : "Search items..."));
        // The box is refilled from searchQuery, so the current query survives when this method
        // runs again.
        this.searchBox.m_94199_(64);
        this.searchBox.m_94144_(searchQuery);
        // Every text change resets the listing scroll to the top. The seller page is reset only in
        // seller mode and only when the text really differs, so refilling the box with the same
        // query keeps the page. A null value is stored as an empty string, which the search
        // helpers treat as no search.
        this.searchBox.m_94151_(s -> { if (mode == Mode.SELLERS && !searchQuery.equals(s)) this.sellerPage = 0; this.searchQuery = s == null ? "" : s; this.scrollOffset = 0; });
        this.m_7787_(this.searchBox);
        this.m_264313_(this.searchBox);
    }

    // ── Data helpers ───────────────────────────────────────────────────────

    private List<PlayerMarketListing> allListings() {
        // Returns the manager's client-side snapshot. The helpers below only read it and never
        // change it.
        return PlayerMarketManager.getInstance().getClientListings();
    }

    /** Unique sellers from the listing set, each with a count. */
    private List<SellerInfo> buildSellers() {
        // A LinkedHashMap keeps sellers in the order their first listing appears. The name stored
        // for each UUID comes from that first listing, and count is bumped once for every listing,
        // including the first.
        Map<UUID, SellerInfo> map = new LinkedHashMap<>();
        for (PlayerMarketListing l : allListings()) {
            map.computeIfAbsent(l.getSellerUUID(), id -> new SellerInfo(id, l.getSellerName())).count++;
        }
        List<SellerInfo> all = new ArrayList<>(map.values());
        // sort: matches first, then others
        String q = searchQuery == null ? "" : searchQuery.toLowerCase(java.util.Locale.ROOT).trim();
        // This is a stable partition, not a sort. Matching sellers keep their first-seen order and
        // come before all the others, so with query "al" the sellers [Bob, Alice, Sal] become
        // [Alice, Sal, Bob].
        List<SellerInfo> match = new ArrayList<>();
        List<SellerInfo> other = new ArrayList<>();
        for (SellerInfo s : all) {
            if (q.isEmpty() || s.name.toLowerCase(java.util.Locale.ROOT).contains(q)) match.add(s); else other.add(s);
        }
        match.addAll(other);
        return match;
    }

    /** Listings for the currently-selected seller, search matches first. */
    private List<PlayerMarketListing> sellerListings() {
        // Only listings whose seller UUID equals selectedSeller are kept. They are then split in
        // the same stable way as sellers, with item matches first.
        List<PlayerMarketListing> out = new ArrayList<>();
        if (selectedSeller == null) return out;
        String q = searchQuery == null ? "" : searchQuery.toLowerCase(java.util.Locale.ROOT).trim();
        List<PlayerMarketListing> match = new ArrayList<>();
        List<PlayerMarketListing> other = new ArrayList<>();
        for (PlayerMarketListing l : allListings()) {
            if (!l.getSellerUUID().equals(selectedSeller)) continue;
            if (q.isEmpty() || listingMatchesItem(l, q)) match.add(l); else other.add(l);
        }
        match.addAll(other);
        return match;
    }

    /** Case-insensitive match against both display name and registry path of the listed item. */
    private boolean listingMatchesItem(PlayerMarketListing l, String q) {
        // The query passed in must already be lower-cased and trimmed, because only the two item
        // strings are lower-cased here.
        ItemStack stack = l.getItemStack();
        String name = stack.m_41786_().getString().toLowerCase(java.util.Locale.ROOT);
        String reg = stack.m_41720_().toString().toLowerCase(java.util.Locale.ROOT);
        return name.contains(q) || reg.contains(q);
    }

    /**
     * A mutable tally for one seller, built fresh on every call to buildSellers, so the counts
     * always reflect the current snapshot.
     */
    private static class SellerInfo {
        final UUID id;
        final String name;
        int count;
        SellerInfo(UUID id, String name) { this.id = id; this.name = name; }
    }

    // ── Render ─────────────────────────────────────────────────────────────

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Panel drawing happens between UIScale.push and UIScale.pop, so the coordinates and hit
        // tests here are in scaled space.
        this.m_280273_(graphics);

        // Push UI scale so all coords pass through cleanly
        PoseStack ps = graphics.m_280168_();
        UIScale.push(ps);
        // Convert raw mouse coords to scaled space ONCE so all hover comparisons
        // (including the edit box) align with the scaled layout.
        int rawMouseX = mouseX;
        int rawMouseY = mouseY;
        // The converted values replace mouseX and mouseY for everything drawn before pop, while
        // the raw copies are kept for the super call at the end.
        mouseX = (int) UIScale.mx(mouseX);
        mouseY = (int) UIScale.my(mouseY);

        // Whole shop panel
        graphics.m_280509_(shopLeft, shopTop, shopLeft + SHOP_W, shopTop + SHOP_H, 0xC0101010);
        drawBorder(graphics, shopLeft, shopTop, SHOP_W, SHOP_H, 0xFF555555);

        // Title
        if (mode == Mode.SELLERS) {
            // The seller-mode title is centred on the panel.
            graphics.m_280137_(this.f_96547_, "Player Marketplace \u2014 Sellers",
                shopLeft + SHOP_W / 2, shopTop + 8, 0xFFFFFF);
        } else {
            // Render seller's head next to the title
            ItemStack sellerHead = com.ellavia.xpshop.client.PlayerHeadHelper.createHead(selectedSeller, selectedSellerName);
            String tag = "Listings \u2014 " + selectedSellerName;
            int titleW = this.f_96547_.m_92895_(tag);
            // Centres the title text together with a 20-pixel head slot before it. For example,
            // titleW 100 gives titleX = shopLeft + 80, the head at +80 and the text at +100.
            int titleX = shopLeft + (SHOP_W - titleW - 20) / 2;
            graphics.m_280480_(sellerHead, titleX, shopTop + 2);
            graphics.m_280056_(this.f_96547_, tag, titleX + 20, shopTop + 8, 0xFFFFFF, false);
        }

        // Balance pill
        Minecraft mc = Minecraft.m_91087_();
        // The balance pill is right-aligned to the panel edge and sits in the 14 pixels just above
        // shopTop. Its width is the text width plus 14, leaving 8 pixels of padding to the left of
        // the text and 6 to the right.
        int balance = ShopManager.getClientBalance(mc.f_91074_);
        String balText = ShopManager.currencyName() + ": " + balance;
        int balW = this.f_96547_.m_92895_(balText);
        graphics.m_280509_(shopLeft + SHOP_W - balW - 14, shopTop - 14, shopLeft + SHOP_W, shopTop,
                0xC0202020);
        drawBorder(graphics, shopLeft + SHOP_W - balW - 14, shopTop - 14, balW + 14, 14, 0xFF555555);
        graphics.m_280056_(this.f_96547_, balText, shopLeft + SHOP_W - balW - 6, shopTop - 11,
                0xFF55FF55, false);

        // List Item button (left of shop)
        int listBtnX = shopLeft - BTN - 6;
        int listBtnY = shopTop;
        // Uses the same box test as the list-button branch of the click handler, with inclusive
        // edges on both sides.
        boolean listH = mouseX >= listBtnX && mouseX <= listBtnX + BTN && mouseY >= listBtnY && mouseY <= listBtnY + BTN;
        graphics.m_280509_(listBtnX, listBtnY, listBtnX + BTN, listBtnY + BTN,
                listH ? 0xFF446644 : 0xFF222222);
        drawBorder(graphics, listBtnX, listBtnY, BTN, BTN, listH ? 0xFF88FF88 : 0xFF555555);
        graphics.m_280480_(new ItemStack(Items.f_42614_),
                listBtnX + (BTN - 16) / 2, listBtnY + (BTN - 16) / 2);

        // Back / Close button (right of shop)
        int backBtnX = shopLeft + SHOP_W + 5;
        int backBtnY = shopTop;
        // In listing mode the click handler uses this button to go back to the sellers, and in
        // seller mode it closes the screen.
        boolean backH = mouseX >= backBtnX && mouseX <= backBtnX + BTN && mouseY >= backBtnY && mouseY <= backBtnY + BTN;
        graphics.m_280509_(backBtnX, backBtnY, backBtnX + BTN, backBtnY + BTN,
                backH ? 0xFF662222 : 0xFF222222);
        drawBorder(graphics, backBtnX, backBtnY, BTN, BTN, backH ? 0xFFFF5555 : 0xFF555555);
        graphics.m_280480_(new ItemStack(Items.f_42127_),
                backBtnX + (BTN - 16) / 2, backBtnY + (BTN - 16) / 2);

        // Search box at top of shop area (used by both modes)
        if (searchBox != null) {
            // The hint text is refreshed on every frame because the mode can change after the box
            // is created, and the hint chosen at creation would otherwise become stale.
            searchBox.m_257771_(Component.m_237113_(mode == Mode.SELLERS ? "Search players..." : "Search items..."));
            searchBox.m_88315_(graphics, mouseX, mouseY, partialTick);
        }

        // The mode picks one of the two bodies. Both read the shared search text.
        if (mode == Mode.SELLERS) renderSellers(graphics, mouseX, mouseY);
        else                      renderListings(graphics, mouseX, mouseY);

        UIScale.pop(ps);
        // super.render also draws the registered widgets, with the raw mouse coords
        super.m_88315_(graphics, rawMouseX, rawMouseY, partialTick);
    }

    private void renderSellers(GuiGraphics graphics, int mouseX, int mouseY) {
        List<SellerInfo> sellers = buildSellers();
        // This is ceiling division with a minimum of one page. For example, 17 sellers give
        // (17+7)/8 = 3 pages, and page index 2 covers indices 16 to 16 only.
        int pages = Math.max(1, (sellers.size() + SELLERS_PER_PAGE - 1) / SELLERS_PER_PAGE);
        // The clamp writes back to the field, because the snapshot can shrink between frames. The
        // click handler reuses sellerPage without clamping it again.
        if (sellerPage >= pages) sellerPage = pages - 1;
        if (sellerPage < 0) sellerPage = 0;
        int start = sellerPage * SELLERS_PER_PAGE;
        int end   = Math.min(start + SELLERS_PER_PAGE, sellers.size());

        int listX = shopLeft + 8;
        int listY = shopTop + 44;

        // The empty check comes after the clamp, so an empty market resets sellerPage to 0.
        if (sellers.isEmpty()) {
            graphics.m_280137_(this.f_96547_, "No sellers with active listings.",
                shopLeft + SHOP_W / 2, shopTop + 120 - 4, 0xFF999999);
            return;
        }

        // Rows
        String q = searchQuery == null ? "" : searchQuery.toLowerCase(java.util.Locale.ROOT).trim();
        boolean searching = !q.isEmpty();
        for (int i = start; i < end; i++) {
            SellerInfo s = sellers.get(i);
            int row = i - start;
            int rowY = listY + row * 22;
            boolean matches = !searching || s.name.toLowerCase(java.util.Locale.ROOT).contains(q);
            // Non-matching rows never show hover, which matches the click handler ignoring them.
            boolean hover = matches && mouseX >= listX && mouseX <= listX + SHOP_W - 16 && mouseY >= rowY && mouseY <= rowY + 20;
            int bg = !matches ? 0x22111111 : (hover ? 0x66444444 : 0x33000000);
            graphics.m_280509_(listX, rowY, listX + SHOP_W - 16, rowY + 20, bg);

            ItemStack head = com.ellavia.xpshop.client.PlayerHeadHelper.createHead(s.id, s.name);
            graphics.m_280480_(head, listX + 2, rowY + 2);

            int nameCol = matches ? 0xFFFFFF : 0xFF555555;
            int cntCol  = matches ? 0xFFAAAAAA : 0xFF444444;
            graphics.m_280056_(this.f_96547_, s.name, listX + 22, rowY + 6, nameCol, false);
            // Uses the singular "listing" only when the count is exactly 1.
            String cnt = s.count + (s.count == 1 ? " listing" : " listings");
            graphics.m_280056_(this.f_96547_, cnt,
                    listX + SHOP_W - 16 - this.f_96547_.m_92895_(cnt) - 4, rowY + 6, cntCol, false);
        }

        // Page controls
        String pageStr = "Page " + (sellerPage + 1) + "/" + pages;
        graphics.m_280137_(this.f_96547_, pageStr, shopLeft + SHOP_W / 2, shopTop + SHOP_H - 16, 0xFFCCCCCC);
        // The Prev and Next labels appear only when a move is possible. Their click boxes in the
        // click handler cover x 12..50 from each edge and y from SHOP_H-18 to SHOP_H-6.
        if (sellerPage > 0) graphics.m_280056_(this.f_96547_, "< Prev", shopLeft + 12, shopTop + SHOP_H - 16, 0xFF88FF88, false);
        if (sellerPage < pages - 1) {
            String next = "Next >";
            graphics.m_280056_(this.f_96547_, next, shopLeft + SHOP_W - 12 - this.f_96547_.m_92895_(next), shopTop + SHOP_H - 16, 0xFF88FF88, false);
        }
    }

    private void renderListings(GuiGraphics graphics, int mouseX, int mouseY) {
        // Rebuilt on every frame. Row i shows the entry at index i + scrollOffset, the same index
        // the click handler uses.
        List<PlayerMarketListing> listings = sellerListings();
        int listX = shopLeft + 5;
        int listY = shopTop + 42;
        int listWidth = SHOP_W - 5 * 2;

        Minecraft mc = Minecraft.m_91087_();

        if (listings.isEmpty()) {
            graphics.m_280137_(this.f_96547_, "No listings for this seller.",
                shopLeft + SHOP_W / 2, shopTop + 120 - 4, 0xFF999999);
            return;
        }

        PlayerMarketListing hovered = null;
        for (int i = 0; i < ROWS; i++) {
            // The break allows a partly filled last page. A scrollOffset past the end after the
            // snapshot shrinks just draws fewer rows until the next scroll clamps it.
            if (i + scrollOffset >= listings.size()) break;
            PlayerMarketListing listing = listings.get(i + scrollOffset);
            int rowY = listY + i * ROW_H;
            // A row counts as the player's own when its seller UUID equals the local player's. The
            // same test in the click handler turns a click into a cancel instead of a buy.
            boolean isOwn = mc.f_91074_ != null && listing.getSellerUUID().equals(mc.f_91074_.m_20148_());
            // Own rows get a green tint, and the others alternate between two shades by their
            // on-screen row index, not by listing index.
            int rowBg = isOwn ? 0x44004400 : (i % 2 == 0 ? 0x44000000 : 0x22000000);
            // Dim non-matching rows when a search query is active
            String lq = searchQuery == null ? "" : searchQuery.toLowerCase(java.util.Locale.ROOT).trim();
            boolean matches = lq.isEmpty() || listingMatchesItem(listing, lq);
            boolean rowHover = matches && mouseX >= listX && mouseX <= listX + listWidth && mouseY >= rowY && mouseY <= rowY + ROW_H - 2;
            // hovered keeps the last hovered matching row, and its tooltip is drawn after all rows
            // so that later rows do not paint over it.
            if (rowHover) { rowBg = isOwn ? 0x66006600 : 0x66444444; hovered = listing; }
            // A non-match overrides every other background. hover is already false for such a row,
            // so only the own and alternate tints are replaced.
            if (!matches) rowBg = 0x22111111;
            graphics.m_280509_(listX, rowY, listX + listWidth, rowY + ROW_H - 2, rowBg);

            // Item at left
            ItemStack stack = listing.getItemStack();
            graphics.m_280480_(stack, listX + 4, rowY + 5);
            graphics.m_280370_(this.f_96547_, stack, listX + 4, rowY + 5);

            // Seller head at the right of the row
            ItemStack sellerHead = com.ellavia.xpshop.client.PlayerHeadHelper
                .createHead(listing.getSellerUUID(), listing.getSellerName());
            graphics.m_280480_(sellerHead, listX + listWidth - 20, rowY + 5);

            // Item name (truncated since seller head is on the right)
            String itemName = stack.m_41786_().getString();
            // Names longer than 14 characters are cut to their first 12 plus "..", so a
            // 20-character name becomes 14 characters and a 14-character name is left whole.
            if (itemName.length() > 14) itemName = itemName.substring(0, 12) + "..";
            int nameCol = matches ? 0xFFFFFF : 0xFF555555;
            int priceCol = matches ? 0xFF55FF55 : 0xFF335533;
            graphics.m_280056_(this.f_96547_, itemName, listX + 24, rowY + 4, nameCol, false);

            // Price
            graphics.m_280056_(this.f_96547_, listing.getPrice() + " " + ShopManager.currencyName(),
                    listX + 24, rowY + 14, priceCol, false);

            // "Cancel" hint for own listings sits just to the left of the seller head
            if (isOwn) {
                // Drawn 58 pixels in from the row's right edge, which leaves room for the 16-pixel
                // seller head drawn 20 pixels in.
                graphics.m_280056_(this.f_96547_, "Cancel", listX + listWidth - 58, rowY + 9, 0xFFFF5555, false);
            }
        }

        if (hovered != null && mc.f_91074_ != null) {
            List<Component> tip = hovered.getItemStack().m_41651_(mc.f_91074_, TooltipFlag.Default.f_256752_);
            graphics.m_280677_(this.f_96547_, tip, hovered.getItemStack().m_150921_(), mouseX, mouseY);
        }

        // The same bound as the scroll handler. For example, 9 listings give maxScroll 3, and with
        // offset 3 the counter reads "4-9 / 9". It is hidden when everything fits in 6 rows.
        int maxScroll = Math.max(0, listings.size() - ROWS);
        if (maxScroll > 0) {
            graphics.m_280137_(this.f_96547_,
                    (scrollOffset + 1) + "-" + Math.min(scrollOffset + ROWS, listings.size()) + " / " + listings.size(),
                    shopLeft + SHOP_W / 2, shopTop + SHOP_H - 14, 0xFFAAAAAA);
        }
    }

    // ── Input ──────────────────────────────────────────────────────────────

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Convert raw mouse coords into scaled space once — every check below uses
        // scaled values so they line up with what's drawn under the active UIScale.
        mouseX = UIScale.mx(mouseX);
        // The order of checks is the side buttons, then page controls, then rows. The first hit
        // returns true and stops any later check.
        mouseY = UIScale.my(mouseY);
        int listBtnX = shopLeft - BTN - 6;
        int backBtnX = shopLeft + SHOP_W + 5;

        if (mouseX >= listBtnX && mouseX <= listBtnX + BTN && mouseY >= shopTop && mouseY <= shopTop + BTN) {
            playClick();
            NetworkHandler.CHANNEL.sendToServer(new OpenListItemScreenPacket());
            return true;
        }
        if (mouseX >= backBtnX && mouseX <= backBtnX + BTN && mouseY >= shopTop && mouseY <= shopTop + BTN) {
            playClick();
            // Going back clears the seller and the search but deliberately leaves sellerPage
            // alone, so the sellers view reopens on the same page.
            if (mode == Mode.LISTINGS) {
                mode = Mode.SELLERS;
                selectedSeller = null;
                searchQuery = "";
                if (searchBox != null) searchBox.m_94144_("");
                scrollOffset = 0; // keep sellerPage
                return true;
            }
            this.m_7379_();
            return true;
        }

        if (mode == Mode.SELLERS) {
            // Page controls
            List<SellerInfo> sellers = buildSellers();
            int pages = Math.max(1, (sellers.size() + SELLERS_PER_PAGE - 1) / SELLERS_PER_PAGE);
            if (mouseY >= shopTop + SHOP_H - 18 && mouseY <= shopTop + SHOP_H - 6) {
                if (mouseX >= shopLeft + 12 && mouseX <= shopLeft + 50 && sellerPage > 0) {
                    playClick();
                    sellerPage--;
                    return true;
                }
                if (mouseX >= shopLeft + SHOP_W - 50 && mouseX <= shopLeft + SHOP_W - 12 && sellerPage < pages - 1) {
                    playClick();
                    sellerPage++;
                    return true;
                }
            }
            // Seller rows
            int listX = shopLeft + 8;
            int listY = shopTop + 44;
            int start = sellerPage * SELLERS_PER_PAGE;
            for (int i = 0; i < SELLERS_PER_PAGE && start + i < sellers.size(); i++) {
                int rowY = listY + i * 22;
                if (mouseX >= listX && mouseX <= listX + SHOP_W - 16 && mouseY >= rowY && mouseY <= rowY + 20) {
                    SellerInfo s = sellers.get(start + i);
                    String sq = searchQuery == null ? "" : searchQuery.toLowerCase(java.util.Locale.ROOT).trim();
                    // A click on a dimmed non-matching seller is consumed and does nothing, so it
                    // does not fall through to other handlers.
                    if (!sq.isEmpty() && !s.name.toLowerCase(java.util.Locale.ROOT).contains(sq)) return true;
                    playClick();
                    selectedSeller = s.id;
                    selectedSellerName = s.name;
                    mode = Mode.LISTINGS;
                    // Entering a seller clears the search, because the same box now searches items
                    // rather than player names.
                    searchQuery = "";
                    if (searchBox != null) searchBox.m_94144_("");
                    scrollOffset = 0;
                    return true;
                }
            }
        } else {
            // Listings mode: clicking a row buys it, or cancels it if it is the player's own
            List<PlayerMarketListing> listings = sellerListings();
            int listX = shopLeft + 5;
            int listY = shopTop + 42;
            int listWidth = SHOP_W - 5 * 2;
            Minecraft mc = Minecraft.m_91087_();

            for (int i = 0; i < ROWS; i++) {
                if (i + scrollOffset >= listings.size()) break;
                PlayerMarketListing listing = listings.get(i + scrollOffset);
                int rowY = listY + i * ROW_H;
                if (mouseX >= listX && mouseX <= listX + listWidth
                        && mouseY >= rowY && mouseY <= rowY + ROW_H - 2) {
                    // Ignore clicks on non-matching listings when search is active
                    String lq = searchQuery == null ? "" : searchQuery.toLowerCase(java.util.Locale.ROOT).trim();
                    // As in seller mode, clicks on dimmed rows are swallowed. Buying or cancelling
                    // is only a request to the server, and the shown snapshot is not changed here.
                    if (!lq.isEmpty() && !listingMatchesItem(listing, lq)) return true;
                    boolean isOwn = mc.f_91074_ != null && listing.getSellerUUID().equals(mc.f_91074_.m_20148_());
                    if (isOwn) {
                        playClick();
                        NetworkHandler.CHANNEL.sendToServer(new CancelListingPacket(listing.getListingId()));
                    } else {
                        playBuySound();
                        NetworkHandler.CHANNEL.sendToServer(new BuyListingPacket(listing.getListingId()));
                    }
                    return true;
                }
            }
        }

        // Only reached when no panel element was hit. The coordinates passed on are the scaled
        // ones.
        return super.m_6375_(mouseX, mouseY, button); // the search box is drawn scaled too
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (mode == Mode.LISTINGS) {
            // The bound is recomputed from the live list on every wheel event, so it follows
            // changes to the snapshot. A positive delta moves one row toward the top, and the
            // result is clamped to 0..max.
            int max = Math.max(0, sellerListings().size() - ROWS);
            scrollOffset = Math.max(0, Math.min(max, scrollOffset - (int) Math.signum(delta)));
            return true;
        }
        // In seller mode wheel input goes to the superclass. Seller pages only change through the
        // Prev and Next clicks.
        return super.m_6050_(mouseX, mouseY, delta);
    }

    /**
     * Draws four 1-pixel strips along the inner edges of the w by h rectangle, so the border sits
     * inside the filled area rather than around it.
     */
    private void drawBorder(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.m_280509_(x,     y,     x + w, y + 1,     color);
        g.m_280509_(x,     y + h - 1, x + w, y + h, color);
        g.m_280509_(x,     y,     x + 1, y + h,     color);
        g.m_280509_(x + w - 1, y,  x + w, y + h,     color);
    }

    @Override
    public boolean m_7043_() { return false; }
}
