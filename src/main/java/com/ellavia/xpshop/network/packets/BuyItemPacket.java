/*
 * Carries a shop section index and entry index from the client so the server can try a purchase
 * for the sending player. The handler runs on the work queue. It calls buyItem, reads the
 * remaining buy cooldown and replies to that player with a BuyResultPacket holding both values.
 * For result codes 2 and 3 it also passes the player a red text component and resyncs the shop to
 * them.
 */
package com.ellavia.xpshop.network.packets;

import com.ellavia.xpshop.config.XPShopConfig;
import com.ellavia.xpshop.network.NetworkHandler;
import com.ellavia.xpshop.shop.ShopManager;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class BuyItemPacket {

    private final int sectionIndex;
    private final int entryIndex;

    public BuyItemPacket(int sectionIndex, int entryIndex) {
        this.sectionIndex = sectionIndex;
        this.entryIndex   = entryIndex;
    }

    public static void encode(BuyItemPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.sectionIndex);
        buf.writeInt(msg.entryIndex);
    }

    public static BuyItemPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the first int read becomes sectionIndex,
        // which matches the write order in encode.
        return new BuyItemPacket(buf.readInt(), buf.readInt());
    }

    public static void handle(BuyItemPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // Without a sending server player there is nobody to charge or reply to, so the
            // request is dropped.
            if (player == null) return;

            // Attempt the purchase
            int result = ShopManager.getInstance().buyItem(player,
                    msg.sectionIndex, msg.entryIndex);

            // Compute remaining cooldown seconds for the response
            int rem = ShopManager.getInstance().getBuyCooldownRemaining(player);
            // The reply goes out for every result code and before any failure message, so the
            // client can always update its cooldown state.
            NetworkHandler.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> player),
                    new BuyResultPacket(result, rem));

            if (result == 2) {
                player.m_213846_(Component.m_237113_(
                        XPShopConfig.USE_POINTS_INSTEAD_OF_XP.get()
                                ? "Not enough Points." : "Not enough XP.")
                        .m_130940_(ChatFormatting.RED));
                ShopManager.getInstance().syncToPlayer(player);
            } else if (result == 3) {
                player.m_213846_(Component.m_237113_("Out of stock.")
                        .m_130940_(ChatFormatting.RED));
                ShopManager.getInstance().syncToPlayer(player);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
