/*
 * Carries the result of one sell batch from server to client: points, item count, a success flag
 * and a comma-separated list of item ids. On the client it updates the local tracker caches for
 * each id, plays a sound sized to the payout and stores the result for on-screen feedback. Encode
 * and decode must keep the same field order.
 */
package com.ellavia.xpshop.network.packets;

import com.ellavia.xpshop.client.ClientSellFeedback;
import com.ellavia.xpshop.shop.BasicBlockSellTracker;
import com.ellavia.xpshop.shop.DynamicSellReductionTracker;
import com.ellavia.xpshop.shop.RenewableSellTracker;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class SellResultPacket {
    private final int points;
    private final int itemCount;
    private final boolean success;
    private final String itemIds; // comma-separated ids of the sold items

    public SellResultPacket(int points, int itemCount, boolean success) {
        // Builds a result with no item ids, which leaves the client's trackers unchanged.
        this(points, itemCount, success, "");
    }

    public SellResultPacket(int points, int itemCount, boolean success, String itemIds) {
        this.points = points;
        this.itemCount = itemCount;
        this.success = success;
        // A null id list is stored as empty, so encode and applyClient never see null.
        this.itemIds = itemIds == null ? "" : itemIds;
    }

    public static void encode(SellResultPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.points);
        buf.m_130130_(msg.itemCount);
        buf.writeBoolean(msg.success);
        // Written as varint, varint, boolean, then a string of at most 32767 characters, the same
        // order decode reads.
        buf.m_130072_(msg.itemIds == null ? "" : msg.itemIds, 32767);
    }

    public static SellResultPacket decode(FriendlyByteBuf buf) {
        return new SellResultPacket(
                buf.m_130242_(),
                buf.m_130242_(),
                buf.readBoolean(),
                buf.m_130136_(32767)
        );
    }

    public static void handle(SellResultPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // Client work runs only when this packet arrives on the client side.
            if (ctx.get().getDirection().getReceptionSide().isClient()) {
                applyClient(msg);
            }
        });
        ctx.get().setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static void applyClient(SellResultPacket msg) {
        // Success counts only with both the flag set and at least one item, so any other result is
        // stored as a failure even if points are nonzero.
        if (msg.success && msg.itemCount > 0) {
            if (msg.itemIds != null && !msg.itemIds.isEmpty()) {
                // Every listed id is passed the batch's total itemCount, not a count for that id
                // alone.
                String[] ids = msg.itemIds.split(",");
                for (String rawId : ids) {
                    String id = rawId == null ? "" : rawId.trim();
                    if (id.isEmpty()) continue;
                    // Client-side cache of global sells
                    DynamicSellReductionTracker.clientRecordSaleById(id, msg.itemCount);
                    // Mirror sold markers into the basic-block and renewable trackers
                    try {
                        // A malformed id throws inside this try, and the catch skips just that id
                        // so the rest of the list is still applied.
                        ResourceLocation rl = ResourceLocation.m_135820_(id);
                        if (rl != null) {
                            Item item = ForgeRegistries.ITEMS.getValue(rl);
                            if (item != null) {
                                // A one-item stack serves as a marker for the two trackers, which
                                // are given the item alone.
                                ItemStack marker = new ItemStack(item);
                                BasicBlockSellTracker.markClientSold(marker);
                                RenewableSellTracker.markClientSold(marker);
                            }
                        }
                    } catch (Throwable ignored) { /* safe no-op */ }
                }
            }
            Minecraft mc = Minecraft.m_91087_();
            if (mc != null) {
                // Large payouts get the level-up sound
                if (msg.points > 500) {
                    mc.m_91106_().m_120367_(
                            SimpleSoundInstance.m_119752_(
                                    SoundEvents.f_12275_, 1.0f));
                } else {
                    // Subtle confirm blip
                    mc.m_91106_().m_120367_(
                            SimpleSoundInstance.m_119752_(
                                    SoundEvents.f_11871_, 1.2f));
                }
            }
            // The feedback is stored after the sound, and it stores success even if no Minecraft
            // instance was found.
            ClientSellFeedback.setLastResult(msg.points, msg.itemCount, true);
        } else {
            ClientSellFeedback.setLastResult(msg.points, msg.itemCount, false);
        }
    }
}
