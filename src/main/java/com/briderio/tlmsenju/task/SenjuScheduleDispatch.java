/*
 * Drives a maid's task from an hourly slot table on each server tick. The game hour is taken from
 * world time and matched against the holder's slots. A work slot switches the maid's task,
 * teleports her to the slot anchor and fills in equipment; free hours drop her from a chair or
 * ride and put the idle task back. All per-maid memory sits in SenjuSchedulerState maps keyed by
 * UUID, so onScheduleSlotsChanged has to clear them after an edit. computeActivityForHour turns
 * the same table into a work, rest or idle Activity, which syncAuthorityActivity sends to clients
 * only when its name changes.
 */
package com.briderio.tlmsenju.task;

import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.entity.item.EntityChair;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.briderio.tlmsenju.SenjuLittleMaidExtension;
import com.briderio.tlmsenju.network.ISenjuScheduleHolder;
import com.briderio.tlmsenju.network.SenjuScheduleSyncPacket;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.schedule.Activity;

/**
 * 任务时段调度核心。
 *
 * <p>职责：
 * <ul>
 *   <li>按 {@link ISenjuScheduleHolder} 槽位实时切任务，并通过 {@link SenjuActivityDelegate}
 *       算出对应 Activity 同步给客户端。</li>
 *   <li>离开摇曲柄/生活垂钓时段时自动下椅/解除骑乘，进入新槽时按锚点传送。</li>
 * </ul>
 *
 * <p>时段调度关闭时（scheduleEnabled=false）本类不会接管女仆任务。
 */
public final class SenjuScheduleDispatch {

    /**
     * Holds static methods only and is never created.
     */
    private SenjuScheduleDispatch() {}

    /** 每 20 tick 复评一次女仆状态。 */
    private static final int CHECK_INTERVAL = 20;

    /**
     * The leading colon lets isHandCrankUid match this path in any namespace by suffix;
     * substring(1) drops the colon when comparing against a bare path.
     */
    private static final String HAND_CRANK_TASK_PATH = ":hand_crank_task";

    /** 每天最多分配给休息的空闲小时数。 */
    private static final int MAX_SLEEP_HOURS = 8;

    /**
     * Returns {slot index, 1 for an effective work slot or 0 otherwise}. It returns {-1, 0} when
     * the maid is not a schedule holder, has no slots, or no slot covers the current hour.
     */
    private static int[] computeCurrentSlot(EntityMaid maid, UUID maidId) {
        if (!(maid instanceof ISenjuScheduleHolder holder)) return new int[]{-1, 0};
        SenjuScheduleSlot[] slots = holder.senju$getScheduleSlots();
        if (slots == null || slots.length == 0) return new int[]{-1, 0};
        long dayTime = maid.m_9236_().m_46468_();
        long ticks = dayTime % 24000L;
        long hourT = ticks / 1000L;
        // World tick 0 is hour 6. For example, day time 30500 gives 6500 ticks into the day, hourT
        // 6 and game hour 12, while 20000 gives hourT 20 and game hour 2.
        int gameHour = (int) ((6L + hourT) % 24L);
        int matchingIdx = -1;
        int workIdx = -1;
        for (int i = 0; i < slots.length; i++) {
            SenjuScheduleSlot s = slots[i];
            int sh = s.startHour();
            int eh = s.endHour();
            // A range where endHour is not greater than startHour never matches, so a slot written
            // as 22 to 2 is skipped rather than wrapped past midnight.
            if (eh <= sh) continue;
            if (gameHour >= sh && gameHour < eh) {
                if (matchingIdx < 0) matchingIdx = i;
                if (!s.isIdle() && workIdx < 0) workIdx = i;
            }
        }
        // A covering non-idle slot beats an earlier covering idle one. With idle slot 0 (8–18) and
        // work slot 2 (10–12) at hour 11, the result is index 2.
        if (workIdx >= 0) matchingIdx = workIdx;
        if (matchingIdx < 0) return new int[]{-1, 0};
        SenjuScheduleSlot slot = slots[matchingIdx];
        // A non-idle slot with a null or empty task uid still counts as free, so onMaidTick takes
        // the free-slot path for it.
        boolean isIdle = slot.isIdle() || slot.taskUid() == null || slot.taskUid().isEmpty();
        return new int[]{matchingIdx, isIdle ? 0 : 1};
    }

