/*
 * Checks for chores near a maid: collecting honey, clearing grass and flowers, placing torches,
 * clearing snow and putting out fire. Block checks either walk SupportScanHelper.scanBounds
 * directly or pass a Block predicate to hasBlockWithin or countBlocksAround. Chores that need an
 * item also require it from SupportInventoryChecks. The torch check instead walks its own box
 * around getEffectiveSearchCenter and tests light, space and placement rules at each position.
 */
package com.briderio.tlmsenju.task;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.FlowerBlock;
import net.minecraft.world.level.block.TallGrassBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 支援工作检测器（日常杂务栏）：蜂蜜 / 草 / 火把 / 雪 / 灭火。
 */
public final class SupportChoreDetectors {

    private SupportChoreDetectors() {}

    // ── 蜂蜜 / 草 / 火把 / 雪 / 灭火 ───────────────

    public static boolean hasHoneyWork(EntityMaid maid, int radius) {
        // The hive scan runs first, and the item check happens only if a hive with honey was
        // found.
        return hasHoneyHiveWithin(maid, radius)
               && SupportInventoryChecks.maidHasItem(maid, Items.f_42590_);
    }

    public static boolean hasHoneyHiveWithin(EntityMaid maid, int radius) {
        // 遍历扫描范围，找蜂蜜等级 > 0 的蜂巢/蜂箱
        Level level = EntityLevelAccessor.getLevel(maid);
        for (BlockPos pos : SupportScanHelper.scanBounds(maid, radius)) {
            BlockState bs = level.m_8055_(pos);
            // A hive counts only when its f_49564_ property is above 0, so hives at level 0 are
            // ignored.
            if (bs.m_60734_() instanceof BeehiveBlock && bs.m_61143_(BeehiveBlock.f_49564_) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same test as hasHoneyHiveWithin, but it walks the whole scan area and counts every match
     * instead of stopping at the first.
     */
    public static int countHoneyHivesAround(EntityMaid maid, int radius) {
        Level level = EntityLevelAccessor.getLevel(maid);
        int count = 0;
        for (BlockPos pos : SupportScanHelper.scanBounds(maid, radius)) {
            BlockState bs = level.m_8055_(pos);
            if (bs.m_60734_() instanceof BeehiveBlock && bs.m_61143_(BeehiveBlock.f_49564_) > 0) {
                count++;
            }
        }
        return count;
    }

    public static boolean isGrassTargetBlock(Block b) {
        // instanceof is used, so subclasses of these three block classes match as well.
        return b instanceof TallGrassBlock
               || b instanceof FlowerBlock
               || b instanceof DoublePlantBlock;
    }

    public static boolean hasGrassWork(EntityMaid maid, int radius) {
        // 只检测草 / 花 / 双格植物，不包括作物
        return SupportScanHelper.hasBlockWithin(maid, SupportChoreDetectors::isGrassTargetBlock, radius);
    }

    public static boolean hasTorchWork(EntityMaid maid, int radius) {
        return SupportInventoryChecks.maidHasItem(maid, Items.f_42000_)
               && hasTorchPlaceableDarkSpot(maid, radius);
    }

    public static boolean hasSnowWork(EntityMaid maid, int radius) {
        // Matches any block whose m_7705_ string contains snow, so this covers every such block
        // rather than one specific block.
        return SupportScanHelper.hasBlockWithin(maid, b -> b.m_7705_().contains("snow"), radius);
    }

    public static boolean hasExtinguishingWork(EntityMaid maid, int radius) {
        // Needs both a fire block in range and an item whose registry name contains extinguisher.
        return hasFireWithin(maid, radius)
               && SupportInventoryChecks.maidHasItemByRegistryKeyword(maid, "extinguisher");
    }

    /** 范围内是否有火或灵魂火方块 */
    public static boolean hasFireWithin(EntityMaid maid, int radius) {
        return SupportScanHelper.hasBlockWithin(maid, b -> b == Blocks.f_50083_
                                                           || b == Blocks.f_50084_, radius);
    }

    public static int countFireAround(EntityMaid maid, int radius) {
        return SupportScanHelper.countBlocksAround(maid, b -> b == Blocks.f_50083_
                                                              || b == Blocks.f_50084_, radius);
    }

    public static boolean hasTorchPlaceableDarkSpot(EntityMaid maid, int radius) {
        Level level = EntityLevelAccessor.getLevel(maid);
        BlockPos center = SupportScanHelper.getEffectiveSearchCenter(maid);
        // The box spans the full radius in x and z but only -1 to +2 in y: radius 8 gives 17 × 17
        // × 4 = 1156 positions, checked until the first hit.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dy = -1; dy <= 2; dy++) {
                    BlockPos p = center.m_7918_(dx, dy, dz);
                    if (level.m_46739_(p)
                        && level.m_46803_(p) < SupportTaskActivation.TORCH_LIGHT_THRESHOLD) {
                        // The state is read at p itself, and all three checks must pass before the
                        // method returns true: it must fail m_278721_, the maid must be allowed to
                        // place at p, and block f_50081_ must accept the position through m_7898_.
                        BlockState above = level.m_8055_(p);
                        if (!above.m_278721_()
                            && maid.canPlaceBlock(p)
                            && Blocks.f_50081_.m_7898_(above, level, p)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

}
