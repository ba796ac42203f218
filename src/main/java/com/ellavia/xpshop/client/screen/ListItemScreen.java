/*
 * Client screen for putting one item up for sale. It draws its own themed panel with the item
 * slot, a digit-only price box with the currency name, a List button, a status line and the
 * inventory grid. When the slot holds an item and the price is a positive integer, a left click on
 * the button or Enter sends a SubmitListingPacket to the server. All mouse coordinates pass
 * through UIScale.mx/my, and rendering is wrapped in UIScale.push/pop, so drawing and hit tests
 * use the same space. priceBox and the button rectangle are set in m_7856_, and every other method
 * reads them.
 */
package com.ellavia.xpshop.client.screen;

import com.ellavia.xpshop.client.UIScale;
import com.ellavia.xpshop.config.XPShopConfig;
import com.ellavia.xpshop.menu.ListItemMenu;
import com.ellavia.xpshop.network.NetworkHandler;
import com.ellavia.xpshop.network.packets.SubmitListingPacket;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;

/**
 * Themed "List on Market" screen.
 */
public class ListItemScreen extends AbstractContainerScreen<ListItemMenu> {

	// --- Theme ---
	private static final int BG = 0xFF1A1A1A;
	private static final int PANEL = 0xFF2D2D2D;
	private static final int BORDER = 0xFF555555;
	private static final int SLOT_BG = 0xFF141414;
	private static final int SLOT_BORDER = 0xFF3A3A3A;
	private static final int ACCENT = 0xFF3D8B37;
	private static final int ACCENT_HOVER = 0xFF4CAF50;
	private static final int DISABLED = 0xFF444444;
	private static final int TEXT = 0xFFE0E0E0;
	private static final int TEXT_DIM = 0xFFAAAAAA;
	private static final int GOLD = 0xFFFFD54F;

	/**
	 * Shared by canList, the tooltip and both submit paths; created in m_7856_, so none of them
	 * may run before it.
	 */
	private EditBox priceBox;
	/**
	 * Absolute screen rectangle of the List button, derived from the panel origin; drawing and
	 * every hit test read these same four values.
	 */
	private int submitBtnX, submitBtnY, submitBtnW, submitBtnH;

	public ListItemScreen(ListItemMenu menu, Inventory playerInventory, Component title) {
		super(menu, playerInventory, title);
		// The panel is 176 by 182; the lowest content, the hotbar at y+158 plus 16, ends at 174,
		// inside that height.
		this.f_97726_ = 176;
		this.f_97727_ = 182;
	}

	@Override
	protected void m_7856_() {
		super.m_7856_();

		this.f_97728_ = -9999;
		this.f_97729_ = -9999;
		this.f_97730_ = -9999;
		this.f_97731_ = -9999;

		// Placed at panel offset (48,56) and 50 wide, so it ends at 98, between the "Price" label
		// at x+12 and the currency name at x+100.
		priceBox = new EditBox(this.f_96547_, f_97735_ + 48, f_97736_ + 56, 50, 14, Component.m_237113_("Price"));
		// Eight digits is at most 99,999,999, well under the int maximum, so parsing cannot
		// overflow.
		priceBox.m_94199_(8);
		// The filter also accepts the empty string so the field can be cleared; canList rejects
		// empty and "0".
		priceBox.m_94153_(s -> s.matches("[0-9]*"));
		priceBox.m_94144_("100");
		priceBox.m_94182_(true);
		m_142416_(priceBox);

		submitBtnW = 32;
		submitBtnH = 16;
		// The button spans offsets 136 to 168 horizontally, inside the 176-wide panel.
		submitBtnX = f_97735_ + 136;
		submitBtnY = f_97736_ + 55;
	}

