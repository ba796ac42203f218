/*
 * Client screen for an XP-priced shop, drawn as a scaled panel with section tabs on the left, a
 * search box, and a scrollable item list, plus balance, refresh timer, cooldown and side buttons
 * around it. Layout is computed once in m_7856_ from the REF_ sizes, and sections, entries,
 * prices, balance and timers are read from ShopManager's client state each frame.
 * updateFilteredEntries rebuilds filteredEntries and filteredIndices on tab, search, resize and
 * every m_86600_ call, keeping search matches first. Buying takes two clicks on the same row and
 * ends in a BuyItemPacket. m_88315_ and m_6375_ compute the same geometry separately, so both must
 * change together.
 */
package com.ellavia.xpshop.client.screen;

import com.ellavia.xpshop.client.ClientBalanceAnim;
import com.ellavia.xpshop.client.UIScale;
import com.ellavia.xpshop.config.XPShopConfig;
import com.ellavia.xpshop.network.NetworkHandler;
import com.ellavia.xpshop.network.packets.BuyItemPacket;
import com.ellavia.xpshop.network.packets.OpenSellScreenPacket;
import com.ellavia.xpshop.network.packets.RequestShopDataPacket;
import com.ellavia.xpshop.shop.ShopEntry;
import com.ellavia.xpshop.shop.ShopManager;
import com.ellavia.xpshop.shop.ShopSection;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.LingeringPotionItem;
import net.minecraft.world.item.PotionItem;
import net.minecraft.world.item.SplashPotionItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.registries.ForgeRegistries;

public class XPShopScreen extends Screen {
    // Reference dimensions before scaling.
    private static final int REF_SHOP_WIDTH = 260;
    private static final int REF_SHOP_HEIGHT = 220;
    private static final int REF_SECTION_BTN_SIZE = 28;
    private static final int REF_SECTION_BTN_MARGIN = 4;
    private static final int REF_ITEM_ROW_HEIGHT = 22;
    private static final int REF_ITEMS_VISIBLE = 7;

    // Actual rendered dimensions (scale-adjusted)
    private int shopWidth;
    private int shopHeight;
    private int sectionBtnSize;
    private int sectionBtnMargin;
    private int itemRowHeight;
    /**
     * Whole rows that fit in the list area; it is also the page size used to clamp scrollOffset
     * and to decide whether the scrollbar is drawn.
     */
    private int itemsVisible;

    /**
     * Top-left corner of the centred panel; every other element position is an offset from these
     * two values.
     */
    private int shopLeft;
    private int shopTop;

    /**
     * Index into ShopManager's client section list, reset to 0 whenever it falls outside that
     * list.
     */
    private int selectedSection = 0;
    /**
     * Starts at -1 so the first ensureValidCategoryAfterRefresh call always sees a change, even
     * when there are zero sections.
     */
    private int lastKnownSectionCount = -1;
    /**
     * Index of the first filtered entry shown in the top row; kept between 0 and
     * filteredEntries.size() minus itemsVisible.
     */
    private int scrollOffset = 0;
    /**
     * Section and unfiltered entry index of the row awaiting its confirming click; -1 in both
     * means nothing is pending.
     */
    private int pendingConfirmSection = -1;
    private int pendingConfirmIndex = -1;
    /**
     * Mirrors the search box text through its responder; entryMatchesSearch reads this field, not
     * the box.
     */
    private String searchText = "";
    private EditBox searchBox;
    /**
     * Parallel lists of equal length: filteredEntries holds the rows in display order, and
     * filteredIndices holds each row's position in the section's own entry list, which is what
     * BuyItemPacket needs.
     */
    private List<ShopEntry> filteredEntries = new ArrayList<>();
    private List<Integer> filteredIndices = new ArrayList<>();

    public XPShopScreen() {
        super(Component.m_237113_("XP Shop"));
    }

