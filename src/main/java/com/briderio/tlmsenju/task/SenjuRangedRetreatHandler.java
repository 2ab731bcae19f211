/*
 * Moves a maid away from its current target when they are within 4 blocks, navigating to a point 3
 * blocks further along the target-to-maid direction. It gives up if that point has air beneath it
 * or lies more than 30 blocks from the owner.
 */
package com.briderio.tlmsenju.task;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * 远程后退 —— 距离目标过近时沿远离目标的方向导航后退。
 */
public final class SenjuRangedRetreatHandler {

    /** 触发后退的距离阈值（格）。 */
    private static final double RETREAT_DISTANCE = 4.0;
    /** 每次后退的移动距离（格）。 */
    private static final double MOVE_STEP = 3.0;

    private SenjuRangedRetreatHandler() {}

    public static void checkAndRetreat(EntityMaid maid) {
        LivingEntity target = maid.m_5448_();
        if (target == null || !target.m_6084_()) return;

        double distSqr = maid.m_20280_(target);
        // 16.0 is RETREAT_DISTANCE squared; the constant itself appears only in the log text, so
        // changing it alone does not move the threshold.
        if (distSqr > 16.0) return;  // 距离 > 4 格，不需要后退

        // 向量：从目标指向女仆 = "远离"方向
        Vec3 awayDir = maid.m_20182_().m_82546_(target.m_20182_()).m_82541_();
        if (awayDir.m_82556_() < 0.001) awayDir = new Vec3(0, 0, 1);

        // Example: a maid at x=0 with its target at x=2 has an away direction of -x, so the point
        // is x=-3.
        Vec3 moveTarget = maid.m_20182_().m_82549_(awayDir.m_82490_(MOVE_STEP));

        // 脚下为空气则不后退
        BlockPos targetPos = BlockPos.m_274446_(moveTarget);
        BlockPos belowPos = targetPos.m_7495_();
        if (EntityLevelAccessor.getLevel(maid).m_8055_(belowPos).m_60795_()) return;

        // 离主人超过 30 格则不后退
        if (maid.m_269323_() != null) {
            double ownerDistSqr = maid.m_269323_().m_20238_(moveTarget);
            if (ownerDistSqr > 900.0) return;
        }

        maid.m_21573_().m_26519_(targetPos.m_123341_(), targetPos.m_123342_(), targetPos.m_123343_(), 1.0);

        // The log line is written only when f_19797_ is a multiple of 40.
        if (maid.f_19797_ % 40 == 0) {
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [远程后退] 距离目标={} 格 < {} 格 → 后退",
                    maid.m_20148_(), String.format("%.1f", Math.sqrt(distSqr)), RETREAT_DISTANCE);
        }
    }

}
