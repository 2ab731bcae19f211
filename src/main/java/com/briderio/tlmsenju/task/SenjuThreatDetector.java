/*
 * Finds hostile Monster and Raider entities and decides whether a maid can actually reach them.
 * Both scans collect living entities in a box grown by the radius and filter them by type and
 * liveness. Each candidate then goes to targetReachable, which caps the maid-to-target distance at
 * that same radius and accepts on line of sight or a pathfinding test. hasHostileNearby answers
 * yes or no for the area around the owner, while findNearestHostileToMaid returns the closest
 * reachable hostile around the maid.
 */
package com.briderio.tlmsenju.task;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;

import org.jetbrains.annotations.Nullable;

/** 威胁检测：敌对怪物（{@link Monster}）与袭击者（{@link Raider}）扫描 + 主人身边/自身身边最近敌对搜索。 */
public final class SenjuThreatDetector {

    /** 威胁扫描半径（格，10 格）。 */
    static final double THREAT_RADIUS = 10.0;

    /** 远程攻击扫描半径（格，20 格）。 */
    static final double RANGED_THREAT_RADIUS = 20.0;

    /** 激进扫描半径（格，10 格）。 */
    static final double AGGRESSIVE_SEARCH_RADIUS = 10.0;

    /** 路径节点数相对直线距离的上限倍数 */
    private static final double PATH_NODE_DIST_MULTIPLIER = 3.0;

    private SenjuThreatDetector() {}

    /**
     * 判定主人周围 {@link #THREAT_RADIUS} 半径内是否有女仆可达的敌对目标。
     *
     * @param owner  玩家（扫描中心与世界访问）
     * @param maid   女仆实体（可达性判定方）
     */
    static boolean hasHostileNearby(Player owner, EntityMaid maid) {
        return hasHostileNearby(owner, maid, THREAT_RADIUS);
    }

    /**
     * 判定主人周围指定半径内是否有女仆可达的敌对目标。详见
     * {@link #hasHostileNearby(Player, EntityMaid)}。
     */
    static boolean hasHostileNearby(Player owner, EntityMaid maid, double radius) {
        Level level = EntityLevelAccessor.getLevel(owner);
        // The box is centred on the owner, but targetReachable measures from the maid, so a
        // hostile 8 blocks from the owner yet 12 from the maid fails the 10-block limit.
        return level.m_45976_(LivingEntity.class, owner.m_20191_().m_82400_(radius))
                .stream()
                .filter(e -> e != owner && e.m_6084_())
                .filter(e -> e instanceof Monster || e instanceof Raider)
                .anyMatch(e -> targetReachable(maid, e, radius));
    }

    /**
     * 以女仆为中心，在指定半径内找最近的可达敌对目标；没有则返回 null。
     */
    @org.jetbrains.annotations.Nullable
    static LivingEntity findNearestHostileToMaid(EntityMaid maid, double radius) {
        Level level = EntityLevelAccessor.getLevel(maid);
        List<LivingEntity> hostiles = level.m_6443_(LivingEntity.class,
                maid.m_20191_().m_82400_(radius),
                e -> e != maid && e.m_6084_() && (e instanceof Monster || e instanceof Raider));
        LivingEntity nearest = null;
        double minDist = Double.MAX_VALUE;
        // Squared distances are compared, which gives the same order as true distances; a closer
        // hostile that fails the reachability test is skipped.
        for (LivingEntity e : hostiles) {
            if (!targetReachable(maid, e, radius)) continue;
            double d = maid.m_20280_(e);
            if (d < minDist) {
                minDist = d;
                nearest = e;
            }
        }
        return nearest;
    }

    /**
     * 综合可达性判定：
     * <ol>
     *   <li>距离超出 {@code maxRange} → 不可达；</li>
     *   <li>{@code m_142582_} 为真 → 直接可达；</li>
     *   <li>否则寻路：路径不存在、已结束却不能到达、或不能到达 → 不可达；</li>
     *   <li>路径节点数超过直线距离的 {@link #PATH_NODE_DIST_MULTIPLIER} 倍 → 不可达；</li>
     *   <li>路径终点与目标的距离需 ≤ 1.8 格。</li>
     * </ol>
     */
    private static boolean targetReachable(EntityMaid maid, LivingEntity target, double maxRange) {
        if (target == null || maid == null) return false;
        double distSqr = maid.m_20280_(target);
        double maxRangeSqr = maxRange * maxRange;
        // Squared values avoid a square root: with maxRange 10, anything past squared distance 100
        // is rejected before any pathfinding.
        if (distSqr > maxRangeSqr) return false;
        // When m_142582_ returns true, none of the path checks below run.
        if (maid.m_142582_(target)) return true;

        try {
            // Any exception thrown while building or reading the path is caught below and treated
            // as unreachable.
            Path path = maid.m_21573_().m_6570_(target, 0);
            if (path == null || path.m_77392_() && !path.m_77403_()) return false;
            if (!path.m_77403_()) return false;

            int nodeCount = path.m_77398_();
            if (nodeCount <= 0) return false;
            // 路径过长（相对直线距离）视为绕远，判不可达
            double straightDist = Math.sqrt(distSqr);
            // Example: a target 4 blocks away allows at most 12 path nodes; a path of 13 nodes
            // counts as a detour.
            if (nodeCount > straightDist * PATH_NODE_DIST_MULTIPLIER) return false;

            BlockPos endPos = path.m_77406_();
            if (endPos == null) return false;
            // Offsets run from the centre of the end block (+0.5 on each axis) to the target's
            // position.
            double dx = endPos.m_123341_() + 0.5 - target.m_20185_();
            double dy = endPos.m_123342_() + 0.5 - target.m_20186_();
            double dz = endPos.m_123343_() + 0.5 - target.m_20189_();
            double endDistSqr = dx * dx + dy * dy + dz * dz;
            // 3.24 is 1.8 × 1.8, so the squared end distance matches the 1.8-block limit.
            return endDistSqr <= 3.24;
        } catch (Exception ignore) {
            return false;
        }
    }
}
