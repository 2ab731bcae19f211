/*
 * Detects non-farm jobs near the maid: logs to chop, exposed ores the carried pickaxe can harvest,
 * and board games with no one seated, and also checks whether a seated maid still has a player
 * nearby. Log and board-game scans use SupportScanHelper.scanBounds with the given radius. The ore
 * scans build their own box from getEffectiveSearchCenter and getEffectiveSearchRadius(maid, 12)
 * with a fixed vertical reach of 5, and do not use the radius parameter. Each boolean/count pair
 * applies the same tests, and the boolean form of the log and ore pairs stops at the first hit.
 */
package com.briderio.tlmsenju.task;

import com.github.tartaricacid.touhoulittlemaid.api.block.IBoardGameEntityBlock;
import com.github.tartaricacid.touhoulittlemaid.entity.item.EntitySit;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.briderio.tlmsenju.task.compat.CocoaWoodcuttingCompat;
import com.briderio.tlmsenju.task.mining.MiningTool;
import com.briderio.tlmsenju.task.woodcutting.WoodcuttingManager;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.items.IItemHandler;

/** 工作类静默检测——只判断「附近/背包里有没有对应工作」 */
public final class SupportJobDetectors {

    private SupportJobDetectors() {}

    // ===== 伐木 =====

    /** 附近有可砍原木（跳过可可兼容要保留的原木） */
    public static boolean hasChoppableLogWithin(EntityMaid maid, int radius) {
        // A block counts when WoodcuttingManager.isLog accepts its state and
        // CocoaWoodcuttingCompat.shouldSkipLogBlock does not ask to keep it.
        Level level = EntityLevelAccessor.getLevel(maid);
        for (BlockPos pos : SupportScanHelper.scanBounds(maid, radius)) {
            BlockState state = level.m_8055_(pos);
            if (!WoodcuttingManager.isLog(state)) continue;
            if (CocoaWoodcuttingCompat.shouldSkipLogBlock(maid, state.m_60734_())) continue;
            return true;
        }
        return false;
    }

    /**
     * Repeats the two tests of hasChoppableLogWithin, so a change to one must be mirrored in the
     * other.
     */
    public static int countChoppableLogsAround(EntityMaid maid, int radius) {
        Level level = EntityLevelAccessor.getLevel(maid);
        int count = 0;
        for (BlockPos pos : SupportScanHelper.scanBounds(maid, radius)) {
            BlockState state = level.m_8055_(pos);
            if (WoodcuttingManager.isLog(state)
                    && !CocoaWoodcuttingCompat.shouldSkipLogBlock(maid, state.m_60734_())) {
                count++;
            }
        }
        return count;
    }

    // ===== 挖矿 =====

