/*
 * Resolves where and how far block scans reach around a maid, then walks that cube to test or
 * count blocks with a Block predicate. getEffectiveSearchCenter and getEffectiveSearchRadius both
 * branch on isHomeModeEnable() and m_21536_(). scanBounds combines them, and hasBlockWithin and
 * countBlocksAround read each position through the level from EntityLevelAccessor.
 */
package com.briderio.tlmsenju.task;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 方块扫描工具：扫描中心与半径跟随女仆当前的 home / 活动范围限制。
 * <ul>
 *   <li>家模式ON+有限制范围：中心=限制中心，半径=min(默认,(int)限制半径)，至少 1</li>
 *   <li>非家模式但有限制范围：中心=实体位置，半径=min(默认,(int)限制半径)，至少 1</li>
 *   <li>无限制范围：中心=实体位置，半径=默认</li>
 * </ul>
 */
public final class SupportScanHelper {

    private SupportScanHelper() {}

    /** 获取 effective 扫描中心。家模式ON+有限制范围=限制中心；否则=实体 blockPosition */
    public static BlockPos getEffectiveSearchCenter(EntityMaid maid) {
        if (maid.isHomeModeEnable() && maid.m_21536_()) return maid.m_21534_();
        return maid.m_20183_();
    }

    /** 获取 effective 扫描半径。有限制范围：max(1, min(默认,(int)限制半径))；无限制：默认 */
    public static int getEffectiveSearchRadius(EntityMaid maid, int defaultRadius) {
        // Both limited branches compute the same value, so home mode changes only the center. The
        // (int) cast truncates: 7.9 with default 12 gives 7, and 0.5 becomes 0, then is lifted to
        // 1.
        if (maid.isHomeModeEnable() && maid.m_21536_()) {
            float homeR = maid.m_21535_();
            return Math.max(1, Math.min(defaultRadius, (int) homeR));
        }
        if (maid.m_21536_()) {
            float workR = maid.m_21535_();
            return Math.max(1, Math.min(defaultRadius, (int) workR));
        }
        return defaultRadius;
    }

    /** 以 effective 中心为原点的立方体扫描迭代器 */
    public static Iterable<BlockPos> scanBounds(EntityMaid maid, int radius) {
        BlockPos center = getEffectiveSearchCenter(maid);
        int r = getEffectiveSearchRadius(maid, radius);
        // The corners sit r below and r above the center on each axis, so scan work grows with the
        // cube of r.
        return BlockPos.m_121940_(
                center.m_7918_(-r, -r, -r),
                center.m_7918_(r, r, r));
    }

    /** 扫描范围内是否有方块满足 predicate */
    public static boolean hasBlockWithin(EntityMaid maid, Predicate<Block> pred, int radius) {
        Level level = EntityLevelAccessor.getLevel(maid);
        for (BlockPos pos : scanBounds(maid, radius)) {
            BlockState state = level.m_8055_(pos);
            // The predicate sees only the Block, not block-state properties such as a crop's
            // growth stage; the loop stops at the first match.
            if (pred.test(state.m_60734_())) return true;
        }
        return false;
    }

    /** 扫描范围内满足 predicate 的方块数 */
    public static int countBlocksAround(EntityMaid maid, Predicate<Block> pred, int radius) {
        Level level = EntityLevelAccessor.getLevel(maid);
        int count = 0;
        for (BlockPos pos : scanBounds(maid, radius)) {
            BlockState state = level.m_8055_(pos);
            if (pred.test(state.m_60734_())) count++;
        }
        return count;
    }
}
