// Stand-in for Minecraft's ServerLevel: the server's level; ticks its entities, advances time, keeps saved data under its world folder (not the real class).
package net.minecraft.server.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ServerLevel extends Level {
    private final File worldDir;
    private final DimensionDataStorage dataStorage;

    /** worldDir: the world folder; saved data lives in worldDir/data. */
    public ServerLevel(File worldDir) {
        super(false, null);
        this.worldDir = worldDir;
        this.dataStorage = new DimensionDataStorage(new File(worldDir, "data"));
    }

    public File getWorldDir() {
        return worldDir;
    }

    public DimensionDataStorage m_8895_() { // getDataStorage
        return dataStorage;
    }

    public void m_8615_(long time) { // setDayTime
        world.dayTime = time;
    }

    /** One game tick: time advances, every entity not removed ticks, removed ones leave the level. */
    public void tick() {
        world.gameTime++;
        world.dayTime++;
        for (Entity e : new ArrayList<>(world.entities)) {
            if (!e.isRemoved()) e.tick();
        }
        List<Entity> removed = world.entities.stream().filter(Entity::isRemoved).toList();
        world.entities.removeAll(removed);
        for (Entity e : removed) MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(e, this));
    }

    public Iterable<Entity> m_8583_() { // getAllEntities
        return new ArrayList<>(world.entities);
    }

    public Entity m_8791_(UUID id) { // getEntity(UUID)
        for (Entity e : world.entities) {
            if (e.m_20148_().equals(id) && !e.isRemoved()) return e;
        }
        return null;
    }
}
