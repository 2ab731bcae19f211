// Stand-in for Minecraft's MinecraftServer: the integrated server with one overworld and its players (not the real class).
package net.minecraft.server;

import java.io.File;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList();

    /** worldDir: the world folder (saved data goes to worldDir/data). Becomes the current server. */
    public MinecraftServer(File worldDir) {
        this.overworld = new ServerLevel(worldDir);
        ServerLifecycleHooks.handleServerAboutToStart(this);
    }

    public ServerLevel m_129783_() { return overworld; } // overworld

    public Iterable<ServerLevel> m_129785_() { return List.of(overworld); } // getAllLevels

    public PlayerList m_6846_() { return playerList; } // getPlayerList

    /** One server tick: ServerTickEvent START, the level's tick, END. */
    public void tickServer() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        overworld.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    /** Writes every dirty saved data of the world. */
    public void saveAll() {
        overworld.m_8895_().m_78151_();
    }
}
