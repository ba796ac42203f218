/*
 * The whole body is one double. encode writes it with writeDouble and decode reads it with
 * readDouble, so the two must stay in step. On the client the handler passes it to
 * FractionalSellLedger.setClientResidual, keyed by the local player's m_20148_() value.
 */
package com.ellavia.xpshop.network.packets;

import com.ellavia.xpshop.shop.FractionalSellLedger;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → Client: sync the player's current sell residual (fractional XP leftover).
 * Sent after every sell transaction.
 */
public class SyncSellResidualPacket {

    /**
     * Kept as a double so a fractional leftover such as 0.4 arrives unrounded.
     */
    private final double residual;

    public SyncSellResidualPacket(double residual) {
        this.residual = residual;
    }

    public static void encode(SyncSellResidualPacket msg, FriendlyByteBuf buf) {
        buf.writeDouble(msg.residual);
    }

    public static SyncSellResidualPacket decode(FriendlyByteBuf buf) {
        return new SyncSellResidualPacket(buf.readDouble());
    }

    public static void handle(SyncSellResidualPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // Only the client applies the value; a copy received on the server is ignored.
            if (ctx.get().getDirection().getReceptionSide().isClient()) {
                applyClient(msg.residual);
            }
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * The annotation keeps the Minecraft client references out of dedicated-server builds; handle
     * reaches this only after the client check.
     */
    @OnlyIn(Dist.CLIENT)
    private static void applyClient(double residual) {
        Minecraft mc = Minecraft.m_91087_();
        // When there is no local player yet, the residual is dropped rather than stored.
        if (mc.f_91074_ != null) {
            FractionalSellLedger.setClientResidual(mc.f_91074_.m_20148_(), residual);
        }
    }
}
