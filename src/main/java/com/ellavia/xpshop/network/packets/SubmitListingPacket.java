package com.ellavia.xpshop.network.packets;

import com.ellavia.xpshop.market.PlayerMarketManager;
import com.ellavia.xpshop.menu.ListItemMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client request to list a stack at a price. The client's stack only picks what to take; the item
 * listed always comes from the server's slot or inventory.
 */
public class SubmitListingPacket {
    private final int price;
    private final ItemStack clientStack;   // exact stack chosen by client

    public SubmitListingPacket(int price, ItemStack clientStack) {
        this.price = price;
        this.clientStack = clientStack.m_41777_();
    }

    public static void encode(SubmitListingPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.price);
        buf.m_130055_(msg.clientStack);
    }

    public static SubmitListingPacket decode(FriendlyByteBuf buf) {
        int price = buf.readInt();
        ItemStack stack = buf.m_130267_();
        return new SubmitListingPacket(price, stack);
    }

    public static void handle(SubmitListingPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // A zero or negative price or an empty stack ends silently with nothing moved.
            if (player == null || msg.price <= 0 || msg.clientStack.m_41619_()) return;

            // The listing screen must be open
            AbstractContainerMenu open = player.f_36096_;
            if (!(open instanceof ListItemMenu listMenu)) return;

            // 1) Resolve the exact item: prefer what's actually in the listing slot
            ItemStack taken;
            ItemStack slotStack = listMenu.listingContainer.m_8020_(0);

            // The slot is used only when it matches the client's stack and has the same count. Any
            // mismatch falls through to the inventory search.
            if (!slotStack.m_41619_() && ItemStack.m_150942_(slotStack, msg.clientStack)
                    && slotStack.m_41613_() == msg.clientStack.m_41613_()) {
                // Take from the listing slot (authoritative)
                taken = slotStack.m_41777_();
                listMenu.listingContainer.m_6836_(0, ItemStack.f_41583_);
            } else {
                // 2) Fall back to a strict exact-stack pull from the player's inventory
                taken = takeExactFromInventory(player.m_150109_(), msg.clientStack);
            }

            if (taken.m_41619_()) {
                return; // stack not found anywhere
            }

            // 3) Sync the menu and create the listing
            listMenu.m_38946_();
            // The item has already left the slot or inventory at this point. If listing fails, the
            // branch below gives it back.
            boolean success = PlayerMarketManager.getInstance().listItem(player, taken, msg.price);
            if (success) {
                // Close the listing screen
                player.m_6915_();
            } else {
                // 4) Return the item if listing failed
                if (!player.m_150109_().m_36054_(taken)) {
                    // Used when the first call returns false, so the item is still handed back and
                    // not lost.
                    player.m_36176_(taken, false);
                }
                listMenu.m_38946_();
            }
        });
        ctx.get().setPacketHandled(true);
    }

    /** Strict match: exact item & count anywhere in the player's inventory. */
    private static ItemStack takeExactFromInventory(Inventory inv, ItemStack template) {
        // Slots are scanned in index order. Only the first slot matching both item and count is
        // taken; smaller stacks are never combined.
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack slot = inv.m_8020_(i);
            if (!slot.m_41619_()
                    && ItemStack.m_150942_(slot, template)
                    && slot.m_41613_() == template.m_41613_()) {
                ItemStack removed = slot.m_41777_();
                inv.m_6836_(i, ItemStack.f_41583_);
                return removed;
            }
        }
        return ItemStack.f_41583_;
    }
}
