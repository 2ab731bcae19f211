// Stand-in for Minecraft's ClientLevel: the client's view of a server level, sharing its blocks, entities and time (not the real class).
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import java.util.ArrayList;

public class ClientLevel extends Level {
    public ClientLevel(ServerLevel server) {
        super(true, server);
    }

    public Iterable<Entity> m_104735_() { // entitiesForRendering
        return new ArrayList<>(world.entities);
    }
}
