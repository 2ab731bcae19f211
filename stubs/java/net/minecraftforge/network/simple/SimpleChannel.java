// Stand-in for Forge's SimpleChannel: encodes each message to bytes, decodes it and runs its handler on the other side, at once.
package net.minecraftforge.network.simple;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs each message's encoder, decoder and handler at once on the calling thread, for the one
 * local client only, where Forge sends a packet and runs handlers on the network thread.
 */
public class SimpleChannel {
    private static final Logger LOGGER = LogManager.getLogger("SimpleChannel");

    private record Message<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                              Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final List<Message<?>> messages = new ArrayList<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        messages.add(new Message<>(index, type, encoder, decoder, handler));
        LOGGER.info("Channel {}: registered message #{} {}", name, index, type.getSimpleName());
    }

    /** Host/tests: how many messages were registered. */
    public int messageCount() { return messages.size(); }

    /** Client to server: handled with the server player of this client as sender. */
    public <M> void sendToServer(M msg) {
        UUID client = clientPlayerUuid();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With no server or no local player the handler still runs, with a null sender.
        ServerPlayer sender = client == null || server == null ? null : server.m_6846_().m_11259_(client);
        deliver(msg, new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, sender));
    }

    /** Server to client: delivered when the one client's player is among the target's players. */
    public <M> void send(PacketDistributor.PacketTarget target, M msg) {
        UUID client = clientPlayerUuid();
        if (client != null && target.getPlayers().stream().anyMatch(p -> client.equals(p.m_20148_()))) {
            deliver(msg, new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null));
        }
    }

    private static UUID clientPlayerUuid() {
        Minecraft mc = Minecraft.m_91087_();
        return mc == null || mc.f_91074_ == null ? null : mc.f_91074_.m_20148_();
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M msg, NetworkEvent.Context ctx) {
        Message<M> out = (Message<M>) find(m -> m.type() == msg.getClass(), msg.getClass().getName());
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // The index is written as an int, where Forge writes one byte.
        buf.writeInt(out.index());
        out.encoder().accept(msg, buf);
        int index = buf.readInt();
        Message<Object> in = (Message<Object>) find(m -> m.index() == index, "#" + index);
        Object decoded = in.decoder().apply(buf);
        in.handler().accept(decoded, () -> ctx);
    }

    private Message<?> find(Predicate<Message<?>> test, String what) {
        for (Message<?> m : messages) if (test.test(m)) return m;
        throw new IllegalArgumentException("Channel " + name + ": unregistered message " + what);
    }
}
