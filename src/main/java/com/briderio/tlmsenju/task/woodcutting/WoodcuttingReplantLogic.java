/*
 * Replants saplings for the woodcutting maid in two ways: after a chop it uses a sapling from the
 * maid's inventory, and on a scan it plants sapling item drops lying near the maid. Both paths
 * share findPlantAround, which tries offsets around a centre in weighted-distance order and checks
 * each spot with canPlantAt. plantSapling then places the block, plays the place sound, swings the
 * maid's main hand and records woodcutting activity. Each path returns early when the
 * sapling-replant config switch is off, and a sapling item is only used up after a spot has been
 * found and planted.
 */
package com.briderio.tlmsenju.task.woodcutting;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.briderio.tlmsenju.task.SenjuTaskFilterConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.items.IItemHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 树苗补种与掉落物补种。
 * <p>
 * 两种触发方式：
 * <ul>
 *   <li>砍树后 —— {@link #tryReplantAfterChop(ServerLevel, EntityMaid, BlockPos, Block)}：
 *       从女仆背包找树苗，在树干脚下附近合适位置种下（原地种首选）。</li>
 *   <li>掉落物 —— {@link #tryReplantNearbyDrops(ServerLevel, EntityMaid)}：
 *       扫描女仆附近掉落物，找树苗就在地上找块合适的地方种上。</li>
 * </ul>
 * <p>
 * 寻址策略：偏好原地，按距离由近到远；上下偏移的距离按 4 倍权重计算。
 * 要求树苗在该位置可存活，且该格与头顶为空气或可替换方块。
 */
public final class WoodcuttingReplantLogic {
    private static final Logger LOGGER = LogManager.getLogger("TLM senju");

    /**
     * Drops are looked for within this distance of the maid's bounding box. A drop's planting
     * search reaches 5 blocks sideways, a post-chop search 4 blocks around the anchor, and one
     * scan plants at most 2 drops.
     */
    private static final double DROP_SCAN_RADIUS = 8.0;
    private static final int DROP_PLANT_SEARCH = 5;
    private static final int STUMP_PLANT_SEARCH = 4;
    private static final int MAX_PLANTS_PER_SCAN = 2;

    /** 原木方块 → 对应树苗方块。 */
    private static final Map<Block, Block> LOG_TO_SAPLING = new HashMap<>();

    static {
        // Each call maps four log blocks to one sapling. A log that is not listed gives a null
        // preferred sapling later.
        mapTree(Blocks.f_50746_,
                Blocks.f_49999_, Blocks.f_50011_, Blocks.f_50010_, Blocks.f_50044_);
        mapTree(Blocks.f_50748_,
                Blocks.f_50001_, Blocks.f_50013_, Blocks.f_50006_, Blocks.f_50046_);
        mapTree(Blocks.f_50747_,
                Blocks.f_50000_, Blocks.f_50012_, Blocks.f_50005_, Blocks.f_50045_);
        mapTree(Blocks.f_50749_,
                Blocks.f_50002_, Blocks.f_50014_, Blocks.f_50007_, Blocks.f_50047_);
        mapTree(Blocks.f_50750_,
                Blocks.f_50003_, Blocks.f_50015_, Blocks.f_50008_, Blocks.f_50048_);
        mapTree(Blocks.f_50751_,
                Blocks.f_50004_, Blocks.f_50043_, Blocks.f_50009_, Blocks.f_50049_);
        mapTree(Blocks.f_271334_,
                Blocks.f_271170_, Blocks.f_271348_, Blocks.f_271326_, Blocks.f_271145_);
        mapTree(Blocks.f_220831_,
                Blocks.f_220832_, Blocks.f_220836_, Blocks.f_220835_, Blocks.f_220837_);
    }

    private static void mapTree(Block sapling, Block... logs) {
        for (Block log : logs) {
            LOG_TO_SAPLING.put(log, sapling);
        }
    }

    private WoodcuttingReplantLogic() {
    }

    // ─────────────────────────────────────────────────────────────────
    //  掉落物补种
    // ─────────────────────────────────────────────────────────────────

    public static void tryReplantNearbyDrops(ServerLevel level, EntityMaid maid) {
        if (!SenjuTaskFilterConfig.isSaplingReplantEnabled()) return;

        AABB box = maid.m_20191_().m_82400_(DROP_SCAN_RADIUS);
        // Only item entities whose stack is a block item placing a SaplingBlock are collected,
        // through isSaplingDrop.
        List<ItemEntity> saplingDrops = level.m_6443_(ItemEntity.class, box,
                WoodcuttingReplantLogic::isSaplingDrop);

        if (saplingDrops.isEmpty()) return;

        int planted = 0;
        for (ItemEntity drop : saplingDrops) {
            // Each drop is planted at most once per call, so a third matching drop waits for a
            // later scan even when a spot exists.
            if (planted >= MAX_PLANTS_PER_SCAN) break;
            ItemStack stack = drop.m_32055_();
            if (!(stack.m_41720_() instanceof BlockItem blockItem)) continue;
            Block sapling = blockItem.m_40614_();

            // The search is centred on the drop's own block position, so the sapling goes where
            // the item lies if that spot passes canPlantAt.
            BlockPos plantPos = findPlantAround(level, drop.m_20183_(), sapling, DROP_PLANT_SEARCH);
            if (plantPos == null) continue;

            plantSapling(level, maid, plantPos, sapling);

            // One item is taken from the drop only after planting. The entity is removed once its
            // stack is empty; otherwise the rest stays on the ground.
            stack.m_41774_(1);
            if (stack.m_41619_()) {
                drop.m_146870_();
            }
            planted++;

            LOGGER.debug("[TLM_senju][Replant] 掉落物补种 {} @ {}", sapling, plantPos);
        }
    }

    private static boolean isSaplingDrop(ItemEntity entity) {
        if (entity == null) return false;
        ItemStack stack = entity.m_32055_();
        return stack.m_41720_() instanceof BlockItem bi
                && bi.m_40614_() instanceof SaplingBlock;
    }

    // ─────────────────────────────────────────────────────────────────
    //  砍树完成后补种（从背包找树苗，在树干处或附近补种）
    // ─────────────────────────────────────────────────────────────────

    /**
     * 从女仆背包取一棵树苗，种在 {@code anchor} 附近。
     *
     * @param level    所在世界
     * @param maid     女仆
     * @param anchor   搜索种植位置的中心
     * @param logBlock 砍的是什么原木，用于确定优先哪种树苗
     */
    public static void tryReplantAfterChop(ServerLevel level, EntityMaid maid, BlockPos anchor, Block logBlock) {
        if (!SenjuTaskFilterConfig.isSaplingReplantEnabled()) return;

        // Logs missing from LOG_TO_SAPLING give null here, and findSaplingSlot then takes the
        // first sapling slot it finds.
        Block preferred = LOG_TO_SAPLING.get(logBlock);
        IItemHandler inv = maid.getAvailableInv(true);
        int slot = findSaplingSlot(inv, preferred);
        if (slot < 0) return;

        ItemStack stack = inv.getStackInSlot(slot);
        if (!(stack.m_41720_() instanceof BlockItem blockItem)) return;
        Block sapling = blockItem.m_40614_();

        BlockPos plantPos = findPlantAround(level, anchor, sapling, STUMP_PLANT_SEARCH);
        if (plantPos == null) return;

        plantSapling(level, maid, plantPos, sapling);
        // Extraction comes after planting, so a failed spot search never costs an item.
        inv.extractItem(slot, 1, false);
        LOGGER.debug("[TLM_senju][Replant] 树桩补种 {} @ {} (preferred={})", sapling, plantPos,
                preferred == sapling);
    }

    /**
     * Scans slots in order and returns at once on a sapling equal to preferred; otherwise it
     * returns the lowest-index sapling slot, or -1 when there is none. Example: with saplings in
     * slots 2 and 7 and slot 7 preferred, it returns 7; with no match it returns 2.
     */
    private static int findSaplingSlot(IItemHandler inv, Block preferred) {
        int anySapling = -1;
        for (int i = 0; i < inv.getSlots(); i++) {
            ItemStack stack = inv.getStackInSlot(i);
            if (!(stack.m_41720_() instanceof BlockItem bi)) continue;
            Block block = bi.m_40614_();
            if (!(block instanceof SaplingBlock)) continue;
            if (preferred != null && block == preferred) return i;
            if (anySapling < 0) anySapling = i;
        }
        return anySapling;
    }

    // ─────────────────────────────────────────────────────────────────
    //  通用寻址 & 种植
    // ─────────────────────────────────────────────────────────────────

    /**
     * 从 {@code center} 向 3D 邻域偏移（加权距离 dx²+4·dy²+dz² 从小到大）扫描，
     * 找到第一个满足"当前格可放 + 树苗可存活 + 头顶为空气或可替换"的位置。
     *
     * @return 候选树苗位置（即将放下的位置本身）或 {@code null}
     */
    private static BlockPos findPlantAround(ServerLevel level, BlockPos center, Block sapling, int maxRadius) {
        // Builds (2r+1)² columns times three heights, which gives 243 offsets for r=4 and 363 for
        // r=5. These are sorted by dx²+4·dy²+dz², so (1,0,0) scores 1, (0,1,0) and (2,0,0) score
        // 4, and the origin scores 0 and is tried first. List.sort is stable, so ties keep the
        // order they were generated in.
        List<BlockPos> offsets = new ArrayList<>();
        for (int dx = -maxRadius; dx <= maxRadius; dx++) {
            for (int dz = -maxRadius; dz <= maxRadius; dz++) {
                for (int dy = -1; dy <= 1; dy++) {
                    if (dx == 0 && dy == 0 && dz == 0) {
                        offsets.add(new BlockPos(0, 0, 0)); // 原地优先
                    } else {
                        offsets.add(new BlockPos(dx, dy, dz));
                    }
                }
            }
        }
        offsets.sort(Comparator.comparingDouble(p ->
                p.m_123341_() * p.m_123341_() + p.m_123342_() * p.m_123342_() * 4.0 + p.m_123343_() * p.m_123343_()));

        for (BlockPos off : offsets) {
            BlockPos pos = center.m_121955_(off);
            if (canPlantAt(level, pos, sapling)) return pos;
        }
        return null;
    }

    /**
     * All three checks must pass: the block here, the sapling's default state at pos, then the
     * block above. Any failure rejects the spot.
     */
    private static boolean canPlantAt(ServerLevel level, BlockPos pos, Block sapling) {
        BlockState here = level.m_8055_(pos);
        if (!here.m_60795_() && !here.m_247087_()) return false;
        BlockState saplingState = sapling.m_49966_();
        if (!saplingState.m_60710_(level, pos)) return false;
        BlockState above = level.m_8055_(pos.m_7494_());
        return above.m_60795_() || above.m_247087_();
    }

    private static void plantSapling(ServerLevel level, EntityMaid maid, BlockPos pos, Block sapling) {
        // The sound comes from the state read back after placement. Its pitch is 0.8 plus 0.4
        // times a random float from the level, and its volume is fixed at 1.
        level.m_7731_(pos, sapling.m_49966_(), 3);
        BlockState placed = level.m_8055_(pos);
        SoundType soundType = placed.m_60827_();
        level.m_5594_(null, pos, soundType.m_56777_(),
                SoundSource.BLOCKS,
                1.0F, 0.8F + level.m_213780_().m_188501_() * 0.4F);
        maid.m_6674_(InteractionHand.MAIN_HAND);
        // Both replant paths end here, so every planting records woodcutting activity for the
        // maid.
        WoodcuttingManager.markWoodcuttingActivity(maid);
    }
}
