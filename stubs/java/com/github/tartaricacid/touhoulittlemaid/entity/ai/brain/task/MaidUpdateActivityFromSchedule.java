// Stand-in for TLM's MaidUpdateActivityFromSchedule: a core behaviour that switches the brain to the activity her schedule gives (not the real class).
package com.github.tartaricacid.touhoulittlemaid.entity.ai.brain.task;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.google.common.collect.ImmutableMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.schedule.Activity;

public class MaidUpdateActivityFromSchedule extends Behavior<EntityMaid> {
    public MaidUpdateActivityFromSchedule() {
        super(ImmutableMap.of());
    }

    @Override
    protected void m_6735_(ServerLevel level, EntityMaid maid, long gameTime) { // start
        start(level, maid, gameTime);
    }

    /** Sets the schedule's activity; in home mode the restriction follows to that activity's position. */
    protected void start(ServerLevel level, EntityMaid maid, long gameTime) {
        Brain<EntityMaid> brain = maid.m_6274_();
        Activity activity = maid.getScheduleDetail();
        if (brain.isActive(activity)) {
            return;
        }
        brain.m_21889_(activity);
        if (maid.isHomeModeEnable()) {
            maid.getSchedulePos().restrictTo(maid);
        }
    }
}
