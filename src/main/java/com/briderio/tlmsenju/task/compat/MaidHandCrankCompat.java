/*
 * Links Create's hand crank blocks with the maid chair entity. The placement path finds the
 * nearest crank within the muhc reach of a maid who is not riding a chair. It picks a spot in
 * front of the crank, or at her feet if that fails, spawns a chair from a chair item in her
 * inventory and sends her walking to it. The recycling path picks the nearest idle chair that is
 * owned by her owner or unowned, that is not in front of a crank and that lies outside a small
 * protect radius, then puts its item back in her inventory. Mod presence, the crank block, the
 * reach config getter and the reflective chair method are each looked up lazily under the class
 * lock and cached in static fields shared by all callers.
 */
package com.briderio.tlmsenju.task.compat;

import com.github.tartaricacid.touhoulittlemaid.entity.item.EntityChair;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.item.ItemChair;
import com.briderio.tlmsenju.task.EntityLevelAccessor;
import com.briderio.tlmsenju.task.SenjuSchedulerState;
import com.briderio.tlmsenju.task.SupportScanHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.items.IItemHandler;

/**
 * Create 模组手摇曲柄与女仆坐垫（椅子）联动。
 * <p>
 * 女仆在曲柄旁工作且没坐椅子时，用背包里的坐垫在曲柄操作侧放置椅子；
 * 另外负责回收附近空闲的椅子。
 */
public final class MaidHandCrankCompat {

    /**
     * Null until the first isLoaded call, then holds whether the Create mod id is loaded; being
     * volatile, it can be read without the lock.
     */
    private static volatile Boolean loadedCache;

    /**
     * Double-checked lazy init: the fast path reads the volatile field once into a local, and only
     * when that is null does it take the class lock and re-check, so the ModList query runs at
     * most once.
     */
    public static boolean isLoaded() {
        Boolean v = loadedCache;
        if (v == null) {
            synchronized (MaidHandCrankCompat.class) {
                if (loadedCache == null) {
                    loadedCache = ModList.get().isLoaded(CREATE_MODID);
                }
                v = loadedCache;
            }
        }
        return v;
    }

    /** 取 muhc 触及半径（方块数）。muhc 不在场 / 反射失败都回退 4。 */
    public static double getReachRadius() {
        // The reflective lookup runs once; after that, each call only invokes the cached getter,
        // so later changes to the config value are seen.
        if (!reachRadiusResolved) {
            synchronized (MaidHandCrankCompat.class) {
                if (!reachRadiusResolved) {
                    try {
                        if (ModList.get().isLoaded(MUHC_MODID)) {
                            // Reads the public static REACH_RADIUS object and caches its no-arg
                            // get method; if anything throws, the warning is logged and both
                            // caches keep whatever they held, so the default may apply.
                            Class<?> cfgClass = Class.forName("com.sch246.muhc.Config");
                            Field reachRadiusField = cfgClass.getField("REACH_RADIUS");
                            Object value = reachRadiusField.get(null);
                            if (value != null) {
                                reachRadiusConfigValue = value;
                                reachRadiusGetter = value.getClass().getMethod("get");
                            }
                        }
                    } catch (Throwable t) {
                        SenjuSchedulerState.LOGGER.warn("[TLM senju] [HandCrank] 反射 muhc reachRadius 失败，使用默认 {}", DEFAULT_REACH, t);
                    }
                    // Set even after a failure, so a missing or broken muhc is not probed again on
                    // every call.
                    reachRadiusResolved = true;
                }
            }
        }
        if (reachRadiusConfigValue != null && reachRadiusGetter != null) {
            try {
                // The result is cast to Integer; if invoke or the cast fails, control falls
                // through to DEFAULT_REACH. For example, a config value of 6 returns 6.0.
                return ((Integer) reachRadiusGetter.invoke(reachRadiusConfigValue)).doubleValue();
            } catch (Throwable ignored) {}
        }
        return DEFAULT_REACH;
    }

    /**
     * 工区（有效搜索中心/半径）内是否存在手摇曲柄方块
     */
    public static boolean hasHandCrankWithin(EntityMaid maid, int radius) {
        // Returns false at once when Create or its crank block is unavailable.
        Block crank = getHandCrankBlock();
        if (crank == null) return false;
        Level level = EntityLevelAccessor.getLevel(maid);
        BlockPos center = SupportScanHelper.getEffectiveSearchCenter(maid);
        int r = SupportScanHelper.getEffectiveSearchRadius(maid, radius);
        // Checks a box 2r+1 wide and 2*Y_SCAN+1 = 7 tall around the effective search center and
        // stops at the first crank; for r = 12 that is up to 25*25*7 = 4375 block reads.
        BlockPos min = center.m_7918_(-r, -Y_SCAN, -r);
        BlockPos max = center.m_7918_(r, Y_SCAN, r);
        for (BlockPos pos : BlockPos.m_121940_(min, max)) {
            if (level.m_8055_(pos).m_60713_(crank)) return true;
        }
        return false;
    }

