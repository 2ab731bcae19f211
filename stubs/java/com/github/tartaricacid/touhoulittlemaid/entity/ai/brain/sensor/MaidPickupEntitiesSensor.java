// Stand-in for TLM's MaidPickupEntitiesSensor: lists the item entities near a maid into her VISIBLE_PICKUP_ENTITIES memory (not the real class).
package com.github.tartaricacid.touhoulittlemaid.entity.ai.brain.sensor;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.init.InitEntities;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.sensing.Sensor;
import net.minecraft.world.entity.item.ItemEntity;

public class MaidPickupEntitiesSensor extends Sensor<EntityMaid> {
    private static final double RANGE = 8.0;

    public MaidPickupEntitiesSensor() {
        super(10);
    }

    @Override
    protected void doTick(ServerLevel level, EntityMaid maid) {
        List<Entity> items = new ArrayList<>();
        for (ItemEntity item : level.m_45976_(ItemEntity.class, maid.m_20191_().m_82377_(RANGE, 4.0, RANGE))) {
            if (item.m_6084_() && !item.m_32055_().m_41619_() && (!maid.m_21536_() || maid.m_21444_(item.m_20183_()))) {
                items.add(item);
            }
        }
        items.sort(Comparator.comparingDouble(maid::m_20280_));
        maid.m_6274_().m_21879_(InitEntities.VISIBLE_PICKUP_ENTITIES.get(), items.isEmpty() ? null : items);
    }
}
