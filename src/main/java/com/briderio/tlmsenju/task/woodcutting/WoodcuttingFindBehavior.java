/*
 * Chooses the next log to cut and a place to stand for it, and runs only while neither the
 * f_26370_ walk memory nor TARGET_POS holds a value. It lists nearby logs sorted by distance and
 * tries them nearest first. For each log it searches precomputed offsets for a spot that can be
 * stood on, that the BFS reports reachable, and from which the log's center lies within
 * CHOP_REACH. The first success writes the walk target, a look target and TARGET_POS, which makes
 * WoodcuttingChopBehavior eligible. If nothing succeeds, no memory is written.
 */
package com.briderio.tlmsenju.task.woodcutting;

import com.github.tartaricacid.touhoulittlemaid.entity.ai.brain.task.MaidCheckRateTask;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.MaidPathFindingBFS;
import com.github.tartaricacid.touhoulittlemaid.init.InitEntities;
import com.google.common.collect.ImmutableMap;
import com.briderio.tlmsenju.task.compat.CocoaWoodcuttingCompat;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.behavior.BlockPosTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 找 LOG：在周围范围内找最近的木头，再找可站立、可寻路到达且能砍到它的站位
 * （先 3 格内，再 10 格内兜底），设置 WALK_TARGET / LOOK_TARGET / TARGET_POS。
 */
public final class WoodcuttingFindBehavior extends MaidCheckRateTask {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final int HORIZONTAL_RADIUS = 16;
    private static final int VERTICAL_HALF = 8;
    // 砍伐可达距离（眼睛到方块中心）
    static final double CHOP_REACH = 6.0;
    private static final double STAND_RADIUS = 3.0;
    private static final double LONG_REACH = 10.0;
    private static final float MOVEMENT_SPEED = 0.9F;
    private static final int WALK_CLOSE_ENOUGH = 1;
    private static final long WALK_MEMORY_TTL = 60L;
    private static final long LOOK_MEMORY_TTL = 40L;
    /**
     * Both offset lists are built once per instance, sorted nearest first, and reused for every
     * log.
     */
    private final List<BlockPos> shortRangeOffsets;
    private final List<BlockPos> longRangeOffsets;

    public WoodcuttingFindBehavior() {
        super(ImmutableMap.of(
            MemoryModuleType.f_26370_, MemoryStatus.VALUE_ABSENT,
            InitEntities.TARGET_POS.get(), MemoryStatus.VALUE_ABSENT
        ));
        this.setMaxCheckRate(20);
        this.shortRangeOffsets = createStandOffsets(STAND_RADIUS);
        this.longRangeOffsets = createStandOffsets(LONG_REACH);
    }

    // Chop 是否当下可砍：眼睛到方块中心距离 ≤ CHOP_REACH。Find/Chop 共用。
    static boolean withinChopReach(EntityMaid maid, BlockPos pos) {
        return maid.m_146892_().m_82557_(Vec3.m_82512_(pos)) <= CHOP_REACH * CHOP_REACH;
    }

    // 以站位处的眼睛高度估算能否砍到木头。
    private static boolean canReachFromStand(EntityMaid maid, BlockPos standPos, BlockPos logPos) {
        // The eye is placed at the stand block's horizontal center, raised by m_20192_, and the
        // squared distance is compared with 36: a log centered 6 blocks away level with that eye
        // passes, while one 7 blocks away (49) fails.
        Vec3 eye = new Vec3(standPos.m_123341_() + 0.5D, standPos.m_123342_() + maid.m_20192_(), standPos.m_123343_() + 0.5D);
        return eye.m_82557_(Vec3.m_82512_(logPos)) <= CHOP_REACH * CHOP_REACH;
    }

    protected void start(ServerLevel level, EntityMaid maid, long gameTime) {
        // Marking before the search raises the step height through WoodcuttingManager even when no
        // log is found.
        WoodcuttingManager.markWoodcuttingActivity(maid);
        List<BlockPos> logs = findLogsByDistance(level, maid);
        // With no logs, every memory is left untouched so a later check can search again.
        if (logs.isEmpty()) return;
        BlockPos center = maid.m_20183_();
        // One BFS is built from the maid's block and shared by all candidate logs; the finally
        // block calls finish on it even on the early return when no stand is found.
        MaidPathFindingBFS reachable = new MaidPathFindingBFS(maid.m_21573_().m_26575_(), level, maid, center, 16.0F, 18);
        try {
            // 由近到远尝试木头，全部找不到可用站位则不动作。
            BlockPos logPos = null;
            BlockPos standPos = null;
            for (BlockPos candidateLog : logs) {
                standPos = findStandPosForLog(level, maid, reachable, candidateLog);
                if (standPos != null) {
                    logPos = candidateLog;
                    break;
                }
            }
            if (standPos == null) return;
            WalkTarget walk = new WalkTarget(new BlockPosTracker(standPos), MOVEMENT_SPEED, WALK_CLOSE_ENOUGH);
            maid.m_6274_().m_21882_(MemoryModuleType.f_26370_, walk, WALK_MEMORY_TTL);
            maid.m_6274_().m_21882_(MemoryModuleType.f_26371_, new BlockPosTracker(logPos), LOOK_MEMORY_TTL);
            // TARGET_POS=木头锁定：交给 Chop，不再是木头时停。
            maid.m_6274_().m_21879_(InitEntities.TARGET_POS.get(), new BlockPosTracker(logPos));
            setNextCheckTickCount(10);
            LOGGER.debug("[TLM_senju][Find] log={} stand={}", logPos, standPos);
        } finally {
            reachable.finish();
        }
    }