    private MaidHandCrankCompat() {}

    // ========== 常量 ==========

    public static final String CREATE_MODID = "create";
    public static final String MUHC_MODID = "muhc";

    /**
     * Registry key resolved once in getHandCrankBlock.
     */
    private static final String HAND_CRANK_ID = "create:hand_crank";

    /**
     * Base radius handed to getEffectiveSearchRadius by nearestCrankDistSqr and
     * findRecyclableChair.
     */
    public static final int HAND_CRANK_SEARCH_RADIUS = 12;

    /**
     * Vertical half-height of the crank scans, covering 3 layers below to 3 above the center.
     */
    private static final int Y_SCAN = 3;

    public static final double WORK_REACH = 4.0;

    /**
     * Fallback used by getReachRadius whenever the muhc value cannot be read.
     */
    private static final double DEFAULT_REACH = 4.0;

    // ========== muhc 反射 ==========

    private static volatile Object reachRadiusConfigValue;
    /**
     * Config object and its get method, cached by getReachRadius; the getter is only used when
     * both are non-null.
     */
    private static volatile Method reachRadiusGetter;
    private static volatile boolean reachRadiusResolved;

    /**
     * Chairs whose squared distance to the maid is at most 1.5*1.5 = 2.25 are never chosen for
     * recycling.
     */
    private static final double NEAR_CHAIR_PROTECT = 1.5;

    private static final double SEAT_WALK_SPEED = 1.0;

    // ========== 手摇方块缓存 ==========

    private static volatile boolean blockResolved;
    /**
     * Stays null when Create is not loaded or the lookup gives null or the default block. It is
     * written before the volatile blockResolved is set, so a reader who sees the flag also sees
     * this value.
     */
    private static net.minecraft.world.level.block.Block handCrankBlock;

