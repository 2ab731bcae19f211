/*
 * Lets a maid break a long fall by placing a liquid block under her, then takes it back a set time
 * later. Each server tick, onEntityTick raycasts down once the maid's f_19789_ passes the
 * threshold and she is not on the ground. When she is close enough, it swaps one f_42447_ stack
 * from her hands or inventory for an f_42446_ and places block f_49990_ one or two cells above the
 * hit block. The position, the slot used and a due game time go into three SenjuSchedulerState
 * maps keyed by her UUID. While the due-time entry exists, no new block is placed; on a tick at or
 * past that time, tryRecoverWater clears the block and swaps an f_42446_ back, first in the
 * recorded slot, otherwise the first one found anywhere.
 */
package com.briderio.tlmsenju.task;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.items.ItemStackHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <h3>女仆摔落－防摔放水</h3>
 *
 * <ul>
 *   <li>{@code onEntityTick}：非客户端、非下界、未着地、fallDistance 超过阈值时，向下 raycast 找地面</li>
 *   <li>接近地面时在地面 +1 格（不可替换则 +2 格）放水，消耗一个水桶换成空桶</li>
 *   <li>放水成功后把水格/所用槽位/收水时间记入 {@link SenjuSchedulerState}，
 *       延迟 {@link #RECOVER_DELAY_TICKS} 后收水并把空桶换回水桶</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "tlm_senju")
public final class MaidFallDamageWaterHandler {

    private static final Logger LOGGER = LogManager.getLogger();

    /** 虚拟槽号：主手 / 副手 */
    private static final int VIRT_SLOT_MAINHAND = -1;
    /**
     * Negative virtual slot numbers keep the two hands apart from inventory indices, which start
     * at 0; -1 maps to InteractionHand.MAIN_HAND and -2 to OFF_HAND in every swap method.
     */
    private static final int VIRT_SLOT_OFFHAND = -2;

    /** 触发下落距离阈值 */
    private static final float FALL_DAMAGE_THRESHOLD = 3.5f;
    /** 女仆脚 Y 距水面顶的最大容忍距离；超过则暂不放水 */
    private static final double DIST_TO_GROUND_PLACE_NOW = 1.2;
    /** 收水复原延迟（gameTime） */
    private static final long RECOVER_DELAY_TICKS = 20L;
    /** setBlock flags */
    private static final int BLOCK_FLAGS_ALL_IMMEDIATE = 11;

    /**
     * Holds only static event handlers and helpers, so it is never instantiated.
     */
    private MaidFallDamageWaterHandler() {
    }

    /**
     * Runs its gates in a fixed order: maid only, server only, not the nether, recovery if due, at
     * most one pending block, fall threshold, raycast, distance, chunk, target cell, item. Any
     * failed gate returns without writing state, so the next tick simply tries again.
     */
    @SubscribeEvent
    public static void onEntityTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof EntityMaid maid)) return;

        // 第 1 步：客户端不处理
        if (maid.m_9236_().f_46443_) return;
        Level rawLevel = maid.m_9236_();
        if (!(rawLevel instanceof ServerLevel level)) return;

        // 第 2 步：下界不放水
        boolean isNether = Level.f_46429_.equals(rawLevel.m_46472_())
                || "the_nether".equals(rawLevel.m_46472_().m_135782_().m_135815_());
        // The path test also matches a dimension whose path is the_nether under any namespace, not
        // only the key f_46429_. Because this return comes before the recovery step, a pending
        // recovery waits while the maid is in such a level.
        if (isNether) return;

        UUID id = maid.m_20148_();

        // 第 3a 步：到时间则先收水复原
        Long recoverTick = SenjuSchedulerState.WATER_RECOVER_AT_GAMETICK.get(id);
        // Recovery runs before the pending check because tryRecoverWater removes the due-time
        // entry. A due recovery and a fresh placement can therefore happen on the same tick, while
        // an entry that is not yet due makes the next check return.
        if (recoverTick != null && level.m_46467_() >= recoverTick) {
            tryRecoverWater(level, maid, id);
        }

        // 第 3b 步：已有未收的水 → 不再新放
        if (SenjuSchedulerState.WATER_RECOVER_AT_GAMETICK.containsKey(id)) return;

        // 第 4 步：fallDistance 阈值，且仍在空中
        if (maid.f_19789_ <= FALL_DAMAGE_THRESHOLD) return;
        if (maid.m_20096_()) return;

        // 第 5 步：从脚下向下 raycast 找地面
        Vec3 from = new Vec3(maid.m_20185_(), maid.m_20186_() - 0.05, maid.m_20189_());
        // Example: with feet at Y=300 and m_141937_() returning 0, the end Y is max(-2, 44) = 44,
        // so the ray covers at most 256 blocks and starts 0.05 below the feet.
        Vec3 to = new Vec3(maid.m_20185_(),
                Math.max(rawLevel.m_141937_() - 2, maid.m_20186_() - 256.0),
                maid.m_20189_());
        BlockHitResult hit;
        try {
            // With ClipContext.Fluid.NONE, existing liquid is ignored, so the hit is the first
            // collider block under any water already there.
            ClipContext ctx = new ClipContext(from, to, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, maid);
            hit = level.m_45547_(ctx);
        } catch (Throwable t) {
            // A failed clip aborts only this tick, since nothing has been recorded yet.
            return;
        }
        // Returns on a miss, when no block lies within the ray's range.
        if (hit == null || hit.m_6662_() != HitResult.Type.BLOCK) return;

        BlockPos groundPos = hit.m_82425_();
        BlockPos waterPlacePos = groundPos.m_7494_(); // 地面 +1 = 放水位

        // 第 6 步：离水面顶（+0.95）太远则等下一 tick
        double currentFootY = maid.m_20186_();
        double waterTopY = waterPlacePos.m_123342_() + 0.95;
        // Example: hit block at Y=63 gives a place cell at Y=64 and waterTopY=64.95. Feet at 66.1
        // give a gap of 1.15, so the code goes on; feet at 66.2 give 1.25, so it waits. Together
        // with the next check, feet must lie between 64 and 66.15.
        if (currentFootY - waterTopY > DIST_TO_GROUND_PLACE_NOW) return;

        // 第 6.5 步：女仆脚 Y 必须 ≥ 放水格 Y
        if (currentFootY < waterPlacePos.m_123342_()) return;

        // 第 7 步：placePos 区块是否加载
        if (!level.m_46749_(waterPlacePos)) return;

        // 第 8 步：放水格须可替换/空气/已是水，否则改试地面 +2 格
        try {
            BlockState currentAtPlace = level.m_8055_(waterPlacePos);
            // The first cell is usable when m_247087_ or m_60795_ holds, or when it already holds
            // block f_49990_.
            boolean replaceable = currentAtPlace.m_247087_() || currentAtPlace.m_60795_()
                    || currentAtPlace.m_60713_(Blocks.f_49990_);
            if (!replaceable) {
                // Fallback two cells above the hit block. Here only m_247087_ or m_60795_ are
                // accepted, and the distance checks above are not repeated for this cell.
                waterPlacePos = groundPos.m_6630_(2);
                if (!level.m_46749_(waterPlacePos)) return;
                BlockState s2 = level.m_8055_(waterPlacePos);
                if (!s2.m_247087_() && !s2.m_60795_()) return;
            }
        } catch (Throwable t) {
            return;
        }

        // 第 9 步：找水桶
        int slotIdx = findWaterBucketSlotAnywhere(maid);
        // The not-found value -99 is the only result below VIRT_SLOT_OFFHAND, so this returns
        // exactly when no f_42447_ stack exists anywhere.
        if (slotIdx < VIRT_SLOT_OFFHAND) return;

        // 第 10 步：消耗水桶 + 放水 + 登记收水
        try {
            // The item is taken before the block is set. If the slot no longer holds an f_42447_
            // stack, nothing has changed and nothing is placed.
            if (!extractWaterBucketPutEmpty(maid, slotIdx)) return;
            boolean placed;
            try {
                placed = level.m_7731_(waterPlacePos, Blocks.f_49990_.m_49966_(), BLOCK_FLAGS_ALL_IMMEDIATE);
            } catch (Throwable t) {
                placed = false;
            }
            if (!placed) {
                // Reverses the swap through the same slot index. No map entry is written, so a
                // later tick may try again.
                putBackFullBucketFromEmpty(maid, slotIdx);
                return;
            }
            // All three entries are written together. WATER_RECOVER_AT_GAMETICK gates new
            // placements, and the other two tell tryRecoverWater what to undo.
            SenjuSchedulerState.WATER_PLACED_POS.put(id, waterPlacePos.m_7949_());
            SenjuSchedulerState.WATER_USED_SLOT.put(id, slotIdx);
            // Example: a block placed at game time 1000 is due at 1020, and recovery runs on the
            // first tick where m_46467_() is 1020 or more.
            SenjuSchedulerState.WATER_RECOVER_AT_GAMETICK.put(id, level.m_46467_() + RECOVER_DELAY_TICKS);
            LOGGER.info("[TLM_senju][FALL_WATER_PLACE] maidUUID={} fallDist={} ground={} water@={} bucketSlot={}",
                    id, String.format("%.1f", maid.f_19789_), groundPos, waterPlacePos, slotIdx);
        } catch (Throwable t) {
            // On any failure after the item was taken, it tries to reverse the swap and drops all
            // three entries, so no stale due time blocks later placements.
            LOGGER.warn("[TLM_senju][FALL_WATER_ERR_PLACE] maidUUID={} err={}", id, t.toString());
            try {
                putBackFullBucketFromEmpty(maid, slotIdx);
            } catch (Throwable ignore) {
            }
            SenjuSchedulerState.WATER_PLACED_POS.remove(id);
            SenjuSchedulerState.WATER_RECOVER_AT_GAMETICK.remove(id);
            SenjuSchedulerState.WATER_USED_SLOT.remove(id);
        }
    }

    /**
     * Removes the due time first, so a recovery is attempted only once even if a later step
     * throws. The block is touched only when its chunk is loaded; otherwise it stays and the
     * position entry remains until the next placement overwrites it.
     */
    private static void tryRecoverWater(ServerLevel level, EntityMaid maid, UUID id) {
        try {
            BlockPos water = SenjuSchedulerState.WATER_PLACED_POS.get(id);
            Integer slotIdx = SenjuSchedulerState.WATER_USED_SLOT.get(id);
            SenjuSchedulerState.WATER_RECOVER_AT_GAMETICK.remove(id);

            // 收水：原位仍是水才清成空气
            if (water != null && level.m_46749_(water)) {
                try {
                    BlockState st = level.m_8055_(water);
                    // Clears the cell only if it is still block f_49990_ or its fluid state has
                    // tag f_13131_; any other block placed there since is left alone.
                    if (st.m_60713_(Blocks.f_49990_) || st.m_60819_().m_205070_(FluidTags.f_13131_)) {
                        level.m_7731_(water, Blocks.f_50016_.m_49966_(), BLOCK_FLAGS_ALL_IMMEDIATE);
                    }
                } catch (Throwable ignore) {
                } finally {
                    // The position entry is dropped whether or not clearing succeeded, but only on
                    // this loaded-chunk path.
                    SenjuSchedulerState.WATER_PLACED_POS.remove(id);
                }
            }
            // 还水桶：原槽不是空桶则全槽扫描
            if (slotIdx != null) {
                try {
                    // A false result means the recorded slot no longer holds an f_42446_ stack.
                    // The scan then converts the first one found in a hand or the inventory, or
                    // nothing if there is none.
                    if (!putBackFullBucketFromEmpty(maid, slotIdx)) {
                        scanAllAndRecoverBucket(maid);
                        LOGGER.info("[TLM_senju][FALL_WATER_RECOVER] maidUUID={} 原槽被玩家挪了，扫全背包换满桶", id);
                    } else {
                        LOGGER.info("[TLM_senju][FALL_WATER_RECOVER] maidUUID={} 收水 @{} 还水桶 slot={}", id, water, slotIdx);
                    }
                } finally {
                    // The slot entry is removed even when the scan throws; the outer catch only
                    // logs.
                    SenjuSchedulerState.WATER_USED_SLOT.remove(id);
                }
            }
        } catch (Throwable t) {
            // Errors are logged and swallowed, so a failed recovery never stops the tick handler.
            LOGGER.warn("[TLM_senju][FALL_WATER_ERR_RECOVER] maidUUID={} err={}", id, t.toString());
        }
    }

    /**
     * 在女仆全部槽里找水桶：主手 → 副手 → MaidInv 全槽。返回：
     * <pre>
     *   -1 = 主手
     *   -2 = 副手
     *   &gt;=0 = MaidInv 槽号
     *   -99 = 未找到
     * </pre>
     */
    private static int findWaterBucketSlotAnywhere(EntityMaid maid) {
        // The first match wins, so a hand is always preferred over the inventory, and a lower
        // inventory index over a higher one. Stacks need m_41613_() of at least 1.
        ItemStack mh = maid.m_21205_();
        if (mh != null && mh.m_150930_(Items.f_42447_) && mh.m_41613_() >= 1) return VIRT_SLOT_MAINHAND;
        ItemStack oh = maid.m_21206_();
        if (oh != null && oh.m_150930_(Items.f_42447_) && oh.m_41613_() >= 1) return VIRT_SLOT_OFFHAND;
        ItemStackHandler inv = maid.getMaidInv();
        if (inv != null) {
            for (int i = 0; i < inv.getSlots(); i++) {
                ItemStack s = inv.getStackInSlot(i);
                if (s != null && s.m_150930_(Items.f_42447_) && s.m_41613_() >= 1) return i;
            }
        }
        return -99;
    }

    /**
     * 从指定槽取走一个水桶并换成空桶；槽里剩余物品时空桶另放入背包。
     *
     * @return 成功消耗 true
     */
    private static boolean extractWaterBucketPutEmpty(EntityMaid maid, int slotIdx) {
        // Each branch applies the same rule to its slot. If m_41619_ reports the stack empty after
        // m_41774_(1), the slot gets a new single f_42446_ stack; otherwise the reduced stack is
        // set back and the f_42446_ goes through pushStackToMaidInvAnywhere.
        if (slotIdx == VIRT_SLOT_MAINHAND) {
            ItemStack cur = maid.m_21205_();
            if (cur != null && cur.m_150930_(Items.f_42447_) && cur.m_41613_() >= 1) {
                cur.m_41774_(1);
                if (cur.m_41619_()) {
                    maid.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42446_, 1));
                } else {
                    maid.m_21008_(InteractionHand.MAIN_HAND, cur);
                    pushStackToMaidInvAnywhere(maid, new ItemStack(Items.f_42446_, 1));
                }
                return true;
            }
            return false;
        }
        if (slotIdx == VIRT_SLOT_OFFHAND) {
            ItemStack cur = maid.m_21206_();
            if (cur != null && cur.m_150930_(Items.f_42447_) && cur.m_41613_() >= 1) {
                cur.m_41774_(1);
                if (cur.m_41619_()) {
                    maid.m_21008_(InteractionHand.OFF_HAND, new ItemStack(Items.f_42446_, 1));
                } else {
                    maid.m_21008_(InteractionHand.OFF_HAND, cur);
                    pushStackToMaidInvAnywhere(maid, new ItemStack(Items.f_42446_, 1));
                }
                return true;
            }
            return false;
        }
        ItemStackHandler inv = maid.getMaidInv();
        // Guards the inventory path against a missing handler and any index outside 0 to
        // getSlots() - 1, so a stale slot number returns false instead of throwing.
        if (inv == null || slotIdx < 0 || slotIdx >= inv.getSlots()) return false;
        ItemStack cur = inv.getStackInSlot(slotIdx);
        if (cur == null || !cur.m_150930_(Items.f_42447_) || cur.m_41613_() < 1) return false;
        cur.m_41774_(1);
        if (cur.m_41619_()) {
            inv.setStackInSlot(slotIdx, new ItemStack(Items.f_42446_, 1));
        } else {
            inv.setStackInSlot(slotIdx, cur);
            pushStackToMaidInvAnywhere(maid, new ItemStack(Items.f_42446_, 1));
        }
        return true;
    }

    /**
     * 把指定槽里的一个空桶换回水桶。
     *
     * @return 水桶已成功返槽 true
     */
    private static boolean putBackFullBucketFromEmpty(EntityMaid maid, int invIndex) {
        // Mirror of extractWaterBucketPutEmpty with the two items swapped. It returns false when
        // the slot does not hold an f_42446_ stack, which tryRecoverWater uses to fall back to a
        // full scan.
        if (invIndex == VIRT_SLOT_MAINHAND) {
            ItemStack cur = maid.m_21205_();
            if (cur != null && cur.m_150930_(Items.f_42446_) && cur.m_41613_() >= 1) {
                cur.m_41774_(1);
                if (cur.m_41619_()) {
                    maid.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42447_, 1));
                } else {
                    maid.m_21008_(InteractionHand.MAIN_HAND, cur);
                    pushStackToMaidInvAnywhere(maid, new ItemStack(Items.f_42447_, 1));
                }
                return true;
            }
            return false;
        }
        if (invIndex == VIRT_SLOT_OFFHAND) {
            ItemStack cur = maid.m_21206_();
            if (cur != null && cur.m_150930_(Items.f_42446_) && cur.m_41613_() >= 1) {
                cur.m_41774_(1);
                if (cur.m_41619_()) {
                    maid.m_21008_(InteractionHand.OFF_HAND, new ItemStack(Items.f_42447_, 1));
                } else {
                    maid.m_21008_(InteractionHand.OFF_HAND, cur);
                    pushStackToMaidInvAnywhere(maid, new ItemStack(Items.f_42447_, 1));
                }
                return true;
            }
            return false;
        }
        ItemStackHandler inv = maid.getMaidInv();
        // Same bounds guard as the extract path, so a recorded index that no longer exists returns
        // false.
        if (inv == null || invIndex < 0 || invIndex >= inv.getSlots()) return false;
        ItemStack cur = inv.getStackInSlot(invIndex);
        if (cur == null || !cur.m_150930_(Items.f_42446_) || cur.m_41613_() < 1) return false;
        cur.m_41774_(1);
        if (cur.m_41619_()) {
            inv.setStackInSlot(invIndex, new ItemStack(Items.f_42447_, 1));
        } else {
            inv.setStackInSlot(invIndex, cur);
            pushStackToMaidInvAnywhere(maid, new ItemStack(Items.f_42447_, 1));
        }
        return true;
    }

    /**
     * 全槽扫描空桶（主手 → 副手 → 背包）：找到的第一个空桶即换成水桶。
     * 找不到就放弃。
     */
    private static void scanAllAndRecoverBucket(EntityMaid maid) {
        // Uses the same order as findWaterBucketSlotAnywhere: main hand, off hand, then inventory
        // from index 0. It converts exactly one f_42446_ and returns.
        ItemStack mh = maid.m_21205_();
        if (mh != null && mh.m_150930_(Items.f_42446_) && mh.m_41613_() >= 1) {
            mh.m_41774_(1);
            if (mh.m_41619_()) {
                maid.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42447_, 1));
            } else {
                maid.m_21008_(InteractionHand.MAIN_HAND, mh);
                pushStackToMaidInvAnywhere(maid, new ItemStack(Items.f_42447_, 1));
            }
            return;
        }
        ItemStack oh = maid.m_21206_();
        if (oh != null && oh.m_150930_(Items.f_42446_) && oh.m_41613_() >= 1) {
            oh.m_41774_(1);
            if (oh.m_41619_()) {
                maid.m_21008_(InteractionHand.OFF_HAND, new ItemStack(Items.f_42447_, 1));
            } else {
                maid.m_21008_(InteractionHand.OFF_HAND, oh);
                pushStackToMaidInvAnywhere(maid, new ItemStack(Items.f_42447_, 1));
            }
            return;
        }
        ItemStackHandler inv = maid.getMaidInv();
        if (inv == null) return;
        for (int i = 0; i < inv.getSlots(); i++) {
            ItemStack s = inv.getStackInSlot(i);
            if (s != null && s.m_150930_(Items.f_42446_) && s.m_41613_() >= 1) {
                s.m_41774_(1);
                if (s.m_41619_()) {
                    inv.setStackInSlot(i, new ItemStack(Items.f_42447_, 1));
                } else {
                    inv.setStackInSlot(i, s);
                    pushStackToMaidInvAnywhere(maid, new ItemStack(Items.f_42447_, 1));
                }
                return;
            }
        }
    }

    /**
     * 在女仆背包找一空槽放入物品，否则掉落在女仆处（{@code maid.m_19983_}）。
     */
    private static void pushStackToMaidInvAnywhere(EntityMaid maid, ItemStack stack) {
        // Places the whole stack into the first inventory slot whose stack is null or empty by
        // m_41619_; it never merges into partly filled stacks.
        if (stack == null || stack.m_41619_()) return;
        ItemStackHandler inv = maid.getMaidInv();
        if (inv != null) {
            for (int i = 0; i < inv.getSlots() && !stack.m_41619_(); i++) {
                ItemStack cur = inv.getStackInSlot(i);
                if (cur == null || cur.m_41619_()) {
                    inv.setStackInSlot(i, stack.m_278832_());
                    return;
                }
            }
        }
        // Reached when there is no inventory or no empty slot; the stack is then handed to
        // m_19983_ on the maid.
        if (!stack.m_41619_() && maid.m_9236_() != null) {
            maid.m_19983_(stack);
        }
    }

}
