// Stand-in for Forge's PacketDistributor: turns a target (a player, an entity, all) into server players.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.server.ServerLifecycleHooks;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(List::of);

    public static final PacketDistributor<Void> ALL =
            new PacketDistributor<>(v -> ServerLifecycleHooks.getCurrentServer().m_6846_().m_11314_());

    /** Players in the entity's level (all of them track it here) plus the entity itself if it is a player. */
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(entity -> tracking(entity, true));

    /** Players in the entity's level, leaving out the entity itself. */
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>(entity -> tracking(entity, false));

    private final Function<T, List<ServerPlayer>> resolver;

    private PacketDistributor(Function<T, List<ServerPlayer>> resolver) { this.resolver = resolver; }

    private static List<ServerPlayer> tracking(Entity entity, boolean self) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : ServerLifecycleHooks.getCurrentServer().m_6846_().m_11314_()) {
            if (p == entity ? self : p.m_9236_() == entity.m_9236_()) out.add(p);
        }
        return out;
    }

    public PacketTarget with(Supplier<T> input) { return new PacketTarget(resolver.apply(input.get())); }

    public PacketTarget noArg() { return new PacketTarget(resolver.apply(null)); }

    public static final class PacketTarget {
        private final List<ServerPlayer> players;

        private PacketTarget(List<ServerPlayer> players) { this.players = players; }

        public List<ServerPlayer> getPlayers() { return players; }

        /** Sends a vanilla packet to each target player's connection. */
        public void send(Packet packet) {
            for (ServerPlayer p : players) p.f_8906_.m_9829_(packet);
        }
    }
}
