/*
 * Runs one maid's per-tick equipment upkeep, using deadline and task entries in
 * SenjuSchedulerState keyed by the maid's UUID and compared against the maid's tick counter
 * f_19797_. tick runs five steps in a fixed order: a pending combat refresh, which can replace the
 * task; a delayed support equip; a support recheck that the equip step schedules 20 ticks later; a
 * fishing gear check every 40 ticks; and routine upkeep every 5 ticks. Each pending step removes
 * its entries once the deadline is reached. It then acts only if the stored task still matches the
 * current task or the active support task. Support equipping pairs
 * SenjuWeaponManager.equipFromInventory, used when SupportTaskActivation has a config, with
 * SenjuSupportEquipment.equipForSupportTask.
 */
package com.briderio.tlmsenju.task;

import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.briderio.tlmsenju.SenjuLittleMaidExtension;

import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

final class SenjuEquipmentMaintenance {
    private SenjuEquipmentMaintenance() {
    }

    /**
     * Returns the task the maid holds after this tick, which may differ from the one passed in, so
     * callers should keep the returned value.
     */
    static IMaidTask tick(EntityMaid maid, UUID maidId, IMaidTask current) {
        // Reassigned first because the refresh can call setTask, and every later step must see the
        // task the maid now has.
        current = tickPendingCombatRefresh(maid, maidId, current);
        tickPendingSupportEquip(maid, maidId, current);
        tickSupportEquipRecheck(maid, maidId, current);
        tickFishingRodWear(maid, maidId, current);
        tickRoutineMaintenance(maid, maidId, current);
        return current;
    }

    /**
     * Fires once, on the first tick where f_19797_ is at least the stored deadline. Both entries
     * are removed before the match test, so a stale refresh is dropped rather than retried.
     */
    private static IMaidTask tickPendingCombatRefresh(EntityMaid maid, UUID maidId, IMaidTask current) {
        Long refreshUntil = SenjuSchedulerState.PENDING_COMBAT_REFRESH_UNTIL.get(maidId);
        if (refreshUntil != null && maid.f_19797_ >= refreshUntil) {
            ResourceLocation refreshTarget = SenjuSchedulerState.PENDING_COMBAT_REFRESH_TASK.get(maidId);
            SenjuSchedulerState.PENDING_COMBAT_REFRESH_UNTIL.remove(maidId);
            SenjuSchedulerState.PENDING_COMBAT_REFRESH_TASK.remove(maidId);
            // Skips if no target was stored, the maid has no task, or the task has changed since
            // the refresh was scheduled.
            if (refreshTarget == null || current == null || !refreshTarget.equals(current.getUid())) {
                SenjuSchedulerState.LOGGER.info("[TLM senju] {} [延迟 Brain 刷新] 跳过（任务已变为 {}）",
                    maidId, current != null ? current.getUid().m_135815_() : "null");
            } else {
                IMaidTask target = TaskManager.findTask(refreshTarget).orElse(null);
                if (target != null) {
                    // Going through the idle task means setTask receives a different task before
                    // the target, instead of the same task it already holds.
                    maid.setTask(TaskManager.getIdleTask());
                    maid.setTask(target);
                    SenjuWeaponManager.ensureWeaponForAttack(maid, refreshTarget);
                    // Opens a weapon recheck window. For example, at tick 1000 with window W the
                    // deadline is 1000 + W; the cast makes the sum a long.
                    SenjuSchedulerState.WEAPON_RECHECK_UNTIL.put(maidId, maid.f_19797_ + (long) SenjuWeaponManager.WEAPON_RECHECK_WINDOW_TICKS);
                    SenjuSchedulerState.WEAPON_RECHECK_TASK.put(maidId, refreshTarget);
                    SenjuSchedulerState.LOGGER.info("[TLM senju] {} [延迟 Brain 刷新 0.5s] idle → {} + 重新装备 + 重检窗口",
                            maidId, refreshTarget.m_135815_());
                }
            }
            // Returns maid.getTask() even when the refresh was skipped, so the caller always gets
            // the task the maid really holds.
            return maid.getTask();
        }
        return current;
    }

