/*
 * Decides each tick whether a Player-owned maid fights or goes back to support work. tick skips
 * maids whose TaskPriorityData holds no task states. It scans for threats around the owner, using
 * a wider radius for ranged tasks, and treats the maid as fighting when a threat exists or an
 * unexpired lock in ATTACK_LOCK_UNTIL still finds an enemy near her. Fighting runs tickCombat: it
 * sets or renews the 300-tick lock, clears support state, switches to the attack task, keeps the
 * weapon recheck window and chains the anti-idle and ranged-retreat handlers. Otherwise the
 * schedule is restored and a support switch is tried.
 */
package com.briderio.tlmsenju.task;

import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.briderio.tlmsenju.SenjuLittleMaidExtension;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * 战斗分支总入口：
 * - 主人周围 10 格（远程任务 20 格）出现敌对 → 切攻击任务，并进入 300 tick 攻击锁定
 * - 无威胁时监控钓鱼任务的骑乘/座椅，10 秒没骑上则强制轮换
 * - 武器重检窗口内持续确保持有攻击武器
 * - 远程女仆由 {@link SenjuRangedRetreatHandler} 处理近身后退
 * - 近战站桩由 {@link SenjuAntiIdleHandler} 消解
 */
final class SenjuCombatScheduler {

    private static final long ATTACK_LOCK_TICKS = 300;

    private SenjuCombatScheduler() {
    }

    static void tick(EntityMaid maid, UUID maidId, IMaidTask current) {
        // The owning Player is needed for the owner-centred threat scan and for both task
        // switchers.
        if (!(maid.m_269323_() instanceof Player player)) return;
        TaskPriorityData data = maid.getOrCreateData(
                SenjuLittleMaidExtension.TASK_PRIORITY_DATA_KEY, TaskPriorityData.EMPTY);
        // With no task states there is nothing to schedule; the log fires only once per 100 ticks
        // to keep its volume down.
        if (data.taskStates().isEmpty()) {
            if (maid.f_19797_ % 100 == 0) {
                SenjuSchedulerState.LOGGER.info("[TLM senju] {} data empty", maidId);
            }
            return;
        }

        // 远程任务扩大到 20 格探测半径
        double detectRadius = (current != null && TaskClassifier.isRanged(current.getUid()))
                ? SenjuThreatDetector.RANGED_THREAT_RADIUS : SenjuThreatDetector.THREAT_RADIUS;
        boolean hasThreat = SenjuThreatDetector.hasHostileNearby(player, maid, detectRadius);
        // resolveAttackLock also removes an expired lock, so the enemy lookup below only runs for
        // a live lock.
        boolean attackLocked = resolveAttackLock(maid, maidId);
        // A live lock alone does not keep combat going; it also needs a hostile within 10 blocks
        // of the maid, or the maid falls back to support when no threat exists.
        boolean hasMaidEnemy = attackLocked
                && SenjuThreatDetector.findNearestHostileToMaid(maid, 10.0) != null;
        boolean shouldAttack = hasThreat || hasMaidEnemy;
        // Called on every branch, but it returns at once while a threat is present.
        tickFishingRide(maid, maidId, hasThreat);

        if (maid.f_19797_ % 100 == 0) {
            SenjuSchedulerState.LOGGER.info(
                    "[TLM senju] {} threat={} locked={} cur={} attackPrimary={} supportCount={}",
                    maidId, hasThreat, attackLocked,
                    current != null ? current.getUid() : "null",
                    data.getAttackPrimary(), data.getSupportTasksSorted().size());
        }

        if (shouldAttack) {
            tickCombat(maid, maidId, data, current, player, hasThreat, attackLocked);
        } else {
            SenjuSchedulerState.restoreScheduleAfterCombat(maid);
            SenjuTaskSwitcher.trySwitchToSupport(maid, maidId, data, current, player);
        }
    }

    // ---- 攻击锁 ----