    /**
     * 诊断用：暴露计算日程槽位
     * @param maid 女仆实体
     * @param maidId 女仆ID
    */
    public static int[] diagnoseCurrentSlot(EntityMaid maid, UUID maidId) {
        return computeCurrentSlot(maid, maidId);
    }

    /**
     * 主 tick 入口。
     * 返回 true 表示当前处于工作槽、由时段调度接管；其余情况返回 false。
     */
    public static boolean onMaidTick(EntityMaid maid, UUID maidId) {
        // A maid that is not a schedule holder is treated as disabled.
        boolean enabled = false;
        if (maid instanceof ISenjuScheduleHolder holder) enabled = holder.senju$getScheduleEnabled();
        if (!enabled) {
            // While disabled, the activity is still re-synced every interval so clients get the
            // empty name. Clearing the free-anchor record means re-enabling inside a free slot
            // teleports her again.
            if (maid.f_19797_ % CHECK_INTERVAL == 0) syncAuthorityActivity(maid);
            SenjuSchedulerState.LAST_FREE_ANCHOR_SLOT.remove(maidId);
            return false;
        }
        int[] slotInfo = computeCurrentSlot(maid, maidId);
        int matchingIdx = slotInfo[0];
        boolean effectiveWorkSlot = slotInfo[1] == 1;
        // 一次性强制复评：绕开节流
        boolean forceReeval = Boolean.TRUE.equals(
                SenjuSchedulerState.SCHEDULE_FORCE_REEVAL.remove(maidId));

        // Work-slot path. It clears the support-rotation bookkeeping and the hand-crank exit flag,
        // so the next free period runs its single dismount check again.
        if (matchingIdx >= 0 && effectiveWorkSlot) {
            SenjuSchedulerState.ACTIVE_SUPPORT.remove(maidId);
            SenjuSchedulerState.ACTIVE_SUPPORT_START.remove(maidId);
            SupportStallRegistry.HAND_CRANK_EXIT_DISMISSED.remove(maidId);

            // 工作槽+未到复评节点+非强制复评 → 直接放行，不做任何冗余工作。
            if (!forceReeval && maid.f_19797_ % CHECK_INTERVAL != 0) return true;

            // This runs before the same-slot check, so the activity stays in sync even while the
            // slot is unchanged.
            syncAuthorityActivity(maid);
            SenjuScheduleSlot[] slots = null;
            if (maid instanceof ISenjuScheduleHolder holder) slots = holder.senju$getScheduleSlots();
            if (slots == null || slots.length == 0) return true;
            long dayTime = maid.m_9236_().m_46468_();
            long ticks = dayTime % 24000L;
            long hourT = ticks / 1000L;
            int gameHour = (int) ((6L + hourT) % 24L);
            int currentSlot = SenjuSchedulerState.SCHEDULE_CURRENT_SLOT.getOrDefault(maidId, -1);

            // If the slot was already applied, switching, teleporting and equipping are skipped.
            // They happen only on a slot change, which an edit forces because
            // onScheduleSlotsChanged removes the stored current slot.
            if (currentSlot == matchingIdx) return true;

            SenjuScheduleSlot target = slots[matchingIdx];
            ResourceLocation targetUid = null;
            if (!target.isIdle() && target.taskUid() != null) {
                // A uid that fails to parse leaves targetUid null, and the code below then treats
                // the target as idle.
                try { targetUid = new ResourceLocation(target.taskUid()); } catch (Throwable ignored) {}
            }
            SenjuSchedulerState.LOGGER.info(
                    "[TLM senju][SCHEDULE] maidId={} hour={} slot={}→{} targetUid={}",
                    maidId, gameHour, currentSlot, matchingIdx, targetUid);

            // --- LittleMaid Task 切换 ---
            // 标记任务是否真实发生变化，仅变化时才往周边广播 GUI 刷新包。
            boolean taskActuallySwitched = false;
            try {
                IMaidTask current = maid.getTask();
                String prevPath = current != null && current.getUid() != null
                        ? current.getUid().m_135815_() : null;
                // 仅任务身份真正变化才切。
                // 用 targetUid equals(getUid) 比较（含命名空间）；目标为空闲时，当前已是 idle 则不切。
                boolean needRefresh;
                // The comparison includes the namespace, so two tasks with the same path in
                // different namespaces still count as a switch.
                if (targetUid != null) {
                    needRefresh = (current == null
                            || !targetUid.equals(current.getUid()));
                } else {
                    // With an idle target, a missing current task or one whose path is "idle"
                    // needs no change.
                    boolean curIsIdle = (current == null)
                            || (current.getUid() != null
                                && "idle".equals(current.getUid().m_135815_()));
                    needRefresh = !curIsIdle;
                }
                if (needRefresh) {
                    // Idle is set first, so a target uid that findTask cannot resolve leaves the
                    // maid idle instead of on her previous task.
                    maid.setTask(com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager.getIdleTask());
                    if (targetUid != null) {
                        com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager.findTask(targetUid)
                                .ifPresent(maid::setTask);
                    }
                    // The flag is set even when findTask found nothing, because the task did
                    // change to idle. It controls both the anchor teleport and the GUI broadcast.
                    taskActuallySwitched = true;
                    // 离开摇曲柄（且目标非摇曲柄）→ 强制下椅
                    boolean leavingHandCrank = HAND_CRANK_TASK_PATH.substring(1).equals(prevPath)
                            && (targetUid == null
                                || !HAND_CRANK_TASK_PATH.substring(1).equals(targetUid.m_135815_()));
                    if (leavingHandCrank) dismountChair(maid, maidId,
                            targetUid != null ? targetUid.m_135815_() : "idle");
                    // 离开生活垂钓（且目标非生活垂钓）→ 解除骑乘
                    boolean leavingFishing = "fishing".equals(prevPath)
                            && (targetUid == null
                                || !"fishing".equals(targetUid.m_135815_()));
                    if (leavingFishing) {
                        SenjuFishingRideHandler.dismountIfRidden(maid, maidId);
                    }
                }
            } catch (Throwable t) {
                // On failure the slot is still recorded below, so the switch is not retried until
                // the slot changes or an edit forces it.
                SenjuSchedulerState.LOGGER.warn("[TLM senju][SCHEDULE] 切任务失败: {}", t.toString());
            }

            // --- 锚点传送 ---
            // 仅在任务真实切换时传送到工作锚点。
            if (taskActuallySwitched && target.hasAnchorPos() && target.anchorPos() != null) {
                // The anchor is used only when the task changed; entering a new slot whose task
                // matches the current one keeps the maid where she is.
                teleportToAnchor(maid, matchingIdx, target.anchorPos(), "工作锚点传送");
            }

            // --- 任务切换时按新任务自动补齐所需装备 ---
            if (targetUid != null) {
                // This runs on every slot change that has a target, even when the task did not
                // switch. Each equip step fails silently on its own so the other still runs.
                try { SenjuSupportEquipment.equipForSupportTask(maid, targetUid); } catch (Throwable ignored) {}
                // 再按当前任务自动配置工具
                try { com.briderio.tlmsenju.task.SenjuToolAutoEquipper.equipForCurrentTask(maid); } catch (Throwable ignored) {}
            }

            // Recording the slot makes later ticks stop at the same-slot check, and the holder
            // copy mirrors the index. Clearing the free-anchor record lets the next free slot
            // teleport.
            SenjuSchedulerState.SCHEDULE_CURRENT_SLOT.put(maidId, matchingIdx);
            SenjuSchedulerState.LAST_FREE_ANCHOR_SLOT.remove(maidId);
            if (maid instanceof ISenjuScheduleHolder holder) holder.senju$setCurrentSlotIndex(matchingIdx);

            SenjuSchedulerState.LAST_SWITCH_TICK.put(maidId, maid.f_19797_);
            // 仅任务身份真正变化时才广播 GUI 刷新包。
            if (taskActuallySwitched) {
                com.briderio.tlmsenju.network.SenjuScheduleSyncPacket
                        .broadcastGuiRefreshToTracking(maid);
            }
            return true;
        } else {
            // 当前槽非工作：若上一槽是摇曲柄任务，一次性下椅。
            dismountOnceIfPrevWasHandCrank(maid, maidId);
            SenjuSchedulerState.SCHEDULE_CURRENT_SLOT.remove(maidId);
            // 锚点传送：空闲时段，进入新空闲槽且有锚点 → 传送
            handleFreeSlotAnchor(maid, maidId, matchingIdx);
            // 非工作槽：强制复评或复评节点才切任务。
            if (forceReeval || maid.f_19797_ % CHECK_INTERVAL == 0) {
                // The idle fallback and activity sync are throttled to the check interval, or run
                // at once after an edit.
                ensureIdleModeInFreeSlot(maid, maidId);
                syncAuthorityActivity(maid);
            }
        }
        return false;
    }