    private static void tickPendingSupportEquip(EntityMaid maid, UUID maidId, IMaidTask current) {
        Long supportEquipUntil = SenjuSchedulerState.PENDING_SUPPORT_EQUIP_UNTIL.get(maidId);
        // With no deadline, or one not yet reached, nothing is consumed and the entries wait for a
        // later tick.
        if (supportEquipUntil == null || maid.f_19797_ < supportEquipUntil) {
            return;
        }
        ResourceLocation equipTask = SenjuSchedulerState.PENDING_SUPPORT_EQUIP_TASK.get(maidId);
        SenjuSchedulerState.PENDING_SUPPORT_EQUIP_UNTIL.remove(maidId);
        SenjuSchedulerState.PENDING_SUPPORT_EQUIP_TASK.remove(maidId);

        ResourceLocation activeNow = SenjuSchedulerState.ACTIVE_SUPPORT.get(maidId);
        boolean taskMatch = current != null && equipTask != null && equipTask.equals(current.getUid());
        boolean activeMatch = equipTask != null && equipTask.equals(activeNow);
        // Either match is enough. For example, a task recorded in ACTIVE_SUPPORT is still equipped
        // while the current task is something else.
        if (equipTask == null || (!taskMatch && !activeMatch)) {
            return;
        }

        // ensureRegistered precedes every getConfig call in this file.
        SupportTaskActivation.ensureRegistered();
        SupportTaskActivation.Entry cfg = SupportTaskActivation.getConfig(equipTask);
        if (cfg != null) {
            SenjuWeaponManager.equipFromInventory(maid, cfg, equipTask);
        }
        // Runs even when cfg is null, so tasks without a config still get task-specific gear.
        boolean equipped = SenjuSupportEquipment.equipForSupportTask(maid, equipTask);
        // If nothing suitable was equipped for the "extinguishing" path, the active support
        // entries are cleared and the task is recorded in LAST_DONE.
        if (!equipped && "extinguishing".equals(equipTask.m_135815_())) {
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} 灭火任务无灭火器 → 切换到下一个任务", maidId);
            SenjuSchedulerState.ACTIVE_SUPPORT.remove(maidId);
            SenjuSchedulerState.ACTIVE_SUPPORT_START.remove(maidId);
            SenjuSchedulerState.LAST_DONE.put(maidId, equipTask);
        }
        // A recheck is always scheduled 20 ticks later, even after the extinguishing clear. At
        // that point activeMatch fails and only a still-matching current task lets it run.
        SenjuSchedulerState.SUPPORT_EQUIP_RECHECK_UNTIL.put(maidId, maid.f_19797_ + 20L);
        SenjuSchedulerState.SUPPORT_EQUIP_RECHECK_TASK.put(maidId, equipTask);
        SenjuSchedulerState.LOGGER.info("[TLM senju] {} [辅助装备-延迟] {} taskMatch={} activeMatch={} cfg={} → {}",
                maidId, equipTask.m_135815_(), taskMatch, activeMatch,
                cfg != null ? cfg.equipCategory() + "/" + cfg.equipSpecific() + "/" + cfg.equipRegistryKeyword() : "<null>",
                equipped ? "专属OK" : "专属无合适/仅通用");
    }

    /**
     * Repeats the delayed equip once, with the same matching rules, but without logging or the
     * extinguishing fallback.
     */
    private static void tickSupportEquipRecheck(EntityMaid maid, UUID maidId, IMaidTask current) {
        Long supportRecheckUntil = SenjuSchedulerState.SUPPORT_EQUIP_RECHECK_UNTIL.get(maidId);
        if (supportRecheckUntil == null || maid.f_19797_ < supportRecheckUntil) {
            return;
        }
        ResourceLocation recheckTask = SenjuSchedulerState.SUPPORT_EQUIP_RECHECK_TASK.get(maidId);
        SenjuSchedulerState.SUPPORT_EQUIP_RECHECK_UNTIL.remove(maidId);
        SenjuSchedulerState.SUPPORT_EQUIP_RECHECK_TASK.remove(maidId);

        ResourceLocation activeNow = SenjuSchedulerState.ACTIVE_SUPPORT.get(maidId);
        boolean taskMatch = current != null && recheckTask != null && recheckTask.equals(current.getUid());
        boolean activeMatch = recheckTask != null && recheckTask.equals(activeNow);
        if (recheckTask == null || (!taskMatch && !activeMatch)) {
            return;
        }

        SupportTaskActivation.ensureRegistered();
        SupportTaskActivation.Entry cfg = SupportTaskActivation.getConfig(recheckTask);
        if (cfg != null) {
            SenjuWeaponManager.equipFromInventory(maid, cfg, recheckTask);
        }
        SenjuSupportEquipment.equipForSupportTask(maid, recheckTask);
    }

    private static void tickFishingRodWear(EntityMaid maid, UUID maidId, IMaidTask current) {
        // Runs only while the current task's path is "fishing" and on ticks divisible by 40. For
        // example, tick 80 runs and tick 85 returns.
        if (current == null || !"fishing".equals(current.getUid().m_135815_()) || maid.f_19797_ % 40 != 0) {
            return;
        }
        ItemStack main = maid.m_6844_(net.minecraft.world.entity.EquipmentSlot.MAINHAND);
        // Swaps only when the main-hand stack matches Items.f_42523_ and isFishingRodUsable
        // rejects it; other held items are left alone.
        if (main.m_150930_(Items.f_42523_) && !SupportInventoryChecks.isFishingRodUsable(main)) {
            SenjuSupportEquipment.equipForSupportTask(maid, current.getUid());
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} 鱼竿需更换（有附魔<{} 或无附魔已损坏）→ 尝试换杆",
                    maidId, 3);
        }
    }

    private static void tickRoutineMaintenance(EntityMaid maid, UUID maidId, IMaidTask current) {
        // Runs on every fifth tick; the ticks passed in are 0, 5, 10 and so on.
        if (maid.f_19797_ % 5 != 0) {
            return;
        }

        // General tool equipping comes first, so the support equips below act on whatever it left
        // in hand.
        SenjuToolAutoEquipper.equipForCurrentTask(maid);

        // The active support task is re-equipped every pass, whether or not it is the current
        // task.
        ResourceLocation activeForce = SenjuSchedulerState.ACTIVE_SUPPORT.get(maidId);
        if (activeForce != null) {
            SupportTaskActivation.ensureRegistered();
            SupportTaskActivation.Entry activeCfg = SupportTaskActivation.getConfig(activeForce);
            if (activeCfg != null) {
                SenjuWeaponManager.equipFromInventory(maid, activeCfg, activeForce);
            }
            SenjuSupportEquipment.equipForSupportTask(maid, activeForce);

            // Multiples of 40 are also multiples of 5, so this log runs on every eighth pass.
            if (maid.f_19797_ % 40 == 0) {
                ItemStack mainHand = maid.m_6844_(net.minecraft.world.entity.EquipmentSlot.MAINHAND);
                TaskPriorityData priorityData = maid.getOrCreateData(
                        SenjuLittleMaidExtension.TASK_PRIORITY_DATA_KEY, TaskPriorityData.EMPTY);
                int st = priorityData.getState(activeForce);
                // Maps priority states to log labels: primary is green, secondary is yellow, and
                // anything else is gray.
                String stStr = st == TaskPriorityData.STATE_PRIMARY ? "green" : (st == TaskPriorityData.STATE_SECONDARY ? "yellow" : "gray");
                SenjuSchedulerState.LOGGER.info("[TLM senju] {} [Active equip 5t] activeUid={}, state={}, curTask={}, cfg={}, mainHand={}",
                        maidId, activeForce.m_135815_(), stStr,
                        current != null ? current.getUid().m_135815_() : "<null>",
                        activeCfg != null ? activeCfg.equipCategory() + "/" + activeCfg.equipSpecific() + "/" + activeCfg.equipRegistryKeyword() : "<null>",
                        mainHand.m_41619_() ? "<empty>" : BuiltInRegistries.f_257033_.m_7981_(mainHand.m_41720_()));
            }
        }

        // Attack tasks and a null task skip the current-task equipping below, though the active
        // support block above has already run.
        if (current == null || TaskClassifier.isAttack(current.getUid())) {
            return;
        }
        TaskPriorityData dataQuick = maid.getOrCreateData(SenjuLittleMaidExtension.TASK_PRIORITY_DATA_KEY, TaskPriorityData.EMPTY);
        int state = dataQuick.getState(current.getUid());
        ResourceLocation activeUidQuick = SenjuSchedulerState.ACTIVE_SUPPORT.get(maidId);
        // Self-repair: with no active support and a non-idle task that has a config and the
        // secondary state, the current task becomes the active support, starting at this tick.
        if (activeUidQuick == null && !"idle".equals(current.getUid().m_135815_())) {
            SupportTaskActivation.ensureRegistered();
            SupportTaskActivation.Entry curCfg = SupportTaskActivation.getConfig(current.getUid());
            if (curCfg != null && state == TaskPriorityData.STATE_SECONDARY) {
                SenjuSchedulerState.ACTIVE_SUPPORT.put(maidId, current.getUid());
                SenjuSchedulerState.ACTIVE_SUPPORT_START.put(maidId, (long) maid.f_19797_);
                activeUidQuick = current.getUid();
                SenjuSchedulerState.LOGGER.info("[TLM senju] {} [activeUid 自修复] SupportTick发现active=null但curTask={}(已注册+勾黄)→补写ACTIVE_SUPPORT（疑似巡检误清/事件漏触发）",
                        maidId, current.getUid().m_135815_());
            }
        }
        // Equips if the task has the secondary state, or if it is the active support; a
        // primary-state task that is not active is skipped.
        boolean shouldEquip = state == TaskPriorityData.STATE_SECONDARY
                || (activeUidQuick != null && activeUidQuick.equals(current.getUid()));
        if (!shouldEquip) {
            return;
        }
        SupportTaskActivation.ensureRegistered();
        SupportTaskActivation.Entry currentCfg = SupportTaskActivation.getConfig(current.getUid());
        if (currentCfg != null) {
            SenjuWeaponManager.equipFromInventory(maid, currentCfg, current.getUid());
        }
        SenjuSupportEquipment.equipForSupportTask(maid, current.getUid());
        // Same 40-tick throttle as above, so equipping happens every pass but logging happens
        // every eighth.
        if (maid.f_19797_ % 40 != 0) {
            return;
        }
        ItemStack main = maid.m_6844_(net.minecraft.world.entity.EquipmentSlot.MAINHAND);
        SenjuSchedulerState.LOGGER.info("[TLM senju] {} [Support tick] task={}, state={}, active={}, cfg={}, mainHand={}",
                maidId, current.getUid().m_135815_(),
                state == TaskPriorityData.STATE_SECONDARY ? "yellow" : (state == TaskPriorityData.STATE_PRIMARY ? "green" : "gray"),
                activeUidQuick != null ? activeUidQuick.m_135815_() : "<null>",
                currentCfg != null ? currentCfg.equipCategory() + "/" + currentCfg.equipSpecific() + "/" + currentCfg.equipRegistryKeyword() : "<null>",
                main.m_41619_() ? "<empty>" : BuiltInRegistries.f_257033_.m_7981_(main.m_41720_()));
    }
}
