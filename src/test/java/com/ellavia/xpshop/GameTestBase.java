package com.ellavia.xpshop;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.ellavia.xpshop.shop.PriceCalculator;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import standin.Content;
import standin.Game;

/** Starts the mod in {@code standin.Game} in a fresh folder, as the player's own game would. */
abstract class GameTestBase {

    @TempDir
    Path dir;
    Game game;
    ServerPlayer dev;

    /** Starts with {@code config/xpshop-common.toml} holding the given lines, and logs in Dev (op). */
    void start(String... toml) {
        startIn(dir, toml);
        dev = game.login("Dev", true);
    }

    void startIn(Path runDir, String... toml) {
        try {
            // The config file is written before the game is built and started, so the mod reads
            // these lines at startup.
            Files.createDirectories(runDir.resolve("config"));
            Files.writeString(runDir.resolve("config/xpshop-common.toml"), String.join("\n", toml) + "\n");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        PriceCalculator.clearPriceCache(); // a real server starts in a new JVM, with empty price caches
        game = new Game(runDir);
        game.start();
    }

    @AfterEach
    void stopGame() {
        // The game is null when a test never called start, or failed before the game was built.
        if (game != null) game.stop();
        // Tests that stop one game and start another in the same method leave only the newest game
        // here to stop.
        game = null;
    }

    static String chat(ServerPlayer player) {
        // Every message the player received, in order, one per line, so a check can match text
        // from any of them.
        return String.join("\n", player.received.stream().map(Component::getString).toList());
    }

    static Item item(String id) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
    }

    /** Registers plain items under these ids (once), as another installed mod would. */
    static void installModItems(String... ids) {
        for (String id : ids) {
            // The registry check makes repeat calls in the same JVM harmless; each id is added
            // only the first time.
            if (!ForgeRegistries.ITEMS.containsKey(new ResourceLocation(id))) Content.addModItem(id, new Item(new Item.Properties()));
        }
    }

    static ItemStack stack(String id, int count) {
        return new ItemStack(item(id), count);
    }

    Screen screen() {
        return Minecraft.m_91087_().f_91080_;
    }

    /** Renders a frame and returns every string it drew, one a line. */
    String screenText() {
        Minecraft mc = Minecraft.m_91087_();
        mc.render();
        // Only the text drawn by this render is returned, so a change made after the last click
        // shows up here.
        return String.join("\n", mc.lastFrameText);
    }

    List<String> soundsPlayed() {
        return Minecraft.m_91087_().m_91106_().played.stream()
                .map(s -> s.getSound().getLocation().toString()).toList();
    }
}
