// Stand-in for PlayerRevive's PlayerReviveServer: each player's bleeding state (a player who would die is knocked out and bleeds until revived).
package team.creative.playerrevive.server;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;
import team.creative.playerrevive.api.IBleeding;

public class PlayerReviveServer {
    private static final Map<UUID, Bleeding> BLEEDING = new ConcurrentHashMap<>();

    public static IBleeding getBleeding(Player player) {
        return BLEEDING.computeIfAbsent(player.m_20148_(), id -> new Bleeding());
    }

    /** The player is knocked out instead of dying. */
    public static void startBleeding(Player player) { ((Bleeding) getBleeding(player)).bleeding = true; }

    public static void revive(Player player) { ((Bleeding) getBleeding(player)).bleeding = false; }

    private static final class Bleeding implements IBleeding {
        private volatile boolean bleeding;

        @Override
        public boolean isBleeding() { return bleeding; }
    }
}
