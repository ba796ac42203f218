// Stand-in for Minecraft's EntityArgument (1.20.1, SRG names): a single player given by name, @s or @p.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

/** Parses to the selector text; the player is looked up when the command runs, as vanilla does. */
public class EntityArgument implements ArgumentType<String> {
    /** player */
    public static EntityArgument m_91466_() { return new EntityArgument(); }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String text = reader.readToSpace();
        String error = text.startsWith("@") ? (text.equals("@s") || text.equals("@p") ? null
                : text.equals("@a") || text.equals("@e") ? "Only one player is allowed, but the provided selector allows more than one"
                : "Unknown selector type '" + text + "'")
                : text.isEmpty() || text.length() > 16 ? "Invalid name or UUID" : null;
        if (error != null) {
            reader.setCursor(start);
            throw reader.error(error);
        }
        return text;
    }

    /** getPlayer: resolves the parsed selector among the server's players. */
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String selector = context.getArgument(name, String.class);
        CommandSourceStack source = context.getSource();
        PlayerList players = source.getServer().m_6846_();
        ServerPlayer found;
        if (selector.startsWith("@")) {
            found = source.getPlayer() != null || selector.equals("@s") || players.m_11314_().isEmpty()
                    ? source.getPlayer() : players.m_11314_().get(0);
        } else {
            found = players.getPlayerByName(selector);
        }
        if (found == null) {
            throw CommandSyntaxException.of("No player was found");
        }
        return found;
    }
}
