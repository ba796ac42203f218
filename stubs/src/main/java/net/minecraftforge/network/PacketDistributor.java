// Stand-in for Forge's PacketDistributor: picks which players a server-to-client message goes to.
package net.minecraftforge.network;

import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER =
            new PacketDistributor<>(player -> p -> p != null && p == player.get());

    private final Function<Supplier<T>, Predicate<Player>> targets;

    private PacketDistributor(Function<Supplier<T>, Predicate<Player>> targets) {
        this.targets = targets;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(targets.apply(input));
    }

    /**
     * Forge's PacketTarget sends packets itself; this stub's only tests whether a player is one of
     * its targets.
     */
    public static class PacketTarget {
        private final Predicate<Player> reaches;

        PacketTarget(Predicate<Player> reaches) {
            this.reaches = reaches;
        }

        /** Host: whether the message goes to this player. */
        public boolean reaches(Player player) {
            return reaches.test(player);
        }
    }
}