	private void playListSound() {
		Minecraft mc = Minecraft.m_91087_();
		// No sound is played when no client instance is returned.
		if (mc != null) {
			mc.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12509_, 1.0F));
		}
	}

	private String currencyName() {
		// Read from config on every call, so a changed name shows on the next frame.
		return XPShopConfig.getCurrencyDisplayName();
	}

	/**
	 * Listing needs both conditions: slot 0 of listingContainer not empty, and trimmed text
	 * parsing to more than zero. For example, "100" with an item gives true, while "0" or "" gives
	 * false.
	 */
	private boolean canList() {
		if (this.f_97732_.listingContainer.m_8020_(0).m_41619_())
			return false;
		String text = priceBox.m_94155_().trim();
		if (text.isEmpty())
			return false;
		try {
			return Integer.parseInt(text) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	@Override
	protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
		int x = this.f_97735_;
		int y = this.f_97736_;

		g.m_280509_(x, y, x + f_97726_, y + f_97727_, BG);
		drawBorder(g, x, y, f_97726_, f_97727_, BORDER);

		// Header strip inside the 1px border, from y+1 to y+16; the title is centred at x+88.
		g.m_280509_(x + 1, y + 1, x + f_97726_ - 1, y + 16, PANEL);
		g.m_280137_(this.f_96547_, "List on Market", x + f_97726_ / 2, y + 5, TEXT);

		// Item slot
		g.m_280056_(this.f_96547_, "Item", x + 40, y + 34, TEXT_DIM, false);
		drawSlot(g, x + 80, y + 32);

		// Price + currency display
		g.m_280056_(this.f_96547_, "Price", x + 12, y + 58, TEXT_DIM, false);
		String cur = currencyName();
		g.m_280056_(this.f_96547_, cur, x + 100, y + 58, GOLD, false);

		// List button
		boolean can = canList();
		// Hover only counts when listing is allowed, so a disabled button never lights up. Colour
		// is grey when disabled, light green on hover, otherwise the accent green.
		boolean hover = can && isOver(mouseX, mouseY, submitBtnX, submitBtnY, submitBtnW, submitBtnH);
		fillButton(g, submitBtnX, submitBtnY, submitBtnW, submitBtnH, !can ? DISABLED : hover ? ACCENT_HOVER : ACCENT);
		g.m_280137_(this.f_96547_, "List", submitBtnX + submitBtnW / 2, submitBtnY + 4, can ? 0xFFFFFFFF : 0xFF888888);

		// Status line
		String status;
		int statusColor;
		// The empty-slot message wins over the price message; an item with price "0" shows "Enter
		// a valid price".
		if (this.f_97732_.listingContainer.m_8020_(0).m_41619_()) {
			status = "Place an item in the slot";
			statusColor = TEXT_DIM;
		} else if (can) {
			status = "Ready to list";
			statusColor = 0xFF8BC34A;
		} else {
			status = "Enter a valid price";
			statusColor = 0xFFE57373;
		}
		g.m_280056_(this.f_96547_, status, x + 12, y + 76, statusColor, false);

		// Player inventory header + 3 rows + hotbar
		g.m_280056_(this.f_96547_, "Your Inventory", x + 8, y + 90, TEXT_DIM, false);
		// Slots sit on an 18px pitch from (8,100), giving rows at 100, 118 and 136; the hotbar at
		// 158 leaves a 4px gap after the last row ends at 154.
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 9; col++) {
				drawSlot(g, x + 8 + col * 18, y + 100 + row * 18);
			}
		}
		for (int col = 0; col < 9; col++) {
			drawSlot(g, x + 8 + col * 18, y + 158);
		}
	}

	@Override
	protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
		// Labels drawn in the background pass; vanilla labels disabled.
	}

	@Override
	public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		// m_280273_ is drawn before push, outside the scale. Mouse coordinates are converted after
		// push so the superclass render and the hover tests see scaled values, and pop must match
		// this push.
		this.m_280273_(g);
		UIScale.push(g.m_280168_());
		mouseX = (int) UIScale.mx(mouseX);
		mouseY = (int) UIScale.my(mouseY);
		super.m_88315_(g, mouseX, mouseY, partialTick);
		this.m_280072_(g, mouseX, mouseY);

		if (isOver(mouseX, mouseY, submitBtnX, submitBtnY, submitBtnW, submitBtnH)) {
			if (canList()) {
				// For example, a price of "250" gives "List for 250 " followed by the currency
				// name.
				g.m_280557_(this.f_96547_, Component.m_237113_("List for " + priceBox.m_94155_().trim() + " " + currencyName())
						.m_130940_(ChatFormatting.GREEN), mouseX, mouseY);
			} else {
				g.m_280557_(this.f_96547_, Component.m_237113_("Place an item and enter a valid price")
						.m_130940_(ChatFormatting.RED), mouseX, mouseY);
			}
		}
		UIScale.pop(g.m_280168_());
	}

	@Override
	public boolean m_6375_(double mouseX, double mouseY, int button) {
		// Converted before both the button test and the superclass call, so slot and box clicks
		// line up with what is drawn.
		mouseX = UIScale.mx(mouseX);
		mouseY = UIScale.my(mouseY);
		if (button == 0 && canList() && isOver(mouseX, mouseY, submitBtnX, submitBtnY, submitBtnW, submitBtnH)) {
			try {
				// The price is parsed again to obtain its value, and the stack from m_41777_ is
				// sent; returning true keeps the click from reaching the superclass.
				int price = Integer.parseInt(priceBox.m_94155_().trim());
				ItemStack stack = this.f_97732_.listingContainer.m_8020_(0);
				if (price > 0 && !stack.m_41619_()) {
					playListSound();
					NetworkHandler.CHANNEL.sendToServer(new SubmitListingPacket(price, stack.m_41777_()));
					return true;
				}
			} catch (NumberFormatException ignored) {}
		}
		return super.m_6375_(mouseX, mouseY, button);
	}

	@Override
	public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
		// Enter / keypad Enter submits the listing
		if ((keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) && canList()) {
			try {
				int price = Integer.parseInt(priceBox.m_94155_().trim());
				ItemStack stack = this.f_97732_.listingContainer.m_8020_(0);
				if (price > 0 && !stack.m_41619_()) {
					playListSound();
					NetworkHandler.CHANNEL.sendToServer(new SubmitListingPacket(price, stack.m_41777_()));
					return true;
				}
			} catch (NumberFormatException ignored) {}
		}
		return super.m_7933_(keyCode, scanCode, modifiers);
	}

	@Override
	public boolean m_6348_(double mouseX, double mouseY, int button) {
		// Release and drag positions are converted like clicks, while drag deltas are passed
		// through unchanged.
		return super.m_6348_(UIScale.mx(mouseX), UIScale.my(mouseY), button);
	}

	@Override
	public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
		return super.m_7979_(UIScale.mx(mouseX), UIScale.my(mouseY), button, dragX, dragY);
	}

	private static boolean isOver(double mx, double my, int x, int y, int w, int h) {
		// Half-open test: a point on the right or bottom edge is outside, so for the button x+136
		// hits and x+168 does not.
		return mx >= x && mx < x + w && my >= y && my < y + h;
	}

	private static void drawSlot(GuiGraphics g, int sx, int sy) {
		// An 18x18 border starting 1px outside the 16x16 cell, a dark inner fill, then a faint 1px
		// highlight along the top.
		g.m_280509_(sx - 1, sy - 1, sx + 17, sy + 17, SLOT_BORDER);
		g.m_280509_(sx, sy, sx + 16, sy + 16, SLOT_BG);
		g.m_280509_(sx, sy, sx + 16, sy + 1, 0x22FFFFFF);
	}

	private static void fillButton(GuiGraphics g, int x, int y, int w, int h, int color) {
		// Flat fill with a light line on the top row and a dark line on the bottom row.
		g.m_280509_(x, y, x + w, y + h, color);
		g.m_280509_(x, y, x + w, y + 1, 0x33FFFFFF);
		g.m_280509_(x, y + h - 1, x + w, y + h, 0x33000000);
	}

	private static void drawBorder(GuiGraphics g, int x, int y, int w, int h, int color) {
		// Four 1px edges, all drawn inside the w by h rectangle.
		g.m_280509_(x, y, x + w, y + 1, color);
		g.m_280509_(x, y + h - 1, x + w, y + h, color);
		g.m_280509_(x, y, x + 1, y + h, color);
		g.m_280509_(x + w - 1, y, x + w, y + h, color);
	}
}
