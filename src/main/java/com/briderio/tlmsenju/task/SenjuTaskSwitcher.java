/*
 * Decides when and how a maid changes tasks. canSwitch is the gate for the attack path: it reads
 * SenjuSchedulerState's idle-transition flag and LAST_SWITCH_TICK. doSwitch rewrites
 * LAST_SWITCH_TICK on every switch, so each switch restarts the 60-tick cooldown.
 * trySwitchToAttack runs a chain of guards, switches to the configured primary attack task, opens
 * a weapon recheck window and targets the nearest reachable hostile. trySwitchToSupport only
 * filters, then hands the sorted support pool to SupportActiveTaskMonitor and
 * SupportActivationSelector.
 */
package com.briderio.tlmsenju.task;

import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;

import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * 任务切换执行：过门禁 + doSwitch（非 idle 目标先切回 idle 中转，再装新任务）。
 * 攻击照常中断支援。
 */
final class SenjuTaskSwitcher {

    /** 任务切换冷却（tick，3 秒） */
    static final int COOLDOWN_TICKS = 60;
    /** 攻击任务锁定时限（tick，15 秒）。 */
    static final int ATTACK_LOCK_TICKS = 300;

    private SenjuTaskSwitcher() {}

    /**
     * 切换门禁：Idle 过渡冷却中 → 禁止切换；否则距上次切换需满 {@link #COOLDOWN_TICKS}。
     */
    static boolean canSwitch(UUID maidId, EntityMaid maid) {
        // The idle-transition check comes first, so a maid in that transition is blocked even when
        // the cooldown has already run out.
        if (SenjuSchedulerState.isInIdleTransition(maidId, maid)) {
            return false;
        }
        // No entry means the maid has never switched, so outside an idle transition the first
        // switch is allowed at once.
        Integer last = SenjuSchedulerState.LAST_SWITCH_TICK.get(maidId);
        if (last == null) {
            return true;
        }
        // Example: with the last switch at tick 100, at tick 150 the gap is 50 and the switch is
        // refused; from tick 160 on it is allowed.
        return maid.f_19797_ - last >= COOLDOWN_TICKS;
    }

    /**
     * 按任务路径判定 uid 是否在池中（忽略命名空间）。
     */
    static boolean containsByPath(List<ResourceLocation> pool, ResourceLocation uid) {
        // Only paths are compared, so uids with different namespaces but the same path, such as
        // a:mining and b:mining, count as present; a null uid never matches.
        if (uid == null) return false;
        String target = uid.m_135815_();
        for (ResourceLocation candidate : pool) {
            if (target.equals(candidate.m_135815_())) {
                return true;
            }
        }
        return false;
    }

    /** 实际执行任务切换（含 Brain 刷新日志）。 */
    static void doSwitch(UUID maidId, EntityMaid maid, IMaidTask target, String reason) {
        ResourceLocation targetUid = target.getUid();
        // The idle test also looks only at the path, so an idle task from any namespace skips the
        // detour below.
        boolean isIdle = "idle".equals(targetUid.m_135815_());

        if (!isIdle) {
            // 切新任务前先切回 idle 中转，再装目标任务
            maid.setTask(TaskManager.getIdleTask());

            // The attack/other classification only changes the log text; the switch itself is the
            // same for both kinds.
            boolean isCombatTask = TaskClassifier.isAttack(targetUid);
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [Brain 刷新 idle 中转] {} → {}（{}任务）",
                    maidId, isCombatTask ? "攻击" : "辅助/其他", targetUid.m_135815_(), reason);
        }
        maid.setTask(target);

