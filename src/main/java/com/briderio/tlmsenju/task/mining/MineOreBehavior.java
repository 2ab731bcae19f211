/*
 * Mines a connected run of ore of a single block type, starting from the ore that the scanner
 * stored in the target memory. The start check waits until the maid is within reach of that ore
 * and can see it, and it drops the target if the ore became invalid or the walk ended. Starting
 * collects the vein breadth-first and mines its first block at once. After that, one block is
 * mined per delay, and the behavior runs until the list is used up, the pickaxe wears down or the
 * target memory disappears. Clearing the target also clears the walk target, which lets the
 * scanner run again.
 */
package com.briderio.tlmsenju.task.mining;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.init.InitEntities;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.PositionTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * 沿矿脉顺序挖矿。
 * <p>
 * 从目标矿物出发广度优先收集相连的同种矿物，每 5 tick 挖掘一个在挖掘距离内且可见的方块。
 */
public final class MineOreBehavior extends Behavior<EntityMaid> {
    /**
     * Vein positions in breadth-first order, plus the index of the next one to try, and both are
     * reset on every start and stop.
     */
    private List<BlockPos> vein = List.of();
    private int veinIndex;
    /**
     * The tick method does nothing before this game tick, and mineNext pushes it TICKS_PER_BLOCK
     * ahead after each mined block.
     */
    private long nextMineTick;
    @Nullable
    private Block veinBlock;

    public MineOreBehavior() {
        super(ImmutableMap.of(InitEntities.TARGET_POS.get(), MemoryStatus.VALUE_PRESENT), 1200);
    }

    @Override
    protected boolean m_6114_(ServerLevel level, EntityMaid maid) {
        Brain<EntityMaid> brain = maid.m_6274_();
        PositionTracker target = brain.m_21952_(InitEntities.TARGET_POS.get()).orElse(null);
        if (target == null) {
            return false;
        }

        BlockPos pos = target.m_6675_();
        BlockState state = level.m_8055_(pos);
        if (!MiningTool.isOre(state)
                || !MiningTool.canHarvest(maid.m_21205_(), state)
                || !workAreaAllows(maid, pos)) {
            clearTarget(maid);
            return false;
        }

        Vec3 targetPosition = target.m_7024_();
        double miningReach = AutoMinerConfig.MINING_REACH;
        if (maid.m_20238_(targetPosition) <= miningReach * miningReach
                && MiningVisibility.canSeeFromCurrentPosition(level, maid, pos)) {
            return true; // 已在挖掘距离内且能看见矿物
        }

        Optional<WalkTarget> walkTarget = brain.m_21952_(MemoryModuleType.f_26370_);
        // 走向目标已消失却仍无法挖掘时，释放目标以便重新搜索。
        if (walkTarget.isEmpty()) {
            clearTarget(maid);
        }
        return false;
    }

    @Override
    protected void m_6735_(ServerLevel level, EntityMaid maid, long gameTime) {
        // The target memory is present here because it is a required entry condition.
        BlockPos start = maid.m_6274_().m_21952_(InitEntities.TARGET_POS.get()).orElseThrow().m_6675_();
        BlockState startState = level.m_8055_(start);
        veinBlock = startState.m_60734_();
        vein = findVein(level, maid, start, veinBlock, AutoMinerConfig.MAX_VEIN_SIZE);
        veinIndex = 0;
        // Setting the next tick to now and mining at once means the first block breaks on the
        // start tick.
        nextMineTick = gameTime;
        mineNext(level, maid, gameTime);
    }

    @Override
    protected boolean m_6737_(ServerLevel level, EntityMaid maid, long gameTime) {
        return veinIndex < vein.size()
                && MiningTool.isUsablePickaxe(maid.m_21205_())
                && maid.m_6274_().m_21874_(InitEntities.TARGET_POS.get());
    }

    @Override
    protected void m_6725_(ServerLevel level, EntityMaid maid, long gameTime) {
        if (gameTime < nextMineTick) {
            return;
        }
        mineNext(level, maid, gameTime);
    }

