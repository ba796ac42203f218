/*
 * Keeps each player's most recent shop purchases as saved data, newest first and capped at
 * MAX_ENTRIES. It also holds a static client-side copy that is filled from outside through
 * setClientHistory. On the server, record adds entries and calls m_77762_, getHistory hands out
 * snapshots, and load and m_7176_ convert the map to and from a list of per-player tags. The
 * client cache is separate from any server instance and is emptied whenever setClientWorldKey
 * receives a different key.
 */
package com.ellavia.xpshop.history;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.registries.ForgeRegistries;

public class BuyHistoryManager extends SavedData {
    public static final int MAX_ENTRIES = 70;
    private static final String DATA_NAME = "xpshop_buy_history";

    /**
     * The concurrent map guards only the map itself. Each ArrayList is guarded by synchronizing on
     * the list, which every reader and writer in this class does.
     */
    private final Map<UUID, List<SellHistoryEntry>> byPlayer = new ConcurrentHashMap<>();
    private static final Map<UUID, List<SellHistoryEntry>> CLIENT_CACHE = new ConcurrentHashMap<>();
    private static String clientWorldKey = "";

    /**
     * Always resolves to the level returned by m_129783_, so calls from any level share one
     * instance.
     */
    public static BuyHistoryManager get(ServerLevel level) {
        MinecraftServer server = level.m_7654_();
        ServerLevel overworld = server.m_129783_();
        return overworld.m_8895_().m_164861_(
                BuyHistoryManager::load,
                BuyHistoryManager::new,
                DATA_NAME);
    }

    public void record(ServerPlayer player, ItemStack stack, int count, int pointsSpent) {
        if (player == null || stack == null || stack.m_41619_() || pointsSpent <= 0) {
            return;
        }
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // An item with no registry key is recorded under minecraft:air.
        String itemId = id != null ? id.toString() : "minecraft:air";
        String name = stack.m_41786_().getString();
        SellHistoryEntry entry = new SellHistoryEntry(itemId, name, count, pointsSpent,
                System.currentTimeMillis());
        List<SellHistoryEntry> list = byPlayer.computeIfAbsent(player.m_20148_(),
                uuid -> new ArrayList<>());
        synchronized (list) {
            // Inserting at index 0 keeps the newest entry first, and trimming from the end drops
            // the oldest. With 70 entries, a new purchase makes 71 and removes the one that was
            // 70th.
            list.add(0, entry);
            while (list.size() > MAX_ENTRIES) {
                list.remove(list.size() - 1);
            }
        }
        m_77762_();
    }

    public List<SellHistoryEntry> getHistory(UUID playerId) {
        List<SellHistoryEntry> list = byPlayer.get(playerId);
        if (list == null) {
            return Collections.emptyList();
        }
        synchronized (list) {
            // Copies under the lock so callers can iterate while record keeps adding.
            return new ArrayList<>(list);
        }
    }

    public static void setClientHistory(UUID playerId, List<SellHistoryEntry> entries) {
        CLIENT_CACHE.put(playerId, new ArrayList<>(entries));
    }

    public static List<SellHistoryEntry> getClientHistory(UUID playerId) {
        List<SellHistoryEntry> cached = CLIENT_CACHE.get(playerId);
        // Returns the cached list itself, not a copy. A player with no cache entry gets an
        // immutable empty list.
        return cached == null ? Collections.emptyList() : cached;
    }

    public static void clearClientCache() {
        CLIENT_CACHE.clear();
        clientWorldKey = "";
    }

    public static void setClientWorldKey(String worldKey) {
        if (worldKey == null) {
            worldKey = "";
        }
        // Clears only when the key changes, so repeated calls with the same key keep the cache. A
        // null key is treated the same as the empty key.
        if (!worldKey.equals(clientWorldKey)) {
            CLIENT_CACHE.clear();
            clientWorldKey = worldKey;
        }
    }

    public static BuyHistoryManager load(CompoundTag tag) {
        BuyHistoryManager history = new BuyHistoryManager();
        // 9 = list tag, 10 = compound tag
        if (tag.m_128425_("players", 9)) {
            ListTag players = tag.m_128437_("players", 10);
            for (int i = 0; i < players.size(); i++) {
                CompoundTag playerTag = players.m_128728_(i);
                // A malformed uuid or any failing entry drops that player's whole history, while
                // other players still load.
                try {
                    UUID playerId = UUID.fromString(playerTag.m_128461_("uuid"));
                    ListTag entries = playerTag.m_128437_("entries", 10);
                    List<SellHistoryEntry> list = new ArrayList<>();
                    // Keeps only the first MAX_ENTRIES saved entries. These are the newest,
                    // because m_7176_ writes in list order.
                    for (int j = 0; j < entries.size() && j < MAX_ENTRIES; j++) {
                        list.add(SellHistoryEntry.load(entries.m_128728_(j)));
                    }
                    history.byPlayer.put(playerId, list);
                } catch (Exception ignored) {
                }
            }
        }
        return history;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag players = new ListTag();
        for (Map.Entry<UUID, List<SellHistoryEntry>> e : byPlayer.entrySet()) {
            CompoundTag playerTag = new CompoundTag();
            playerTag.m_128359_("uuid", e.getKey().toString());
            ListTag entries = new ListTag();
            List<SellHistoryEntry> list = e.getValue();
            synchronized (list) {
                for (int i = 0; i < Math.min(list.size(), MAX_ENTRIES); i++) {
                    entries.add(list.get(i).save());
                }
            }
            playerTag.m_128365_("entries", entries);
            players.add(playerTag);
        }
        tag.m_128365_("players", players);
        return tag;
    }
}
