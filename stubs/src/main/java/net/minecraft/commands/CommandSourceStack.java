// Stand-in for Minecraft's CommandSourceStack (1.20.1, SRG names): who runs a command (a player or the console).
package net.minecraft.commands;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import java.util.function.Supplier;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;

    /** Host: a player source, or the server console when player is null. */
    public CommandSourceStack(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public MinecraftServer getServer() { return server; }

    /** Host: the player running the command, null for the console. */
    public ServerPlayer getPlayer() { return player; }

    /** hasPermission: the console has every level. */
    public boolean m_6761_(int level) { return player == null || player.m_20310_(level); }

    /** sendSuccess: to the source; when broadcastToAdmins also "[Name: text]" in grey italics to the other ops. */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        Component text = message.get();
        send(text);
        if (broadcastToAdmins) {
            String name = player == null ? "Server" : player.m_36316_().getName();
            Component admin = Component.m_237113_("[" + name + ": ").m_7220_(text).m_130946_("]")
                    .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC);
            server.m_6846_().m_11314_().stream().filter(p -> p != player && p.m_20310_(2)).forEach(p -> p.m_213846_(admin));
        }
    }

    /** sendFailure: the message in red. */
    public void m_81352_(Component message) { send(message.m_6881_().m_130940_(ChatFormatting.RED)); }

    private void send(Component text) {
        if (player != null) {
            player.m_213846_(text);
        } else {
            System.out.println("[server] " + text.getString());
        }
    }
}
