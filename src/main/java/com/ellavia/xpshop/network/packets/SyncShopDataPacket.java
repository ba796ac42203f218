/*
 * Ships the shop's state as one CompoundTag. encode writes the tag and decode reads it into a new
 * packet. The handler applies it through ShopManager.loadClientFromNBT on the main thread. It
 * follows the same shape as SyncPlayerMarketPacket and differs only in which manager receives the
 * data.
 */
package com.ellavia.xpshop.network.packets;

import com.ellavia.xpshop.shop.ShopManager;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncShopDataPacket {
    /**
     * Whole serialized shop state; the body carries nothing else.
     */
    private final CompoundTag data;

    public SyncShopDataPacket(CompoundTag data) {
        this.data = data;
    }

    public static void encode(SyncShopDataPacket msg, FriendlyByteBuf buf) {
        buf.m_130079_(msg.data);
    }

    public static SyncShopDataPacket decode(FriendlyByteBuf buf) {
        return new SyncShopDataPacket(buf.m_130260_());
    }

    public static void handle(SyncShopDataPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // Load shop data on client
            ShopManager.loadClientFromNBT(msg.data);
        });
        // The packet is flagged handled right away, while the load itself runs later in the queued
        // task.
        ctx.get().setPacketHandled(true);
    }
}
