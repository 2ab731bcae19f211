// Stand-in for Minecraft's Sensor: fills brain memories from the world every scanRate ticks (not the real class).
package net.minecraft.world.entity.ai.sensing;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

public abstract class Sensor<E extends LivingEntity> {
    private final int scanRate;
    private int timeToTick;

    public Sensor(int scanRate) {
        this.scanRate = scanRate;
    }

    /** Called by the brain each tick; runs doTick when the scan is due. */
    public final void tick(ServerLevel level, E entity) {
        if (--timeToTick <= 0) {
            timeToTick = scanRate;
            doTick(level, entity);
        }
    }

    protected abstract void doTick(ServerLevel level, E entity);
}
