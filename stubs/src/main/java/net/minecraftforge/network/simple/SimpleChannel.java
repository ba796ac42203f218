// Stand-in for Forge's SimpleChannel: encodes each message into a FriendlyByteBuf, decodes it and runs its handler.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Delivers each message inside one process rather than over a network: it encodes to a buffer,
 * decodes with the codec its written index selects and calls the handler at once, whereas Forge
 * sends packets between client and server.
 */
public class SimpleChannel {
    private record Codec<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    private final ResourceLocation name;
    private final Map<Class<?>, Codec<?>> byClass = new HashMap<>();
    private final Map<Integer, Codec<?>> byIndex = new HashMap<>();

    /** Host: made by NetworkRegistry.newSimpleChannel. */
    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <MSG> void registerMessage(int index, Class<MSG> messageType, BiConsumer<MSG, FriendlyByteBuf> encoder,
                                      Function<FriendlyByteBuf, MSG> decoder,
                                      BiConsumer<MSG, Supplier<NetworkEvent.Context>> messageConsumer) {
        if (byIndex.containsKey(index) || byClass.containsKey(messageType)) {
            throw new IllegalArgumentException("Channel " + name + ": message index " + index + " or "
                    + messageType.getName() + " registered twice");
        }
        Codec<MSG> codec = new Codec<>(index, encoder, decoder, messageConsumer);
        byClass.put(messageType, codec);
        byIndex.put(index, codec);
    }

    /** Client to server, sent as the local player; dropped when there is none (not in a world). */
    public <MSG> void sendToServer(MSG message) {
        if (localPlayer() instanceof ServerPlayer sender) {
            deliver(message, NetworkDirection.PLAY_TO_SERVER, sender);
        }
    }

    /** Server to client: only the local player has a client here. */
    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        Player local = localPlayer();
        // Only the local player receives server-to-client messages here; Forge sends to every
        // player the target reaches.
        if (local != null && target.reaches(local)) {
            deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
        }
    }

    private static Player localPlayer() {
        Minecraft mc = Minecraft.m_91087_();
        return mc == null ? null : mc.f_91074_;
    }

    @SuppressWarnings("unchecked")
    private <MSG> void deliver(MSG message, NetworkDirection direction, ServerPlayer sender) {
        Codec<MSG> codec = (Codec<MSG>) byClass.get(message.getClass());
        if (codec == null) {
            throw new IllegalArgumentException("Channel " + name + ": unregistered message " + message.getClass().getName());
        }
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.m_130130_(codec.index());
        codec.encoder().accept(message, buf);

        Codec<MSG> received = (Codec<MSG>) byIndex.get(buf.m_130242_());
        MSG decoded = received.decoder().apply(buf);
        if (buf.readableBytes() > 0) {
            System.err.println("[SimpleChannel] " + message.getClass().getSimpleName() + ": "
                    + buf.readableBytes() + " bytes left after decoding");
        }
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        received.handler().accept(decoded, () -> context);
    }
}