    private static net.minecraft.world.level.block.Block getHandCrankBlock() {
        if (!blockResolved) {
            synchronized (MaidHandCrankCompat.class) {
                if (!blockResolved) {
                    if (isLoaded()) {
                        Block block = BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(HAND_CRANK_ID));
                        if (block != null && block != Blocks.f_50016_) {
                            handCrankBlock = block;
                        }
                    }
                    blockResolved = true;
                }
            }
        }
        return handCrankBlock;
    }

    // ========== 判定 ==========

    /** 女仆周围最近手摇曲柄的距离平方，没有则返回 -1 */
    public static double nearestCrankDistSqr(EntityMaid maid) {
        // Same box as hasHandCrankWithin, but centered on the maid's own block position, and it
        // keeps the smallest squared distance from a crank's block center to the maid. A crank
        // centered at (10.5, 64.5, 5.5) with the maid at (7.5, 64.5, 5.5) gives 9.0.
        net.minecraft.world.level.block.Block crank = getHandCrankBlock();
        if (crank == null) return -1.0;
        Level level = EntityLevelAccessor.getLevel(maid);
        BlockPos center = maid.m_20183_();
        int r = SupportScanHelper.getEffectiveSearchRadius(maid, HAND_CRANK_SEARCH_RADIUS);
        Vec3 maidPos = maid.m_20182_();
        double best = Double.MAX_VALUE;
        for (BlockPos pos : BlockPos.m_121940_(
                center.m_7918_(-r, -Y_SCAN, -r), center.m_7918_(r, Y_SCAN, r))) {
            if (!level.m_8055_(pos).m_60713_(crank)) continue;
            double d = pos.m_252807_().m_82557_(maidPos);
            if (d < best) best = d;
        }
        // The MAX_VALUE sentinel becomes -1 so callers can test for a negative value.
        return best == Double.MAX_VALUE ? -1.0 : best;
    }

    // ========== 自动放置 ==========

    /**
     * 尝试在最近的手摇曲柄前放置坐垫为椅子
     *
     * @return true=已放置椅子
     */
    public static boolean tryPlaceCushionForCrank(EntityMaid maid, UUID maidId) {
        // Only acts on a server level with a known crank block while the maid is not riding a
        // chair; otherwise it returns false with no effect.
        if (!(EntityLevelAccessor.getLevel(maid) instanceof ServerLevel serverLevel)) return false;
        if (getHandCrankBlock() == null) return false;
        if (maid.m_20202_() instanceof EntityChair) return false; // 已坐上椅
        // 定位触及范围内最近的手摇
        BlockPos targetCrank = findNearestCrank(serverLevel, maid, getHandCrankBlock());
        if (targetCrank == null) return false;
        Placement p = resolvePlacement(serverLevel, maid, targetCrank);
        if (p == null) return false;
        // 放置点已有椅子
        List<EntityChair> existing = serverLevel.m_45976_(EntityChair.class, chairBoxAt(p.pos()));
        if (!existing.isEmpty()) {
            EntityChair old = existing.get(0);
            if (!old.hasPassenger()) { // 空椅子则走过去
                try { maid.m_21573_().m_5624_(old, SEAT_WALK_SPEED); } catch (Throwable ignored) {}
            }
            return false; // 已存在不再放置
        }
        // 背包中任意坐垫
        IItemHandler inv = maid.getAvailableInv(true);
        int slot = -1;
        for (int i = 0; i < inv.getSlots(); i++) {
            ItemStack s = inv.getStackInSlot(i);
            if (!s.m_41619_() && s.m_41720_() instanceof ItemChair) { slot = i; break; }
        }
        if (slot < 0) return false;
        ItemStack cushion = inv.getStackInSlot(slot);
        // 以女仆主人身份放置椅子
        Player owner = (maid.m_269323_() instanceof Player pl) ? pl : null;
        EntityChair chair;
        try {
            chair = ItemChair.getSpawnChair(serverLevel, owner, cushion, p.pos(), p.yaw());
        } catch (Throwable t) {
            SenjuSchedulerState.LOGGER.warn("[TLM senju] {} [HandCrank] 坐垫放置异常，跳过自动放椅", maidId, t);
            return false;
        }
        if (chair == null) return false;
        // The chair joins the level before one item is extracted, so a spawn that throws or
        // returns null never uses up the chair item.
        serverLevel.m_7967_(chair);
        inv.extractItem(slot, 1, false);
        // 女仆走向椅子
        try { maid.m_21573_().m_5624_(chair, SEAT_WALK_SPEED); } catch (Throwable ignored) {}
        SenjuSchedulerState.LOGGER.info("[TLM senju] {} [HandCrank] 女仆在曲柄旁工作且无坐垫 → 背包坐垫放置为椅子 @ {}（{}，朝向曲柄 {}）",
                maidId, p.pos(),
                p.atCrankSide() ? "曲柄操作侧/玩家放置朝向" : "女仆脚下（操作侧不可放置）",
                targetCrank);
        return true;
    }

    /**
     * The atCrankSide flag only chooses the wording of the log line.
     */
    private record Placement(BlockPos pos, float yaw, boolean atCrankSide) {}

    /**
     * 算放置位置
     */
    private static Placement resolvePlacement(ServerLevel level, EntityMaid maid, BlockPos crankPos) {
        // Cranks without a horizontal facing property skip straight to the feet fallback.
        Direction facing = level.m_8055_(crankPos)
                .m_61145_(BlockStateProperties.f_61372_).orElse(null);
        if (facing != null && facing.m_122434_().m_122479_()) {
            BlockPos front = crankPos.m_121945_(facing);
            // The front spot is also accepted when a chair already stands there, so the caller's
            // existing-chair branch can send the maid to it instead of placing a second chair at
            // her feet.
            if (canPlaceChairAt(level, maid, front)
                    || !level.m_45976_(EntityChair.class, chairBoxAt(front)).isEmpty()) {
                // 朝向与玩家在 front 处放置时一致
                float yaw = Mth.m_14177_(facing.m_122424_().m_122435_() + 180.0F);
                return new Placement(front, yaw, true);
            }
        }
        // 操作侧不可放置 → 女仆脚下，朝向 = 女仆看向曲柄
        BlockPos feet = maid.m_20183_();
        if (canPlaceChairAt(level, maid, feet)) {
            // atan2(-dx, dz) gives the yaw from the maid toward the crank center, and half a turn
            // is added before wrapping. For example, a crank 2 blocks toward +z gives angle 0 and
            // yaw 180 before wrapping.
            float angleToCrank = (float) Math.toDegrees(Math.atan2(
                    -(crankPos.m_252807_().f_82479_ - maid.m_20185_()),
                    crankPos.m_252807_().f_82481_ - maid.m_20189_()));
            return new Placement(feet, Mth.m_14177_(angleToCrank + 180.0F), false);
        }
        // Null when neither the crank side nor the maid's feet can take a chair.
        return null;
    }

    /**
     * 指定位置能否放置椅子
     */
    private static boolean canPlaceChairAt(ServerLevel level, EntityMaid maid, BlockPos pos) {
        // A spot passes only if the chair-sized box passes the level's box check, holds no entity
        // except the maid, and the block below passes its state check. The maid is excluded so
        // that the feet fallback works while she stands there.
        AABB box = chairBoxAt(pos);
        if (!level.m_45772_(box)) return false;
        // 盒内除自身没有其它实体
        List<Entity> others = level.m_45933_(null, box).stream()
                .filter(e -> e != maid).collect(Collectors.toList());
        if (!others.isEmpty()) return false;
        BlockPos below = pos.m_7495_();
        return level.m_8055_(below).m_60838_(level, below);
    }

    private static net.minecraft.world.phys.AABB chairBoxAt(BlockPos pos) {
        // Placement checks and existing-chair lookups both build their box here from the chair
        // entity type's size, so the two always test the same region.
        return EntityChair.TYPE.m_20680_()
                .m_20393_(net.minecraft.world.phys.Vec3.m_82539_(pos));
    }

    /**
     * 触及半径内最近的手摇
     */
    private static BlockPos findNearestCrank(ServerLevel level, EntityMaid maid,
                                             net.minecraft.world.level.block.Block crank) {
        BlockPos center = maid.m_20183_();
        // The reach is rounded up, so 4.5 scans 5 blocks each way. The vertical range is only ±2,
        // and on equal distances the first crank found wins.
        int r = (int) Math.ceil(getReachRadius());
        Vec3 maidPos = maid.m_20182_();
        BlockPos best = null;
        double bestSqr = Double.MAX_VALUE;
        for (BlockPos pos : BlockPos.m_121940_(
                center.m_7918_(-r, -2, -r), center.m_7918_(r, 2, r))) {
            if (!level.m_8055_(pos).m_60713_(crank)) continue;
            double d = pos.m_252807_().m_82557_(maidPos);
            if (d < bestSqr) { bestSqr = d; best = pos.m_7949_(); }
        }
        return best;
    }

    // ========== 背包坐垫 ==========

    /**
     * 背包中是否有坐垫
     */
    public static boolean maidHasCushion(EntityMaid maid) {
        // Unlike the placement loop, this does not test for empty stacks first; an empty slot
        // simply fails the ItemChair check.
        IItemHandler inv = maid.getAvailableInv(true);
        for (int i = 0; i < inv.getSlots(); i++) {
            if (inv.getStackInSlot(i).m_41720_() instanceof ItemChair) return true;
        }
        return false;
    }

    // ========== 空闲椅子回收 ==========

    /**
     * 寻找可回收的空闲椅子
     */
    public static EntityChair findRecyclableChair(EntityMaid maid) {
        if (!(EntityLevelAccessor.getLevel(maid) instanceof ServerLevel level)) return null;
        int r = SupportScanHelper.getEffectiveSearchRadius(maid, HAND_CRANK_SEARCH_RADIUS);
        // The box reaches 4 blocks up and down, with the horizontal radius taken from the
        // effective search radius.
        AABB box = new AABB(maid.m_20183_()).m_82377_(r, 4.0, r);
        UUID maidOwner = maid.m_21805_();
        // Work spots are collected first so that a chair in front of any crank in range is kept
        // even when nobody is sitting on it.
        Set<BlockPos> crankWorkPositions = collectCrankWorkPositions(level, maid, r);
        double protectSqr = NEAR_CHAIR_PROTECT * NEAR_CHAIR_PROTECT;
        EntityChair best = null;
        double bestSqr = Double.MAX_VALUE;
        for (EntityChair chair : level.m_45976_(EntityChair.class, box)) {
            if (!chair.m_6084_() || chair.hasPassenger()) continue;
            // 只回收自己主人或无主的椅子
            Optional<UUID> ownerOpt;
            // A chair whose owner lookup throws is skipped rather than aborting the scan.
            try { ownerOpt = chair.getOwnerUUID(); } catch (Throwable t) { continue; }
            if (ownerOpt.isPresent() && !ownerOpt.get().equals(maidOwner)) continue;
            // 曲柄工位处的椅子不回收
            if (crankWorkPositions.contains(chair.m_20183_())) continue;
            // Squared distance: a chair 1.4 blocks away (1.96) is protected, while one 2 blocks
            // away (4.0) is eligible, and the nearest eligible chair is returned.
            double d = chair.m_20280_(maid);
            if (d <= protectSqr) continue; // 保护区内不回收
            if (d < bestSqr) { bestSqr = d; best = chair; }
        }
        return best;
    }

    /**
     * 收集所有曲柄正面（操作侧）的位置
     */
    private static Set<BlockPos> collectCrankWorkPositions(ServerLevel level, EntityMaid maid, int r) {
        // An empty set is returned when the crank block is unknown, in which case no chair is
        // protected as a work spot.
        Set<BlockPos> positions = new HashSet<>();
        var crank = getHandCrankBlock();
        if (crank == null) return positions;
        BlockPos center = maid.m_20183_();
        for (BlockPos pos : BlockPos.m_121940_(
                center.m_7918_(-r, -Y_SCAN, -r), center.m_7918_(r, Y_SCAN, r))) {
            if (!level.m_8055_(pos).m_60713_(crank)) continue;
            Direction facing = level.m_8055_(pos).m_61145_(BlockStateProperties.f_61372_).orElse(null);
            if (facing != null && facing.m_122434_().m_122479_()) {
                // The front spot matches where resolvePlacement puts crank-side chairs, and it is
                // compared against each chair's block position.
                positions.add(pos.m_121945_(facing).m_7949_());
            }
        }
        return positions;
    }

    /**
     * 回收空闲椅子
     */
    public static boolean recycleChair(ServerLevel level, EntityMaid maid, EntityChair chair) {
        ItemStack stack;
        try {
            // Reads the chair's stored item through the private getKilledStack method; a failure
            // returns false before the chair is touched.
            stack = (ItemStack) getKilledStackMethod().invoke(chair);
        } catch (Throwable t) {
            SenjuSchedulerState.LOGGER.warn("[TLM senju] 椅子回收：读取坐垫数据失败，放弃回收", t);
            return false;
        }
        // With no stored item, the chair stays in the world and the call returns false.
        if (stack == null || stack.m_41619_()) return false;
        BlockPos chairPos = chair.m_20183_();
        // 播放回收音效
        level.m_5594_(null, chairPos, SoundEvents.f_12639_,
                SoundSource.BLOCKS, 0.75F, 0.8F);
        // 收回世界椅子
        chair.m_146870_();
        // 入包
        ItemStack remainder = stack;
        // The chair has already been removed, so from here the item must end up either in the
        // inventory or on the ground. Insertion walks the slots until nothing is left; if an
        // exception is thrown, whatever is still left goes on to the drop below.
        try {
            IItemHandler inv = maid.getAvailableInv(true);
            for (int i = 0; i < inv.getSlots() && !remainder.m_41619_(); i++) {
                remainder = inv.insertItem(i, remainder, false);
            }
        } catch (Throwable t) {
            SenjuSchedulerState.LOGGER.warn("[TLM senju] 椅子回收：入包异常，坐垫掉落在原地", t);
        }
        // Leftover items are dropped at the center of the chair's former block.
        if (!remainder.m_41619_()) {
            // 包满 原地掉落 防吞物
            ItemEntity drop =
                    new ItemEntity(level,
                            chairPos.m_123341_() + 0.5, chairPos.m_123342_() + 0.5,
                            chairPos.m_123343_() + 0.5, remainder);
            level.m_7967_(drop);
        }
        // True once the chair is removed, even when its item was dropped instead of stored.
        return true;
    }

    /**
     * Cached reflective handle for EntityChair.getKilledStack, filled by getKilledStackMethod.
     */
    private static volatile java.lang.reflect.Method killedStackMethod;
    private static volatile boolean killedStackResolved;

    /**
     * The fast path returns the cached method without the lock. If getDeclaredMethod throws, the
     * exception propagates and the flag stays false, so the next call tries again.
     */
    private static java.lang.reflect.Method getKilledStackMethod() throws NoSuchMethodException {
        java.lang.reflect.Method m = killedStackMethod;
        if (m != null) return m;
        synchronized (MaidHandCrankCompat.class) {
            if (!killedStackResolved) {
                killedStackMethod = EntityChair.class.getDeclaredMethod("getKilledStack");
                killedStackMethod.setAccessible(true);
                killedStackResolved = true;
            }
            return killedStackMethod;
        }
    }
}