    /**
     * 纯判定，无副作用。
     * 仅 scheduleEnabled=true 且当前槽为工作槽时返回 true。
     */
    public static boolean shouldBlockSupportRotation(EntityMaid maid) {
        if (maid instanceof ISenjuScheduleHolder holder) {
            if (!holder.senju$getScheduleEnabled()) return false;
            int[] info = computeCurrentSlot(maid, maid.m_20148_());
            return info[0] >= 0 && info[1] == 1;
        }
        return false;
    }

    /**
     * 非工作槽时，若上一槽为摇曲柄任务则强制下椅。
     * 通过置位 {@link SupportStallRegistry#HAND_CRANK_EXIT_DISMISSED} 保证只检查一次，进入工作槽时清除。
     */
    private static void dismountOnceIfPrevWasHandCrank(EntityMaid maid, UUID maidId) {
        // The flag is set on the first free tick whether or not a dismount happens. Entering a
        // work slot clears it again.
        if (SupportStallRegistry.HAND_CRANK_EXIT_DISMISSED.putIfAbsent(maidId, Boolean.TRUE) != null) {
            return; // 已检查过一次
        }
        // The entry is null when no work slot has been applied since it was last removed, in which
        // case there is nothing to dismount from.
        Integer prevSlot = SenjuSchedulerState.SCHEDULE_CURRENT_SLOT.get(maidId);
        if (prevSlot == null) return;
        if (!(maid instanceof ISenjuScheduleHolder holder)) return;
        try {
            SenjuScheduleSlot[] slots = holder.senju$getScheduleSlots();
            // The bounds and null checks guard against a table edited since prevSlot was recorded;
            // the stored index may now point past the end.
            boolean prevWasCrank = slots != null && prevSlot >= 0 && prevSlot < slots.length
                    && slots[prevSlot] != null && isHandCrankUid(slots[prevSlot].taskUid());
            if (prevWasCrank) dismountChair(maid, maidId, "空闲");
        } catch (Throwable t) {
            SenjuSchedulerState.LOGGER.warn("[TLM senju][SCHEDULE] 空闲时段下椅检查失败: {}", t.toString());
        }
    }

