/*
 * Runs each maid's per-tick behaviour on the server in priority order: schedule dispatch,
 * auto-discard, sitting, equipment maintenance, hand-crank cushion fetching, and then, every
 * CHECK_INTERVAL ticks, support-task registration, diagnostics and combat scheduling. Schedule
 * dispatch, sitting and cushion fetching can each end the tick early. Per-maid state in
 * SenjuSchedulerState, HandCrankCushionFetcher and MaidFilterData is keyed by UUID. It is cleared
 * when a maid leaves a level, after the schedule is saved through SenjuMaidSchedulePersister. A
 * periodic server-tick scan also clears ids that no level still holds.
 */
package com.briderio.tlmsenju.task;

import com.github.tartaricacid.touhoulittlemaid.api.event.MaidTickEvent;
import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.briderio.tlmsenju.network.ISenjuScheduleHolder;
import com.briderio.tlmsenju.task.compat.HandCrankCushionFetcher;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * TLM senju 女仆自动调度器
 *
 * <p>通过 {@link MaidTickEvent} 接入 TLM 核心，根据女仆状态调度任务
 */
@Mod.EventBusSubscriber(modid = "tlm_senju")
public final class SenjuTaskScheduler {

    /** 工作 tick：每秒检测一次 */
    private static final int CHECK_INTERVAL = 20;

    /** 漏记扫描间隔（tick）——清理从 Level 消失但 SenjuSchedulerState 还留有记录的女仆 */
    private static final int LEAK_SCAN_INTERVAL = 100;

    /** Server 端 tick 计数（用于 LEAK_SCAN_INTERVAL） */
    private static int serverTickCount = 0;

    private SenjuTaskScheduler() {
    }

    /**
     * 女仆离开 Level 时持久化作息，并清理调度器、手摇垫取货与过滤回退状态
     */
    @SubscribeEvent
    public static void onMaidLeaveLevel(EntityLeaveLevelEvent event) {
        if (event.getLevel().f_46443_) return;

        if (!(event.getEntity() instanceof EntityMaid maid)) return;
        UUID id = maid.m_20148_();

        // 离开世界时持久化作息与当前槽
        if (maid instanceof ISenjuScheduleHolder h) {
            // The enabled flag, the current slot index and the slots are saved under the maid's
            // UUID before the in-memory state is dropped.
            SenjuScheduleSlot[] ss =
                    h.senju$getScheduleSlots();
            int curIdx = h.senju$getCurrentSlotIndex();
            SenjuMaidSchedulePersister.saveFor(id, h.senju$getScheduleEnabled(), curIdx, ss);
        }

        // These are the same three cleanups as in the leak scan in onServerTick, so new per-maid
        // state needs clearing in both places.
        SenjuSchedulerState.removeAll(id);
        HandCrankCushionFetcher.clear(id);
        MaidFilterData.clearServerFallback(id);
        SenjuSchedulerState.LOGGER.info(
                "[TLM senju] 清理女仆 {} 的调度器状态（离开世界）", id);
    }

