/*
 * Searches outward from the maid, or from its home center when a home restriction applies, for the
 * nearest ore that the held pickaxe can harvest and that has a reachable, standable spot with line
 * of sight to it. start builds the stand-offset list and a bounded path search, and
 * findNearestReachableOre walks rings of positions while checkOreAt applies the ore, area and
 * stand-spot tests. A hit sets the walk target to the stand spot and the target memory to the ore.
 * Because this behavior requires both memories to be empty, that blocks further scans and lets the
 * mining behavior begin. The path search is finished in a finally block whether or not an ore was
 * found.
 */
package com.briderio.tlmsenju.task.mining;

import com.github.tartaricacid.touhoulittlemaid.entity.ai.brain.task.MaidCheckRateTask;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.MaidPathFindingBFS;
import com.github.tartaricacid.touhoulittlemaid.init.InitEntities;
import com.google.common.collect.ImmutableMap;
import com.briderio.tlmsenju.task.SupportScanHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.BehaviorUtils;
import net.minecraft.world.entity.ai.behavior.BlockPosTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;

/**
 * 矿物扫描行为。
 * <p>
 * 找到可挖且可站位的矿物后，把归一化坐标写入 {@link InitEntities#TARGET_POS}，并把最近的合法站位设为 WALK_TARGET。
 */
public final class FindOreBehavior extends MaidCheckRateTask {
    public FindOreBehavior() {
        // Runs only while neither a walk target nor a mining target is held, so a scan never
        // overrides a walk in progress or an ore already claimed.
        super(ImmutableMap.of(
                MemoryModuleType.f_26370_, MemoryStatus.VALUE_ABSENT,
                InitEntities.TARGET_POS.get(), MemoryStatus.VALUE_ABSENT
        ));
        setMaxCheckRate(AutoMinerConfig.SCAN_INTERVAL_TICKS);
    }

    protected void start(ServerLevel level, EntityMaid maid, long gameTime) {
        // Without a pickaxe that passes the durability check, nothing is searched and no memory is
        // written.
        if (!MiningTool.isUsablePickaxe(maid.m_21205_())) {
            return;
        }

        int horizontalRadius = horizontalSearchRange(maid);
        int verticalRadius = AutoMinerConfig.VERTICAL_SEARCH_RANGE;
        double reach = AutoMinerConfig.MINING_REACH;
        List<BlockPos> standOffsets = createStandOffsets(reach);
        // With home mode on but no restriction set, the search centers on the maid instead, and
        // neither the home rule nor the owner-distance rule limits candidates, so only the search
        // radius does.
        BlockPos search = usesHomeRestriction(maid) ? maid.m_21534_() : maid.m_20183_();
        // The path search reaches 4 blocks further vertically than the ore band, because stand
        // spots can lie up to 4 blocks above or 3 below the ore.
        MaidPathFindingBFS pathFinding = new MaidPathFindingBFS(
                maid.m_21573_().m_26575_(),
                level,
                maid,
                search,
                horizontalRadius,
                verticalRadius + 4
        );

        try {
            SearchResult result = findNearestReachableOre(
                    level, maid, pathFinding, search, horizontalRadius, verticalRadius, standOffsets
            );

            if (result == null) {
                return;
            }
            BehaviorUtils.m_22617_(maid, result.standPos(), 0.9f, 0);
            maid.m_6274_().m_21879_(InitEntities.TARGET_POS.get(), new BlockPosTracker(result.orePos()));
            // After a successful scan, the next check is scheduled TICKS_PER_BLOCK ticks ahead.
            setNextCheckTickCount(AutoMinerConfig.TICKS_PER_BLOCK);
        } finally {
            pathFinding.finish();
        }
    }