    /**
     * 摇曲柄时段切到了非摇曲柄目标 → 女仆当前坐在椅子上时强制下来。
     */
    private static void dismountChair(EntityMaid maid, UUID maidId, String nextDesc) {
        // Only chairs cause a dismount here; any other vehicle is left alone.
        if (!(maid.m_20202_() instanceof EntityChair)) return;
        forceDismountAnyVehicle(maid, "摇曲柄时段结束（→" + nextDesc + "）");
    }

    /**
     * 通用：女仆当前骑乘任何载具都强制下来，并记录载具类型。
     */
    private static void forceDismountAnyVehicle(EntityMaid maid, String reason) {
        if (maid.m_20202_() == null) return;
        try {
            // The vehicle's entity-type registry key is looked up only for the log line.
            String vehicleName = BuiltInRegistries.f_256780_
                    .m_7981_(maid.m_20202_().m_6095_()).toString();
            maid.m_8127_();
            SenjuSchedulerState.LOGGER.info(
                    "[TLM senju][SCHEDULE] maidId={} {} → 强制离开载具({})",
                    maid.m_20148_(), reason, vehicleName);
        } catch (Throwable t) {
            SenjuSchedulerState.LOGGER.warn("[TLM senju][SCHEDULE] 强制离开载具失败: {}", t.toString());
        }
    }

    private static boolean isHandCrankUid(String uid) {
        // This is a suffix match, so "anymod:hand_crank_task" is true and a bare "hand_crank_task"
        // with no colon is false.
        return uid != null && uid.endsWith(HAND_CRANK_TASK_PATH);
    }