    /**
     * Server 端 tick 收尾：低频扫描 SenjuSchedulerState，
     * 清理在所有 Level 里都找不到的僵尸条目
     * <p>正常路径 {@link #onMaidLeaveLevel} 已即时清理；这里兜底处理漏记
     * <p>每 {@link #LEAK_SCAN_INTERVAL} tick 跑一次
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        serverTickCount++;
        // With an interval of 100, the scan runs when the counter reaches 100, 200 and so on.
        if (serverTickCount % LEAK_SCAN_INTERVAL != 0) return;

        // 采集所有 Level 内当前存活的 EntityMaid UUID
        Set<UUID> living = new HashSet<>();
        // UUIDs are gathered across every level first, so only ids absent from all levels count as
        // leaked.
        for (ServerLevel sl : event.getServer().m_129785_()) {
            for (Entity entity : sl.m_8583_()) {
                if (entity instanceof EntityMaid) {
                    living.add(entity.m_20148_());
                }
            }
        }

        // 清理 MAP 中存在但 Level 里找不到的条目（= 程序异常漏记）
        int leaked = 0;
        // Only maids with a LAST_SWITCH_TICK entry are examined; this scan misses state held for a
        // maid that has no such entry.
        for (UUID id : SenjuSchedulerState.LAST_SWITCH_TICK.keySet()) {
            if (!living.contains(id)) {
                SenjuSchedulerState.removeAll(id);
                HandCrankCushionFetcher.clear(id);
                MaidFilterData.clearServerFallback(id);
                leaked++;
                SenjuSchedulerState.LOGGER.info(
                        "[TLM senju] 巡检清理僵尸女仆 {}（Level 里找不到了）", id);
            }
        }
        if (leaked > 0) {
            SenjuSchedulerState.LOGGER.info(
                    "[TLM senju] 定时巡检：清理 {} 个僵尸条目", leaked);
        }
    }

    @SubscribeEvent
    public static void onMaidTick(MaidTickEvent event) {
        EntityMaid maid = event.getMaid();
        if (maid == null) return;

        Level level = EntityLevelAccessor.getLevel(maid);
        if (level == null || level.f_46443_) return;

        UUID maidId = maid.m_20148_();

        // ── 诊断：每 100 tick 打印作息调度快照 ──────────────────
        if (maid.f_19797_ % 100 == 0) {
            // This runs before the schedule check, so the snapshot is logged whether or not a
            // schedule takes over.
            logScheduleDiagnostics(maid, maidId);
        }

        // ── Schedule 调度（最高优先级）────────────────────────────────
        if (SenjuScheduleDispatch.onMaidTick(maid, maidId)) {
            // Schedule 模式已接管，直接收尾
            SupportActiveTaskMonitor.tickHandCrankInSchedule(maid, maidId);
            SupportActiveTaskMonitor.tickFishingInSchedule(maid, maidId);
            // 每 5 tick 一次将对应装备同步到手持
            if (maid.f_19797_ % 5 == 0) {
                // For example, at f_19797_ = 40 this sync runs, while the 100-tick diagnostics do
                // not.
                IMaidTask schedCur = maid.getTask();
                if (schedCur != null && schedCur.getUid() != null) {
                    SenjuSupportEquipment.equipForSupportTask(maid, schedCur.getUid());
                    SenjuToolAutoEquipper.equipForCurrentTask(maid);
                }
            }
            // When a schedule takes over, this tick skips discard, sitting, equipment maintenance,
            // cushion fetching and combat.
            return;
        }

        // ── 自动丢弃异物 ─────────────────────────────────────────────
        SenjuAutoDiscardHandler.tick(maid);

        // ── 坐姿处理（高优先级）─────────────────────────────────────
        if (SenjuSittingHandler.handle(maid, maidId)) {
            // While sitting is handled, equipment maintenance and everything after it wait.
            return;
        }

        // ── 装备维护 ─────────────────────────────────────────────────
        IMaidTask current = SenjuEquipmentMaintenance.tick(maid, maidId, maid.getTask());

        // ── 手摇垫取货阶段：取货期间跳过低频调度 ─────────────────────
        boolean handCrankFetching = HandCrankCushionFetcher.tickFetch(maid, maidId);
        // During a fetch the CHECK_INTERVAL block is skipped, so combat scheduling pauses too.
        if (handCrankFetching) return;

        // ── 低频逻辑：辅助任务注册、诊断与战斗调度 ───────────────────
        if (maid.f_19797_ % CHECK_INTERVAL == 0) {
            SupportTaskActivation.ensureRegistered();

            // 诊断日志
            logTickDiagnostics(maid, current);

            // Gets the task returned by equipment maintenance, which may differ from what
            // maid.getTask() held at the start of this tick.
            SenjuCombatScheduler.tick(maid, maidId, current);
        }
    }

    private static void logScheduleDiagnostics(EntityMaid maid, UUID maidId) {
        boolean schedEnabled = false;
        if (maid instanceof ISenjuScheduleHolder hh) schedEnabled = hh.senju$getScheduleEnabled();
        // Index 0 is logged as the slot index, and index 1 equal to 1 marks an effective work
        // slot.
        int[] slotInfo = SenjuScheduleDispatch.diagnoseCurrentSlot(maid, maidId);
        int sIdx = slotInfo[0];
        boolean effWork = slotInfo[1] == 1;

        ResourceLocation actSup = SenjuSchedulerState.ACTIVE_SUPPORT.get(maidId);
        SenjuSchedulerState.LOGGER.info(
                "[TLM senju] {} [Schedule-Diag] enabled={}, slotIdx={}, effectiveWorkSlot={}, actSup={}, curTask={}",
                maidId, schedEnabled, sIdx, effWork,
                actSup != null ? actSup.m_135815_() : "<null>",
                maid.getTask() != null ? maid.getTask().getUid() : "<null>"
        );
    }

    private static void logTickDiagnostics(EntityMaid maid, IMaidTask current) {
        String diagActivity = "?";
        // A failure in this lookup logs '?' instead of interrupting the maid tick.
        try { diagActivity = maid.m_6274_().m_147340_().toString(); } catch (Exception ignored) {}
        SenjuSchedulerState.LOGGER.info(
                "[TLM senju] \u26A1 tick maid={} tc={} task={} brain={} mainHand={} canMove={}",
                maid.m_20148_(),
                maid.f_19797_,
                current != null ? current.getUid().m_135815_() : "null",
                diagActivity,
                BuiltInRegistries.f_257033_.m_7981_(
                        maid.m_6844_(EquipmentSlot.MAINHAND).m_41720_()
                ),
                maid.canBrainMoving()
        );
    }
}
