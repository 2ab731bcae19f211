/*
 * Chops a tree one log at a time once TARGET_POS holds a log. m_6114_ accepts the target only
 * while it is still a log within CHOP_REACH. m_6735_ records that log as both the active target
 * and the replant anchor. m_6725_, paced by nextChopTick, breaks the active log into the maid's
 * inventory and then moves on to a touching log. When no touching log remains, it replants at the
 * anchor and erases TARGET_POS. m_6732_ erases TARGET_POS and the f_26370_ walk memory, the two
 * memories WoodcuttingFindBehavior needs absent, so planning of the next tree can start.
 */
package com.briderio.tlmsenju.task.woodcutting;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.init.InitEntities;
import com.google.common.collect.ImmutableMap;
import com.briderio.tlmsenju.task.SenjuSchedulerState;
import com.briderio.tlmsenju.task.compat.CocoaWoodcuttingCompat;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.BlockPosTracker;
import net.minecraft.world.entity.ai.behavior.PositionTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 砍 LOG：维护 TARGET_POS=目标木头。
 * 目标不再是木头时直接停；距离 > 6 格且无导航时清 TARGET_POS 退出，
 * 交还 WoodcuttingFindBehavior 重规划。
 */
public final class WoodcuttingChopBehavior extends Behavior<EntityMaid> {
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Ticks between chops in a chain: a log broken at game time 100 lets the next one be chopped
     * at 105.
     */
    private static final long CHOP_INTERVAL = 5L;
    private static final long REACH_RETRY_INTERVAL = 3L;
    private static final long FAIL_RETRY_INTERVAL = 5L;
    private static final long LOOK_MEMORY_TTL = 40L;
    private BlockPos activeTarget;
    private long nextChopTick;
    /**
     * First log locked in m_6735_ and kept through the whole chain, so replanting happens where
     * the tree was first hit, not at the last log broken.
     */
    private BlockPos anchorPos;
    private Block anchorLogBlock;

    public WoodcuttingChopBehavior() {
        // Needs TARGET_POS present, the reverse of the Find behaviour's requirement, so the two
        // take turns on that memory.
        super(ImmutableMap.of(InitEntities.TARGET_POS.get(), MemoryStatus.VALUE_PRESENT), 1200);
    }

    /**
     * Out of reach with no f_26370_ walk memory means the maid is not heading to the log, so
     * TARGET_POS is erased for Find to plan again; out of reach while a walk target exists just
     * refuses and waits.
     */
    @Override
    protected boolean m_6114_(ServerLevel level, EntityMaid maid) {
        Brain<EntityMaid> brain = maid.m_6274_();
        Optional<PositionTracker> tracker = brain.m_21952_(InitEntities.TARGET_POS.get());
        if (tracker.isEmpty()) return false;
        BlockPos targetPos = tracker.get().m_6675_();
        if (!WoodcuttingManager.isLog(level.m_8055_(targetPos))) {
            // No longer a log: erase TARGET_POS so Find can plan again.
            brain.m_21936_(InitEntities.TARGET_POS.get());
            return false;
        }
        // 距离监控：超过 CHOP_REACH 时不启动。
        double dist = Math.sqrt(maid.m_146892_().m_82557_(tracker.get().m_7024_()));
        if (dist > WoodcuttingFindBehavior.CHOP_REACH) {
            // 仅在无导航时清 TARGET_POS，交还 Find 重规划。
            if (brain.m_21952_(MemoryModuleType.f_26370_).isEmpty()) {
                brain.m_21936_(InitEntities.TARGET_POS.get());
                LOGGER.debug("[TLM_senju][Chop] 距 {} 格且无导航，擦 TARGET_POS 交还 Find 重规划 maid={}", String.format("%.1f", dist), maid.m_20148_());
            }
            return false;
        }
        return true;
    }

    /**
     * anchorPos and anchorLogBlock are set only here, so later chain steps that move activeTarget
     * leave the replant spot fixed; nextChopTick = gameTime makes the first chop due at once.
     */
    @Override
    protected void m_6735_(ServerLevel level, EntityMaid maid, long gameTime) {
        Optional<PositionTracker> tracker = maid.m_6274_().m_21952_(InitEntities.TARGET_POS.get());
        BlockPos targetPos = tracker.isPresent() ? tracker.get().m_6675_() : null;
        this.activeTarget = targetPos != null ? targetPos.m_7949_() : null;
        this.anchorPos = this.activeTarget;
        this.anchorLogBlock = targetPos != null ? level.m_8055_(targetPos).m_60734_() : null;
        this.nextChopTick = gameTime;
        LOGGER.debug("[TLM_senju][Chop] START target={} maid={}", this.activeTarget, maid.m_20148_());
    }

    /**
     * The run continues only while activeTarget is non-null and still a log; m_6725_ nulls it to
     * end the run, and a log broken by something else ends it too.
     */
    @Override
    protected boolean m_6737_(ServerLevel level, EntityMaid maid, long gameTime) {
        return this.activeTarget != null && WoodcuttingManager.isLog(level.m_8055_(this.activeTarget));
    }