    /**
     * 女仆传送到锚点 + 设 home_mode + 用锚点作为三类 schedule pos 中心。
     */
    private static void teleportToAnchor(EntityMaid maid, int slotIdx, BlockPos ap, String reason) {
        try {
            // The maid leaves any vehicle before moving, so she is not carried to the anchor while
            // still riding.
            forceDismountAnyVehicle(maid, reason + " slot=" + slotIdx);
            // She lands at the block's horizontal center, 0.01 above its base.
            maid.m_6021_(ap.m_123341_() + 0.5, ap.m_123342_() + 0.01, ap.m_123343_() + 0.5);
            // The anchor then becomes the work, idle and sleep center, and home mode is switched
            // on so the maid stays around it.
            SenjuSchedulePosBridge.applyHomeCenter(maid, ap);
            maid.setHomeModeEnable(true);
            SenjuSchedulerState.LOGGER.info(
                    "[TLM senju][COORD] {} 已传送并设置Home中心: maidId={} slot={} pos={}",
                    reason, maid.m_19879_(), slotIdx, ap);
        } catch (Throwable t) {
            SenjuSchedulerState.LOGGER.warn("[TLM senju][COORD] {} 失败 pos={}: {}", reason, ap, t.toString());
        }
    }

    /** 空闲时段锚点评估：进入新空闲槽且有非 null 锚点 → 传送；同槽内复评幂等跳过。 */
    private static void handleFreeSlotAnchor(EntityMaid maid, UUID maidId, int matchingIdx) {
        // When no slot covers the hour, the record is cleared so that entering any free slot
        // afterwards teleports again.
        if (matchingIdx < 0) { SenjuSchedulerState.LAST_FREE_ANCHOR_SLOT.remove(maidId); return; }
        Integer done = SenjuSchedulerState.LAST_FREE_ANCHOR_SLOT.get(maidId);
        // For example, if slot 3 was already evaluated and the current match is still 3, nothing
        // happens.
        if (done != null && done == matchingIdx) return;
        try {
            if (!(maid instanceof ISenjuScheduleHolder holder)) return;
            SenjuScheduleSlot[] slots = holder.senju$getScheduleSlots();
            if (slots == null || matchingIdx >= slots.length || slots[matchingIdx] == null) return;
            // 记下已评估的槽，同槽内不再重复传送
            SenjuSchedulerState.LAST_FREE_ANCHOR_SLOT.put(maidId, matchingIdx);
            SenjuScheduleSlot slot = slots[matchingIdx];
            if (slot.hasAnchorPos() && slot.anchorPos() != null) {
                teleportToAnchor(maid, matchingIdx, slot.anchorPos(), "空闲锚点传送");
            }
        } catch (Throwable t) {
            SenjuSchedulerState.LOGGER.warn("[TLM senju][COORD] 空闲锚点评估失败 slot={}: {}",
                    matchingIdx, t.toString());
        }
    }

    /**
     * 时段表编辑热更新钩子：清当前槽及缓存，启用时段调度时安排下一次强制复评（绕过 CHECK_INTERVAL 节流），
     * 并立即同步 Activity。
     */
    public static void onScheduleSlotsChanged(EntityMaid maid) {
        if (maid.m_9236_().m_5776_()) return;
        UUID maidId = maid.m_20148_();
        boolean enabled = maid instanceof ISenjuScheduleHolder holder
                && holder.senju$getScheduleEnabled();
        if (enabled) {
            // 编辑后当前不再是工作槽：摇曲柄坐椅或生活垂钓骑乘时强制下来
            int[] info = computeCurrentSlot(maid, maidId);
            if (info[0] < 0 || info[1] != 1) {
                dismountRideIfWorkChangedToIdle(maid, maidId);
            }
        }
        // Removing the current slot makes the next work-path tick treat the slot as new and
        // re-apply its task, anchor and equipment.
        SenjuSchedulerState.SCHEDULE_CURRENT_SLOT.remove(maidId);
        if (maid instanceof ISenjuScheduleHolder holder) holder.senju$setCurrentSlotIndex(-1);
        // 清 Activity 同步缓存 + 空闲锚点记录，让新时段表下重新评估。
        SenjuSchedulerState.LAST_SYNCED_ACTIVITY.remove(maidId);
        SenjuSchedulerState.LAST_FREE_ANCHOR_SLOT.remove(maidId);
        if (enabled) {
            // The one-time flag makes the next onMaidTick skip the CHECK_INTERVAL throttle.
            SenjuSchedulerState.SCHEDULE_FORCE_REEVAL.put(maidId, Boolean.TRUE);
        }
        // 无论 enabled 与否，主动把当前 Activity（或空名）推给客户端。
        syncAuthorityActivity(maid);
    }

