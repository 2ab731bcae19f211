/*
 * Scans the block positions returned by SupportScanHelper.scanBounds around the maid and reports
 * whether farm-style work exists, or how many work spots there are. The boolean methods that look
 * at planting spots pair a world scan with a check in SupportInventoryChecks: blocks ready to
 * harvest are enough on their own, but empty spots only count if the maid carries something to
 * plant there. The count methods tally the world conditions alone and never read the inventory.
 * Every method gets the level through EntityLevelAccessor and keeps no state between calls.
 */
package com.briderio.tlmsenju.task;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.StemBlock;
import net.minecraft.world.level.block.state.BlockState;

/** 农业类探测：只负责「看到工作吗」 */
public final class SupportFarmDetectors {

    private SupportFarmDetectors() {}

    /** 农场分区：是否有「成熟可收」或「空耕地有种可种」 */
    public static boolean hasFarmWork(EntityMaid maid, int radius) {
        // The scan does not stop at the first mature crop; it always walks the whole area, and the
        // seed lookup runs afterwards, only when no mature crop was seen.
        Level level = EntityLevelAccessor.getLevel(maid);
        boolean hasMature = false;
        int emptyFarmlands = 0;
        for (BlockPos pos : SupportScanHelper.scanBounds(maid, radius)) {
            BlockState farmState = level.m_8055_(pos);
            // Only f_50093_ blocks are considered, and the crop is read one position above them
            // through m_7494_.
            if (farmState.m_60734_() != Blocks.f_50093_) continue;
            BlockPos cropPos = pos.m_7494_();
            // A column whose upper position fails m_46739_ is skipped before its state is read, so
            // it counts neither as mature nor as empty.
            if (!level.m_46739_(cropPos)) continue;
            BlockState cropState = level.m_8055_(cropPos);
            // An unripe CropBlock falls into neither branch, so a plot holding a growing crop is
            // never counted as empty.
            if (cropState.m_60734_() instanceof CropBlock crop) {
                if (crop.m_52307_(cropState)) hasMature = true;
            } else if (!(cropState.m_60734_() instanceof StemBlock)
                    && (cropState.m_60795_() || cropState.m_247087_())) {
                emptyFarmlands++;
            }
        }
        if (hasMature) return true;
        // Example: no mature crop, three empty plots and no seed-like item gives false; the same
        // plots with any seed found by hasAnyPlantableSeedInInv gives true.
        if (emptyFarmlands > 0) return SupportInventoryChecks.hasAnyPlantableSeedInInv(maid);
        return false;
    }

    /** 甘蔗：是否有「两格以上可收甘蔗」或「水边空土 + 背包甘蔗」 */
    public static boolean hasSugarCaneWork(EntityMaid maid, int radius) {
        Level level = EntityLevelAccessor.getLevel(maid);
        boolean hasMatureCane = false;
        int emptySlots = 0;
        for (BlockPos pos : SupportScanHelper.scanBounds(maid, radius)) {
            if (!level.m_46739_(pos)) continue;
            BlockState st = level.m_8055_(pos);
            Block b = st.m_60734_();
            // A f_50130_ block with another f_50130_ directly under it means the column is at
            // least two tall, which is what counts as harvestable here.
            if (b == Blocks.f_50130_) {
                BlockPos below = pos.m_7495_();
                if (level.m_46739_(below) && level.m_8055_(below).m_60734_() == Blocks.f_50130_) {
                    hasMatureCane = true;
                }
            }
            // Each f_49990_ block checks its four horizontal neighbours for a soil block from
            // isSugarCaneSoil that has an open position above it.
            if (b == Blocks.f_49990_) {
                BlockPos[] sides = {pos.m_122012_(), pos.m_122019_(), pos.m_122029_(), pos.m_122024_()};
                for (BlockPos side : sides) {
                    if (!level.m_46739_(side)) continue;
                    Block sb = level.m_8055_(side).m_60734_();
                    if (!isSugarCaneSoil(sb)) continue;
                    BlockPos above = side.m_7494_();
                    if (!level.m_46739_(above)) continue;
                    BlockState aboveSt = level.m_8055_(above);
                    // A soil block beside two f_49990_ blocks is counted once per neighbour, so
                    // emptySlots counts block-and-side pairs; this only matters for the count,
                    // since the result just needs it above zero.
                    if (aboveSt.m_60795_() || aboveSt.m_247087_()) emptySlots++;
                }
            }
        }
        if (hasMatureCane) return true;
        // Open spots lead to work only when the maid holds Items.f_41909_; with no open spots the
        // inventory is never read.
        return emptySlots > 0 && SupportInventoryChecks.maidHasItem(maid, Items.f_41909_);
    }

    /**
     * Fixed membership test against nine Blocks constants; hasSugarCaneWork and
     * countSugarCaneEmptySlotsAround both use it, so a change here affects both.
     */
    private static boolean isSugarCaneSoil(Block b) {
        return b == Blocks.f_50493_ || b == Blocks.f_50440_ || b == Blocks.f_49992_
                || b == Blocks.f_49993_ || b == Blocks.f_50546_ || b == Blocks.f_152549_
                || b == Blocks.f_50599_ || b == Blocks.f_50195_ || b == Blocks.f_152544_;
    }

    /**
     * Returns on the first f_50186_ or f_50133_ block, with no m_46739_ check and no inventory
     * check.
     */
    public static boolean hasMelonOrPumpkinFruit(EntityMaid maid, int radius) {
        Level level = EntityLevelAccessor.getLevel(maid);
        for (BlockPos pos : SupportScanHelper.scanBounds(maid, radius)) {
            Block b = level.m_8055_(pos).m_60734_();
            if (b == Blocks.f_50186_ || b == Blocks.f_50133_) return true;
        }
        return false;
    }