    @Override
    protected void m_6725_(ServerLevel level, EntityMaid maid, long gameTime) {
        if (this.activeTarget == null) {
            maid.m_6274_().m_21936_(InitEntities.TARGET_POS.get());
            return;
        }
        if (gameTime < this.nextChopTick) return;
        Brain<EntityMaid> brain = maid.m_6274_();
        // 眼睛到方块中心的直线距离。
        double dist = Math.sqrt(maid.m_146892_().m_82557_(Vec3.m_82512_(this.activeTarget)));
        if (dist > WoodcuttingFindBehavior.CHOP_REACH) {
            // 超出砍伐距离：先看向目标。
            brain.m_21882_(MemoryModuleType.f_26371_, new BlockPosTracker(this.activeTarget), LOOK_MEMORY_TTL);
            // 无导航 → 清 TARGET_POS 交还 Find 重规划；有导航 → 稍后重试。
            if (brain.m_21952_(MemoryModuleType.f_26370_).isEmpty()) {
                brain.m_21936_(InitEntities.TARGET_POS.get());
                this.activeTarget = null;
            } else {
                this.nextChopTick = gameTime + REACH_RETRY_INTERVAL;
            }
            return;
        }
        BlockState state = level.m_8055_(this.activeTarget);
        if (!WoodcuttingManager.isLog(state)) {
            brain.m_21936_(InitEntities.TARGET_POS.get());
            this.activeTarget = null;
            return;
        }
        ItemStack tool = maid.m_21205_();
        WoodcuttingManager.markWoodcuttingActivity(maid);
        boolean destroyed = maid.destroyBlock(this.activeTarget, false);
        // A failed break keeps the same target and retries FAIL_RETRY_INTERVAL ticks later.
        if (!destroyed) {
            this.nextChopTick = gameTime + FAIL_RETRY_INTERVAL;
            return;
        }
        BlockEntity blockEntity = state.m_155947_() ? level.m_7702_(this.activeTarget) : null;
        maid.dropResourcesToMaidInv(state, level, this.activeTarget, blockEntity, maid, tool);
        // Costs one durability point on the held stack unless m_41619_ reports it; the break
        // callback does nothing.
        if (!tool.m_41619_()) {
            tool.m_41622_(1, maid, brk -> {
            });
        }
        maid.m_6674_(InteractionHand.MAIN_HAND);
        SenjuSchedulerState.WOODCUTTING_LAST_CHOP.put(maid.m_20148_(), (long) maid.f_19797_);
        // 连锁：相邻其他 LOG（同一树）；若无 → 此树清完，在 anchor 处尝试补种
        BlockPos next = findNextLog(level, maid, this.activeTarget);
        // A neighbour was found: TARGET_POS and the look memory move to it, so the same run keeps
        // climbing the tree without going back through Find.
        if (next != null) {
            this.activeTarget = next.m_7949_();
            brain.m_21879_(InitEntities.TARGET_POS.get(), new BlockPosTracker(next));
            brain.m_21882_(MemoryModuleType.f_26371_, new BlockPosTracker(next), LOOK_MEMORY_TTL);
            this.nextChopTick = gameTime + CHOP_INTERVAL;
        } else {
            // The tree is finished: replant only if m_6735_ captured an anchor, then erase
            // TARGET_POS and null the target so m_6737_ fails and the run ends.
            if (this.anchorPos != null && this.anchorLogBlock != null) {
                WoodcuttingReplantLogic.tryReplantAfterChop(level, maid, this.anchorPos, this.anchorLogBlock);
            }
            brain.m_21936_(InitEntities.TARGET_POS.get());
            this.activeTarget = null;
        }
    }

    /**
     * Resets every field and clears both memories, so Find's requirement that both be absent is
     * met at once and a later start takes a fresh anchor.
     */
    @Override
    protected void m_6732_(ServerLevel level, EntityMaid maid, long gameTime) {
        maid.m_6274_().m_21936_(InitEntities.TARGET_POS.get());
        maid.m_6274_().m_21936_(MemoryModuleType.f_26370_);
        this.activeTarget = null;
        this.anchorPos = null;
        this.anchorLogBlock = null;
        this.nextChopTick = 0L;
    }

    /**
     * The block straight above wins outright; otherwise all 26 surrounding positions are scanned,
     * and the choppable one whose center has the smallest m_20238_ value from the maid is kept. On
     * a tie, the first in dx, dy, dz loop order stays because the comparison is strict. Returns
     * null when none qualifies.
     */
    private BlockPos findNextLog(ServerLevel level, EntityMaid maid, BlockPos from) {
        BlockPos up = from.m_7494_();
        if (isChoppableLog(level, maid, up)) return up;
        BlockPos best = null;
        double bestSqr = Double.MAX_VALUE;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx == 0 && dy == 0 && dz == 0) continue;
                    BlockPos p = from.m_7918_(dx, dy, dz);
                    if (!isChoppableLog(level, maid, p)) continue;
                    double d = maid.m_20238_(Vec3.m_82512_(p));
                    if (d < bestSqr) {
                        bestSqr = d;
                        best = p;
                    }
                }
            }
        }
        return best;
    }

    /**
     * Reach is measured from the maid's eye where she stands now, because chaining does not move
     * her, so a log beyond CHOP_REACH ends the chain.
     */
    private boolean isChoppableLog(ServerLevel level, EntityMaid maid, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return WoodcuttingManager.isLog(state)
            && !CocoaWoodcuttingCompat.shouldSkipLog(maid, state)
            && workAreaAllows(maid, pos)
            && WoodcuttingFindBehavior.withinChopReach(maid, pos);
    }

    /**
     * Same rule as WoodcuttingFindBehavior.workAreaAllows, applied here to chained neighbours.
     */
    private static boolean workAreaAllows(EntityMaid maid, BlockPos pos) {
        if (maid.isHomeModeEnable()) {
            return !maid.m_21536_() || maid.m_21444_(pos);
        }
        LivingEntity owner = maid.m_269323_();
        return owner != null ? pos.m_203195_(owner.m_20182_(), 32) : pos.m_203195_(maid.m_20182_(), 32);
    }
}
