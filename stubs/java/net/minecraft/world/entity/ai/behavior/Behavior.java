// Stand-in for Minecraft's Behavior: a brain task with memory entry conditions, a run time limit and start/tick/stop hooks (not the real class).
package net.minecraft.world.entity.ai.behavior;

import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

public abstract class Behavior<E extends LivingEntity> implements BehaviorControl<E> {
    protected final Map<MemoryModuleType<?>, MemoryStatus> entryCondition;
    private final int minDuration;
    private final int maxDuration;
    private Status status = Status.STOPPED;
    private long endTimestamp;

    public Behavior(Map<MemoryModuleType<?>, MemoryStatus> entryCondition) {
        this(entryCondition, 60);
    }

    public Behavior(Map<MemoryModuleType<?>, MemoryStatus> entryCondition, int duration) {
        this(entryCondition, duration, duration);
    }

    public Behavior(Map<MemoryModuleType<?>, MemoryStatus> entryCondition, int minDuration, int maxDuration) {
        this.entryCondition = entryCondition;
        this.minDuration = minDuration;
        this.maxDuration = maxDuration;
    }

    @Override
    public Status m_22536_() { // getStatus
        return status;
    }

    @Override
    public final boolean m_22554_(ServerLevel level, E entity, long gameTime) { // tryStart
        if (!hasRequiredMemories(entity) || !m_6114_(level, entity)) return false;
        status = Status.RUNNING;
        // When the minimum and maximum durations are equal, this stub draws no random number,
        // unlike Minecraft, which always calls nextInt on the range; otherwise it scales nextFloat
        // over the range, where Minecraft draws an int with nextInt.
        int duration = minDuration == maxDuration ? minDuration
                : minDuration + (int) (level.m_213780_().m_188501_() * (maxDuration + 1 - minDuration));
        endTimestamp = gameTime + duration;
        m_6735_(level, entity, gameTime);
        return true;
    }

    @Override
    public final void m_22558_(ServerLevel level, E entity, long gameTime) { // tickOrStop
        if (!m_7773_(gameTime) && m_6737_(level, entity, gameTime)) {
            m_6725_(level, entity, gameTime);
        } else {
            m_22562_(level, entity, gameTime);
        }
    }

    @Override
    public final void m_22562_(ServerLevel level, E entity, long gameTime) { // doStop
        status = Status.STOPPED;
        m_6732_(level, entity, gameTime);
    }

    protected boolean m_6114_(ServerLevel level, E entity) { // checkExtraStartConditions
        return true;
    }

    protected void m_6735_(ServerLevel level, E entity, long gameTime) { // start
    }

    protected boolean m_6737_(ServerLevel level, E entity, long gameTime) { // canStillUse
        return false;
    }

    protected void m_6725_(ServerLevel level, E entity, long gameTime) { // tick
    }

    protected void m_6732_(ServerLevel level, E entity, long gameTime) { // stop
    }

    protected boolean m_7773_(long gameTime) { // timedOut
        return gameTime > endTimestamp;
    }

    private boolean hasRequiredMemories(E entity) {
        for (Map.Entry<MemoryModuleType<?>, MemoryStatus> e : entryCondition.entrySet()) {
            if (!entity.m_6274_().checkMemory(e.getKey(), e.getValue())) return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    public enum Status {
        STOPPED, RUNNING
    }
}
