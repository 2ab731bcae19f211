/*
 * Holds the shared log test and a per-maid step-height override used while woodcutting.
 * markWoodcuttingActivity stamps the current game time; on the first call it also saves the maid's
 * step height in SenjuSchedulerState and sets the height to 1.0. A living-tick listener acts only
 * for maids with a saved height: it replants nearby drops and restores the saved height once
 * woodcutting stops.
 */
package com.briderio.tlmsenju.task.woodcutting;

import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.briderio.tlmsenju.task.SenjuSchedulerState;
import com.briderio.tlmsenju.task.SenjuTaskFilterConfig;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tlm_senju")
public final class WoodcuttingManager {
    private static final int CHECK_INTERVAL = 20;
    private static final int REPLANT_CHECK_INTERVAL = 10;
    /**
     * 1200 ticks: with last activity at 5000, a check at 6200 keeps the raised height and one at
     * 6201 restores it.
     */
    private static final long ACTIVITY_TIMEOUT_TICKS = 20L * 60L;
    public static final float WOODCUTTING_STEP_HEIGHT = 1.0F;

    private WoodcuttingManager() {
    }

    public static boolean isLog(BlockState state) {
        // A block counts as a log when it carries BlockTags.f_13106_ or SenjuTaskFilterConfig
        // lists it as an extra log.
        return state.m_204336_(BlockTags.f_13106_) || SenjuTaskFilterConfig.isExtraLog(state);
    }

    public static void markWoodcuttingActivity(EntityMaid maid) {
        if (maid.m_9236_() instanceof ServerLevel level) {
            UUID id = maid.m_20148_();
            SenjuSchedulerState.WOODCUTTING_LAST_ACTIVITY.put(id, level.m_46467_());
            // Only the first mark saves the height, so later marks never overwrite the original
            // with the raised 1.0.
            if (!SenjuSchedulerState.WOODCUTTING_ORIG_STEP_HEIGHT.containsKey(id)) {
                SenjuSchedulerState.WOODCUTTING_ORIG_STEP_HEIGHT.put(id, maid.m_274421_());
                maid.m_274367_(WOODCUTTING_STEP_HEIGHT);
            }
        }
    }

    @SubscribeEvent
    public static void onEntityTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof EntityMaid maid)) return;
        if (maid.m_9236_().f_46443_) return;
        if (!(maid.m_9236_() instanceof ServerLevel level)) return;
        UUID id = maid.m_20148_();
        // 未 mark 过（没有记录原步高）→ 什么都不做
        Float origStep = SenjuSchedulerState.WOODCUTTING_ORIG_STEP_HEIGHT.get(id);
        if (origStep == null) return;
        // Replanting runs every 10 of the maid's own f_19797_ ticks and the restore test every 20,
        // both keyed on that counter rather than on game time.
        if ((maid.f_19797_ % REPLANT_CHECK_INTERVAL) == 0) {
            WoodcuttingReplantLogic.tryReplantNearbyDrops(level, maid);
        }
        if ((maid.f_19797_ % CHECK_INTERVAL) != 0) return;

        Long lastActivity = SenjuSchedulerState.WOODCUTTING_LAST_ACTIVITY.get(id);
        long now = level.m_46467_();
        // Restore when no activity is recorded, when it is older than ACTIVITY_TIMEOUT_TICKS, or
        // when the current task's UID is not WoodcuttingTask.UID.
        boolean shouldRestore = false;
        if (lastActivity == null) {
            shouldRestore = true;
        } else if (now - lastActivity > ACTIVITY_TIMEOUT_TICKS) {
            shouldRestore = true;
        } else {
            IMaidTask task = maid.getTask();
            if (task == null || task.getUid() == null || !WoodcuttingTask.UID.equals(task.getUid())) {
                shouldRestore = true;
            }
        }
        if (shouldRestore) {
            restoreStepHeight(maid, id);
        }
    }

    private static void restoreStepHeight(EntityMaid maid, UUID maidId) {
        // Removing both entries makes the next mark save the current height afresh and keeps the
        // tick listener idle until then.
        Float orig = SenjuSchedulerState.WOODCUTTING_ORIG_STEP_HEIGHT.remove(maidId);
        if (orig != null) {
            maid.m_274367_(orig);
        }
        SenjuSchedulerState.WOODCUTTING_LAST_ACTIVITY.remove(maidId);
    }
}