    /**
     * veinIndex advances before each try, so a block that fails is skipped for good and is not
     * retried after the maid moves. When nothing is left, clearing the target makes the continue
     * check fail on the next tick.
     */
    private void mineNext(ServerLevel level, EntityMaid maid, long gameTime) {
        while (veinIndex < vein.size()) {
            BlockPos pos = vein.get(veinIndex++);
            if (mineOne(level, maid, pos)) {
                nextMineTick = gameTime + AutoMinerConfig.TICKS_PER_BLOCK;
                return;
            }
        }
        clearTarget(maid);
    }

    @Override
    protected void m_6732_(ServerLevel level, EntityMaid maid, long gameTime) {
        vein = List.of();
        veinIndex = 0;
        veinBlock = null;
        clearTarget(maid);
    }

    private boolean mineOne(ServerLevel level, EntityMaid maid, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        ItemStack tool = maid.m_21205_();
        double miningReach = AutoMinerConfig.MINING_REACH;
        // Rejects blocks that were already mined or replaced by something else, since veinBlock
        // was taken from the starting ore.
        if (state.m_60795_() || state.m_60734_() != veinBlock || !MiningTool.isOre(state)) {
            return false;
        }
        if (!workAreaAllows(maid, pos)
                || maid.m_20238_(Vec3.m_82512_(pos)) > miningReach * miningReach
                || !MiningVisibility.canSeeFromCurrentPosition(level, maid, pos)) {
            return false;
        }
        if (!MiningTool.canHarvest(tool, state)) {
            return false;
        }

        if (!maid.destroyBlock(pos, false)) {
            return false;
        }

        // The state was read before destruction, so the drops are computed from the ore as it was.
        BlockEntity blockEntity = state.m_155947_() ? level.m_7702_(pos) : null;
        maid.dropResourcesToMaidInv(state, level, pos, blockEntity, maid, tool);
        // A usable pickaxe must have more than 1 durability left, so one point of damage leaves at
        // least 1, and the next check rejects the tool before it can break. The break callback is
        // empty.
        tool.m_41622_(1, maid, entity -> {
        });
        maid.m_6674_(InteractionHand.MAIN_HAND);
        return true;
    }

    /**
     * Floods breadth-first over the six face neighbours of start, keeping only blocks of
     * targetBlock that count as ore and lie in the work area, up to maxBlocks. Positions that fail
     * are marked visited but not expanded, so the vein stays one connected piece, ordered by step
     * distance from start. For example, a start ore with two matching neighbours yields start,
     * then those two, then their matching neighbours.
     */
    private static List<BlockPos> findVein(ServerLevel level, EntityMaid maid, BlockPos start, Block targetBlock, int maxBlocks) {
        List<BlockPos> result = new ArrayList<>(Math.min(maxBlocks, AutoMinerConfig.MAX_VEIN_SIZE));
        Queue<BlockPos> open = new ArrayDeque<>();
        // Positions are stored as packed longs so each one is queued at most once.
        Set<Long> visited = new HashSet<>();
        open.add(start.m_7949_());
        visited.add(start.m_121878_());

        while (!open.isEmpty() && result.size() < maxBlocks) {
            BlockPos current = open.remove();
            BlockState state = level.m_8055_(current);
            if (state.m_60734_() != targetBlock
                    || !MiningTool.isOre(state)
                    || !workAreaAllows(maid, current)) {
                continue;
            }
            result.add(current.m_7949_());

            for (Direction direction : Direction.values()) {
                BlockPos next = current.m_121945_(direction);
                if (visited.add(next.m_121878_())) {
                    open.add(next.m_7949_());
                }
            }
        }
        return result;
    }

    /**
     * In home mode only the restriction applies, and with no restriction every position passes.
     * Otherwise the block must be within 8 of the owner, or of the maid's current position when it
     * has no owner.
     */
    private static boolean workAreaAllows(EntityMaid maid, BlockPos pos) {
        if (maid.isHomeModeEnable()) {
            return !maid.m_21536_() || maid.m_21444_(pos);
        }
        LivingEntity owner = maid.m_269323_();
        return owner != null
                ? pos.m_203195_(owner.m_20182_(), 8.0D)
                : pos.m_203195_(maid.m_20182_(), 8.0D);
    }

    private static void clearTarget(EntityMaid maid) {
        maid.m_6274_().m_21936_(InitEntities.TARGET_POS.get());
        maid.m_6274_().m_21936_(MemoryModuleType.f_26370_);
    }
}