    /**
     * Generic UI click used for tabs and side buttons; it returns silently when there is no
     * Minecraft instance or m_91268_ is null.
     */
    private void playClickSound() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.m_91268_() == null) {
            return;
        }
        mc.m_91106_().m_120367_(
            SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0f)
        );
    }
    // Play buy sound: pick by price tier if provided
    private void playBuySound() {
        playBuySound(0);
    }

    /**
     * Picks one of three sounds by price: 5000 or more gets the top sound, 500 to 4999 the middle
     * one (for example 750), and anything lower, including the no-argument overload's 0, the last
     * sound at pitch 1.2.
     */
    private void playBuySound(int finalPrice) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.m_91268_() == null) {
            return;
        }
        if (finalPrice >= 5000) {
            mc.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12496_, 1.0f));
        } else if (finalPrice >= 500) {
            mc.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12275_, 1.0f));
        } else {
            mc.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_11871_, 1.2f));
        }
    }

    /**
     * Played only when the confirming click finds the balance below the effective price.
     */
    private void playFailSound() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.m_91268_() == null) {
            return;
        }
        mc.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12507_, 1.0f));
    }

    // Play sound appropriate to the item type when a shop entry is clicked
    private void playItemSelectSound(ShopEntry entry) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null) {
            return;
        }

        ItemStack stack = entry.getItemStack();
        Item item = stack.m_41720_();

        // Both strings start empty so the keyword tests still run if the registry lookup or the
        // name call throws; in that case they simply match nothing.
        String path = "";
        String display = "";
        try {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
            if (id != null) {
                path = id.m_135815_().toLowerCase(Locale.ROOT);
            }
            display = stack.m_41786_().getString().toLowerCase(Locale.ROOT);
        } catch (Exception ignored) {}

        // Joined path and lowercase display name, so a keyword found in either one counts.
        String hay = path + " " + display;

        // A relic here is a path containing any of the listed words, a "relic" in the path or name
        // unless it is part of "relics of", or a path starting with "relics".
        boolean isRelic = path.contains("relic") || path.contains("artifact") || path.contains("talisman")
            || path.contains("amulet") || path.contains("charm") || path.contains("sigil")
            || (hay.contains("relic") && !hay.contains("relics of"))
            || path.startsWith("relics");
        // Also counts as a relic when the registry namespace is "relics" or "morerelics" or
        // contains "relic".
        try {
            ResourceLocation id2 = ForgeRegistries.ITEMS.getKey(item);
            if (id2 != null) {
                String ns = id2.m_135827_().toLowerCase(Locale.ROOT);
                if (ns.equals("relics") || ns.equals("morerelics") || ns.contains("relic")) {
                    isRelic = true;
                }
            }
        } catch (Exception ignored) {}

        // One UI sound per item category
        Runnable playRel = () -> mc.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_11677_, 1.0f));
        Runnable playUpgrade = () -> mc.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_144242_, 1.0f));
        Runnable playSpell = () -> mc.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_11713_, 1.0f));
        Runnable playPotion = () -> mc.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_11770_, 1.0f));
        Runnable playFood = () -> mc.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_11912_, 1.0f));
        Runnable playWeapon = () -> mc.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12317_, 1.0f));
        Runnable playTool = () -> mc.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12318_, 1.0f));
        Runnable playBlock = () -> mc.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12442_, 1.0f));
        Runnable playDefault = () -> mc.m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0f));

        // Upgrade and backpack checks run before the relic check, so an upgrade item from a relic
        // namespace still gets the upgrade sound.
        if (path.contains("upgrade") || path.contains("augment") || hay.contains("upgrade")) {
            playUpgrade.run();
            return;
        }
        if (path.contains("backpack") || hay.contains("backpack")) {
            playRel.run();
            return;
        }

        if (isRelic) {
            playRel.run();
            return;
        }

        // The bare "spell" test already covers "spellbook"; any name or path containing "spell"
        // lands here before the potion test.
        if (hay.contains("spellbook") || hay.contains("spell book") || hay.contains("spell") || hay.contains("enchanted book")
            || path.contains("enchanted_book") || path.contains("spell_book") || path.contains("grimoire") || path.contains("tome")) {
            playSpell.run();
            return;
        }

        // Potion class checks plus container and brew words; "vial" also matches "phial", and any
        // of these words in the name is enough.
        if (item instanceof PotionItem
            || item instanceof SplashPotionItem
            || item instanceof LingeringPotionItem
            || path.contains("potion") || hay.contains("potion")
            || path.contains("elixir") || hay.contains("elixir")
            || path.contains("tincture") || hay.contains("tincture")
            || path.contains("phial") || hay.contains("phial")
            || path.contains("vial") || hay.contains("vial")
            || path.contains("draught") || hay.contains("draught")) {
            playPotion.run();
            return;
        }

        // Items that answer m_41472_ or carry a non-null m_41473_ get the playFood sound, checked
        // before weapons, tools and armor.
        if (item.m_41472_() || item.m_41473_() != null) {
            playFood.run();
            return;
        }

        if (item instanceof SwordItem || path.contains("sword") || path.contains("blade") || path.contains("katana")) {
            playWeapon.run();
            return;
        }
        // "axe" also matches "pickaxe" and similar paths; swords are TieredItems too but were
        // already caught by the weapon test above.
        if (item instanceof TieredItem || path.contains("pickaxe") || path.contains("axe") || path.contains("shovel") || path.contains("hoe")) {
            playTool.run();
            return;
        }
        // Armor reuses the relic sound, as backpacks do.
        if (item instanceof ArmorItem || path.contains("helmet") || path.contains("chestplate") || path.contains("leggings") || path.contains("boots")) {
            playRel.run();
            return;
        }
        if (item instanceof BlockItem) {
            playBlock.run();
            return;
        }

        playDefault.run();
    }

    /**
     * Called on every action that changes which rows are shown, so a pending confirmation can
     * never point at a row the player no longer sees in place.
     */
    private void clearBuyConfirm() {
        pendingConfirmSection = -1;
        pendingConfirmIndex = -1;
    }

    /**
     * Builds the layout: scale is the smaller of the horizontal and vertical fits after margins of
     * 200 and 80. For example, with f_96543_ 480 and f_96544_ 300, horizScale is 280/260 = 1.08
     * and vertScale 220/220 = 1.0, so scale is 1.0, giving a 260x220 panel, 28 px tabs, 22 px rows
     * and 190/22 = 8 visible rows.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Compute UI scale relative to the reference dimensions
        float horizScale = (float) (this.f_96543_ - 200) / REF_SHOP_WIDTH;
        float vertScale  = (float) (this.f_96544_ - 80) / REF_SHOP_HEIGHT;
        float scale = Math.min(horizScale, vertScale);
        // Clamping to 0.6..1.6 bounds the panel between 156x132 and 416x352; at 0.6 the minimums
        // below give 24 px tabs, 22 px rows and max(4, 102/22) = 4 rows.
        scale = Math.max(0.6f, Math.min(1.6f, scale)); // clamp: never too small or absurdly large

        shopWidth = (int)(REF_SHOP_WIDTH * scale);
        shopHeight = (int)(REF_SHOP_HEIGHT * scale);
        // The Math.max floors keep tabs and rows large enough for a 16 px item icon plus two text
        // lines even at small scales.
        sectionBtnSize = Math.max(24, (int)(REF_SECTION_BTN_SIZE * scale));
        sectionBtnMargin = Math.max(2, (int)(REF_SECTION_BTN_MARGIN * scale));
        itemRowHeight = Math.max(22, (int)(REF_ITEM_ROW_HEIGHT * scale));
        int listAreaHeight = shopHeight - 30;
        // The 30 px reserved above the list covers the search box strip; the list itself starts 26
        // px below shopTop.
        itemsVisible = Math.max(4, listAreaHeight / itemRowHeight);

        shopLeft = (this.f_96543_ - shopWidth) / 2;
        shopTop = (this.f_96544_ - shopHeight) / 2;

        // Asks the server for current shop data each time the layout is built; the reply fills
        // ShopManager's client sections read below.
        NetworkHandler.CHANNEL.sendToServer(new RequestShopDataPacket());

        // The search box sits 40 px in from the panel's left edge and is 90 px narrower than the
        // panel, leaving room on the right.
        int searchBoxW = shopWidth - 90;
        int searchBoxH = Math.max(14, (int)(16 * scale));
        searchBox = new EditBox(this.f_96547_,
                shopLeft + 40, shopTop + 5, searchBoxW, searchBoxH,
                Component.m_237113_("Search..."));
        searchBox.m_94199_(50);
        // Any text change restarts at the top of the list and drops a pending confirmation before
        // refiltering, because row positions change.
        searchBox.m_94151_(text -> {
            searchText = text;
            scrollOffset = 0;
            clearBuyConfirm();
            updateFilteredEntries();
        });
        this.m_142416_(searchBox);

        // Fills the list immediately in case sections are already cached from an earlier opening.
        updateFilteredEntries();
    }

    /**
     * Saves the search text, tab and scroll position, lets the superclass rebuild the screen, then
     * writes them back.
     */
    @Override
    public void m_6574_(Minecraft mc, int width, int height) {
        // Preserve transient UI state across resolution / GUI-scale changes.
        String saved = searchBox != null ? searchBox.m_94155_() : "";
        int savedSection = selectedSection;
        int savedScroll = scrollOffset;
        // Tab and scroll are restored after the text is written back, so a responder run, which
        // zeroes scrollOffset, cannot undo them; updateFilteredEntries then clamps the restored
        // scroll to the new list.
        super.m_6574_(mc, width, height);
        if (searchBox != null) {
            searchBox.m_94144_(saved);
        }
        selectedSection = savedSection;
        scrollOffset = savedScroll;
        updateFilteredEntries();
    }

    // When the number of sections changes, keep the selected tab in range and
    // rebuild the list instead of rendering a stale section.
    private void ensureValidCategoryAfterRefresh() {
        // Checked at the start of every frame because server data can arrive or change at any time
        // after the screen opens.
        List<ShopSection> sections = ShopManager.getInstance().getClientSections();
        int n = sections.size();
        // A changed section count resets scroll and confirmation, since indices in the old list
        // may now name different entries.
        if (n != lastKnownSectionCount) {
            lastKnownSectionCount = n;
            if (selectedSection < 0 || selectedSection >= n) {
                selectedSection = 0;
            }
            scrollOffset = 0;
            clearBuyConfirm();
            updateFilteredEntries();
        } else if (n > 0 && filteredEntries.isEmpty()) {
            // Sections are present but the list hasn't been populated yet.
            if (selectedSection < 0 || selectedSection >= n) {
                selectedSection = 0;
            }
            // Covers data that arrives with the same section count as before but after the list
            // was built empty.
            updateFilteredEntries();
        }
    }

    /**
     * Rebuilds both parallel lists for the selected section: entries matching the search come
     * first, then the rest, each group in section order. For example, with entries [A, B, C] and
     * only C matching, filteredEntries is [C, A, B] and filteredIndices is [2, 0, 1].
     */
    private void updateFilteredEntries() {
        filteredEntries.clear();
        filteredIndices.clear();

        List<ShopSection> sections = ShopManager.getInstance().getClientSections();
        // With no sections, both lists stay empty and the tab index is reset, so rendering and
        // clicks find no rows.
        if (sections.isEmpty()) {
            selectedSection = 0;
            return;
        }
        if (selectedSection < 0 || selectedSection >= sections.size()) {
            selectedSection = 0;
        }
        ShopSection section = sections.get(selectedSection);
        ArrayList<Integer> matchIdx = new ArrayList<>();
        ArrayList<Integer> otherIdx = new ArrayList<>();
        // Non-matching entries are kept rather than dropped; the renderer dims them and clicks on
        // them are refused.
        for (int i = 0; i < section.getEntries().size(); i++) {
            ShopEntry e = section.getEntries().get(i);
            if (entryMatchesSearch(e)) matchIdx.add(i);
            else otherIdx.add(i);
        }
        for (int i : matchIdx) {
            filteredEntries.add(section.getEntries().get(i));
            filteredIndices.add(i);
        }
        for (int i : otherIdx) {
            filteredEntries.add(section.getEntries().get(i));
            filteredIndices.add(i);
        }
        // Keeps the scroll in range for the new length; with 12 entries, 8 visible rows and
        // scrollOffset 10 it becomes min(10, 4) = 4, and with fewer entries than rows the negative
        // bound is lifted to 0.
        scrollOffset = Math.max(0, Math.min(scrollOffset, filteredEntries.size() - itemsVisible));
    }

    /**
     * Returns the text used for row names, tooltips and searching; an empty stack yields "".
     */
    private String shopDisplayName(ItemStack stack) {
        if (stack.m_41619_()) return "";
        // When the config flag is on and the stack is Items.f_42690_ with at least one
        // enchantment, the name becomes the enchantment names joined by ", " in map order;
        // otherwise the stack's own name is used.
        if (XPShopConfig.SHOW_ENCHANTED_BOOK_NAMES.get() && stack.m_150930_(Items.f_42690_)) {
            Map<Enchantment, Integer> enchants = EnchantmentHelper.m_44831_(stack);
            if (!enchants.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                boolean first = true;
                for (Map.Entry<Enchantment, Integer> e : enchants.entrySet()) {
                    if (!first) sb.append(", ");
                    first = false;
                    sb.append(e.getKey().m_44700_(e.getValue()).getString());
                }
                return sb.toString();
            }
        }
        return stack.m_41611_().getString();
    }

    /** True when there is no active search OR this entry's name/id contains the query. */
    private boolean entryMatchesSearch(ShopEntry entry) {
        if (searchText == null || searchText.isEmpty()) return true;
        // The query is tested as a plain substring, so a search for "ore" also matches names or
        // ids such as "core" or "forest".
        String q = searchText.toLowerCase();
        ItemStack stack = entry.getItemStack();
        String name = shopDisplayName(stack).toLowerCase();
        String id = entry.getItemId().toString().toLowerCase();
        return name.contains(q) || id.contains(q);
    }

    /**
     * Per-frame draw, done in order: revalidate the tab, draw the background, push the UI scale
     * and convert the mouse position, then panel, balance, cooldown, timer, tabs, side buttons,
     * rows, scrollbar and info box, and finally the widgets before popping the scale.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Validate the selected category before drawing so a stale one isn't shown.
        ensureValidCategoryAfterRefresh();
        // The background is drawn before UIScale.push, so it is not affected by the scale applied
        // to everything after it.
        this.m_280273_(graphics);
        // Intercept GUI-scale mouse coords so they correspond to base-scale units
        UIScale.push(graphics.m_280168_());
        mouseX = (int) UIScale.mx(mouseX);
        mouseY = (int) UIScale.my(mouseY);
        List<ShopSection> sections = ShopManager.getInstance().getClientSections();
        long ticksRemaining = ShopManager.getInstance().getClientTicksRemaining();

        int bgColor = 0xCC222222;
        graphics.m_280509_(shopLeft, shopTop, shopLeft + shopWidth, shopTop + shopHeight, bgColor);
        drawBorder(graphics, shopLeft, shopTop, shopWidth, shopHeight, 0xFF555555);

        // Use animated balance for XP display
        Minecraft mc = Minecraft.m_91087_();
        // While a balance animation runs, the animated value is shown instead of the real balance;
        // a colour of -1 from getAnimColor means no animation tint, so the default green is used.
        int playerXP = ClientBalanceAnim.isAnimating() ? ClientBalanceAnim.getDisplayed()
                : ShopManager.getClientBalance(mc.f_91074_);
        int animCol = ClientBalanceAnim.getAnimColor();
        int drawCol = (animCol != -1) ? animCol : 0xFF55FF55; // default when no active animation

        String xpLabel = ShopManager.currencyName() + ": " + playerXP;
        int xpTextWidth = this.f_96547_.m_92895_(xpLabel);

        // Balance box above the top-right of the panel. While a spending
        // outline is visible, its fill/border colors replace the defaults.
        int boxX = shopLeft + shopWidth - xpTextWidth - 14;
        // The box sits directly above the panel's top-right corner, 14 px tall; the fill runs from
        // boxY down to shopTop and the text starts 8 px inside its left edge.
        int boxY = shopTop - 14;
        int boxW = xpTextWidth + 14;
        int boxH = 14;
        int fillCol = 0xCC333333;
        int borderCol = 0xFF555555;
        float outlineA = ClientBalanceAnim.getOutlineAlpha();
        // Outline colours replace the defaults only while the outline is visibly on (alpha above
        // 0.01) and marked as spending; a zero colour from either getter keeps the default.
        if (outlineA > 0.01f && ClientBalanceAnim.isOutlineSpending()) {
            int fill = ClientBalanceAnim.getOutlinePanelFill();
            if (fill != 0) fillCol = fill;
            int oc = ClientBalanceAnim.getOutlineColor();
            if (oc != 0) borderCol = oc;
        }
        graphics.m_280509_(boxX, boxY, boxX + boxW, shopTop, fillCol);
        drawBorder(graphics, boxX, boxY, boxW, boxH, borderCol);
        graphics.m_280056_(this.f_96547_, xpLabel, shopLeft + shopWidth - xpTextWidth - 6, shopTop - 11, drawCol, true);


        // Purchase cooldown banner, shown while the cooldown is active.
        long cdUntil = ShopManager.getInstance().clientBuyCooldownUntil;
        if (cdUntil > System.currentTimeMillis()) {
            // Adding 999 before dividing rounds up to whole seconds: 1500 ms left shows 2, and 1
            // ms left shows 1, so the banner never reads 0.
            int rem = (int) Math.max(1, (cdUntil - System.currentTimeMillis() + 999) / 1000);
            String cdMsg = "Purchase cooldown: wait " + rem + " second" + (rem == 1 ? "" : "s");
            int cdW = this.f_96547_.m_92895_(cdMsg) + 12;
            int cdX = shopLeft + (shopWidth - cdW) / 2;
            int cdY = shopTop + shopHeight + 4;
            graphics.m_280509_(cdX, cdY, cdX + cdW, cdY + 14, 0xCCAA2200);
            drawBorder(graphics, cdX, cdY, cdW, 14, 0xFFFF5555);
            graphics.m_280056_(this.f_96547_, cdMsg, cdX + 6, cdY + 3, 0xFFFFAAAA, false);
        } else if (ShopManager.getInstance().clientBuyCooldownUntil != 0) {
            // Cooldown has expired, clear stored values to avoid stale state
            ShopManager.getInstance().clientBuyCooldownUntil = 0;
            ShopManager.getInstance().clientBuyCooldownSecs = 0;
        }

        // Ticks are divided by 20 to get seconds; for example, 1250 ticks gives 62 seconds, shown
        // as "Refresh in 01:02".
        int totalSeconds = (int) (ticksRemaining / 20);
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        String refreshText = String.format("Refresh in %02d:%02d", minutes, seconds);
        // Refresh timer box to the right of the panel
        int refreshX = shopLeft + shopWidth + 5;
        int refreshY = shopTop + 5;
        // Flash the timer box (blinking outline) when there's 30 seconds or less left
        boolean urgent = totalSeconds <= 30;
        // At 30 seconds or less the box alternates every 400 ms between the flash colours and the
        // steady urgent colours.
        boolean flashOn = urgent && ((System.currentTimeMillis() / 400) % 2 == 0);
        int timerBg = flashOn ? 0xAA882222 : 0xCC333333;
        int timerBorder = flashOn ? 0xFFFF4444 : 0xFF555555;
        int timerColor = flashOn ? 0xFFFF5555 : (urgent ? 0xFFFFAAAA : 0xFFFFFF55);

        graphics.m_280509_(refreshX, refreshY, refreshX + 110, refreshY + 16, timerBg);
        drawBorder(graphics, refreshX, refreshY, 110, 16, timerBorder);
        graphics.m_280056_(this.f_96547_, refreshText, refreshX + 5, refreshY + 4, timerColor, false);

        // Tabs form a column just left of the panel, one per section, each spaced by its size plus
        // the margin; m_6375_ uses the same formula.
        int sectionX = shopLeft - sectionBtnSize - 6;
        for (int i = 0; i < sections.size(); i++) {
            ShopSection section = sections.get(i);
            int btnY = shopTop + i * (sectionBtnSize + sectionBtnMargin);

            int sectionBg = (i == selectedSection) ? 0xFF444488 : 0xFF333333;
            graphics.m_280509_(sectionX, btnY, sectionX + sectionBtnSize, btnY + sectionBtnSize, sectionBg);
            drawBorder(graphics, sectionX, btnY, sectionBtnSize, sectionBtnSize,
                (i == selectedSection) ? 0xFF6666CC : 0xFF555555);

            Item iconItem = ForgeRegistries.ITEMS.getValue(section.getIconItemId());
            if (iconItem != null) {
                // Centres the 16 px icon in the tab; at 28 px the offset is 6.
                int iconOffset = (sectionBtnSize - 16) / 2;
                graphics.m_280480_(new ItemStack(iconItem), sectionX + iconOffset, btnY + iconOffset);
            }

            // The hover test uses the converted mouse coordinates, so the tooltip lines up with
            // the scaled tab.
            if (mouseX >= sectionX && mouseX <= sectionX + sectionBtnSize
                && mouseY >= btnY && mouseY <= btnY + sectionBtnSize) {
                graphics.m_280557_(this.f_96547_, Component.m_237113_(section.getModDisplayName()), mouseX, mouseY);
            }
        }

        // Sell, Market and Buy History buttons to the right of the panel,
        // below the section info box.
        int sellBtnX = shopLeft + shopWidth + 5;
        // 5 + 16 is the refresh box's top offset and height, and 6 + 30 covers the gap and the
        // info box, so the Sell button starts 8 px below the info box at shopTop + 65; m_6375_
        // repeats these numbers.
        int categoryBottom = shopTop + 5 + 16 + 6 + 30;
        int sellBtnY = categoryBottom + 8;
        int marketBtnX = sellBtnX;
        // Each side button is one tab size high with a 6 px gap before the next.
        int marketBtnY = sellBtnY + sectionBtnSize + 6;

        boolean sellHovered = mouseX >= sellBtnX && mouseX <= sellBtnX + sectionBtnSize
            && mouseY >= sellBtnY && mouseY <= sellBtnY + sectionBtnSize;
        // Sell Simulator button
        graphics.m_280509_(sellBtnX, sellBtnY,
                sellBtnX + sectionBtnSize, sellBtnY + sectionBtnSize,
                sellHovered ? 0xFF338833 : 0xFF333333);
        drawBorder(graphics, sellBtnX, sellBtnY, sectionBtnSize, sectionBtnSize,
                sellHovered ? 0xFF55BB55 : 0xFF555555);
        int sellIconOffset = (sectionBtnSize - 16) / 2;
        graphics.m_280480_(new ItemStack(Items.f_42616_),
                sellBtnX + sellIconOffset, sellBtnY + sellIconOffset);

        // Player Marketplace button, positioned directly below Sell Simulator
        boolean marketHovered = mouseX >= marketBtnX && mouseX <= marketBtnX + sectionBtnSize
            && mouseY >= marketBtnY && mouseY <= marketBtnY + sectionBtnSize;
        graphics.m_280509_(marketBtnX, marketBtnY,
                marketBtnX + sectionBtnSize, marketBtnY + sectionBtnSize,
                marketHovered ? 0xFF669900 : 0xFF333333);
        drawBorder(graphics, marketBtnX, marketBtnY, sectionBtnSize, sectionBtnSize,
                marketHovered ? 0xFFCC66CC : 0xFF555555);
        // Show the player's own head as the market icon
        ItemStack playerHead = new ItemStack(Items.f_42680_);
        if (mc.f_91074_ != null) {
            // Builds a fresh player head each frame with SkullOwner set to the player's name
            // string, so the icon shows the player's own head.
            CompoundTag nbt = new CompoundTag();
            nbt.m_128359_("SkullOwner", mc.f_91074_.m_7755_().getString());
            playerHead.m_41751_(nbt);
        }
        graphics.m_280480_(playerHead, marketBtnX + sellIconOffset, marketBtnY + sellIconOffset);

        if (sellHovered) {
            graphics.m_280557_(this.f_96547_,
                    Component.m_237113_("Sell Items").m_130940_(ChatFormatting.GREEN), mouseX, mouseY);
        }
        if (marketHovered) {
            graphics.m_280557_(this.f_96547_,
                    Component.m_237113_("Player Marketplace").m_130940_(ChatFormatting.LIGHT_PURPLE), mouseX, mouseY);
        }

        // Buy History button, directly below Player Marketplace
        int buyHistBtnX = marketBtnX;
        int buyHistBtnY = marketBtnY + sectionBtnSize + 6;
        boolean buyHistHovered = mouseX >= buyHistBtnX && mouseX <= buyHistBtnX + sectionBtnSize
            && mouseY >= buyHistBtnY && mouseY <= buyHistBtnY + sectionBtnSize;
        graphics.m_280509_(buyHistBtnX, buyHistBtnY,
                buyHistBtnX + sectionBtnSize, buyHistBtnY + sectionBtnSize,
                buyHistHovered ? 0xFF334466 : 0xFF333333);
        drawBorder(graphics, buyHistBtnX, buyHistBtnY, sectionBtnSize, sectionBtnSize,
                buyHistHovered ? 0xFF6699FF : 0xFF555555);
        graphics.m_280480_(new ItemStack(Items.f_42614_),
                buyHistBtnX + sellIconOffset, buyHistBtnY + sellIconOffset);
        if (buyHistHovered) {
            graphics.m_280557_(this.f_96547_,
                    Component.m_237113_("Buy History").m_130940_(ChatFormatting.AQUA), mouseX, mouseY);
        }

        // List geometry shared with m_6375_: rows start 26 px below the panel top with a 5 px
        // inset on each side.
        int listX = shopLeft + 5;
        int listY = shopTop + 26;
        int listWidth = shopWidth - 10;

        // Draws at most itemsVisible rows starting at scrollOffset and stops early at the end of
        // the filtered list.
        for (int i = 0; i < itemsVisible && i + scrollOffset < filteredEntries.size(); i++) {
            ShopEntry entry = filteredEntries.get(i + scrollOffset);
            int rowY = listY + i * itemRowHeight;

            // Row tint has three layers: alternating stripes, a red tint for out-of-stock rows,
            // and an amber tint for the pending row, which overrides both.
            int rowBg = (i % 2 == 0) ? 0x44000000 : 0x22000000;
            if (entry.isOutOfStock()) rowBg = 0x44550000;
            boolean matches = entryMatchesSearch(entry);
            // The pending test compares the unfiltered index from filteredIndices, because
            // pendingConfirmIndex stores that index, not the row position.
            int actualIdxForRow = filteredIndices.get(i + scrollOffset);
            boolean pending = matches && pendingConfirmSection == selectedSection
                    && pendingConfirmIndex == actualIdxForRow;
            if (pending) rowBg = 0x66AA8800; // highlight the pending-confirm row

            graphics.m_280509_(listX, rowY, listX + listWidth, rowY + itemRowHeight - 2, rowBg);

            // Item icon
            ItemStack displayStack = entry.getItemStack();
            if (!displayStack.m_41619_()) {
                graphics.m_280480_(displayStack, listX + 2, rowY + 2);
            }

            String itemName = shopDisplayName(displayStack);
            // The name cap is a character count estimated at 6 px per character; with listWidth
            // 250 the cap is (250 - 90) / 6 = 26, so a 30-character name becomes its first 24
            // characters plus "..".
            int maxNameLen = Math.max(10, (listWidth - 90) / 6);
            if (itemName.length() > maxNameLen) {
                itemName = itemName.substring(0, maxNameLen - 2) + "..";
            }
            // Dimmed name and stock colors when not matching the search
            int nameColor = matches ? 0xFFFFFFFF : 0xFF666666;
            int subColor  = matches ? 0xFFAAAAAA : 0xFF555555;
            graphics.m_280056_(this.f_96547_, itemName, listX + 22, rowY + 3, nameColor, false);

            // Stock row: second line. Under the purchase confirmation the stock
            // line becomes the "Confirm Purchase" prompt so the first click is
            // unmistakably "verify", not an instant buy.
            int shownStock = Math.max(0, entry.getStock());
            if (pending) {
                String conf = "Confirm Purchase";
                // Trims one character at a time, keeping at least 3, until the text plus ".." fits
                // the width left of the price column.
                int confMaxW = Math.max(20, listWidth - 95);
                if (this.f_96547_.m_92895_(conf) > confMaxW) {
                    while (conf.length() > 3 && this.f_96547_.m_92895_(conf + "..") > confMaxW) {
                        conf = conf.substring(0, conf.length() - 1);
                    }
                    conf = conf + "..";
                }
                // Puts the prompt 12 px down, or higher for short rows, then pulls it up if its 9
                // px of text would pass the row's bottom edge.
                int confY = rowY + Math.min(12, itemRowHeight - 12);
                if (confY + 9 > rowY + itemRowHeight - 2) {
                    confY = rowY + itemRowHeight - 11;
                }
                graphics.m_280056_(this.f_96547_, conf, listX + 22, confY, 0xFFFFCC44, false);
            } else if (shownStock <= 0) {
                graphics.m_280056_(this.f_96547_, "Stock: 0/" + entry.getMaxStock(),
                        listX + 22, rowY + 12, matches ? 0xFFFF4444 : 0xFF553333, false);
            } else {
                graphics.m_280056_(this.f_96547_, "Stock: " + shownStock + "/" + entry.getMaxStock(),
                        listX + 22, rowY + 12, subColor, false);
            }

            // Shows the effective price derived from the entry's base price, the same value the
            // confirming click checks against the balance.
            String priceText = ShopManager.getInstance().getClientEffectiveBuyPrice(entry.getBuyPrice()) + " " + ShopManager.currencyName();
            int priceWidth = this.f_96547_.m_92895_(priceText);
            graphics.m_280056_(this.f_96547_, priceText, listX + listWidth - priceWidth - 4, rowY + 7,
                    matches ? 0x55FF55 : 0xFF555555, false);

            // Dark overlay on non-matching rows so the grey text reads as "inactive"
            if (!matches) {
                graphics.m_280509_(listX, rowY, listX + listWidth, rowY + itemRowHeight - 2, 0x66000000);
            }

            // Tooltips appear only for rows that match the search; dimmed rows show none.
            if (mouseX >= listX && mouseX <= listX + listWidth
                && mouseY >= rowY && mouseY <= rowY + itemRowHeight - 2
                && matches) {
                ArrayList<Component> tooltip = new ArrayList<>();
                // Prefer the full item tooltip; fall back to the plain name if it
                // can't be built.
                try {
                    List<Component> itemTooltipLines =
                            displayStack.m_41651_(mc.f_91074_, TooltipFlag.Default.f_256752_);
                    for (Component line : itemTooltipLines) {
                        tooltip.add(line);
                    }
                } catch (Exception ignored) {
                    tooltip.add(Component.m_237113_(shopDisplayName(displayStack)).m_130940_(ChatFormatting.WHITE));
                }
                // The empty line separates the item's own tooltip from the shop lines below it.
                tooltip.add(Component.m_237119_());
                tooltip.add(Component.m_237113_("Price: " + ShopManager.getInstance().getClientEffectiveBuyPrice(entry.getBuyPrice()) + " " + ShopManager.currencyName())
                    .m_130940_(ChatFormatting.GOLD));
                tooltip.add(Component.m_237113_("Stock: " + Math.max(0, entry.getStock()) + "/" + entry.getMaxStock())
                    .m_130940_(entry.getStock() <= 0 ? ChatFormatting.RED : ChatFormatting.GRAY));
                tooltip.add(Component.m_237113_(String.format("Refresh in: %02d:%02d", minutes, seconds))
                    .m_130940_(ChatFormatting.YELLOW));
                if (entry.isOutOfStock()) {
                    tooltip.add(Component.m_237113_("Out of Stock!").m_130944_(ChatFormatting.RED, ChatFormatting.BOLD));
                } else {
                    // Pending-confirm hint so it's obvious the 2nd click is what buys.
                    if (pendingConfirmSection == selectedSection && pendingConfirmIndex == actualIdxForRow) {
                        tooltip.add(Component.m_237113_("Confirm purchase").m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD));
                    } else {
                        tooltip.add(Component.m_237113_("Click to buy").m_130940_(ChatFormatting.GREEN));
                    }
                }
                graphics.m_280666_(this.f_96547_, tooltip, mouseX, mouseY);
            }
        }

        // The thumb size is visible/total of the track and its position is scrollOffset over the
        // maximum offset. With 12 entries, 8 rows of 22 px and offset 2: track 176, thumb max(10,
        // 176*8/12) = 117, and top listY + (59 * 0.5) = listY + 29.
        if (filteredEntries.size() > itemsVisible) {
            int scrollBarX = shopLeft + shopWidth - 8;
            int scrollBarHeight = itemsVisible * itemRowHeight;
            graphics.m_280509_(scrollBarX, listY, scrollBarX + 4, listY + scrollBarHeight, 0xFF333333);
            float scrollPercent = (float) scrollOffset / (filteredEntries.size() - itemsVisible);
            int thumbHeight = Math.max(10, scrollBarHeight * itemsVisible / filteredEntries.size());
            int thumbY = listY + (int) ((scrollBarHeight - thumbHeight) * scrollPercent);
            graphics.m_280509_(scrollBarX, thumbY, scrollBarX + 4, thumbY + thumbHeight, 0xFFAAAAAA);
        }

        // The info box below the refresh timer shows the selected section's display name and mod
        // id; it is skipped when there are no sections.
        if (!sections.isEmpty() && selectedSection < sections.size()) {
            ShopSection currentSection = sections.get(selectedSection);
            int infoX = shopLeft + shopWidth + 5;
            int infoY = refreshY + 22;
            graphics.m_280509_(infoX, infoY, infoX + 110, infoY + 30, 0xCC333333);
            drawBorder(graphics, infoX, infoY, 110, 30, 0xFF555555);
            graphics.m_280056_(this.f_96547_, currentSection.getModDisplayName(), infoX + 5, infoY + 4, 0xFFFFFFFF, false);
            graphics.m_280056_(this.f_96547_, currentSection.getModId(), infoX + 5, infoY + 16, 0x999999, false);
        }

        // Widgets such as the search box are drawn while the scale is still pushed and receive the
        // converted mouse coordinates.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // Always pop to restore the matrix state from push
        UIScale.pop(graphics.m_280168_());
    }

    /**
     * Draws a 1 px frame inside the given rectangle as four thin fills, so it covers the
     * rectangle's own edge pixels.
     */
    private void drawBorder(GuiGraphics graphics, int x, int y, int w, int h, int color) {
        graphics.m_280509_(x, y, x + w, y + 1, color);         // top
        graphics.m_280509_(x, y + h - 1, x + w, y + h, color); // bottom
        graphics.m_280509_(x, y, x + 1, y + h, color);         // left
        graphics.m_280509_(x + w - 1, y, x + w, y + h, color); // right
    }

    /**
     * Left-click handler: converts the mouse position the same way as m_88315_, then tests tabs,
     * the three side buttons and the visible rows in turn. The first hit handles the click and
     * returns true.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Convert GUI-scaled mouse coords to base-GUI-scale units for hit detection
        mouseX = UIScale.mx(mouseX);
        mouseY = UIScale.my(mouseY);
        Minecraft mc = Minecraft.m_91087_();

        // Other buttons skip all hit tests and go straight to the superclass.
        if (button == 0) {
            List<ShopSection> sections = ShopManager.getInstance().getClientSections();
            int sectionX = shopLeft - sectionBtnSize - 6;

            // Choosing a tab resets scroll and any pending confirmation before rebuilding the list
            // for that section.
            for (int i = 0; i < sections.size(); i++) {
                int btnY = shopTop + i * (sectionBtnSize + sectionBtnMargin);
                if (mouseX >= sectionX && mouseX <= sectionX + sectionBtnSize
                    && mouseY >= btnY && mouseY <= btnY + sectionBtnSize) {
                    playClickSound();
                    selectedSection = i;
                    scrollOffset = 0;
                    clearBuyConfirm();
                    updateFilteredEntries();
                    return true;
                }
            }

            // Sell Simulator button (below the section info box)
            int sellBtnX = shopLeft + shopWidth + 5;
            // Must match the Sell button position in m_88315_; a mismatch would make the drawn
            // button and its click area disagree.
            int categoryBottom = shopTop + 5 + 16 + 6 + 30;
            int sellBtnY = categoryBottom + 8;
            if (mouseX >= sellBtnX && mouseX <= sellBtnX + sectionBtnSize
                    && mouseY >= sellBtnY && mouseY <= sellBtnY + sectionBtnSize) {
                playClickSound();
                NetworkHandler.CHANNEL.sendToServer(new OpenSellScreenPacket());
                return true;
            }

            // Player Marketplace button (below Sell Simulator)
            int marketBtnX = sellBtnX;
            int marketBtnY = sellBtnY + sectionBtnSize + 6;
            if (mouseX >= marketBtnX && mouseX <= marketBtnX + sectionBtnSize
                    && mouseY >= marketBtnY && mouseY <= marketBtnY + sectionBtnSize) {
                playClickSound();
                // The marketplace screen is created without a reference to this one, while the
                // history screen receives this, presumably to return to it.
                Minecraft.m_91087_().m_91152_(new PlayerMarketScreen());
                return true;
            }

            // Buy History button (below Player Marketplace)
            int buyHistBtnY = marketBtnY + sectionBtnSize + 6;
            if (mouseX >= marketBtnX && mouseX <= marketBtnX + sectionBtnSize
                    && mouseY >= buyHistBtnY && mouseY <= buyHistBtnY + sectionBtnSize) {
                playClickSound();
                Minecraft.m_91087_().m_91152_(new BuyHistoryScreen(this));
                return true;
            }

            // Same list geometry as in m_88315_, so a click lands on the row drawn at that spot.
            int listX = shopLeft + 5;
            int listY = shopTop + 26;
            int listWidth = shopWidth - 10;

            for (int i = 0; i < itemsVisible && i + scrollOffset < filteredEntries.size(); i++) {
                int rowY = listY + i * itemRowHeight;
                if (mouseX >= listX && mouseX <= listX + listWidth
                    && mouseY >= rowY && mouseY <= rowY + itemRowHeight - 2) {
                    // Converts the row position to the filtered list position, then to the entry's
                    // index in its section.
                    int filteredIdx = i + scrollOffset;
                    ShopEntry clickedEntry = filteredEntries.get(filteredIdx);
                    int actualIndex = filteredIndices.get(filteredIdx);
                    // Only in-stock entries that match the search can be selected; clicks on other
                    // rows fall to the else branch.
                    if (actualIndex >= 0 && !clickedEntry.isOutOfStock()
                            && entryMatchesSearch(clickedEntry)) {
                        // Always play the item-select sound on a valid click so the
                        // player gets feedback for both "click to confirm" and the
                        // actual purchase step.
                        playItemSelectSound(clickedEntry);

                        // First click on an item: enter the confirmation state and
                        // wait. The confirm click is what actually fires the buy.
                        if (pendingConfirmSection != selectedSection || pendingConfirmIndex != actualIndex) {
                            pendingConfirmSection = selectedSection;
                            pendingConfirmIndex = actualIndex;
                            return true;
                        }

                        // Second click on the SAME item: actually buy it.
                        int balance = ShopManager.getClientBalance(mc.f_91074_);
                        if (balance < ShopManager.getInstance().getClientEffectiveBuyPrice(clickedEntry.getBuyPrice())) {
                            playFailSound();
                            clearBuyConfirm();
                            return true;
                        }

                        // Don't send the purchase while the client shows an active cooldown.
                        if (ShopManager.getInstance().clientBuyCooldownUntil > System.currentTimeMillis()) {
                            // During an active cooldown the click does nothing and the
                            // confirmation stays pending, so a later click on the same row can
                            // still buy.
                            return true;
                        }

                        // Play buy sound tiered by the effective price
                        playBuySound(ShopManager.getInstance().getClientEffectiveBuyPrice(clickedEntry.getBuyPrice()));
                        // Sends the section and unfiltered entry index; the server identifies the
                        // item by these two numbers, not by the row's display position.
                        NetworkHandler.CHANNEL.sendToServer(new BuyItemPacket(selectedSection, actualIndex));
                        // Request fresh shop data from server so UI updates immediately
                        NetworkHandler.CHANNEL.sendToServer(new RequestShopDataPacket());
                        clearBuyConfirm();
                        return true;
                    } else {
                        // Clicking a dimmed or out-of-stock row cancels any pending confirmation
                        // and still consumes the click.
                        clearBuyConfirm();
                        return true;
                    }
                }
            }
        }

        // Clicks outside every area reach the superclass with the converted coordinates.
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Scrolling subtracts delta, so a positive delta moves toward the top; with 12 entries and
        // 8 visible rows the offset stays within 0..4.
        int maxScroll = Math.max(0, filteredEntries.size() - itemsVisible);
        scrollOffset = (int) Math.max(0, Math.min(maxScroll, scrollOffset - delta));
        return true;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Each call counts down the client refresh timer and rebuilds the list, so stock and search
     * matches follow the newest client data.
     */
    @Override
    public void m_86600_() {
        super.m_86600_();
        ShopManager.getInstance().decrementClientTimer();
        updateFilteredEntries();
    }

    @Override
    public void m_7379_() {
        super.m_7379_();
        // Reset pending purchase confirmation when the screen closes.
        clearBuyConfirm();
    }
}
