/*
 * Gives a fishing maid somewhere to sit, trying each option in a fixed order and acting only on a
 * server level. It first collects the water positions in a box around her, nearest first, and that
 * one list drives every later step. If any chair entity is nearby, it only sends her toward the
 * first unoccupied one and places nothing. Otherwise it spawns a chair from a cushion in her
 * inventory on a free shore spot and walks her to it. Failing that, it spawns a boat from her
 * inventory on the nearest water position that passes the level's check. An item leaves the
 * inventory only after its entity has been added to the level.
 */
package com.briderio.tlmsenju.task;

import com.github.tartaricacid.touhoulittlemaid.entity.item.EntityChair;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.item.ItemChair;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.entity.vehicle.ChestBoat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.items.IItemHandler;

/**
 * 钓鱼时的坐具处理：附近已有椅子时引导女仆走向空椅子；
 * 否则用背包中的椅垫（ItemChair）在水边放一把 EntityChair 并引导女仆走近；
 * 再否则尝试用背包中的船在水面放置一条船。
 *
 * <p>椅子放置位置：水方块水平相邻方块的上方，该处需空旷、没有其他实体，
 * 且脚下方块可站立。</p>
 */
final class SenjuFishingSeatPlacer {

    /**
     * Horizontal half-width in blocks, used both for the water scan and for how far the maid's
     * bounding box is grown when looking for existing chairs.
     */
    private static final int SEARCH_RADIUS = 10;
    /**
     * Vertical half-height of the water scan, so the scanned box is 21 by 7 by 21 blocks, 3087
     * positions per call.
     */
    private static final int Y_SCAN = 3;

    /** 女仆走向椅子时的移动速度倍率。 */
    private static final double SEAT_WALK_SPEED = 1.0D;

    private SenjuFishingSeatPlacer() {
    }

