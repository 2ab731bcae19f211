// Stand-in for TLM's MaidPickupEntitiesTask: walks a maid to the nearest item entity her sensor listed (not the real class).
package com.github.tartaricacid.touhoulittlemaid.entity.ai.brain.task;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.init.InitEntities;
import com.google.common.collect.ImmutableMap;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.BlockPosTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.ai.memory.WalkTarget;

public class MaidPickupEntitiesTask extends Behavior<EntityMaid> {
    private final float speed;

    public MaidPickupEntitiesTask(float speed) {
        super(ImmutableMap.of(InitEntities.VISIBLE_PICKUP_ENTITIES.get(), MemoryStatus.VALUE_PRESENT,
                MemoryModuleType.f_26370_, MemoryStatus.VALUE_ABSENT));
        this.speed = speed;
    }

    @Override
    protected boolean m_6114_(ServerLevel level, EntityMaid maid) { // checkExtraStartConditions
        return maid.canBrainMoving() && !getItems(maid).isEmpty();
    }

    @Override
    protected void m_6735_(ServerLevel level, EntityMaid maid, long gameTime) { // start
        start(level, maid, gameTime);
    }

    protected void start(ServerLevel level, EntityMaid maid, long gameTime) {
        List<Entity> items = getItems(maid);
        if (!items.isEmpty()) {
            maid.m_6274_().m_21879_(MemoryModuleType.f_26370_, new WalkTarget(new BlockPosTracker(items.get(0).m_20183_()), speed, 0));
        }
    }

    /** The listed entities still alive, nearest first. */
    private List<Entity> getItems(EntityMaid maid) {
        List<Entity> out = new ArrayList<>();
        maid.m_6274_().m_21952_(InitEntities.VISIBLE_PICKUP_ENTITIES.get()).ifPresent(list -> {
            for (Entity e : list) {
                if (e.m_6084_()) {
                    out.add(e);
                }
            }
        });
        return out;
    }
}