    /**
     * Scans square rings of growing radius around the search center, so ores that are nearer
     * horizontally (by the larger of the x and z distances) are tried first and the first valid
     * hit is returned. Within one ring, every vertical offset is tried, nearest first, before the
     * ring grows. Ring r has 8r cells, for example 16 at r = 2: two edges of 2r+1 cells at z = -r
     * and z = +r, and two edges of 2r-1 cells at x = -r and x = +r, so no corner is checked twice.
     */
    private static SearchResult findNearestReachableOre(
            ServerLevel level,
            EntityMaid maid,
            MaidPathFindingBFS pathFinding,
            BlockPos search,
            int horizontalRadius,
            int verticalRadius,
            List<BlockPos> standOffsets
    ) {
        BlockPos.MutableBlockPos checked = new BlockPos.MutableBlockPos();
        for (int radius = 0;
             radius <= horizontalRadius;
             radius++) {
            for (int verticalStep = 0;
                 verticalStep <= verticalRadius * 2;
                 verticalStep++) {
                int y = alternatingOffset(verticalStep);
                for (int x = -radius; x <= radius; x++) {
                    SearchResult result = checkOreAt(
                            level,
                            maid,
                            pathFinding,
                            checked.m_122178_(
                                    search.m_123341_() + x,
                                    search.m_123342_() + y,
                                    search.m_123343_() - radius
                            ),
                            standOffsets
                    );
                    if (result != null) {
                        return result;
                    }
                    // At radius 0 the north and south edges are the same cell, so the second probe
                    // is skipped, and the z loop below then runs no iterations.
                    if (radius != 0) {
                        result = checkOreAt(
                                level,
                                maid,
                                pathFinding,
                                checked.m_122178_(
                                        search.m_123341_() + x,
                                        search.m_123342_() + y,
                                        search.m_123343_() + radius
                                ),
                                standOffsets
                        );
                        if (result != null) {
                            return result;
                        }
                    }
                }

                for (int z = -radius + 1; z < radius; z++) {
                    SearchResult result = checkOreAt(
                            level,
                            maid,
                            pathFinding,
                            checked.m_122178_(
                                    search.m_123341_() - radius,
                                    search.m_123342_() + y,
                                    search.m_123343_() + z
                            ),
                            standOffsets
                    );
                    if (result != null) {
                        return result;
                    }
                    if (radius != 0) {
                        result = checkOreAt(
                                level,
                                maid,
                                pathFinding,
                                checked.m_122178_(
                                        search.m_123341_() + radius,
                                        search.m_123342_() + y,
                                        search.m_123343_() + z
                                ),
                                standOffsets
                        );
                        if (result != null) {
                            return result;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Maps steps 0, 1, 2, 3, 4 to offsets 0, -1, +1, -2, +2, so each distance is tried below
     * before above. Step 3 gives magnitude (3+1)/2 = 2 and, being odd, -2. Steps up to 2 ×
     * verticalRadius cover the whole band on both sides.
     */
    private static int alternatingOffset(int step) {
        if (step == 0) {
            return 0;
        }

        int magnitude = (step + 1) / 2;
        return (step & 1) == 1 ? -magnitude : magnitude;
    }

    private static SearchResult checkOreAt(
            ServerLevel level,
            EntityMaid maid,
            MaidPathFindingBFS pathFinding,
            BlockPos orePos,
            List<BlockPos> standOffsets
    ) {
        BlockState state = level.m_8055_(orePos);
        // An ore is rejected before any stand spot is tried if the tool cannot harvest it or it
        // lies outside the home restriction or too far from the owner.
        if (!MiningTool.isOre(state)
                || !MiningTool.canHarvest(maid.m_21205_(), state)
                || !homeRestrictionAllows(maid, orePos)
                || !ownerAllowsWorkAt(maid, orePos)) {
            return null;
        }

        // Offsets are tried closest first. The first spot that is standable, has sight of the ore
        // and is reachable wins, and reachability is tested last.
        for (BlockPos offset : standOffsets) {
            BlockPos standPos = orePos.m_121955_(offset);
            if (!canStandAt(level, maid, standPos)
                    || !MiningVisibility.canSeeFromStandPosition(level, maid, standPos, orePos)) {
                continue;
            }

            if (pathFinding.canPathReach(standPos)) {
                // Both positions are made immutable because the ore position may be the caller's
                // reused mutable position, which is overwritten on the next probe.
                return new SearchResult(orePos.m_7949_(), standPos.m_7949_());
            }
        }
        return null;
    }

    /**
     * A spot is standable when the feet and head blocks have empty collision shapes for this maid
     * and the block below offers a sturdy upward face.
     */
    private static boolean canStandAt(ServerLevel level, EntityMaid maid, BlockPos pos) {
        BlockState feet = level.m_8055_(pos);
        BlockState head = level.m_8055_(pos.m_7494_());
        BlockPos supportPos = pos.m_7495_();
        BlockState support = level.m_8055_(supportPos);
        CollisionContext context = CollisionContext.m_82750_(maid);

        return feet.m_60742_(level, pos, context).m_83281_()
                && head.m_60742_(level, pos.m_7494_(), context).m_83281_()
                && support.m_60783_(level, supportPos, Direction.UP);
    }

    /**
     * In home mode the owner-distance rule is skipped here, because the home restriction is
     * applied to the ore position instead. Otherwise the ore must be within 8 blocks of the owner,
     * or of the maid when it has no owner, as MineOreBehavior requires of every block it mines.
     */
    private static boolean ownerAllowsWorkAt(EntityMaid maid, BlockPos standPos) {
        if (maid.isHomeModeEnable()) {
            return true;
        }
        LivingEntity owner = maid.m_269323_();
        return owner != null
                ? standPos.m_203195_(owner.m_20182_(), 8.0D)
                : standPos.m_203195_(maid.m_20182_(), 8.0D);
    }

    private static int horizontalSearchRange(EntityMaid maid) {
        return SupportScanHelper.getEffectiveSearchRadius(maid, AutoMinerConfig.SEARCH_RADIUS);
    }

    private static boolean usesHomeRestriction(EntityMaid maid) {
        return maid.isHomeModeEnable() && maid.m_21536_();
    }

    private static boolean homeRestrictionAllows(EntityMaid maid, BlockPos pos) {
        // Always true unless home mode and a home restriction are both active.
        return !usesHomeRestriction(maid) || maid.m_21444_(pos);
    }

    /**
     * Keeps every offset (x, y, z) with x² + (0.5 - y)² + z² ≤ reach², measured from the ore's
     * mid-height, and then sorts by that same value so that closer stand spots come first. The
     * half-block shift makes y = 0 and y = 1 equally near, and it makes y = -1 count like y = 2.
     * For reach 3, (2, 0, 2) gives 4 + 0.25 + 4 = 8.25 and is kept, while (2, -1, 2) gives 4 +
     * 2.25 + 4 = 10.25 and is dropped. The sort is stable, so ties keep the loop's lower-y-first
     * order.
     */
    private static List<BlockPos> createStandOffsets(double reach) {
        List<BlockPos> offsets = new ArrayList<>();
        int max = (int) Math.ceil(reach);
        double maxSq = reach * reach;
        for (int y = -max; y <= max; y++) {
            for (int x = -max; x <= max; x++) {
                for (int z = -max; z <= max; z++) {
                    double dy = 0.5D - y;
                    double distSq = x * x + dy * dy + z * z;
                    if (distSq <= maxSq) {
                        offsets.add(new BlockPos(x, y, z));
                    }
                }
            }
        }
        offsets.sort(Comparator.comparingDouble(pos -> {
            double dy = 0.5D - pos.m_123342_();
            return pos.m_123341_() * pos.m_123341_() + dy * dy + pos.m_123343_() * pos.m_123343_();
        }));
        // Returned as an unmodifiable list because it is built once per scan and then read by
        // every checkOreAt call.
        return List.copyOf(offsets);
    }

    /**
     * This is the behavior's start hook, and all the scan work lives in start.
     */
    protected void m_6735_(ServerLevel level, EntityMaid entity, long gameTime) {
        start(level, entity, gameTime);
    }

    /**
     * Holds the ore block and the spot the maid should walk to before mining it.
     */
    private record SearchResult(BlockPos orePos, BlockPos standPos) {
    }
}