    private static boolean resolveAttackLock(EntityMaid maid, UUID maidId) {
        // Example: a lock set at f_19797_ 1000 stores 1300; tick 1299 is locked, and at 1300 the
        // entry is removed and the expiry is logged once.
        Long lockUntil = SenjuSchedulerState.ATTACK_LOCK_UNTIL.get(maidId);
        if (lockUntil == null) return false;
        if (maid.f_19797_ < lockUntil) return true;
        SenjuSchedulerState.ATTACK_LOCK_UNTIL.remove(maidId);
        SenjuSchedulerState.LOGGER.info("[TLM senju] {} 攻击锁定到期，不再好战", maidId);
        return false;
    }

    // ---- 钓鱼任务期间骑乘监控：10s 内没骑到任何东西则强制轮换 ----

    private static void tickFishingRide(EntityMaid maid, UUID maidId, boolean hasThreat) {
        if (hasThreat) return;
        ResourceLocation activeUid = SenjuSchedulerState.ACTIVE_SUPPORT.get(maidId);
        Long activeStart = SenjuSchedulerState.ACTIVE_SUPPORT_START.get(maidId);
        // Only monitors while the active support task's m_135815_ equals "fishing" and its start
        // tick is recorded.
        if (activeUid == null || !"fishing".equals(activeUid.m_135815_()) || activeStart == null) return;
        boolean notRidden = maid.m_20202_() == null;
        long elapsed = maid.f_19797_ - activeStart;
        // While m_20202_ is non-null the method returns before the timeout check, so rotation only
        // happens on runs where the maid is unseated.
        if (!notRidden) {
            SenjuFishingRideHandler.refreshRestrictWhenSeated(maid);
            return;
        }
        SenjuFishingRideHandler.tryRideForFishing(maid, maidId);
        // 没骑上 → 每 20 tick 尝试主动放置座椅
        if (maid.m_20202_() == null && maid.f_19797_ % 20 == 0) {
            // While still unseated, seat placement is tried at most once every 20 ticks.
            if (SenjuFishingSeatPlacer.tryPlaceSeatForFishing(maid, maidId)) {
                // 建完立即再骑一次，避免"建完下 tick 才骑"
                SenjuFishingRideHandler.tryRideForFishing(maid, maidId);
            }
        }
        // 200 ticks is 10 s at 20 tps. The idle transition clears both entries, which stops this
        // monitor, and ends fishing, so the next round can activate another support task.
        if (elapsed >= SenjuFishingRideHandler.FISHING_RIDE_TIMEOUT_TICKS) {
            SenjuSchedulerState.LOGGER.info(
                    "[TLM senju] {} 钓鱼 10 秒没骑到任何东西 → 强制轮换", maidId);
            SenjuSchedulerState.transitionSupportToIdle(maid, maidId, activeUid, "钓鱼 10 秒没骑到任何东西");
        }
    }

    // ---- 战斗中调度 ----