    /**
     * 编辑时段后当前不再是工作槽：摇曲柄任务坐在 EntityChair 上时强制下椅，生活垂钓任务解除骑乘。
     */
    private static void dismountRideIfWorkChangedToIdle(EntityMaid maid, UUID maidId) {
        try {
            com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask cur = maid.getTask();
            String path = cur != null && cur.getUid() != null
                    ? cur.getUid().m_135815_() : null;
            // The hand-crank task drops only a chair ride, while fishing hands off to the fishing
            // ride handler.
            if (HAND_CRANK_TASK_PATH.substring(1).equals(path)
                    && maid.m_20202_() instanceof EntityChair) {
                forceDismountAnyVehicle(maid, "编辑时段（→空闲）");
            }
            if ("fishing".equals(path)) {
                SenjuFishingRideHandler.dismountIfRidden(maid, maidId);
            }
        } catch (Throwable t) {
            SenjuSchedulerState.LOGGER.warn("[TLM senju][SCHEDULE] 编辑时段补偿下椅失败: {}", t.toString());
        }
    }

    /**
     * 空闲时段把任务切回 idle 的兜底。
     * 每 {@link #CHECK_INTERVAL} 复评一次即可，避免每 tick 重复 setTask(idle)。
     */
    private static void ensureIdleModeInFreeSlot(EntityMaid maid, UUID maidId) {
        try {
            // 女仆有攻击目标时不切 idle。
            if (maid.m_5448_() != null) return;
            com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask cur = maid.getTask();
            if (cur == null || cur.getUid() == null) return;
            String path = cur.getUid().m_135815_();
            // 已经 idle 或攻击类任务不再切换
            if ("idle".equals(path) || com.briderio.tlmsenju.task.TaskClassifier.isAttack(cur.getUid())) return;
            // Switching to idle is followed by a GUI broadcast, because this changes the task
            // outside the work path.
            maid.setTask(TaskManager.getIdleTask());
            // 通知周边客户端刷新任务 GUI
            SenjuScheduleSyncPacket.broadcastGuiRefreshToTracking(maid);
            SenjuSchedulerState.LOGGER.info(
                    "[TLM senju][SCHEDULE] maidId={} 进入空闲时段 → 任务模式切回空闲（原任务 {}）",
                    maidId, path);
        } catch (Throwable t) {
            SenjuSchedulerState.LOGGER.warn("[TLM senju][SCHEDULE] 空闲时段切回idle失败: {}", t.toString());
        }
    }

    /**
     * 总闸同步：把当前槽映射成 minecraft {@link Activity}，通过
     * {@link SenjuLittleMaidExtension#SENJU_ACTIVITY_DATA_KEY} 推给客户端。
     * 按 UUID 缓存，未变化时不重推。
     * {@code scheduleEnabled=false} → 推空名。
     */
    public static void syncAuthorityActivity(EntityMaid maid) {
        if (maid.m_9236_().m_5776_()) return;
        try {
            // An empty name is sent when scheduling is off or the maid is not a schedule holder.
            String name = "";
            if (maid instanceof ISenjuScheduleHolder holder && holder.senju$getScheduleEnabled()) {
                name = SenjuActivityDelegate.getActivity(maid).m_37998_();
            }
            UUID id = maid.m_20148_();
            String prev = SenjuSchedulerState.LAST_SYNCED_ACTIVITY.get(id);
            // An unchanged name is not sent again. The cache is per UUID and
            // onScheduleSlotsChanged clears it to force a resend.
            if (name.equals(prev)) return;
            maid.setAndSyncData(SenjuLittleMaidExtension.SENJU_ACTIVITY_DATA_KEY,
                    new SenjuActivityData(name));
            // The cache is updated only after the send succeeds, so a failed send is tried again
            // on the next call.
            SenjuSchedulerState.LAST_SYNCED_ACTIVITY.put(id, name);
        } catch (Throwable t) {
            SenjuSchedulerState.LOGGER.warn("[TLM senju][SCHEDULE] 同步权威活动失败: {}", t.toString());
        }
    }