    /**
     * Uses the same two blocks as hasMelonOrPumpkinFruit but keeps scanning, so the two must be
     * kept in sync by hand.
     */
    public static int countMelonPumpkinFruitAround(EntityMaid maid, int radius) {
        Level level = EntityLevelAccessor.getLevel(maid);
        int count = 0;
        for (BlockPos pos : SupportScanHelper.scanBounds(maid, radius)) {
            Block b = level.m_8055_(pos).m_60734_();
            if (b == Blocks.f_50186_ || b == Blocks.f_50133_) count++;
        }
        return count;
    }

    /**
     * A CocoaBlock counts as mature when its f_51736_ value is 2 or more; countMatureCocoaAround
     * repeats the same threshold.
     */
    public static boolean hasMatureCocoaWithin(EntityMaid maid, int radius) {
        Level level = EntityLevelAccessor.getLevel(maid);
        for (BlockPos pos : SupportScanHelper.scanBounds(maid, radius)) {
            BlockState state = level.m_8055_(pos);
            if (state.m_60734_() instanceof CocoaBlock
                    && state.m_61143_(CocoaBlock.f_51736_) >= 2) {
                return true;
            }
        }
        return false;
    }

    public static int countMatureCocoaAround(EntityMaid maid, int radius) {
        Level level = EntityLevelAccessor.getLevel(maid);
        int count = 0;
        for (BlockPos pos : SupportScanHelper.scanBounds(maid, radius)) {
            BlockState state = level.m_8055_(pos);
            if (state.m_60734_() instanceof CocoaBlock
                    && state.m_61143_(CocoaBlock.f_51736_) >= 2) {
                count++;
            }
        }
        return count;
    }

    /**
     * For each f_50002_ block, any horizontal neighbour that passes m_60795_ and is not a
     * CocoaBlock qualifies, and the method returns at the first one found.
     */
    public static boolean hasPlantableJungleLogWithin(EntityMaid maid, int radius) {
        Level level = EntityLevelAccessor.getLevel(maid);
        for (BlockPos pos : SupportScanHelper.scanBounds(maid, radius)) {
            BlockState logState = level.m_8055_(pos);
            if (!Blocks.f_50002_.equals(logState.m_60734_())) continue;
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                BlockPos nb = pos.m_121945_(dir);
                BlockState nbState = level.m_8055_(nb);
                if (nbState.m_60795_() && !(nbState.m_60734_() instanceof CocoaBlock)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Mature pods win outright; otherwise both a qualifying log and Items.f_42533_ are needed, and
     * the && means the inventory is read only after a log is found.
     */
    public static boolean hasCocoaWork(EntityMaid maid, int radius) {
        if (hasMatureCocoaWithin(maid, radius)) return true;
        return hasPlantableJungleLogWithin(maid, radius) && SupportInventoryChecks.maidHasItem(maid, Items.f_42533_);
    }

    /**
     * Counts any CropBlock in the area that passes m_52307_, whether or not it sits on f_50093_,
     * so its result can exceed what hasFarmWork sees.
     */
    public static int countMatureCropsAround(EntityMaid maid, int radius) {
        Level level = EntityLevelAccessor.getLevel(maid);
        int count = 0;
        for (BlockPos pos : SupportScanHelper.scanBounds(maid, radius)) {
            BlockState state = level.m_8055_(pos);
            if (state.m_60734_() instanceof CropBlock crop && crop.m_52307_(state)) count++;
        }
        return count;
    }

    /** 上方为空气或可替换方块的耕地数 */
    public static int countEmptyFarmlandsAround(EntityMaid maid, int radius) {
        Level level = EntityLevelAccessor.getLevel(maid);
        int count = 0;
        for (BlockPos pos : SupportScanHelper.scanBounds(maid, radius)) {
            if (level.m_8055_(pos).m_60734_() != Blocks.f_50093_) continue;
            BlockPos above = pos.m_7494_();
            if (!level.m_46739_(above)) continue;
            BlockState st = level.m_8055_(above);
            if (st.m_60795_() || st.m_247087_()) count++;
        }
        return count;
    }

    /** 下方也是甘蔗的甘蔗块数 */
    public static int countTallSugarCaneAround(EntityMaid maid, int radius) {
        Level level = EntityLevelAccessor.getLevel(maid);
        int count = 0;
        for (BlockPos pos : SupportScanHelper.scanBounds(maid, radius)) {
            if (!level.m_46739_(pos) || level.m_8055_(pos).m_60734_() != Blocks.f_50130_) continue;
            BlockPos below = pos.m_7495_();
            if (level.m_46739_(below) && level.m_8055_(below).m_60734_() == Blocks.f_50130_) count++;
        }
        return count;
    }

    /** 水边甘蔗土上方的空位数 */
    public static int countSugarCaneEmptySlotsAround(EntityMaid maid, int radius) {
        Level level = EntityLevelAccessor.getLevel(maid);
        int count = 0;
        for (BlockPos pos : SupportScanHelper.scanBounds(maid, radius)) {
            if (!level.m_46739_(pos) || level.m_8055_(pos).m_60734_() != Blocks.f_49990_) continue;
            BlockPos[] sides = {pos.m_122012_(), pos.m_122019_(), pos.m_122029_(), pos.m_122024_()};
            for (BlockPos side : sides) {
                if (!level.m_46739_(side) || !isSugarCaneSoil(level.m_8055_(side).m_60734_())) continue;
                BlockPos above = side.m_7494_();
                if (!level.m_46739_(above)) continue;
                BlockState aboveSt = level.m_8055_(above);
                if (aboveSt.m_60795_() || aboveSt.m_247087_()) count++;
            }
        }
        return count;
    }
}