    private static void tickCombat(EntityMaid maid, UUID maidId, TaskPriorityData data,
                                   IMaidTask current, Player player, boolean hasThreat,
                                   boolean attackLocked) {
        // 攻击锁定期内：重锁女仆自身最近的敌对并续期锁定
        if (attackLocked) {
            // Each run that finds an enemy pushes the lock 300 ticks past now, so a steady stream
            // of enemies keeps the lock alive.
            LivingEntity newTarget = SenjuThreatDetector.findNearestHostileToMaid(maid, 10.0);
            if (newTarget != null) {
                maid.m_6710_(newTarget);
                SenjuSchedulerState.ATTACK_LOCK_UNTIL.put(maidId, maid.f_19797_ + ATTACK_LOCK_TICKS);
                SenjuSchedulerState.overrideScheduleForCombat(maid);
                if (maid.f_19797_ % 40 == 0) {
                    SenjuSchedulerState.LOGGER.info(
                            "[TLM senju] {} [好战] 锁定自身最近→{}, 续期tick={}",
                            maidId, newTarget.m_6095_(), maid.f_19797_ + ATTACK_LOCK_TICKS);
                }
            } else if (maid.m_5448_() == null && maid.f_19797_ % 40 == 0) {
                SenjuSchedulerState.LOGGER.info(
                        "[TLM senju] {} [好战] 锁定期内无敌人，等待到期 tick={}",
                        maidId, SenjuSchedulerState.ATTACK_LOCK_UNTIL.get(maidId));
            }
        }

        // 战斗时离开座椅
        SenjuFishingRideHandler.dismountIfRidden(maid, maidId);

        // 战斗中清掉辅助任务状态
        SenjuSchedulerState.ACTIVE_SUPPORT.remove(maidId);
        // Removing ACTIVE_SUPPORT and its start tick also makes tickFishingRide return early until
        // a support task is activated again.
        SenjuSchedulerState.ACTIVE_SUPPORT_START.remove(maidId);
        SenjuSchedulerState.LAST_DONE.remove(maidId);

        // A fresh threat without a lock starts one; a lock that is already held is renewed only
        // through the enemy-found path above.
        if (hasThreat && !attackLocked) {
            SenjuSchedulerState.ATTACK_LOCK_UNTIL.put(maidId, maid.f_19797_ + ATTACK_LOCK_TICKS);
            SenjuSchedulerState.LOGGER.info(
                    "[TLM senju] {} 威胁出现，进入攻击锁定 {} tick", maidId, ATTACK_LOCK_TICKS);
            SenjuSchedulerState.overrideScheduleForCombat(maid);
        }

        // The switch runs before getAttackPrimary is read for the weapon and anti-idle steps.
        SenjuTaskSwitcher.trySwitchToAttack(maid, maidId, data, current, player);
        ResourceLocation curPrimary = data.getAttackPrimary();
        tickWeaponRecheck(maid, maidId, curPrimary);

        // 消解站桩不攻击
        SenjuAntiIdleHandler.tick(maid, maidId, current, curPrimary);

        // 远程女仆近身后退
        if (current != null && TaskClassifier.isRanged(current.getUid())) {
            // current is the task passed in at the start, so on the tick a switch happens this
            // check still judges the earlier task.
            SenjuRangedRetreatHandler.checkAndRetreat(maid);
        }
    }

    /** 武器重检窗口内持续确保持有攻击武器；primary 变更时窗口重置为 60 tick */
    private static void tickWeaponRecheck(EntityMaid maid, UUID maidId, ResourceLocation curPrimary) {
        Long recheckUntil = SenjuSchedulerState.WEAPON_RECHECK_UNTIL.get(maidId);
        ResourceLocation recheckTask = SenjuSchedulerState.WEAPON_RECHECK_TASK.get(maidId);
        // Both entries must be present; they are only read here, and removed together once the
        // window closes.
        if (recheckUntil == null || recheckTask == null) return;
        if (maid.f_19797_ < recheckUntil) {
            // A changed primary restarts the window from now and makes it the task being
            // rechecked.
            if (curPrimary != null && !recheckTask.equals(curPrimary)) {
                SenjuSchedulerState.WEAPON_RECHECK_TASK.put(maidId, curPrimary);
                SenjuSchedulerState.WEAPON_RECHECK_UNTIL.put(maidId, maid.f_19797_ + (long) SenjuWeaponManager.WEAPON_RECHECK_WINDOW_TICKS);
                if (maid.f_19797_ % 20 == 0) {
                    SenjuSchedulerState.LOGGER.info(
                            "[TLM senju] {} 武器重检窗口：primary 变更，重置", maidId);
                }
            }
            // When the primary is null, the weapon check uses the task recorded for the window
            // instead.
            SenjuWeaponManager.ensureWeaponForAttack(maid, curPrimary != null ? curPrimary : recheckTask);
        } else {
            // At or past the deadline both entries are removed, so the closing message is logged
            // once.
            SenjuSchedulerState.WEAPON_RECHECK_UNTIL.remove(maidId);
            SenjuSchedulerState.WEAPON_RECHECK_TASK.remove(maidId);
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} 武器重检窗口关闭", maidId);
        }
    }
}