    /**
     * @return true = 本次放置了一把椅子或一条船；
     *         false = 没有放置（包括附近已有椅子、没有水或没有可用物品的情况）。
     */
    static boolean tryPlaceSeatForFishing(EntityMaid maid, UUID maidId) {
        // Any level other than a server level returns false before any scanning is done.
        Level lv = EntityLevelAccessor.getLevel(maid);
        if (!(lv instanceof ServerLevel level)) {
            return false;
        }
        // With no water in range, nothing is placed and no existing chair is sought either, since
        // this check comes before the chair lookup.
        List<BlockPos> waters = findWaterBlocks(level, maid);
        if (waters.isEmpty()) {
            return false;
        }

        IItemHandler inv = maid.getAvailableInv(true);
        // The owner stays null when the maid's owner is not a player, and that null is passed to
        // the chair factory as it is.
        Player owner = (maid.m_269323_() instanceof Player) ? (Player) maid.m_269323_() : null;

        // 1) 附近已有椅子：有空的就去坐
        List<EntityChair> candidates = level.m_45976_(
                EntityChair.class, maid.m_20191_().m_82400_(SEARCH_RADIUS));
        // Any chair at all in range ends the call with false, even when every one is occupied and
        // the maid is sent nowhere; only the first free chair in list order is targeted.
        if (!candidates.isEmpty()) {
            candidates.stream()
                    .filter(c -> !c.hasPassenger())
                    .findFirst()
                    .ifPresent(free -> moveToChair(maid, free));
            // 附近已有椅子时，不再放置新的椅子或船
            return false;
        }

        // 2) 背包有椅垫方块 → 尝试放一把椅子（岸边）
        int chairSlot = findChairSlot(inv);
        if (chairSlot >= 0) {
            // A missing shore spot or a null chair falls through to the boat step rather than
            // returning.
            SeatSpot spot = findShoreSpot(level, maid, waters);
            if (spot != null) {
                ItemStack cushion = inv.getStackInSlot(chairSlot);
                EntityChair chair;
                try {
                    // Any throwable from the chair factory ends the whole call, so the boat step
                    // is not tried in that round.
                    chair = ItemChair.getSpawnChair(level, owner, cushion, spot.pos, spot.yaw);
                } catch (Throwable t) {
                    // 椅子生成失败，本轮跳过
                    SenjuSchedulerState.LOGGER.warn(
                            "[TLM senju] {} [Fishing] 坐垫放置异常，本轮跳过", maidId, t);
                    return false;
                }
                if (chair != null) {
                    // The entity is added before one cushion is extracted, so the item is used up
                    // only once the chair exists.
                    level.m_7967_(chair);
                    // 从背包扣掉一个椅垫方块
                    inv.extractItem(chairSlot, 1, false);
                    moveToChair(maid, chair);
                    SenjuSchedulerState.LOGGER.info(
                            "[TLM senju] {} 钓鱼 → 坐垫放置岸边 {}（朝水面），引导女仆走近自动落座",
                            maidId, spot.pos);
                    return true;
                }
            }
        }

        // 3) 没有放下椅子 → 尝试在最近的可放水面放一条船（优先普通船）
        int boatSlot = findBoatSlotPreferNormal(inv);
        // Every water position is tried nearest first with the same stack, and the first boat that
        // passes the level's check is spawned; if none passes, the method returns false and the
        // boat stays in the inventory.
        if (boatSlot >= 0) {
            ItemStack boatStack = inv.getStackInSlot(boatSlot);
            for (BlockPos water : waters) {
                Boat boat = createBoat(level, boatStack, water);
                if (boat != null && level.m_45786_(boat)) {
                    level.m_7967_(boat);
                    inv.extractItem(boatSlot, 1, false);
                    SenjuSchedulerState.LOGGER.info(
                            "[TLM senju] {} 钓鱼无座椅 → 放置船 @ {}",
                            maidId, water);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Sends the maid's navigation toward the chair; any throwable is dropped, so a failed path
     * neither undoes a chair that was already placed nor changes the caller's result.
     */
    private static void moveToChair(EntityMaid maid, EntityChair chair) {
        try {
            maid.m_21573_().m_5624_(chair, SEAT_WALK_SPEED);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Block position and facing angle for a new chair, as built by findShoreSpot.
     */
    private record SeatSpot(BlockPos pos, float yaw) {
    }

    /** 四邻（不含对角）。 */
    private static final int[][] NEIGHBOR_DIRS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};

    /**
     * 找水方块旁边可放椅子的位置：水方块水平相邻方块的上方。
     * 水方块按离女仆由近到远遍历，返回第一个可用位置。
     */
    private static SeatSpot findShoreSpot(ServerLevel level, EntityMaid maid, List<BlockPos> waters) {
        // One mutable position is reused for every neighbour; each seat is derived from it afresh
        // and made immutable before it is stored.
        BlockPos.MutableBlockPos side = new BlockPos.MutableBlockPos();
        for (BlockPos water : waters) {
            for (int[] dir : NEIGHBOR_DIRS) {
                // Example: water at (5,64,5) with direction {1,0} gives side (6,64,5) and seat
                // (6,65,5), one block above the bank beside the water.
                side.m_122178_(water.m_123341_() + dir[0], water.m_123342_(), water.m_123343_() + dir[1]);
                BlockPos seat = side.m_7494_();
                if (canPlaceChairAt(level, maid, seat)) {
                    // 椅子 yaw 由岸边指向水方块的方向决定
                    Direction face = Direction.m_122378_(-dir[0], 0, -dir[1]);
                    return new SeatSpot(seat.m_7949_(), Mth.m_14177_(face.m_122435_()));
                }
            }
        }
        // Null when no neighbour of any water position can take a chair.
        return null;
    }

    private static boolean canPlaceChairAt(ServerLevel level, EntityMaid maid, BlockPos pos) {
        // Three tests in order: the chair-sized box must pass the level's emptiness test, hold no
        // entity other than the maid, and have a block below it that the class doc describes as
        // standable.
        AABB box = chairBoxAt(pos);
        if (!level.m_45772_(box)) {
            return false;
        }
        // The maid is left out so that a spot she is standing on still counts as free.
        List<Entity> others = level.m_45933_(null, box).stream()
                .filter(e -> e != maid)
                .collect(Collectors.toList());
        if (!others.isEmpty()) {
            return false;
        }
        // 检查椅子脚下方块
        BlockPos below = pos.m_7495_();
        return level.m_8055_(below).m_60838_(level, below);
    }

    private static AABB chairBoxAt(BlockPos pos) {
        // The box has the size of the chair entity type and sits at a point taken from pos, so the
        // checks cover the space the chair will take up.
        return EntityChair.TYPE.m_20680_()
                .m_20393_(Vec3.m_82539_(pos));
    }

    private static int findChairSlot(IItemHandler inv) {
        // Returns the first non-empty slot holding an ItemChair, or -1 when there is none.
        for (int i = 0; i < inv.getSlots(); i++) {
            ItemStack s = inv.getStackInSlot(i);
            if (!s.m_41619_() && s.m_41720_() instanceof ItemChair) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 扫描女仆周围的水方块，按离女仆的距离由近到远排序。
     */
    private static List<BlockPos> findWaterBlocks(ServerLevel level, EntityMaid maid) {
        BlockPos center = maid.m_20183_();
        List<BlockPos> result = new ArrayList<>();
        // The corners are offset from the maid's block position by the radius on x and z and by
        // Y_SCAN on y, inclusive at both ends.
        Iterable<BlockPos> range = BlockPos.m_121940_(
                center.m_7918_(-SEARCH_RADIUS, -Y_SCAN, -SEARCH_RADIUS),
                center.m_7918_(SEARCH_RADIUS, Y_SCAN, SEARCH_RADIUS));
        for (BlockPos pos : range) {
            if (level.m_6425_(pos).m_205070_(FluidTags.f_13131_)) {
                // Each position is copied to an immutable one, because the range hands out a
                // single mutable position that changes on the next step.
                result.add(pos.m_7949_());
            }
        }
        // Sorted by squared distance to the maid's block position, which gives the same order as
        // true distance without a square root.
        result.sort(Comparator.comparingDouble(p -> p.m_123331_(center)));
        return result;
    }

    /**
     * 把船物品的注册名解析成对应 Boat/ChestBoat 实体。
     * 注册名形如 minecraft:oak_boat → namespace=minecraft, path=oak_boat
     */
    private static Boat createBoat(ServerLevel level, ItemStack stack, BlockPos water) {
        // Only items registered under the minecraft namespace are turned into boats; any other id,
        // or a missing one, gives null.
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        if (id == null || !"minecraft".equals(id.m_135827_())) {
            return null;
        }
        String path = id.m_135815_();
        Boat.Type type;
        boolean chest;
        // The chest suffixes are tested first because oak_chest_boat also ends with _boat; tested
        // the other way round it would give the wood oak_chest, which is no boat type.
        if (path.endsWith("_chest_boat") || path.endsWith("_chest_raft")) {
            chest = true;
            type = boatTypeOf(path, "_chest_boat", "_chest_raft");
        } else if (path.endsWith("_boat") || path.endsWith("_raft")) {
            chest = false;
            type = boatTypeOf(path, "_boat", "_raft");
        } else {
            return null;
        }
        if (type == null) return null;
        double x = water.m_123341_() + 0.5D;
        // The boat is centred on the water column and raised 0.875 above the base of the water
        // block.
        double y = water.m_123342_() + 0.875D;
        double z = water.m_123343_() + 0.5D;
        Boat e = chest ? new ChestBoat(level, x, y, z) : new Boat(level, x, y, z);
        // The wood type is set after construction; the entity is only created here, and adding it
        // to the level is left to the caller.
        e.m_28464_(type);
        return e;
    }

    private static Boat.Type boatTypeOf(String path, String... suffixes) {
        for (String suf : suffixes) {
            if (path.endsWith(suf)) {
                // Strips the first matching suffix and upper-cases the rest, so oak_boat becomes
                // OAK; a name with no matching enum constant gives null instead of an exception.
                String wood = path.substring(0, path.length() - suf.length());
                try {
                    return Boat.Type.valueOf(wood.toUpperCase(Locale.ROOT));
                } catch (IllegalArgumentException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /** 优先普通 _boat（非箱子版）。 */
    private static int findBoatSlotPreferNormal(IItemHandler inv) {
        // Remembers only the first chest boat slot and returns it when no plain boat is found,
        // while a plain boat returns at once.
        int chestBoat = -1;
        for (int i = 0; i < inv.getSlots(); i++) {
            ItemStack s = inv.getStackInSlot(i);
            // Empty slots and one specific item are skipped before the registry id is read.
            if (s.m_41619_() || s.m_150930_(Items.f_42523_)) continue;
            ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(s.m_41720_());
            if (id == null || !"minecraft".equals(id.m_135827_())) continue;
            String path = id.m_135815_();
            boolean isChest = path.endsWith("_chest_boat") || path.endsWith("_chest_raft");
            boolean isNormal = !isChest && (path.endsWith("_boat") || path.endsWith("_raft"));
            if (isNormal) return i;
            if (isChest && chestBoat < 0) chestBoat = i;
        }
        return chestBoat;
    }
}
