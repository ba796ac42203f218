/*
 * Saves three server-wide singletons together in one saved-data record named DATA_NAME: the shop
 * manager, the player points manager and the player market manager. The instance holds no state of
 * its own. load pushes each sub-tag into its singleton, and m_7176_ takes a fresh snapshot from
 * each one, so the keys written there must match the keys read in load.
 */
package com.ellavia.xpshop.data;

import com.ellavia.xpshop.market.PlayerMarketManager;
import com.ellavia.xpshop.shop.ShopManager;

import javax.annotation.Nonnull;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class XPShopDataManager extends SavedData {
    public static final String DATA_NAME = "xpshop_data";

    /**
     * Returns an empty holder. If a key is missing or holds the wrong type, that singleton keeps
     * its current contents rather than being cleared.
     */
    public static XPShopDataManager load(CompoundTag nbt) {
        XPShopDataManager data = new XPShopDataManager();

        // 10 = compound tag
        if (nbt.m_128425_("shopData", 10)) {
            ShopManager.getInstance().loadFromNBT(nbt.m_128469_("shopData"));
        }

        if (nbt.m_128425_("pointsData", 10)) {
            PlayerPointsManager.getInstance().load(nbt.m_128469_("pointsData"));
        }

        if (nbt.m_128425_("marketData", 10)) {
            PlayerMarketManager.getInstance().loadFromNBT(nbt.m_128469_("marketData"));
        }

        return data;
    }

    @Override
    @Nonnull
    public CompoundTag m_7176_(@Nonnull CompoundTag nbt) {
        nbt.m_128365_("shopData", ShopManager.getInstance().saveToNBT());
        nbt.m_128365_("pointsData", PlayerPointsManager.getInstance().save());
        nbt.m_128365_("marketData", PlayerMarketManager.getInstance().saveToNBT());
        return nbt;
    }

    public static XPShopDataManager get(ServerLevel level) {
        return level.m_8895_().m_164861_(
            XPShopDataManager::load,
            XPShopDataManager::new,
            DATA_NAME
        );
    }

    /**
     * Looks up or creates the level's instance through get and calls m_77762_ on it; no tag is
     * built here.
     */
    public static void saveNow(ServerLevel level) {
        get(level).m_77762_();
    }
}
