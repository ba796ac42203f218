/*
 * Lets the player place items in the 9-slot grid of a SellMenu, previews what they would earn, and
 * asks the server to sell them. Every background pass starts with refreshPreview, which prices
 * each slot on the client using the blacklist, the two recent-sale trackers, the dynamic reduction
 * and the renewable cap. It stores flags that the sell button's colour and label, the tooltip and
 * the click handler all read. Click, release and drag positions go through UIScale before any
 * hit-test or super call, matching rendering. Side buttons open SellHistoryScreen with this screen
 * as parent, or return to XPShopScreen.
 */
package com.ellavia.xpshop.client.screen;

import com.ellavia.xpshop.client.ClientBalanceAnim;
import com.ellavia.xpshop.client.UIScale;
import com.ellavia.xpshop.config.XPShopConfig;
import com.ellavia.xpshop.menu.SellMenu;
import com.ellavia.xpshop.network.NetworkHandler;
import com.ellavia.xpshop.network.packets.SellItemsPacket;
import com.ellavia.xpshop.shop.BasicBlockSellTracker;
import com.ellavia.xpshop.shop.DynamicSellReductionTracker;
import com.ellavia.xpshop.shop.PriceCalculator;
import com.ellavia.xpshop.shop.RenewableSellTracker;
import com.ellavia.xpshop.shop.SellBlacklist;
import com.ellavia.xpshop.shop.ShopManager;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class SellScreen extends AbstractContainerScreen<SellMenu> {

    private static final int BG          = 0xFF1A1A1A;
    private static final int PANEL       = 0xFF2D2D2D;
    private static final int BORDER      = 0xFF555555;
    private static final int BORDER_LIGHT = 0xFF888888;
    private static final int SLOT_BG     = 0xFF141414;
    private static final int SLOT_BORDER = 0xFF3A3A3A;
    private static final int ACCENT      = 0xFF3D8B37;
    private static final int ACCENT_HOVER = 0xFF4CAF50;
    private static final int DISABLED    = 0xFF444444;
    private static final int TEXT        = 0xFFE0E0E0;
    private static final int TEXT_DIM    = 0xFFAAAAAA;
    private static final int GOLD        = 0xFFFFD54F;

    /**
     * Button rectangles are laid out once at setup from the panel origin, then shared by drawing,
     * tooltips and click hit-tests.
     */
    private int sellBtnX, sellBtnY, sellBtnW, sellBtnH;
    private int backBtnX, backBtnY, backBtnW, backBtnH;
    private int histBtnX, histBtnY, histBtnW, histBtnH;

    /**
     * Results of the latest refreshPreview; previewExact keeps the fractional sum, previewTotal
     * its floor.
     */
    private int previewTotal = 0;
    private double previewExact = 0.0;
    private boolean previewBlacklisted = false;
    private boolean previewRestricted = false;
    private boolean previewHasItems = false;

    /** Shortly after a sale, the restricted preview is suppressed until this time. */
    private long suppressRestrictedUntil = 0L;

    public SellScreen(SellMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // These two values are the panel width and height the background pass draws with; the sell
        // button is centred with (176-118)/2 = 29 pixels of margin.
        this.f_97726_ = 176;
        this.f_97727_ = 202;
    }

    @Override
    protected void m_7856_() {
        // The layout below reads f_97735_ and f_97736_ after the super call, treating them as the
        // panel origin.
        super.m_7856_();

        // Each of these four fields is set to -9999, far outside the panel.
        this.f_97728_ = -9999;
        this.f_97729_ = -9999;
        this.f_97730_ = -9999;
        this.f_97731_ = -9999;

        // Sell button centred below the sell slots.
        this.sellBtnW = 118;
        this.sellBtnH = 14;
        this.sellBtnX = f_97735_ + (f_97726_ - sellBtnW) / 2;
        // 94 pixels down puts the button below the slot grid, whose last row spans y+72 to y+88.
        this.sellBtnY = f_97736_ + 94;

        // Back button to the right of the panel
        this.backBtnW = 28;
        this.backBtnH = 28;
        this.backBtnX = f_97735_ + f_97726_ + 6;
        this.backBtnY = f_97736_;

        this.histBtnW = 28;
        this.histBtnH = 28;
        this.histBtnX = backBtnX;
        // The history button sits 4 pixels under the back button, sharing its x and size.
        this.histBtnY = backBtnY + backBtnH + 4;
    }

    private void playClickSound() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null) {
            mc.m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
        }
    }

    private void playBuySound() {
        playSellSound(0);
    }

    /**
     * Values above 500 choose SoundEvents.f_12275_; anything else, including the 0 from
     * playBuySound, chooses f_11871_.
     */
    private void playSellSound(int finalSellValue) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null) return;
        if (finalSellValue > 500) {
            mc.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12275_, 1.0F));
        } else {
            mc.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_11871_, 1.0F));
        }
    }

    /**
     * Recomputes every preview flag from scratch over all 9 sell slots. A blocked stack, or one
     * either tracker reports restricted, is counted under that flag and adds nothing. The rest are
     * priced exactly, reduced by DynamicSellReductionTracker and capped if renewable. Only stacks
     * worth more than 1e-9 count as payable, so a zero-priced stack leaves the button disabled
     * unless another stack pays.
     */
    private void refreshPreview() {
        double exactSum = 0.0;
        boolean anyItem = false;
        boolean anyRestricted = false;
        boolean anyPayable = false;
        boolean anyBlacklisted = false;

        for (int i = 0; i < 9; i++) {
            ItemStack stack = f_97732_.sellContainer.m_8020_(i);
            if (stack.m_41619_()) continue;
            anyItem = true;

            if (SellBlacklist.isSellBlocked(stack)) {
                anyBlacklisted = true;
                continue;
            }

            // Items sold recently are shown as restricted.
            boolean itemRestricted = BasicBlockSellTracker.isClientRestricted(stack)
                    || RenewableSellTracker.isClientRestricted(stack);
            if (itemRestricted) {
                anyRestricted = true;
                continue;
            }

            double ex = PriceCalculator.calculateSellPriceExact(stack);
            ex = DynamicSellReductionTracker.reduceForClientPreview(stack, ex);
            if (PriceCalculator.isRenewableCommodity(stack.m_41720_())) {
                int maxPer = XPShopConfig.RENEWABLE_MAX_POINTS_PER_SALE.get();
                // A negative configured cap disables the limit: a cap of 10 turns a 12.5 quote
                // into 10, while -1 keeps 12.5.
                if (maxPer >= 0) {
                    ex = Math.min(ex, maxPer);
                }
            }
            if (ex > 1e-9) {
                exactSum += ex;
                anyPayable = true;
            }
        }

        previewExact = exactSum;
        // The epsilon keeps a sum just under a whole number from dropping a point: 2.9999999999
        // floors to 3, while 0.4 gives 0 even though previewExact stays 0.4.
        previewTotal = exactSum > 1e-9 ? (int) Math.floor(exactSum + 1e-9) : 0;
        previewHasItems = anyItem;
        // Blacklisted is first reported only when nothing pays and nothing is restricted; with one
        // blocked and one payable stack neither flag is set and the payable one can be sold.
        previewBlacklisted = anyItem && anyBlacklisted && !anyPayable && !anyRestricted;

        // Restricted holds when nothing pays and at least one stack is restricted, and it takes
        // priority: one blocked plus one restricted stack shows Recently Sold.
        boolean restricted = anyItem && !anyPayable && anyRestricted;
        if (System.currentTimeMillis() < suppressRestrictedUntil && !anyRestricted) {
            restricted = false;
        }
        previewRestricted = restricted;

        // Sets blacklisted only when restricted is false, so the two flags are never both true.
        if (anyItem && !anyPayable && !restricted && anyBlacklisted) {
            previewBlacklisted = true;
        }
    }

    private String currencyName() {
        return XPShopConfig.getCurrencyDisplayName();
    }

    private String saleQuoteText() {
        // Returns null when nothing pays; the reward strip and sell label treat null as having no
        // quote.
        if (previewExact <= 1e-9) return null;
        return PriceCalculator.formatExactPreview(previewExact);
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Recomputed on every background pass, so adding or removing stacks updates the strip and
        // button without any slot-change callback.
        refreshPreview();

        int x = f_97735_;
        int y = f_97736_;

        // Main panel background
        graphics.m_280509_(x, y, x + f_97726_, y + f_97727_, BG);
        drawBorder(graphics, x, y, f_97726_, f_97727_, BORDER);

        // Balance label in its own box above the panel
        Minecraft mcBal = Minecraft.m_91087_();
        // While ClientBalanceAnim is animating, its displayed value replaces the stored balance;
        // mcBal.f_91074_, or null if Minecraft.m_91087_() returned null, goes to ShopManager.
        int bal = ClientBalanceAnim.isAnimating() ? ClientBalanceAnim.getDisplayed()
                : ShopManager.getClientBalance(mcBal != null ? mcBal.f_91074_ : null);
        int animCol = ClientBalanceAnim.getAnimColor();
        String balLabel = currencyName() + ": " + bal;
        int balW = f_96547_.m_92895_(balLabel) + 14;
        // The box is 14 pixels wider than the label, right-aligned with the panel and filling the
        // 14 pixels just above its top edge.
        int balX = x + f_97726_ - balW;
        int balY = y - 14;
        float outlineA = ClientBalanceAnim.getOutlineAlpha();
        int panelBg = 0xCC1A1A1A;
        int panelBorder = 0xFF555555;
        // Animation colours replace the default fill and border only above 0.01 outline alpha and
        // not while spending; a zero from either getter keeps the default.
        if (outlineA > 0.01f && !ClientBalanceAnim.isOutlineSpending()) {
            int fill = ClientBalanceAnim.getOutlinePanelFill();
            if (fill != 0) panelBg = fill;
            int oc = ClientBalanceAnim.getOutlineColor();
            if (oc != 0) panelBorder = oc;
        }
        graphics.m_280509_(balX, balY, balX + balW, y, panelBg);
        drawBorder(graphics, balX, balY, balW, 14, panelBorder);
        // Opaque white from the animation means no tint, so the label falls back to green.
        int balColor = animCol != 0xFFFFFFFF ? animCol : 0xFF55FF55;
        graphics.m_280056_(f_96547_, balLabel, balX + 6, balY + 3, balColor, true);

        // Title bar
        graphics.m_280509_(x + 1, y + 1, x + f_97726_ - 1, y + 16, PANEL);
        graphics.m_280137_(f_96547_, "Sell Items", x + f_97726_ / 2, y + 5, TEXT);

        // Reward summary strip showing the total sale amount
        graphics.m_280509_(x + 6, y + 18, x + f_97726_ - 6, y + 32, PANEL);
        drawBorder(graphics, x + 6, y + 18, f_97726_ - 12, 14, BORDER_LIGHT);
        String quote = saleQuoteText();
        String reward = quote != null
                ? "Reward: " + quote + " " + currencyName()
                : "Add items to see reward";
        graphics.m_280137_(f_96547_, reward, x + f_97726_ / 2, y + 21,
                quote != null ? GOLD : TEXT_DIM);

        // 3x3 sell slot grid
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // Columns are 18 pixels apart starting 62 in: x+62, x+80, x+98.
                int sx = x + 62 + col * 18;
                int sy = y + 36 + row * 18;
                drawSlot(graphics, sx, sy);
            }
        }

        boolean restricted = previewRestricted;
        boolean blacklisted = previewBlacklisted;
        // The sell click test repeats this condition on the same fields, so an enabled-looking
        // button is also clickable.
        boolean canSell = previewHasItems && previewExact > 1e-9 && !restricted && !blacklisted;
        boolean sellHover = canSell && isOver(mouseX, mouseY, sellBtnX, sellBtnY, sellBtnW, sellBtnH);
        // Red takes precedence over grey, so a blocked or recently sold grid looks different from
        // an empty one.
        int btnColor = (blacklisted || restricted) ? 0xFF882222
                : !canSell ? DISABLED : (sellHover ? ACCENT_HOVER : ACCENT);
        fillButton(graphics, sellBtnX, sellBtnY, sellBtnW, sellBtnH, btnColor);
        String sellLabel;
        int labelColor;
        // Label priority is blacklisted, then restricted, then sellable, then the grey default.
        if (blacklisted) {
            sellLabel = "Cannot Sell";
            labelColor = 0xFFFFAAAA;
        } else if (restricted) {
            sellLabel = "Recently Sold (+0)";
            labelColor = 0xFFFFAAAA;
        } else if (canSell) {
            sellLabel = quote != null ? "Sell (+" + quote + ")" : "Sell";
            labelColor = 0xFFFFFFFF;
        } else {
            sellLabel = "Sell";
            labelColor = 0xFF888888;
        }
        graphics.m_280137_(f_96547_, sellLabel, sellBtnX + sellBtnW / 2, sellBtnY + 3, labelColor);

        // Back button
        boolean backHover = isOver(mouseX, mouseY, backBtnX, backBtnY, backBtnW, backBtnH);
        graphics.m_280509_(backBtnX, backBtnY, backBtnX + backBtnW, backBtnY + backBtnH,
                backHover ? 0xFF662222 : 0xFF222222);
        drawBorder(graphics, backBtnX, backBtnY, backBtnW, backBtnH, backHover ? 0xFFFF5555 : BORDER);
        // Centres a 16-pixel icon in a 28-pixel button, (28-16)/2 = 6; reused for the history
        // button since both are 28 wide.
        int iconOff = (backBtnW - 16) / 2;
        graphics.m_280480_(new ItemStack(Items.f_42127_), backBtnX + iconOff, backBtnY + iconOff);

        boolean histHover = isOver(mouseX, mouseY, histBtnX, histBtnY, histBtnW, histBtnH);
        graphics.m_280509_(histBtnX, histBtnY, histBtnX + histBtnW, histBtnY + histBtnH,
                histHover ? 0xFF334466 : 0xFF222222);
        drawBorder(graphics, histBtnX, histBtnY, histBtnW, histBtnH, histHover ? 0xFF6699FF : BORDER);
        graphics.m_280480_(new ItemStack(Items.f_42614_), histBtnX + iconOff, histBtnY + iconOff);

        // Player inventory label
        graphics.m_280056_(f_96547_, "Your Inventory", x + 8, y + 110, TEXT_DIM, false);

        // Player inventory 3x9
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                int sx = x + 8 + col * 18;
                int sy = y + 120 + row * 18;
                drawSlot(graphics, sx, sy);
            }
        }

        // Player hotbar
        for (int col = 0; col < 9; col++) {
            int sx = x + 8 + col * 18;
            int sy = y + 178;
            drawSlot(graphics, sx, sy);
        }
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        // Labels are drawn in the background pass
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        this.m_280273_(graphics);

        // Push UIScale so the screen and its tooltips use the scaled coordinates.
        UIScale.push(graphics.m_280168_());
        // Super and the tooltips receive these converted values, so slot hover and tooltip
        // placement follow the scaled layout.
        int mx = (int) UIScale.mx(mouseX);
        int my = (int) UIScale.my(mouseY);

        super.m_88315_(graphics, mx, my, partialTicks);
        this.m_280072_(graphics, mx, my);

        // At most one tooltip shows, tested in the order history, back, sell.
        if (isOver(mx, my, histBtnX, histBtnY, histBtnW, histBtnH)) {
            graphics.m_280557_(this.f_96547_,
                    Component.m_237113_("Sell History").m_130940_(ChatFormatting.AQUA), mx, my);
        } else if (isOver(mx, my, backBtnX, backBtnY, backBtnW, backBtnH)) {
            graphics.m_280557_(this.f_96547_,
                    Component.m_237113_("Back to Shop").m_130940_(ChatFormatting.RED), mx, my);
        } else if (isOver(mx, my, sellBtnX, sellBtnY, sellBtnW, sellBtnH)) {
            if (previewRestricted) {
                graphics.m_280557_(this.f_96547_,
                        Component.m_237113_("Recently sold \u2014 wait 30s for these blocks").m_130940_(ChatFormatting.RED), mx, my);
            } else if (previewHasItems && previewExact > 1e-9) {
                // Uses the whole-number total when it is at least 1; a sum like 0.4 floors to 0,
                // so the exact formatter is used instead.
                String amt = previewTotal > 0 ? String.valueOf(previewTotal) : PriceCalculator.formatExactPreview(previewExact);
                graphics.m_280557_(this.f_96547_,
                        Component.m_237113_("Receive " + amt + " " + currencyName()).m_130940_(ChatFormatting.GREEN), mx, my);
            } else {
                graphics.m_280557_(this.f_96547_,
                        Component.m_237113_("Place items in the top slots to sell").m_130940_(ChatFormatting.RED), mx, my);
            }
        }

        UIScale.pop(graphics.m_280168_());
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Translate to UIScale coords so button hit-tests match the
        // rendered hover regions.
        mouseX = UIScale.mx(mouseX);
        mouseY = UIScale.my(mouseY);
        // Only button 0 reaches these checks; other buttons go straight to super with the
        // converted coordinates.
        if (button == 0) {
            if (isOver(mouseX, mouseY, histBtnX, histBtnY, histBtnW, histBtnH)) {
                playClickSound();
                if (this.f_96541_ != null) {
                    this.f_96541_.m_91152_(new SellHistoryScreen(this));
                }
                return true;
            }
            if (isOver(mouseX, mouseY, backBtnX, backBtnY, backBtnW, backBtnH)) {
                playClickSound();
                // Close the container menu before navigating
                if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
                    this.f_96541_.f_91074_.m_6915_();
                }
                // Return to the shop screen
                if (this.f_96541_ != null) {
                    this.f_96541_.m_91152_(new XPShopScreen());
                }
                return true;
            }
            if (previewHasItems && previewExact > 1e-9 && !previewRestricted && !previewBlacklisted
                    && isOver(mouseX, mouseY, sellBtnX, sellBtnY, sellBtnW, sellBtnH)) {
                playClickSound();
                // Sets a window ending 1500 ms from now, which refreshPreview consults, and clears
                // previewRestricted until the next refresh; the packet is built with no arguments.
                suppressRestrictedUntil = System.currentTimeMillis() + 1500L;
                previewRestricted = false;
                NetworkHandler.CHANNEL.sendToServer(new SellItemsPacket());
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Mouse release and drag are mapped to UIScale coordinates too, so slot
     * hit-tests match the rendered slot positions.
     */
    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        return super.m_6348_(UIScale.mx(mouseX), UIScale.my(mouseY), button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dx, double dy) {
        return super.m_7979_(UIScale.mx(mouseX), UIScale.my(mouseY), button, dx, dy);
    }

    /**
     * Half-open bounds: a 28-wide button at x=100 covers 100 up to but not including 128.
     */
    private static boolean isOver(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    private static void drawSlot(GuiGraphics graphics, int sx, int sy) {
        // An 18-pixel border square, a 16-pixel dark interior over it, then a faint 1-pixel
        // highlight on the top row.
        graphics.m_280509_(sx - 1, sy - 1, sx + 17, sy + 17, SLOT_BORDER);
        graphics.m_280509_(sx, sy, sx + 16, sy + 16, SLOT_BG);
        graphics.m_280509_(sx, sy, sx + 16, sy + 1, 0x22FFFFFF);
    }

    private static void fillButton(GuiGraphics graphics, int x, int y, int w, int h, int color) {
        // Base fill, then a translucent light top edge and a translucent dark bottom edge.
        graphics.m_280509_(x, y, x + w, y + h, color);
        graphics.m_280509_(x, y, x + w, y + 1, 0x33FFFFFF);
        graphics.m_280509_(x, y + h - 1, x + w, y + h, 0x33000000);
    }

    /**
     * Four 1-pixel strips; corners are painted twice, which is invisible with the opaque colours
     * passed in this class.
     */
    private static void drawBorder(GuiGraphics graphics, int x, int y, int w, int h, int color) {
        graphics.m_280509_(x, y, x + w, y + 1, color);
        graphics.m_280509_(x, y + h - 1, x + w, y + h, color);
        graphics.m_280509_(x, y, x + 1, y + h, color);
        graphics.m_280509_(x + w - 1, y, x + w, y + h, color);
    }
}
