// Stand-in for TLM's MaidCheckRateTask: a maid behaviour that may only start once every few ticks (not the real class).
package com.github.tartaricacid.touhoulittlemaid.entity.ai.brain.task;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import java.util.Map;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

public abstract class MaidCheckRateTask extends Behavior<EntityMaid> {
    private int maxCheckRate = 10;
    private int nextCheckTickCount;

    public MaidCheckRateTask(Map<MemoryModuleType<?>, MemoryStatus> entryCondition) {
        super(entryCondition);
    }

    /** Ticks to wait between two starts. */
    protected void setMaxCheckRate(int maxCheckRate) {
        this.maxCheckRate = maxCheckRate;
    }

    /** Ticks to wait before the next start (overrides the rate once). */
    protected void setNextCheckTickCount(int ticks) {
        this.nextCheckTickCount = ticks;
    }

    @Override
    protected boolean m_6114_(ServerLevel level, EntityMaid maid) { // checkExtraStartConditions
        if (nextCheckTickCount > 0) {
            nextCheckTickCount--;
            return false;
        }
        nextCheckTickCount = maxCheckRate;
        return true;
    }
}
