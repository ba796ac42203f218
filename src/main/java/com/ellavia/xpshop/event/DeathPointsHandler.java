/*
 * When a player dies, removes a configured percentage of their shop points. When enabled, it gives
 * exactly that amount to the player credited as the killer. Each balance change is followed by
 * syncToPlayer and markDirty on ShopManager, then a chat message to the affected player.
 */
package com.ellavia.xpshop.event;

import com.ellavia.xpshop.config.XPShopConfig;
import com.ellavia.xpshop.shop.ShopManager;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "xpshop")
public final class DeathPointsHandler {

    private DeathPointsHandler() {
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) {
            return;
        }

        if (!(event.getEntity() instanceof ServerPlayer victim)) {
            return;
        }

        if (!XPShopConfig.LOSE_POINTS_ON_DEATH.get()) {
            return;
        }

        int pct = XPShopConfig.DEATH_POINT_LOSS_PERCENTAGE.get();
        if (pct <= 0) {
            return;
        }

        int balance = ShopManager.getPlayerXPPoints(victim);
        if (balance <= 0) {
            return;
        }

        // Rounds down. A balance of 250 at 15% gives floor(37.5) = 37. A balance of 5 at 10% gives
        // 0, which ends the handler below with no message.
        int loss = (int) Math.floor(balance * (pct / 100.0));
        // Any setting of 100 or above takes the whole balance, so 150% still removes only what the
        // player has.
        if (pct >= 100) {
            loss = balance;
        }
        loss = Math.min(loss, balance);
        if (loss <= 0) {
            return;
        }

        ShopManager.addPlayerXPPoints(victim, -loss);
        ShopManager.getInstance().syncToPlayer(victim);
        ShopManager.getInstance().markDirty();

        String cur = ShopManager.currencyName();
        victim.m_213846_(Component.m_237113_(
                "You lost " + loss + " " + cur + " (" + pct + "% death penalty).")
                .m_130940_(ChatFormatting.RED));

        if (!XPShopConfig.TRANSFER_LOST_POINTS_TO_KILLER.get()) {
            return;
        }

        Entity source = event.getSource().m_7639_();
        if (!(source instanceof ServerPlayer killer)) {
            return;
        }
        // A player credited with their own death loses the points and does not get them back.
        if (killer.m_20148_().equals(victim.m_20148_())) {
            return;
        }

        // The killer gains exactly the amount taken, so the transfer neither creates nor destroys
        // points.
        ShopManager.addPlayerXPPoints(killer, loss);
        ShopManager.getInstance().syncToPlayer(killer);
        ShopManager.getInstance().markDirty();

        killer.m_213846_(Component.m_237113_(
                "You received " + loss + " " + cur + " from " + victim.m_36316_().getName() + ".")
                .m_130940_(ChatFormatting.GREEN));
    }
}
