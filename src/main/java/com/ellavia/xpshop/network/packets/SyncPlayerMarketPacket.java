/*
 * The body is one CompoundTag of player-market data. encode writes it into the buffer and decode
 * reads it back. The handler passes it to PlayerMarketManager.loadClientFromNBT on the main
 * thread.
 */
package com.ellavia.xpshop.network.packets;

import com.ellavia.xpshop.market.PlayerMarketManager;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncPlayerMarketPacket {
    /**
     * Serialized market state, held as received and handed over unchanged.
     */
    private final CompoundTag data;

    public SyncPlayerMarketPacket(CompoundTag data) {
        this.data = data;
    }

    public static void encode(SyncPlayerMarketPacket msg, FriendlyByteBuf buf) {
        buf.m_130079_(msg.data);
    }

    public static SyncPlayerMarketPacket decode(FriendlyByteBuf buf) {
        return new SyncPlayerMarketPacket(buf.m_130260_());
    }

    public static void handle(SyncPlayerMarketPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // Running inside enqueueWork updates the manager on the main thread, not on the
            // network thread.
            PlayerMarketManager.loadClientFromNBT(msg.data);
        });
        ctx.get().setPacketHandled(true);
    }
}
