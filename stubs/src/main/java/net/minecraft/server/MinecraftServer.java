// Stand-in for Minecraft's MinecraftServer (1.20.1, SRG names): the integrated server of the host.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.commands.GiveCommand;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

import java.nio.file.Path;

public class MinecraftServer {
    private final ServerLevel overworld;
    private final PlayerList playerList;
    private final RecipeManager recipeManager = new RecipeManager();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();

    public MinecraftServer(Path worldDir) {
        this.overworld = new ServerLevel(this, worldDir);
        this.playerList = new PlayerList(worldDir.resolve("playerdata"));
        // Only give is registered, not the other vanilla commands.
        GiveCommand.register(commands);
    }

    /** overworld */
    public ServerLevel m_129783_() { return overworld; }

    /** getLevel: only the overworld exists. */
    public ServerLevel m_129880_(ResourceKey<Level> key) {
        // Only the overworld exists, so every other key, nether and end included, gives null.
        return key != null && key.m_135782_().equals(Level.f_46428_.m_135782_()) ? overworld : null;
    }

    /** getPlayerList */
    public PlayerList m_6846_() { return playerList; }

    /** getRecipeManager */
    public RecipeManager m_129894_() { return recipeManager; }

    /** registryAccess */
    public RegistryAccess m_206579_() { return registryAccess; }

    public CommandDispatcher<CommandSourceStack> getCommands() { return commands; }

    /**
     * Host: runs a command line (leading slash optional) as the player, or as the console when player is null.
     * Any error reaches the source as a red message; returns the command's result, 0 when it failed.
     */
    public int runCommand(ServerPlayer player, String command) {
        String line = command.trim();
        CommandSourceStack source = new CommandSourceStack(this, player);
        try {
            return commands.execute(line.startsWith("/") ? line.substring(1) : line, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getRawMessage().getString()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command"));
        }
        return 0;
    }

    /** Host: writes every dirty saved data of the world. */
    public void saveAll() {
        playerList.saveAll();
        overworld.m_8895_().m_78151_();
    }
}
