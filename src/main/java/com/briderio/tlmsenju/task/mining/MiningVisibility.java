/*
 * Decides whether the maid has line of sight to a block by casting rays from an eye position to
 * seven points on the block: its center and a point just inside each face. The miner uses the
 * maid's real eye, and the scanner uses an eye computed above a stand spot. The block counts as
 * visible as soon as the first hit of any one ray is the block itself.
 */
package com.briderio.tlmsenju.task.mining;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 从女仆眼睛位置向矿物中心与六个面采样射线，判定矿物是否可见。
 */
public final class MiningVisibility {
    private static final double FACE_INSET = 0.01D;
    /**
     * FACE_INSET keeps each face sample inside the target block. For a block at x = 10, the west
     * sample is at 10.01 rather than 10.0, which lies on the boundary shared with the neighbour.
     */
    private static final double[][] TARGET_SAMPLES = {
            {0.5D, 0.5D, 0.5D},
            {FACE_INSET, 0.5D, 0.5D},
            {1.0D - FACE_INSET, 0.5D, 0.5D},
            {0.5D, FACE_INSET, 0.5D},
            {0.5D, 1.0D - FACE_INSET, 0.5D},
            {0.5D, 0.5D, FACE_INSET},
            {0.5D, 0.5D, 1.0D - FACE_INSET}
    };

    private MiningVisibility() {
    }

    public static boolean canSeeFromCurrentPosition(ServerLevel level, EntityMaid maid, BlockPos targetPos) {
        return canSee(level, maid, maid.m_146892_(), targetPos);
    }

    public static boolean canSeeFromStandPosition(ServerLevel level, EntityMaid maid, BlockPos standPos, BlockPos targetPos) {
        Vec3 eyePosition = new Vec3(
                standPos.m_123341_() + 0.5D,
                standPos.m_123342_() + maid.m_20192_(),
                standPos.m_123343_() + 0.5D
        );
        return canSee(level, maid, eyePosition, targetPos);
    }

    private static boolean canSee(ServerLevel level, EntityMaid maid, Vec3 eyePosition, BlockPos targetPos) {
        for (double[] sample : TARGET_SAMPLES) {
            Vec3 target = new Vec3(
                    targetPos.m_123341_() + sample[0],
                    targetPos.m_123342_() + sample[1],
                    targetPos.m_123343_() + sample[2]
            );
            BlockHitResult hit = level.m_45547_(new ClipContext(
                    eyePosition,
                    target,
                    ClipContext.Block.OUTLINE,
                    ClipContext.Fluid.NONE,
                    maid
            ));
            if (hit.m_82425_().equals(targetPos)) {
                return true;
            }
        }
        return false;
    }
}
