// Stand-in for Minecraft's ServerPlayer (1.20.1, SRG names): a logged-in player with op level, chat and sounds kept.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ServerPlayer extends Player {
    /** Host: every message sent to this player (m_213846_). */
    public final List<Component> received = new ArrayList<>();
    /** Host: every sound played to this player (m_6330_). */
    public final List<SoundEvent> heardSounds = new ArrayList<>();

    private final MinecraftServer server;
    private int opLevel;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, UUID uuid, String name) {
        super(server.m_129783_(), new GameProfile(uuid, name));
        this.server = server;
    }

    /** serverLevel */
    public ServerLevel m_284548_() { return server.m_129783_(); }

    public void setOpLevel(int level) { this.opLevel = level; }

    /** hasPermissions: op level at least that. */
    public boolean m_20310_(int level) { return opLevel >= level; }

    /** sendSystemMessage: kept in received and printed. */
    public void m_213846_(Component message) {
        received.add(message);
        System.out.println("[chat to " + m_36316_().getName() + "] " + message.getString());
    }

    /** playNotifySound */
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) { heardSounds.add(sound); }

    /** Host: the next container id (1..100), as vanilla counts them. */
    public int nextContainerCounter() { return containerCounter = containerCounter % 100 + 1; }

    /** closeContainer; for the local player the client's screen of that menu closes too (the close packet). */
    @Override
    public void m_6915_() {
        AbstractContainerMenu open = f_36096_;
        super.m_6915_();
        Minecraft mc = Minecraft.m_91087_();
        if (open != inventoryMenu && mc != null && mc.f_91074_ == this
                && mc.f_91080_ instanceof AbstractContainerScreen<?> screen && screen.m_6262_() == open) {
            mc.m_91152_(null);
        }
    }
}
