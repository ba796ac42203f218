/*
 * Carries a purchase result code and the remaining cooldown in seconds from the server to the
 * client. On the client the handler writes both values into ShopManager's client buy cooldown
 * fields. Code 1 with a positive cooldown starts a cooldown and code 0 clears it. Any other code
 * leaves the fields unchanged.
 */
package com.ellavia.xpshop.network.packets;

import com.ellavia.xpshop.shop.ShopManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class BuyResultPacket {

    private final int result;
    private final int cooldownSeconds; // remaining buy cooldown in seconds

    public BuyResultPacket(int result, int cooldownSeconds) {
        this.result = result;
        this.cooldownSeconds = cooldownSeconds;
    }

    public static void encode(BuyResultPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.result);
        buf.m_130130_(msg.cooldownSeconds);
    }

    public static BuyResultPacket decode(FriendlyByteBuf buf) {
        // Reads the two values in the order encode wrote them, so the first becomes result and the
        // second becomes cooldownSeconds.
        return new BuyResultPacket(buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(BuyResultPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                    ShopManager sm = ShopManager.getInstance();
                    if (msg.result == 1 && msg.cooldownSeconds > 0) {
                        sm.clientBuyCooldownUntil =
                                System.currentTimeMillis() + msg.cooldownSeconds * 1000L;
                        sm.clientBuyCooldownSecs = msg.cooldownSeconds;
                    } else if (msg.result == 0) {
                        sm.clientBuyCooldownUntil = 0;
                        sm.clientBuyCooldownSecs  = 0;
                    }
                })
        );
        ctx.get().setPacketHandled(true);
    }
}
