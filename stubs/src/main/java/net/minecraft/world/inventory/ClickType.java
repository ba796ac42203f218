// Stand-in for Minecraft's ClickType (1.20.1): kinds of slot click; the host acts on PICKUP and QUICK_MOVE.
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP, QUICK_MOVE, SWAP, CLONE, THROW, QUICK_CRAFT, PICKUP_ALL
}
