// Stand-in for Minecraft's PlayerList (1.20.1, SRG names): the players logged in to the server, their XP and inventory kept in <world>/playerdata.
package net.minecraft.server.players;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlayerList {
    private final CopyOnWriteArrayList<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final Path playerDataDir;

    public PlayerList(Path playerDataDir) {
        this.playerDataDir = playerDataDir;
    }

    /** getPlayers */
    public List<ServerPlayer> m_11314_() { return players; }

    /** getPlayer by UUID, or null. */
    public ServerPlayer m_11259_(UUID uuid) {
        return players.stream().filter(p -> p.m_20148_().equals(uuid)).findFirst().orElse(null);
    }

    /** Logs the player in with the XP and inventory saved at the last logout or save. */
    public void add(ServerPlayer player) {
        if (!players.addIfAbsent(player)) return;
        CompoundTag tag = read(file(player));
        if (tag == null) return;
        player.f_36078_ = tag.m_128451_("XpLevel");
        player.f_36080_ = (float) tag.m_128459_("XpP");
        player.f_36079_ = tag.m_128451_("XpTotal");
        ListTag items = tag.m_128437_("Inventory", 10);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag item = items.m_128728_(i);
            player.m_150109_().m_6836_(item.m_128451_("Slot"), ItemStack.m_41712_(item));
        }
    }

    public void remove(ServerPlayer player) {
        if (players.remove(player)) save(player);
    }

    public void saveAll() { players.forEach(this::save); }

    /**
     * Saves only the XP fields and the inventory, unlike vanilla, which writes the player's whole
     * saved data.
     */
    private void save(ServerPlayer player) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("XpLevel", player.f_36078_);
        tag.m_128347_("XpP", player.f_36080_);
        tag.m_128405_("XpTotal", player.f_36079_);
        ListTag items = new ListTag();
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            if (inv.m_8020_(i).m_41619_()) continue;
            CompoundTag item = inv.m_8020_(i).m_41739_(new CompoundTag());
            item.m_128405_("Slot", i);
            items.add(item);
        }
        tag.m_128365_("Inventory", items);
        try {
            NbtIo.writeFile(tag, file(player));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Path file(ServerPlayer player) {
        return playerDataDir.resolve(player.m_20148_() + ".dat");
    }

    private static CompoundTag read(Path file) {
        try {
            return NbtIo.readFile(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Case-insensitive, as vanilla. */
    public ServerPlayer getPlayerByName(String name) {
        return players.stream().filter(p -> p.m_36316_().getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }
}
