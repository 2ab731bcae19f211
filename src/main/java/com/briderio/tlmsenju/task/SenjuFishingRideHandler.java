/*
 * Manages the vehicles a maid sits in: it boards an unoccupied nearby boat for fishing, records it
 * in SenjuSchedulerState.RIDDEN_BY_US, dismounts, and resets the maid's restriction while she is
 * seated in a chair. Vehicle types are matched by a substring of the class name, so any class
 * whose name contains "Boat" or "EntityChair" qualifies.
 */
package com.briderio.tlmsenju.task;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.entity.Entity;

final class SenjuFishingRideHandler {
    /**
     * Amount the maid's bounding box is grown by in each direction when searching for a boat.
     */
    static final double FISHING_RIDE_RADIUS = 10.0;
    static final int FISHING_RIDE_TIMEOUT_TICKS = 200;

    private SenjuFishingRideHandler() {
    }

    static void refreshRestrictWhenSeated(EntityMaid maid) {
        Entity vehicle = maid.m_20202_();
        if (vehicle == null) {
            return;
        }
        if (!vehicle.getClass().getName().contains("EntityChair")) {
            return;
        }
        if (!maid.m_21536_()) {
            return;
        }
        // Re-centers using the maid's current m_20183_ and m_21535_ cast to int, but only when the
        // measured value exceeds 16.0.
        if (maid.m_21534_().m_123331_(maid.m_20183_()) > 16.0) {
            maid.m_21446_(maid.m_20183_(), (int) maid.m_21535_());
        }
    }

    static void tryRideForFishing(EntityMaid maid, UUID maidId) {
        List<Entity> nearby = EntityLevelAccessor.getLevel(maid).m_6443_(Entity.class,
                maid.m_20191_().m_82400_(FISHING_RIDE_RADIUS),
                e -> e != maid && e.m_6084_() && e.m_20197_().isEmpty());
        Entity target = null;
        for (Entity e : nearby) {
            // Takes the first match in list order, not the nearest one.
            if (e.getClass().getName().contains("Boat")) {
                target = e;
                break;
            }
        }
        if (target == null) {
            return;
        }
        maid.m_7998_(target, true);
        maid.m_21446_(maid.m_20183_(), (int) maid.m_21535_());
        SenjuSchedulerState.RIDDEN_BY_US.put(maidId, target.m_20148_());
        SenjuSchedulerState.LOGGER.info("[TLM senju] {} 钓鱼 → 骑上 {} 并刷新范围中心至船位",
                maidId, target.m_6095_());
    }

    static void dismountIfRidden(EntityMaid maid, UUID maidId) {
        Entity vehicle = maid.m_20202_();
        if (vehicle == null) {
            return;
        }
        // Dismounts from any vehicle, not only one recorded in RIDDEN_BY_US, and always removes
        // that entry.
        maid.m_8127_();
        SenjuSchedulerState.RIDDEN_BY_US.remove(maidId);
        SenjuSchedulerState.LOGGER.info("[TLM senju] {} → 从 {} 下来", maidId, vehicle.m_6095_());
    }
}