    /** 休息优先分配的夜间小时序：22→5；不足时再从 6 点起按白天顺序补齐。 */
    private static final int[] NIGHT_WINDOW_ORDER = {22, 23, 0, 1, 2, 3, 4, 5};

    /**
     * 纯映射：把时段槽换算为指定小时的权威 {@link Activity}。
     *
     * <ul>
     *   <li>被非空闲槽覆盖的小时 = WORK；没有空闲小时时也返回 WORK</li>
     *   <li>其余空闲小时中，按 {@link #NIGHT_WINDOW_ORDER} 优先、再按 6–21 点顺序分配至多
     *       {@value #MAX_SLEEP_HOURS} 小时 = REST</li>
     *   <li>剩下的空闲小时 = IDLE</li>
     * </ul>
     */
    public static Activity computeActivityForHour(SenjuScheduleSlot[] slots, int gameHour) {
        // With no table at all the result is work.
        if (slots == null || slots.length == 0) return Activity.f_37980_;
        // 标记被非空闲槽覆盖的小时
        boolean[] hasTask = new boolean[24];
        int totalIdle = 0;
        for (SenjuScheduleSlot s : slots) {
            if (s == null) continue;
            int sh = s.startHour();
            int eh = s.endHour();
            // Hours outside 0–23 are ignored, so a slot ending at 24 covers up to hour 23 and a
            // negative start is clipped.
            if (eh <= sh) continue;
            boolean admit = !s.isIdle();
            for (int h = sh; h < eh && h < 24; h++) {
                if (h < 0) continue;
                if (admit) hasTask[h] = true;
            }
        }
        for (int h = 0; h < 24; h++) if (!hasTask[h]) totalIdle++;
        // 当前点有任务 → WORK
        if (hasTask[gameHour]) {
            return Activity.f_37980_;
        }
        // 全天没有空闲小时 → WORK
        if (totalIdle <= 0) {
            return Activity.f_37980_;
        }
        byte[] result = new byte[24];
        // Rest is capped at eight hours and at the number of free hours, so a day with 5 free
        // hours gets 5 rest hours and no idle hours.
        int sleepBudget = Math.min(MAX_SLEEP_HOURS, totalIdle);
        // Example with one work slot from 8 to 18: hours 8–17 are busy and 14 are free. Hours 22,
        // 23 and 0–5 become rest, using up the budget, and hours 6, 7 and 18–21 stay idle.
        for (int h : NIGHT_WINDOW_ORDER) {
            if (sleepBudget <= 0) break;
            if (!hasTask[h]) {
                result[h] = 2;
                sleepBudget--;
            }
        }
        if (sleepBudget > 0) {
            // The daytime fill runs only when night hours are busy. With work slots 0–6 and 20–24,
            // no night hour is free, so hours 6–13 become rest and hours 14–19 become idle.
            for (int h = 6; h < 22 && sleepBudget > 0; h++) {
                if (!hasTask[h] && result[h] == 0) {
                    result[h] = 2;
                    sleepBudget--;
                }
            }
        }
        for (int h = 0; h < 24; h++) {
            if (!hasTask[h] && result[h] == 0) result[h] = 1;
        }
        // In the result array, 2 means rest, 1 means idle and 0 means work. A free hour always
        // ends up as 1 or 2 here.
        byte r = result[gameHour];
        if (r == 2) return Activity.f_37982_;
        if (r == 1) return Activity.f_37979_;
        return Activity.f_37980_;
    }

    /** 按女仆所在世界的当前游戏小时取槽并映射为 Activity；未启用时段调度时为 WORK。 */
    public static Activity computeActivityForMaid(EntityMaid maid) {
        SenjuScheduleSlot[] slots = null;
        boolean enabled = false;
        if (maid instanceof ISenjuScheduleHolder holder) {
            enabled = holder.senju$getScheduleEnabled();
            slots = holder.senju$getScheduleSlots();
        }
        // When scheduling is off or there are no slots, the maid counts as working.
        if (!enabled || slots == null || slots.length == 0) return Activity.f_37980_;
        long dayTime = maid.m_9236_().m_46468_();
        long ticks = dayTime % 24000L;
        long hourT = ticks / 1000L;
        // This is the same six-hour shift as computeCurrentSlot, so both agree on which hour the
        // maid is in.
        int gameHour = (int) ((6L + hourT) % 24L);
        return computeActivityForHour(slots, gameHour);
    }
}