    /** 存在「暴露在空气中」的可挖原矿：背包缺镐则返回 false */
    public static boolean hasMinableOreWithin(EntityMaid maid, int radius) {
        // The pickaxe is resolved before any world read, so with no pickaxe the method returns
        // false without scanning.
        IItemHandler inv = maid.getAvailableInv(true);
        Optional<ItemStack> bestPickaxe = SupportInventoryChecks.findBestToolInInv(inv, "pickaxe");
        if (bestPickaxe.isEmpty()) return false;
        ItemStack pickaxe = bestPickaxe.get();

        Level level = EntityLevelAccessor.getLevel(maid);
        BlockPos center = SupportScanHelper.getEffectiveSearchCenter(maid);
        // If getEffectiveSearchRadius returns 12, the box spans 25 × 11 × 25 = 6875 positions,
        // since the vertical reach stays 5 whatever the horizontal radius.
        int hR = SupportScanHelper.getEffectiveSearchRadius(maid, 12);
        int vR = 5;
        BlockPos min = center.m_7918_(-hR, -vR, -hR);
        BlockPos max = center.m_7918_(hR, vR, hR);
        for (BlockPos pos : BlockPos.m_121940_(min, max)) {
            BlockState state = level.m_8055_(pos);
            // Only the single highest-ranked pickaxe is tested with MiningTool.canHarvest, so an
            // ore that needs a different pickaxe in the inventory is not counted.
            if (isOreLike(state) && isExposedToAir(level, pos)
                    && MiningTool.canHarvest(pickaxe, state)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 暴露在空气中（任一面邻居为空气或非实心）的可采原矿块数。
     * 背包里没有镐时返回 0。
     */
    public static int countMinableExposedOresAround(EntityMaid maid, int radius) {
        IItemHandler inv = maid.getAvailableInv(true);
        Optional<ItemStack> bestPickaxe = SupportInventoryChecks.findBestToolInInv(inv, "pickaxe");
        // Same pickaxe-first order as hasMinableOreWithin; no pickaxe gives 0 without a scan.
        if (bestPickaxe.isEmpty()) return 0;
        ItemStack pickaxe = bestPickaxe.get();

        Level level = EntityLevelAccessor.getLevel(maid);
        BlockPos center = SupportScanHelper.getEffectiveSearchCenter(maid);
        int hR = SupportScanHelper.getEffectiveSearchRadius(maid, 12);
        int vR = 5;
        BlockPos min = center.m_7918_(-hR, -vR, -hR);
        BlockPos max = center.m_7918_(hR, vR, hR);

        int count = 0;
        for (BlockPos pos : BlockPos.m_121940_(min, max)) {
            BlockState state = level.m_8055_(pos);
            if (isOreLike(state) && isExposedToAir(level, pos)
                    && MiningTool.canHarvest(pickaxe, state)) {
                count++;
            }
        }
        return count;
    }

    private static boolean isOreLike(BlockState state) {
        // 配置里额外加入的矿石方块直接算矿
        if (SenjuTaskFilterConfig.isExtraOre(state)) return true;
        // The path test ignores the namespace, so any registered block whose path ends in "_ore"
        // counts, whatever mod it comes from.
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
        if (id == null) return false;
        String p = id.m_135815_();
        return p.endsWith("_ore") || p.equals("ancient_debris");
    }

    private static boolean isExposedToAir(Level level, BlockPos pos) {
        BlockPos[] faces = {
            pos.m_122012_(), pos.m_122019_(), pos.m_122029_(),
            pos.m_122024_(), pos.m_7494_(), pos.m_7495_()
        };
        for (BlockPos face : faces) {
            BlockState s = level.m_8055_(face);
            // Returns at the first of the six neighbours that passes m_60795_ or fails m_280555_.
            if (s.m_60795_() || !s.m_280555_()) return true;
        }
        return false;
    }

    // ===== 棋牌 =====

    public static boolean hasFreeBoardGame(EntityMaid maid, int radius) {
        // Counts every free board in range rather than stopping at the first.
        return countFreeBoardGames(maid, radius) > 0;
    }

    /** 附近空闲（座位上无人）的桌游数量 */
    public static int countFreeBoardGames(EntityMaid maid, int radius) {
        Level level = EntityLevelAccessor.getLevel(maid);
        // Anything other than a ServerLevel gives 0 before scanning, because the seat lookup below
        // needs ServerLevel.m_8791_.
        if (!(level instanceof ServerLevel serverLevel)) return 0;
        int free = 0;
        for (BlockPos pos : SupportScanHelper.scanBounds(maid, radius)) {
            ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(level.m_8055_(pos).m_60734_());
            if (id == null) continue;
            String p = id.m_135815_();
            // The block path must be exactly "gomoku", "cchess" or "wchess", in any namespace, and
            // its block entity must implement IBoardGameEntityBlock.
            if (!p.equals("gomoku") && !p.equals("cchess") && !p.equals("wchess")) continue;
            if (!(level.m_7702_(pos) instanceof IBoardGameEntityBlock gameBE)) continue;
            // A board counts as free only when the seat id from getSitId() resolves to no entity.
            if (serverLevel.m_8791_(gameBE.getSitId()) != null) continue;
            free++;
        }
        return free;
    }

    /** 女仆坐在棋盘座位上时，宽限期过后要求玩家在 2 格内 */
    public static boolean isBoardCompanionPresent(EntityMaid maid) {
        // A maid not on an EntitySit always gets true; for a seated maid, f_19797_ below 100 gives
        // true, and from 100 on a Player must be inside the box around getAssociatedBlockPos()
        // widened by BOARD_PLAYER_RADIUS.
        if (maid.m_20202_() instanceof EntitySit sit) {
            if (sit.f_19797_ < BOARD_COMPANION_GRACE_TICKS) return true;
            Level level = EntityLevelAccessor.getLevel(maid);
            return !level.m_45976_(Player.class, new AABB(sit.getAssociatedBlockPos())
                    .m_82400_(BOARD_PLAYER_RADIUS)).isEmpty();
        }
        return true;
    }

    /**
     * Widening applied to the seat's block box in isBoardCompanionPresent.
     */
    public static final double BOARD_PLAYER_RADIUS = 2.0;
    /** 给 sit 留 5 秒再判「孤坐」 */
    public static final int BOARD_COMPANION_GRACE_TICKS = 20 * 5;
}
