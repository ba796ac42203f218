/*
 * Plays a sound on the client and carries no data. encode writes nothing and decode builds a fresh
 * empty instance, so the body is zero bytes on both ends. handle queues the work on the main
 * thread and marks the packet handled straight away.
 */
package com.ellavia.xpshop.network.packets;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.sounds.SoundEvents;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;

public class QuickSellRejectPacket {
    public static void encode(QuickSellRejectPacket msg, FriendlyByteBuf buf) { /* empty */ }
    public static QuickSellRejectPacket decode(FriendlyByteBuf buf) { return new QuickSellRejectPacket(); }

    public static void handle(QuickSellRejectPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // This check runs inside the queued task, so playNo is reached only when the receiving
            // side is the client. A copy received on the server does nothing.
            if (ctx.get().getDirection().getReceptionSide().isClient()) {
                playNo();
            }
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * The annotation keeps this method and its Minecraft client references out of dedicated-server
     * builds; handle calls it only after the client-side check.
     */
    @OnlyIn(Dist.CLIENT)
    private static void playNo() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null) {
            mc.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12507_, 0.90f));
        }
    }
}