    /**
     * Scans the box from center minus (16, 8, 16) to center plus (16, 8, 16), which is 33 × 17 ×
     * 33 = 18513 positions. It keeps logs that the work area allows and the cocoa check does not
     * skip, and sorts them by m_123331_ to the maid's block. Try-with-resources closes the stream.
     */
    private List<BlockPos> findLogsByDistance(ServerLevel level, EntityMaid maid) {
        BlockPos center = maid.m_20183_();
        BlockPos min = center.m_7918_(-HORIZONTAL_RADIUS, -VERTICAL_HALF, -HORIZONTAL_RADIUS);
        BlockPos max = center.m_7918_(HORIZONTAL_RADIUS, VERTICAL_HALF, HORIZONTAL_RADIUS);
        try (Stream<BlockPos> stream = BlockPos.m_121990_(min, max)) {
            return stream
                .filter(pos -> {
                    BlockState state = level.m_8055_(pos);
                    return WoodcuttingManager.isLog(state)
                        && workAreaAllows(maid, pos)
                        && !CocoaWoodcuttingCompat.shouldSkipLog(maid, state);
                })
                .map(BlockPos::m_7949_)
                .sorted(Comparator.comparingDouble(pos -> pos.m_123331_(center)))
                .toList();
        }
    }

    // 先在 3 格内、再在 10 格内找可站立、可寻路到达且能砍到木头的站位。
    private BlockPos findStandPosForLog(ServerLevel level, EntityMaid maid, MaidPathFindingBFS reachable, BlockPos logPos) {
        // Candidates are absolute positions, log plus offset; the block checks run before the BFS
        // query and the reach test, and the first candidate passing all three is returned.
        for (BlockPos offset : this.shortRangeOffsets) {
            BlockPos candidatePos = logPos.m_121955_(offset);
            if (!canStandAt(level, maid, candidatePos)) continue;
            if (!reachable.canPathReach(candidatePos)) continue;
            if (!canReachFromStand(maid, candidatePos, logPos)) continue;
            LOGGER.debug("[TLM_senju][Find] 贴树 log={} stand={}", logPos, candidatePos);
            return candidatePos.m_7949_();
        }
        // The 10-block list is used only when no short offset works; null tells start to try the
        // next log.
        for (BlockPos offset : this.longRangeOffsets) {
            BlockPos candidatePos = logPos.m_121955_(offset);
            if (!canStandAt(level, maid, candidatePos)) continue;
            if (!reachable.canPathReach(candidatePos)) continue;
            if (!canReachFromStand(maid, candidatePos, logPos)) continue;
            LOGGER.debug("[TLM_senju][Find] 10格兜底 log={} stand={}", logPos, candidatePos);
            return candidatePos.m_7949_();
        }
        return null;
    }

    /**
     * In home mode, any position passes when m_21536_ is false and otherwise m_21444_ decides.
     * Outside home mode, m_203195_ with 32 is tested against the owner's position, or against the
     * maid's own position when m_269323_ returns null.
     */
    private static boolean workAreaAllows(EntityMaid maid, BlockPos pos) {
        if (maid.isHomeModeEnable()) {
            return !maid.m_21536_() || maid.m_21444_(pos);
        }
        LivingEntity owner = maid.m_269323_();
        return owner != null ? pos.m_203195_(owner.m_20182_(), 32) : pos.m_203195_(maid.m_20182_(), 32);
    }

    /**
     * A stand needs a block below that passes m_60783_ on its UP face, shapes at feet and head
     * level that pass m_83281_, and finally the m_45756_ test on a box built from the maid's
     * STANDING dimensions at pos.
     */
    static boolean canStandAt(ServerLevel level, EntityMaid maid, BlockPos pos) {
        BlockPos below = pos.m_7495_();
        BlockState support = level.m_8055_(below);
        if (!support.m_60783_(level, below, Direction.UP)) return false;
        if (!level.m_8055_(pos).m_60812_(level, pos).m_83281_()) return false;
        if (!level.m_8055_(pos.m_7494_()).m_60812_(level, pos.m_7494_()).m_83281_()) return false;
        EntityDimensions dims = maid.m_6972_(Pose.STANDING);
        AABB aabb = dims.m_20393_(Vec3.m_82539_(pos));
        return level.m_45756_(maid, aabb);
    }

    /**
     * Keeps integer offsets with 0 < x² + y² + z² ≤ maxDistance², sorted by that squared length.
     * For 3.0, the cube runs from -3 to 3 and 122 offsets remain, starting with the six at length
     * 1. The origin is excluded because it is the log itself.
     */
    private static List<BlockPos> createStandOffsets(double maxDistance) {
        List<BlockPos> offsets = new ArrayList<>();
        int radius = (int) Math.ceil(maxDistance);
        double maxSqr = maxDistance * maxDistance;
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                for (int y = -radius; y <= radius; y++) {
                    double distSqr = x * x + y * y + z * z;
                    if (distSqr > maxSqr || distSqr <= 0.0D) continue;
                    offsets.add(new BlockPos(x, y, z));
                }
            }
        }
        offsets.sort(Comparator.comparingDouble(pos ->
            (double) pos.m_123341_() * pos.m_123341_()
            + (double) pos.m_123342_() * pos.m_123342_()
            + (double) pos.m_123343_() * pos.m_123343_()));
        return offsets;
    }

    /**
     * Delegates to start, which does all the work.
     */
    @Override
    protected void m_6735_(ServerLevel level, EntityMaid maid, long gameTime) {
        this.start(level, maid, gameTime);
    }
}
