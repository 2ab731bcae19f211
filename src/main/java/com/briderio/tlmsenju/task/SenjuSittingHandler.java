/*
 * Runs on each scheduler tick for a maid and decides whether scheduling should stop because she is
 * seated. When she is seated, it clears every per-maid support entry in SenjuSchedulerState and
 * the cushion fetcher, and drops tasks that are neither attack nor idle back to idle. Every tenth
 * tick it checks for owner-side combat and stands her up if needed. It returns true to tell the
 * caller to skip the rest of this tick. It returns false when she is standing, when her pose
 * cannot be read, or when she has just been stood up.
 */
package com.briderio.tlmsenju.task;

import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.briderio.tlmsenju.SenjuLittleMaidExtension;
import com.briderio.tlmsenju.task.compat.HandCrankCushionFetcher;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * 女仆处于静坐状态时的处理：暂停协助任务，但若有战斗威胁仍允许立即起身。
 */
final class SenjuSittingHandler {
    private SenjuSittingHandler() {}

    /** 返回 true = 本 tick 应停止后续调度逻辑 */
    static boolean handle(EntityMaid maid, UUID maidId) {
        boolean isSitting;
        // If the pose query throws, the maid is treated as standing, so normal scheduling still
        // runs.
        try { isSitting = maid.isMaidInSittingPose(); } catch (Throwable ignore) { return false; }
        if (!isSitting) return false;

        // This is read before clearActiveSupport below; after that call the entry is gone and the
        // log would always show false.
        boolean hadActiveSupport = SenjuSchedulerState.ACTIVE_SUPPORT.containsKey(maidId);
        HandCrankCushionFetcher.clear(maidId);
        SenjuSchedulerState.clearFarmState(maid);
        SenjuSchedulerState.clearActiveSupport(maid);
        SenjuSchedulerState.TORCH_SUSPENDED_SUPPORT.remove(maidId);
        SenjuSchedulerState.FARM_SEARCH_FAIL_COUNT.remove(maidId);
        SenjuSchedulerState.SUPPORT_EQUIP_RECHECK_UNTIL.remove(maidId);
        SenjuSchedulerState.SUPPORT_EQUIP_RECHECK_TASK.remove(maidId);
        SenjuSchedulerState.PENDING_SUPPORT_EQUIP_UNTIL.remove(maidId);
        SenjuSchedulerState.PENDING_SUPPORT_EQUIP_TASK.remove(maidId);

        // 非攻击、非空闲任务切回空闲任务。
        IMaidTask curForSit = maid.getTask();
        if (curForSit != null && !TaskClassifier.isAttack(curForSit.getUid())
                && !"idle".equals(curForSit.getUid().m_135815_())) {
            maid.setTask(TaskManager.getIdleTask());
        }

        // 每 10 tick 检查战斗威胁；有威胁或攻击锁未过期时立即起身（setSitting(false)）。
        if (maid.f_19797_ % 10 == 0) {
            TaskPriorityData sitData = maid.getOrCreateData(SenjuLittleMaidExtension.TASK_PRIORITY_DATA_KEY, TaskPriorityData.EMPTY);
            boolean sitHasPrimary = sitData.getAttackPrimary() != null;
            boolean sitHasYellowAttack = false;
            for (var ex : sitData.taskStates().entrySet()) {
                int st = ex.getValue();
                if ((st == TaskPriorityData.STATE_SECONDARY || st == TaskPriorityData.STATE_PRIMARY)
                        && TaskClassifier.isAttack(ex.getKey())) {
                    sitHasYellowAttack = true;
                    break;
                }
            }
            // Combat counts when an attack primary is set or when any attack task is in primary or
            // secondary state. Without a Player owner no threat check is made, and she stays
            // seated.
            boolean hasAnyCombat = sitHasPrimary || sitHasYellowAttack;
            if (hasAnyCombat && maid.m_269323_() instanceof Player sitPlayer) {
                double sitRadius = (curForSit != null && TaskClassifier.isRanged(curForSit.getUid()))
                        ? SenjuThreatDetector.RANGED_THREAT_RADIUS : SenjuThreatDetector.THREAT_RADIUS;
                boolean sitThreat = SenjuThreatDetector.hasHostileNearby(sitPlayer, maid, sitRadius);
                LivingEntity target = maid.m_5448_();
                boolean targetAlive = target != null && target.m_6084_();

                // 没有威胁也没有存活目标时，清理残留攻击锁。
                if (!sitThreat && !targetAlive) {
                    SenjuSchedulerState.ATTACK_LOCK_UNTIL.remove(maidId);
                }
                Long sitLock = SenjuSchedulerState.ATTACK_LOCK_UNTIL.get(maidId);
                // The lock holds while the tick count is below the stored value: a stored 200 is
                // still active at tick 190 but not at tick 200.
                boolean sitLocked = sitLock != null && maid.f_19797_ < sitLock;

                if (sitThreat || sitLocked) {
                    try { maid.m_21837_(false); } catch (Throwable ignore) {}
                    SenjuSchedulerState.LOGGER.info(
                            "[TLM senju] {} [坐着起战] threat={} attackLocked={} → 立即起立(setSitting=false)",
                            maidId, sitThreat, sitLocked);
                    // Returning false lets the caller continue normal scheduling in the same tick
                    // that the maid stands.
                    return false;
                }
            }
        }

        if (maid.f_19797_ % 100 == 0) {
            SenjuSchedulerState.LOGGER.info(
                    "[TLM senju] {} [坐下] 暂停所有辅助任务(hadActive={})，等待起立/遇敌", maidId, hadActiveSupport);
        }
        return true;
    }
}
