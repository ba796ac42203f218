/*
 * Builds the sell screen's menu: nine sell slots in its own container come first, then the
 * player's inventory. Shift-click and the return of leftover items on close come from
 * ItemGridMenu.
 */
package com.ellavia.xpshop.menu;

import com.ellavia.xpshop.XPShopMod;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * The sell screen's menu: a 3x3 grid of items to sell above the player's inventory.
 */
public class SellMenu extends ItemGridMenu {

    public final SimpleContainer sellContainer;

    public SellMenu(int id, Inventory inv) {
        this(id, inv, new SimpleContainer(9));
    }

    /**
     * Client-side constructor used by the menu type; nothing is read from the buffer.
     */
    public SellMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        this(id, inv);
    }

    private SellMenu(int id, Inventory inv, SimpleContainer grid) {
        super(XPShopMod.SELL_MENU.get(), id, grid);
        this.sellContainer = grid;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // The index is col + row * 3, from 0 to 8, with slots 18 pixels apart starting at
                // (62, 36); for example, row 2, col 1 is index 7 at (80, 72).
                m_38897_(new Slot(grid, col + row * 3, 62 + col * 18, 36 + row * 18));
            }
        }
        addPlayerInventory(inv, 120);
    }
}
