/*
 * Models one shop item for sale: its registry id, buy price, remaining and maximum stock, and an
 * optional NBT tag. Display and purchase code gets stacks from getItemStack, buying lowers the
 * stock, and save and load round-trip the entry through a CompoundTag, with load cleaning up the
 * stock values it reads.
 */
package com.ellavia.xpshop.shop;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Represents a single purchasable item in the shop.
 */
public class ShopEntry {

    private final ResourceLocation itemId;
    private final int buyPrice;
    /** Current stock remaining. */
    private int stock;
    /** Maximum stock this entry can hold. */
    private int maxStock;
    /** Optional NBT for enchanted books etc. Null = plain vanilla item. */
    private CompoundTag itemNbt;

    /**
     * The maximum starts equal to the starting stock; only load can set a different maximum
     * afterwards.
     */
    public ShopEntry(ResourceLocation itemId, int buyPrice, int stock) {
        this.itemId = itemId;
        this.buyPrice = buyPrice;
        this.stock = stock;
        this.maxStock = stock;
        this.itemNbt = null;
    }

    public ShopEntry(ResourceLocation itemId, int buyPrice, int stock, CompoundTag itemNbt) {
        this.itemId = itemId;
        this.buyPrice = buyPrice;
        this.stock = stock;
        this.maxStock = stock;
        this.itemNbt = itemNbt;
    }

    public ResourceLocation getItemId() { return itemId; }

    public Item getItem() {
        return ForgeRegistries.ITEMS.getValue(itemId);
    }

    /** Returns a fresh ItemStack with correct item + NBT for display/purchase. */
    public ItemStack getItemStack() {
        Item item = getItem();
        // An id that the item registry cannot resolve yields the fallback stack rather than a new
        // one.
        if (item == null) return ItemStack.f_41583_;
        ItemStack stack = new ItemStack(item);
        if (itemNbt != null) {
            // Apply a copy of the stored NBT tag to the stack
            stack.m_41751_(itemNbt.m_6426_());
        }
        return stack;
    }

    public CompoundTag getItemNbt() { return itemNbt; }

    public int getBuyPrice() { return buyPrice; }

    public int getStock() { return stock; }

    public int getMaxStock() { return maxStock; }

    public boolean isOutOfStock() { return stock <= 0; }

    public void decrementStock() {
        // Stops at zero, so calling this on an empty entry does nothing and stock never goes
        // negative.
        if (stock > 0) stock--;
    }

    // ---- Serialization ----

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("itemId", itemId.toString());
        tag.m_128405_("buyPrice", buyPrice);
        tag.m_128405_("stock", stock);
        tag.m_128405_("maxStock", maxStock);
        if (itemNbt != null) {
            tag.m_128365_("itemNbt", itemNbt);
        }
        return tag;
    }

    public static ShopEntry load(CompoundTag tag) {
        ResourceLocation itemId = new ResourceLocation(tag.m_128461_("itemId"));
        int buyPrice = tag.m_128451_("buyPrice");
        // A negative saved stock is clamped to zero.
        int stock = Math.max(0, tag.m_128451_("stock"));
        // Older tags without maxStock fall back to the stock, and the check below keeps the
        // maximum at least the stock: a stock of 5 with a saved maximum of 3 loads as 5 and 5.
        int maxStock = tag.m_128441_("maxStock") ? Math.max(0, tag.m_128451_("maxStock")) : stock;
        if (maxStock < stock) {
            maxStock = stock;
        }

        ShopEntry entry;
        if (tag.m_128441_("itemNbt")) {
            entry = new ShopEntry(itemId, buyPrice, stock, tag.m_128469_("itemNbt"));
        } else {
            entry = new ShopEntry(itemId, buyPrice, stock);
        }

        // Both constructors set maxStock to the stock, so the loaded maximum must be applied
        // afterwards.
        entry.maxStock = maxStock;
        entry.stock = stock;
        return entry;
    }
}