        // The timestamp is written after the new task is set, and canSwitch measures its cooldown
        // from this value.
        SenjuSchedulerState.LAST_SWITCH_TICK.put(maidId, maid.f_19797_);
        SenjuSchedulerState.LOGGER.debug("[TLM senju] {} → {} ({})", maidId, target.getUid(), reason);
        // 切换任务时清掉 farm 的目标与搜索失败计数
        SenjuSchedulerState.FARM_CURRENT_TARGET.remove(maidId);
        SenjuSchedulerState.FARM_SEARCH_FAIL_COUNT.remove(maidId);
    }

    /**
     * 威胁响应：切到攻击主任务 + 装备武器 + 开启 60 tick 武器重检窗口 + 锁定自身最近敌对。
     */
    static void trySwitchToAttack(EntityMaid maid, UUID maidId, TaskPriorityData data,
                                  IMaidTask current, Player player) {
        // Each guard below returns without touching the task: no configured primary, primary
        // already running, uid not found in TaskManager, cooldown or idle transition, weapon not
        // ready, or task not enabled for this maid.
        ResourceLocation primaryUid = data.getAttackPrimary();
        if (primaryUid == null) return;

        // 主任务已是当前任务 → 不再切换
        if (current != null && primaryUid.equals(current.getUid())) return;

        IMaidTask attackPrimary = TaskManager.findTask(primaryUid).orElse(null);
        if (attackPrimary == null) return;

        if (!canSwitch(maidId, maid)) return;
        // A false result from the weapon check returns before doSwitch, so neither the task nor
        // the cooldown stamp changes.
        if (!SenjuWeaponManager.ensureWeaponForAttack(maid, primaryUid)) return;
        if (!attackPrimary.isEnable(maid)) return;

        // After the switch a recheck window is stored that ends COOLDOWN_TICKS after the current
        // tick (switch at tick 500, open until 560), together with the task uid it belongs to.
        doSwitch(maidId, maid, attackPrimary, "threat detected");
        SenjuWeaponManager.ensureWeaponForAttack(maid, primaryUid);

        // 开启武器重检窗口
        SenjuSchedulerState.WEAPON_RECHECK_UNTIL.put(maidId, maid.f_19797_ + (long) COOLDOWN_TICKS);
        SenjuSchedulerState.WEAPON_RECHECK_TASK.put(maidId, primaryUid);
        SenjuSchedulerState.LOGGER.info("[TLM senju] {} 武器重检窗口开启，持续 {} tick",
                maidId, COOLDOWN_TICKS);

        // 以女仆自身为中心锁定范围内最近的敌对目标
        LivingEntity nearest = SenjuThreatDetector.findNearestHostileToMaid(maid, SenjuThreatDetector.THREAT_RADIUS);
        // The search is centred on the maid and uses THREAT_RADIUS; if nothing reachable is found,
        // the task switch still stands but no target is set.
        if (nearest != null) {
            maid.m_6710_(nearest);
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} 切攻击类 → 锁定自身最近敌对 → {} (距离={})",
                    maidId, nearest.m_6095_(), maid.m_20270_(nearest));
        }
    }

    /**
     * 支援任务轮换。
     *
     * <pre>
     * 入口守卫（任一命中跳过本轮）：
     *   • {@link SenjuScheduleDispatch#shouldBlockSupportRotation} 为真
     *   • Idle 过渡冷却中（{@link SenjuSchedulerState#isInIdleTransition}）
     * 流程：
     *   1. {@link SupportActiveTaskMonitor#handle} 处理当前任务，非 FALL_THROUGH 即结束；
     *   2. 否则交给 {@link SupportActivationSelector#claimOrActivate} 选择/激活任务。
     * </pre>
     */
    static void trySwitchToSupport(EntityMaid maid, UUID maidId, TaskPriorityData data,
                                   IMaidTask current, Player owner) {
        if (SenjuScheduleDispatch.shouldBlockSupportRotation(maid)) {
            return;
        }

        // Idle 过渡冷却中不做新的任务决策
        if (SenjuSchedulerState.isInIdleTransition(maidId, maid)) {
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [Idle过渡] 冷却中 → 跳过 trySwitchToSupport 本轮（接过来/pick/active检测全暂停）", maidId);
            return;
        }

        List<ResourceLocation> pool = data.getSupportTasksSorted();
        // Both steps get the same sorted pool; the selector runs only when the monitor reports
        // FALL_THROUGH.
        if (SupportActiveTaskMonitor.handle(maid, maidId, data, current, owner, pool)
                != SupportActiveTaskMonitor.Outcome.FALL_THROUGH) {
            return;
        }
        SupportActivationSelector.claimOrActivate(maid, maidId, data, current, owner, pool);
    }

}
