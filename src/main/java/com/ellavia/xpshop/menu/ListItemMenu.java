/*
 * Builds the listing menu: a fresh one-slot container placed as slot 0 at (80, 32), then the
 * player's inventory from y 100, so the parent's shift-click and close logic treat index 0 as the
 * listing slot.
 */
package com.ellavia.xpshop.menu;

import com.ellavia.xpshop.XPShopMod;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * The market listing screen's menu: one slot for the item to list above the player's inventory.
 */
public class ListItemMenu extends ItemGridMenu {

    public final SimpleContainer listingContainer;

    public ListItemMenu(int id, Inventory inv) {
        this(id, inv, new SimpleContainer(1));
    }

    public ListItemMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        // The buffer is not read.
        this(id, inv);
    }

    private ListItemMenu(int id, Inventory inv, SimpleContainer container) {
        super(XPShopMod.LIST_ITEM_MENU.get(), id, container);
        this.listingContainer = container;
        m_38897_(new Slot(container, 0, 80, 32));
        addPlayerInventory(inv, 100);
    }
}
