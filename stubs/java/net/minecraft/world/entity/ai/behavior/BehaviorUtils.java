// Stand-in for Minecraft's BehaviorUtils: helpers that set brain memories (not the real class).
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;

public final class BehaviorUtils {
    private BehaviorUtils() {
    }

    public static void m_22617_(LivingEntity entity, BlockPos pos, float speed, int closeEnough) { // setWalkAndLookTargetMemories
        BlockPosTracker tracker = new BlockPosTracker(pos);
        entity.m_6274_().m_21879_(MemoryModuleType.f_26370_, new WalkTarget(tracker, speed, closeEnough));
        entity.m_6274_().m_21879_(MemoryModuleType.f_26371_, tracker);
    }
}
