/*
 * Decides, for a maid that already has an active support task recorded in SenjuSchedulerState,
 * whether to keep that task, end it this tick, or hand control back to the caller's later logic.
 * handle reads the active uid and its start value. It drops both when the uid has left the pool or
 * the maid's current task no longer matches. Otherwise it routes by the uid's m_135815_ value to a
 * task-specific monitor, either here or in SupportMonitorFarmTasks and SupportMonitorChoreTasks.
 * Most monitors sample only when f_19797_ is a multiple of 20 or 40, keep per-maid counters and
 * last positions in the shared SupportStallRegistry maps, and clear them when they end a task. Two
 * schedule hooks, tickHandCrankInSchedule and tickFishingInSchedule, run apart from handle; the
 * first shares the hand-crank state and the second keeps its own ride-start map.
 */
package com.briderio.tlmsenju.task;

import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.entity.item.EntityChair;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.briderio.tlmsenju.task.compat.HandCrankCushionFetcher;
import com.briderio.tlmsenju.task.compat.MaidHandCrankCompat;
import com.briderio.tlmsenju.task.compat.MaidRestaurantCompat;
import com.briderio.tlmsenju.task.compat.PlayerReviveCompat;
import com.briderio.tlmsenju.task.compat.Scg2Compat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.IntFunction;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;

/**
 * activeUid 非空分支的分发：按当前激活的辅助任务调用对应的 monitor* 判定是否继续。
 * 与 {@link SupportMonitorFarmTasks} / {@link SupportMonitorChoreTasks} 同包分层；
 * 状态桶跨文件共享走 {@link SupportStallRegistry}。
 *
 * <p>monitor* 结果：KEEP 保持当前任务，STOP 本 tick 直接返回，FALL_THROUGH 继续后续逻辑。</p>
 */
final class SupportActiveTaskMonitor {
    /**
     * Threshold for stallCheck: with 1, the second identical metric sample already ends the task,
     * because the first sample only stores the baseline with a count of 0.
     */
    static final int STALL_MAX = 1;
    /**
     * Consecutive non-resetting woodcutting samples needed before yielding; samples are taken only
     * on multiples of 20, so this means three stuck samples in a row, each 20 counts apart.
     */
    static final int WOODCUTTING_STALL_MAX = 3;
    /**
     * Consecutive still samples within crank reach needed before careHandCrankCushion starts
     * calling tryPlaceCushionForCrank.
     */
    private static final int HAND_CRANK_SEAT_CONFIRM_REQUIRED = 2;
    /**
     * Displacement between two samples above which the maid counts as moving, which resets the
     * hand-crank stall count.
     */
    private static final double HAND_CRANK_MOVING_THRESHOLD = 1.5;
    /**
     * Displacement at or below which a sample within crank reach counts as standing still for the
     * cushion confirm count; a value between this and the moving threshold resets that count
     * instead.
     */
    private static final double HAND_CRANK_STILL_THRESHOLD = 0.6;

    /**
     * Callers get FALL_THROUGH both when no support task applies and when a monitor has already
     * moved the task to idle, so FALL_THROUGH alone does not mean the task is still running.
     */
    enum Outcome { KEEP, STOP, FALL_THROUGH }

    private SupportActiveTaskMonitor() {
    }

    /** 主分派入口（activeUid 非空分支）；命中独立 monitor 时返回分支结果，未命中走 monitorGeneric。 */
    static Outcome handle(EntityMaid maid, UUID maidId, TaskPriorityData data, IMaidTask current,
                          Player owner, List<ResourceLocation> pool) {
        // Both maps are keyed by maid id, and each time this method clears the active uid it also
        // clears the start value, so the start is only meaningful while the uid is present.
        ResourceLocation activeUid = SenjuSchedulerState.ACTIVE_SUPPORT.get(maidId);
        Long activeStart = SenjuSchedulerState.ACTIVE_SUPPORT_START.get(maidId);
        if (activeUid == null) {
            return Outcome.FALL_THROUGH;
        }
        // activeUid 已不在 pool 内 → 清 activeUid
        if (!SenjuTaskSwitcher.containsByPath(pool, activeUid)) {
            // 打印整个 pool，便于区分是被过滤掉还是路径根本不等
            List<String> poolPaths = new ArrayList<>(pool.size());
            // The pool is turned into strings only for the warning; nothing else here uses
            // poolPaths.
            for (ResourceLocation p : pool) poolPaths.add(p.toString());
            SenjuSchedulerState.LOGGER.warn("[TLM senju] {} [active-pool诊断] ACTIVE_SUPPORT={} (ns={}, path={}) 不在 pool(size={}) 中 → 清 activeUid。pool=[{}]",
                    maidId, activeUid, activeUid.m_135827_(), activeUid.m_135815_(), pool.size(), String.join(", ", poolPaths));
            // After both removals the next call returns FALL_THROUGH at the null check, which
            // leaves the choice of a new support task to the caller.
            SenjuSchedulerState.ACTIVE_SUPPORT.remove(maidId);
            SenjuSchedulerState.ACTIVE_SUPPORT_START.remove(maidId);
            return Outcome.FALL_THROUGH;
        }
        // 当前任务就是 activeUid，或处于 attack/danmaku/ranged_attack 战斗任务时，仍交由 monitor 判定
        if (current != null && current.getUid() != null && (activeUid.equals(current.getUid())
                || "attack".equals(current.getUid().m_135815_()) || "danmaku".equals(current.getUid().m_135815_())
                || "ranged_attack".equals(current.getUid().m_135815_()))) {
            // 每 10 tick 检查一次倒地玩家救援插队
            if (maid.f_19797_ % 10 == 0) {
                // A non-null result ends the task for a rescue, and null lets the normal per-task
                // monitor run. The check runs when f_19797_ is a multiple of 10, so the combat
                // tasks accepted above can also be preempted.
                Outcome preempt = rescuePreempt(maid, maidId, data, activeUid, owner);
                if (preempt != null) return preempt;
            }
            Outcome outcome;
            // Dispatch keys only on the active uid's m_135815_ value, so the namespace does not
            // affect which monitor runs. Values without a case go to monitorGeneric, which returns
            // FALL_THROUGH whenever the current task is a combat task rather than the active uid.
            switch (activeUid.m_135815_()) {
                case "farm"    -> outcome = SupportMonitorFarmTasks.monitorFarm(maid, maidId, activeUid, owner);
                case "sugar_cane" -> outcome = SupportMonitorFarmTasks.monitorSugarCane(maid, maidId, activeUid, owner);
                case "melon"   -> outcome = SupportMonitorFarmTasks.monitorMelon(maid, maidId, activeUid, owner);
                case "cocoa"   -> outcome = SupportMonitorFarmTasks.monitorCocoa(maid, maidId, activeUid, owner);
                case "mining"  -> outcome = SupportMonitorFarmTasks.monitorMining(maid, maidId, activeUid, owner);
                case "honey"   -> outcome = monitorHoney(maid, maidId, activeUid, owner);
                // SCG2 救援：revive_player 与 support 共用同一监测
                case "revive_player", "support" ->
                    outcome = monitorRevive(maid, maidId, activeUid, owner);
                case "woodcutting" -> {
                    outcome = monitorWoodcutting(maid, maidId, data, activeUid, owner);
                }
                case "board_games" -> {
                    outcome = monitorBoardGames(maid, maidId, activeUid);
                }
                case "grass" -> {
                    outcome = SupportMonitorChoreTasks.monitorGrass(maid, maidId, activeUid, owner);
                }
                case "torch" -> outcome = SupportMonitorChoreTasks.monitorTorch(maid, maidId, activeUid, owner);
                case "snow" -> outcome = SupportMonitorChoreTasks.monitorSnow(maid, maidId, activeUid, owner);
                case "feed" -> outcome = SupportMonitorChoreTasks.monitorFeed(maid, maidId, activeUid, owner);
                case "shears" -> outcome = SupportMonitorChoreTasks.monitorShears(maid, maidId, activeUid, owner);
                case "milk" -> {
                    outcome = SupportMonitorChoreTasks.monitorMilk(maid, maidId, activeUid, owner);
                }
                case "feed_animal"    -> outcome = SupportMonitorChoreTasks.monitorFeedAnimal(maid, maidId, activeUid, owner);
                case "extinguishing"  -> outcome = SupportMonitorChoreTasks.monitorExtinguishing(maid, maidId, activeUid, owner);
                case "hand_crank_task" -> {
                    outcome = monitorHandCrank(maid, maidId, activeUid, owner);
                }
                case "cook" -> {
                    outcome = monitorCook(maid, maidId, activeUid, owner);
                }
                case "waiter" -> {
                    outcome = monitorWaiter(maid, maidId, activeUid, owner);
                }
                case "medic_heal" -> {
                    outcome = monitorMedic(maid, maidId, activeUid);
                }
                default        -> outcome = monitorGeneric(maid, maidId, activeUid, activeStart, current, owner);
            }
            // Every case assigns outcome, and the result is returned unchanged to the caller.
            return outcome;
        }
        // curTask 与 activeUid 失配（Brain 已退场/遇敌结束/模式切换）→ 清 actSup 重新走条件触发
        String curName = current != null && current.getUid() != null ? current.getUid().toString() : "<null>";
        // Reached when the current task is null, has a null uid, or is some other non-combat task;
        // curName substitutes <null> for the first two cases.
        SenjuSchedulerState.LOGGER.warn("[TLM senju] {} [actSup失配修复] ACTIVE_SUPPORT={} 但 curTask={}（Brain已退场/遇敌结束/模式切换）→ 清 actSup 重走条件触发激活",
                maidId, activeUid, curName);
        SenjuSchedulerState.ACTIVE_SUPPORT.remove(maidId);
        SenjuSchedulerState.ACTIVE_SUPPORT_START.remove(maidId);
        return Outcome.FALL_THROUGH;
    }

    // Honey 专用监测：连续 2 秒无活可干或进度停滞时切 idle
    private static Outcome monitorHoney(EntityMaid maid, UUID maidId, ResourceLocation activeUid, Player owner) {
        // Only the log is gated here; the config test below runs on every call.
        if (maid.f_19797_ % 20 == 0) {
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [Branch命中] honey即时完成判定 activeUid={}", maidId, activeUid);
        }
        SupportTaskActivation.Entry cfg = SupportTaskActivation.getConfig(activeUid);
        // A missing config counts as no work, unlike monitorGeneric, where a missing config keeps
        // the task.
        boolean stillOk = cfg != null && cfg.test(maid, owner);
        // 诊断日志
        if (maid.f_19797_ % 40 == 0) {
            // These diagnostics recount hives and recheck the item on multiples of 40, whatever
            // the test result.
            int hives = SupportChoreDetectors.countHoneyHivesAround(maid, SupportTaskActivation.SEARCH_RADIUS);
            boolean hasBottle = SupportInventoryChecks.maidHasItem(maid, Items.f_42590_);
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [Honey-Diag] hasHoneyWork={}, honeyedHives={}, hasGlassBottle={}",
                    maidId, stillOk, hives, hasBottle);
        }
        if (!stillOk) {
            // 每秒累计一次，连续 2 秒为 false 才退场
            if (maid.f_19797_ % 20 == 0) {
                // The streak grows only on multiples of 20, and any passing test clears it, so
                // leaving needs two sampled failures with no success between them. For example,
                // failures sampled at 40 and 60 give 1 and then 2, and the task stops at 60.
                int fs = SupportStallRegistry.HONEY_FALSE_STREAK.getOrDefault(maidId, 0) + 1;
                SupportStallRegistry.HONEY_FALSE_STREAK.put(maidId, fs);
                if (fs >= 2) {
                    SenjuSchedulerState.LOGGER.info("[TLM senju] {} honey 连续2秒无活可干（蜜已采完/蜂巢持续不在范围）→ 切idle过渡", maidId);
                    SupportStallRegistry.HONEY_STALL.remove(maidId);
                    SupportStallRegistry.HONEY_LAST.remove(maidId);
                    SupportStallRegistry.HONEY_FALSE_STREAK.remove(maidId);
                    SenjuSchedulerState.transitionSupportToIdle(maid, maidId, activeUid,
                            "honey没有可干农活（cfg.test连续2秒=false）");
                    return Outcome.STOP;
                }
            }
            // Between samples a failing test still keeps the task, so one brief failure cannot end
            // it.
            return Outcome.KEEP;
        }
        SupportStallRegistry.HONEY_FALSE_STREAK.remove(maidId);
        // 停滞检测：每 2 秒比较一次蜂巢数与玻璃瓶状态
        if (maid.f_19797_ % 40 != 0) return Outcome.KEEP;
        int hives = SupportChoreDetectors.countHoneyHivesAround(maid, SupportTaskActivation.SEARCH_RADIUS);
        boolean hasBottle = SupportInventoryChecks.maidHasItem(maid, Items.f_42590_);
        // The metrics are the hive count and 1 or 0 for the item checked as hasBottle. stallCheck
        // compares them with the previous sample at the next multiple of 40, so with STALL_MAX at
        // 1, two equal samples 40 apart end the task.
        return stallCheck(maid, maidId, activeUid,
                new int[]{hives, hasBottle ? 1 : 0},
                SupportStallRegistry.HONEY_STALL, SupportStallRegistry.HONEY_LAST,
                s -> String.format("[Honey-Stall] hasHoneyWork=true 但进度连续 %d 次无变化（honeyedHives=%d,hasBottle=%s）→ 疑似卡住 → 主动让贤切idle过渡",
                        s, hives, hasBottle),
                "honey卡住无进展≥2秒，主动让贤");
    }

    // Woodcutting 专用监测：无活可干、采蜜插队或卡住时切 idle
    private static Outcome monitorWoodcutting(EntityMaid maid, UUID maidId, TaskPriorityData data,
                                               ResourceLocation activeUid, Player owner) {
        if (maid.f_19797_ % 20 == 0) {
            SenjuSchedulerState.LOGGER.debug("[TLM senju] {} [Branch命中] woodcutting伐木即时完成判定 activeUid={}", maidId, activeUid);
        }
        SupportTaskActivation.Entry cfg = SupportTaskActivation.getConfig(activeUid);
        // Unlike honey, a single failing test ends woodcutting at once, and the method returns
        // FALL_THROUGH rather than STOP.
        boolean stillOk = cfg != null && cfg.test(maid, owner);
        // 附近可砍原木数诊断（2 秒一次）
        if (maid.f_19797_ % 40 == 0) {
            int logs = SupportJobDetectors.countChoppableLogsAround(maid, SupportTaskActivation.SEARCH_RADIUS);
            SenjuSchedulerState.LOGGER.debug("[TLM senju] {} [Woodcutting-Diag] hasWoodcuttingWork={}, choppableLogs={}（Cocoa兼容丛林原木已正确排除）",
                    maidId, stillOk, logs);
        }
        if (!stillOk) {
            // "附近有可砍原木"条件已不再成立 → 立即切 idle
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} woodcutting active 但没活可干 → 立即切idle过渡", maidId);
            clearWoodcuttingStall(maidId);
            SenjuSchedulerState.transitionSupportToIdle(maid, maidId, activeUid, "woodcutting没有可干农活（cfg.test=false）");
            return Outcome.FALL_THROUGH;
        }
        // Everything below runs only on multiples of 20. The honey preemption also needs a
        // multiple of 40, so it is checked on every second sample.
        if (maid.f_19797_ % 20 != 0) return Outcome.KEEP;
        // honey 点黄且可激活 → 伐木让位给采蜜
        if (maid.f_19797_ % 40 == 0 && honeyReadyAndYellow(maid, owner, data)) {
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [Woodcutting→Honey插队] honey 已点黄且达到激活条件（有储蜜蜂巢+玻璃瓶），伐木主动让贤", maidId);
            clearWoodcuttingStall(maidId);
            SenjuSchedulerState.transitionSupportToIdle(maid, maidId, activeUid, "采蜜插队：honey已点黄且有蜜可采，伐木主动让贤");
            return Outcome.STOP;
        }
        // A missing last-chop entry defaults to -999, which makes choppedRecently false for any
        // f_19797_ of -959 or more.
        long lastChop = SenjuSchedulerState.WOODCUTTING_LAST_CHOP.getOrDefault(maidId, -999L);
        boolean choppedRecently = maid.f_19797_ - lastChop < 40; // 40 tick 内刚破坏过方块
        // 记录当前位置用于位移判定
        double[] cur = {maid.m_20185_(), maid.m_20186_(), maid.m_20189_()};
        double[] prev = SupportStallRegistry.WOODCUTTING_STALL_POS.get(maidId);
        // moved stays -1 on the first sample after the position map was cleared, and that case
        // resets the stall count instead of adding to it.
        double moved = -1;
        if (prev != null) {
            double dx = cur[0] - prev[0], dy = cur[1] - prev[1], dz = cur[2] - prev[2];
            moved = Math.sqrt(dx * dx + dy * dy + dz * dz);
        }
        SupportStallRegistry.WOODCUTTING_STALL_POS.put(maidId, cur);
        // Example: with no chop in the last 40 counts and moves of 0.8, 1.1 and 0.3 on three
        // samples, the count goes 1, 2, 3, and the third reaches WOODCUTTING_STALL_MAX. A recent
        // chop or a move over 1.5 at any sample sets the count back to 0.
        boolean resetStall = choppedRecently || moved < 0 || moved > 1.5;
        if (resetStall) { SupportStallRegistry.WOODCUTTING_STALL.put(maidId, 0); return Outcome.KEEP; }
        int s = SupportStallRegistry.WOODCUTTING_STALL.getOrDefault(maidId, 0) + 1;
        SupportStallRegistry.WOODCUTTING_STALL.put(maidId, s);
        if (s < WOODCUTTING_STALL_MAX) return Outcome.KEEP;
        SenjuSchedulerState.LOGGER.info("[TLM senju] {} [Woodcutting-Stall] hasWoodcuttingWork=true 但连续 {} 秒无砍树产出且位移仅 {} 格 → 疑似卡住 → 主动让贤切idle过渡",
                maidId, s, String.format("%.2f", moved));
        clearWoodcuttingStall(maidId);
        SenjuSchedulerState.transitionSupportToIdle(maid, maidId, activeUid, "woodcutting卡住无进展≥3秒（未砍树且无有效位移），主动让贤");
        return Outcome.STOP;
    }

    /** 清 woodcutting 三张 stall 状态 map。 */
    private static void clearWoodcuttingStall(UUID maidId) {
        // This also removes the last-chop time kept in SenjuSchedulerState, so a later woodcutting
        // run starts with choppedRecently false.
        SupportStallRegistry.WOODCUTTING_STALL.remove(maidId);
        SupportStallRegistry.WOODCUTTING_STALL_POS.remove(maidId);
        SenjuSchedulerState.WOODCUTTING_LAST_CHOP.remove(maidId);
    }

    // board_games 监测：每 5 秒检查旁边是否有玩家陪玩
    private static Outcome monitorBoardGames(EntityMaid maid, UUID maidId, ResourceLocation activeUid) {
        // Only multiples of 100 test for a companion, and every other call keeps the task, so a
        // missing companion ends it at the next such multiple.
        if (maid.f_19797_ % 100 == 0 && !SupportJobDetectors.isBoardCompanionPresent(maid)) {
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [BoardGame] 坐上棋盘满5秒但旁无玩家陪玩 → 结束游戏任务让贤", maidId);
            SenjuSchedulerState.transitionSupportToIdle(maid, maidId, activeUid, "board_games棋盘旁无玩家对弈（5秒检测），主动结束");
            return Outcome.STOP;
        }
        return Outcome.KEEP;
    }

    /**
     * 倒地玩家救援插队：附近有倒地玩家且 revive_player / support 已点黄时，当前任务让贤。
     * 返回 null 表示不插队。
     */
    private static Outcome rescuePreempt(EntityMaid maid, UUID maidId, TaskPriorityData data,
                                          ResourceLocation activeUid, Player owner) {
        String activePath = activeUid.m_135815_();
        // An active revive_player task is never preempted here.
        if ("revive_player".equals(activePath)) return null;
        // With no bleeding player within the radius there is no preemption, whatever is yellow.
        if (!PlayerReviveCompat.hasBleedingPlayerWithin(maid, PlayerReviveCompat.REVIVE_SEARCH_RADIUS)) return null;

        // revive_player takes precedence, so even an active support task yields to it when
        // revive_player is yellow.
        if (isYellowByPath(data, "revive_player")) {
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [Rescue-插队] 检测到倒地玩家，当前任务 {} 给 revive_player 让贤",
                    maidId, activePath);
            SenjuSchedulerState.transitionSupportToIdle(maid, maidId, activeUid,
                    "玩家倒地：revive_player 紧急插队，当前任务让贤");
            return Outcome.STOP;
        }
        // Only reached when revive_player is not yellow; an active support task is not replaced by
        // itself.
        if ("support".equals(activePath)) return null;

        if (isYellowByPath(data, "support")) {
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [Rescue-插队] 检测到倒地玩家，当前任务 {} 给 support 让贤",
                    maidId, activePath);
            SenjuSchedulerState.transitionSupportToIdle(maid, maidId, activeUid,
                    "玩家倒地：support 紧急插队，当前任务让贤");
            return Outcome.STOP;
        }
        return null;
    }

    /** 按 path 判断该辅助任务是否已点黄。 */
    private static boolean isYellowByPath(TaskPriorityData data, String path) {
        // Matches on m_135815_ alone, so a yellow task from any namespace with that value counts;
        // an empty list gives false.
        for (ResourceLocation uid : data.getSupportTasksSorted()) {
            if (path.equals(uid.m_135815_())) return true;
        }
        return false;
    }

    // SCG2 revive_player / support 监测
    private static Outcome monitorRevive(EntityMaid maid, UUID maidId, ResourceLocation activeUid, Player owner) {
        String tag = activeUid.m_135815_();
        SupportTaskActivation.Entry cfg = SupportTaskActivation.getConfig(activeUid);
        // A missing config counts as no bleeding player and ends the task at once on any call, not
        // only on sampled ones.
        boolean stillOk = cfg != null && cfg.test(maid, owner);
        // 范围内无倒地玩家 → 立即结束任务
        if (!stillOk) {
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [Revive] {} active 但范围内已无倒地玩家 → 立即结束任务", maidId, tag);
            clearReviveStall(maidId);
            SenjuSchedulerState.transitionSupportToIdle(maid, maidId, activeUid,
                    tag + "：范围内已无倒地玩家（救援完成/玩家死亡），任务结束");
            return Outcome.FALL_THROUGH;
        }
        if (maid.f_19797_ % 20 != 0) return Outcome.KEEP;
        // 倒地玩家仍在但女仆既未接近也未走动 → 视为寻路卡死
        double nearestSqr = PlayerReviveCompat.nearestBleedingDistanceSqr(maid, PlayerReviveCompat.REVIVE_SEARCH_RADIUS);
        double reach = PlayerReviveCompat.IN_REVIVE_REACH;
        boolean inReviveReach = nearestSqr >= 0 && nearestSqr <= reach * reach;

        double[] cur = {maid.m_20185_(), maid.m_20186_(), maid.m_20189_()};
        double[] prev = SupportStallRegistry.REVIVE_STALL_POS.get(maidId);
        double moved = -1;
        if (prev != null) {
            double dx = cur[0] - prev[0], dy = cur[1] - prev[1], dz = cur[2] - prev[2];
            moved = Math.sqrt(dx * dx + dy * dy + dz * dz);
        }
        // The position is stored on every sample, so the next sample measures displacement over 20
        // counts.
        SupportStallRegistry.REVIVE_STALL_POS.put(maidId, cur);
        // 进入 4 格施救距离即视为就位
        boolean resetStall = inReviveReach || moved < 0 || moved > 1.5;
        if (resetStall) { SupportStallRegistry.REVIVE_STALL.put(maidId, 0); return Outcome.KEEP; }
        int s = SupportStallRegistry.REVIVE_STALL.getOrDefault(maidId, 0) + 1;
        SupportStallRegistry.REVIVE_STALL.put(maidId, s);
        // Three stuck samples 20 apart end the rescue with STOP after the revive state is cleared.
        if (s < 3) return Outcome.KEEP;
        SenjuSchedulerState.LOGGER.info("[TLM senju] {} [Revive-Stall] task={} 倒地玩家仍在但连续 {} 秒既未接近也未进入施救距离（位移 {} 格）→ 寻路卡死，主动让贤",
                maidId, tag, s, String.format("%.2f", moved));
        clearReviveStall(maidId);
        SenjuSchedulerState.transitionSupportToIdle(maid, maidId, activeUid,
                tag + "救援卡住无进展≥3秒（无法接近倒地玩家），主动让贤");
        return Outcome.STOP;
    }

    /** 清 revive 两张 stall 状态 map。 */
    private static void clearReviveStall(UUID maidId) {
        SupportStallRegistry.REVIVE_STALL.remove(maidId);
        SupportStallRegistry.REVIVE_STALL_POS.remove(maidId);
    }

    /** cook 监测：需要让贤或已有上菜请求时清 ACTIVE_SUPPORT 并切 idle。 */
    private static Outcome monitorCook(EntityMaid maid, UUID maidId, ResourceLocation activeUid, Player owner) {
        // The yield check and the claim attempt run only on multiples of 20.
        if (maid.f_19797_ % 20 != 0) return Outcome.KEEP;
        boolean yield = MaidRestaurantCompat.shouldCookYield(maid);
        // A claim is attempted on every sample, even when shouldCookYield is already true, so
        // requests can be claimed as a side effect of this check.
        int claimed = MaidRestaurantCompat.tryClaimOwnServeRequests(maid);
        boolean nowWaiter = claimed > 0 || MaidRestaurantCompat.hasPendingServeRequest(maid);
        if (!yield && !nowWaiter) return Outcome.KEEP;
        // This clears the active entries and sets idle directly instead of calling
        // transitionSupportToIdle. A failing setTask is only logged, and the method still returns
        // STOP with the entries already cleared.
        SenjuSchedulerState.ACTIVE_SUPPORT.remove(maidId);
        SenjuSchedulerState.ACTIVE_SUPPORT_START.remove(maidId);
        try {
            maid.setTask(TaskManager.getIdleTask());
        } catch (Throwable t) {
            SenjuSchedulerState.LOGGER.warn("[TLM senju] {} [cook让贤] setTask(idle) 失败：{}", maidId, t.toString());
        }
        // When both conditions hold, yield decides the reason text. Otherwise the claimed count is
        // shown, and it may be 0 when only a pending request was found.
        String reason = yield ? "shouldCookYield=true" : "已认领导师菜(" + claimed + ")";
        SenjuSchedulerState.LOGGER.info("[TLM senju] {} [cook让贤→waiter/idle] {} → 清 ACTIVE_SUPPORT + setTask(idle)", maidId, reason);
        return Outcome.STOP;
    }

    /** waiter 监测：先认领自己的上菜请求，需要让贤时清 ACTIVE_SUPPORT 并切 idle。 */
    private static Outcome monitorWaiter(EntityMaid maid, UUID maidId, ResourceLocation activeUid, Player owner) {
        if (maid.f_19797_ % 20 != 0) return Outcome.KEEP;
        // The claim result is ignored here; only shouldWaiterYield decides whether to leave.
        MaidRestaurantCompat.tryClaimOwnServeRequests(maid);
        if (MaidRestaurantCompat.shouldWaiterYield(maid)) {
            SenjuSchedulerState.ACTIVE_SUPPORT.remove(maidId);
            SenjuSchedulerState.ACTIVE_SUPPORT_START.remove(maidId);
            try {
                maid.setTask(TaskManager.getIdleTask());
            } catch (Throwable t) {
                SenjuSchedulerState.LOGGER.warn("[TLM senju] {} [waiter让贤] setTask(idle) 失败：{}", maidId, t.toString());
            }
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [waiter让贤] shouldWaiterYield=true → 清 ACTIVE_SUPPORT + setTask(idle)", maidId);
            return Outcome.STOP;
        }
        return Outcome.KEEP;
    }

    /** SCG2 medic_heal 监测：有医疗物品且附近有受伤友军时保持，否则结束任务。 */
    private static Outcome monitorMedic(EntityMaid maid, UUID maidId, ResourceLocation activeUid) {
        if (maid.f_19797_ % 20 != 0) return Outcome.KEEP;
        boolean hasItem = Scg2Compat.hasMedicItem(maid);
        boolean hasWounded = Scg2Compat.hasWoundedFriendly(maid);
        // Both conditions must hold to keep the task, and the medic item is moved to the main hand
        // again on each kept sample.
        if (hasItem && hasWounded) {
            // 确保医疗物品在主手
            SenjuWeaponManager.ensureMedicItemToMainhand(maid);
            return Outcome.KEEP;
        }
        // When both are missing, the item reason is the one reported.
        String reason = !hasItem ? "医疗物品已耗尽" : "附近已无受伤友军（包扎完成）";
        SenjuSchedulerState.LOGGER.info("[TLM senju] {} [Medic] medic_heal {} → 立即结束任务让贤", maidId, reason);
        SenjuSchedulerState.transitionSupportToIdle(maid, maidId, activeUid, "medic_heal：" + reason + "，任务结束");
        return Outcome.FALL_THROUGH;
    }

    // ========== hand_crank 子任务 helper ==========

    /**
     * hand_crank_task 监测：每秒检查一次；范围内无手摇曲柄时结束任务，
     * 坐垫处理交给 {@link #careHandCrankCushion}，连续 3 秒未移动则让贤。
     */
    private static Outcome monitorHandCrank(EntityMaid maid, UUID maidId, ResourceLocation activeUid, Player owner) {
        // Unlike monitorRevive, this config test runs only on sampled calls, so a vanished crank
        // is noticed at the next multiple of 20.
        if (maid.f_19797_ % 20 != 0) return Outcome.KEEP;

        SupportTaskActivation.Entry cfg = SupportTaskActivation.getConfig(activeUid);
        boolean stillOk = cfg != null && cfg.test(maid, owner);
        if (!stillOk) {
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [HandCrank] active 但有效范围内已无手摇曲柄 → 立即结束任务", maidId);
            clearHandCrankStall(maidId);
            SenjuSchedulerState.transitionSupportToIdle(maid, maidId, activeUid,
                    "hand_crank_task：范围内手摇曲柄已消失（被拆除/离开工作范围），任务结束");
            return Outcome.FALL_THROUGH;
        }

        double[] cur = {maid.m_20185_(), maid.m_20186_(), maid.m_20189_()};
        double[] prev = SupportStallRegistry.HAND_CRANK_STALL_POS.get(maidId);
        double moved = -1;
        if (prev != null) {
            double dx = cur[0] - prev[0], dy = cur[1] - prev[1], dz = cur[2] - prev[2];
            moved = Math.sqrt(dx * dx + dy * dy + dz * dz);
        }
        // The position is stored before careHandCrankCushion runs. tickHandCrankInSchedule writes
        // the same map, so moved is the distance since whichever of the two sampled last.
        SupportStallRegistry.HAND_CRANK_STALL_POS.put(maidId, cur);

        boolean firstSample = moved < 0;

        // 坐垫处理接管本 tick 时直接保持
        if (careHandCrankCushion(maid, maidId, firstSample, moved)) return Outcome.KEEP;

        // Reached only when the maid is off the cushion, not fetching, and out of crank reach,
        // because careHandCrankCushion returns true in all other cases. A move over
        // HAND_CRANK_MOVING_THRESHOLD also zeroes the seat confirm count.
        boolean resetStall = firstSample || moved > HAND_CRANK_MOVING_THRESHOLD;
        if (resetStall) {
            SupportStallRegistry.HAND_CRANK_STALL.put(maidId, 0);
            SupportStallRegistry.HAND_CRANK_SEAT_CONFIRM.put(maidId, 0);
            return Outcome.KEEP;
        }
        int s = SupportStallRegistry.HAND_CRANK_STALL.getOrDefault(maidId, 0) + 1;
        SupportStallRegistry.HAND_CRANK_STALL.put(maidId, s);
        // Example: out of reach, with moves of 0.4, 1.0 and 1.2 on three samples, the count goes
        // 1, 2, 3 and the task ends with STOP.
        if (s < 3) return Outcome.KEEP;

        SenjuSchedulerState.LOGGER.info("[TLM senju] {} [HandCrank-Stall] 曲柄仍在但连续 {} 秒未到达互动位也未移动（位移 {} 格）→ 无法接近曲柄，主动让贤",
                maidId, s, String.format("%.2f", moved));
        clearHandCrankStall(maidId);
        SenjuSchedulerState.transitionSupportToIdle(maid, maidId, activeUid,
                "hand_crank_task 无法接近手摇曲柄（卡住无进展≥3秒），主动让贤");
        return Outcome.STOP;
    }

    /**
     * 手摇曲柄坐垫处理：已坐上则停住导航；需要时去取坐垫；到达曲柄互动范围并站定
     * 连续 2 次后放置坐垫。
     * @return true = 本 tick 已由坐垫逻辑接管，不应计入 stall
     */
    private static boolean careHandCrankCushion(EntityMaid maid, UUID maidId,
                                                boolean firstSample, double moved) {
        // 1) 已在坐垫上：保持站定，避免 Brain walk 把女仆拉走
        if (maid.m_20202_() instanceof EntityChair) {
            // Zeroing the stall count while seated keeps an earlier stuck streak from carrying
            // over once the maid leaves the seat.
            SupportStallRegistry.HAND_CRANK_STALL.put(maidId, 0);
            // Any Throwable from the call chain on m_21573_ is ignored, so the method still
            // reports that it handled the sample.
            try { maid.m_21573_().m_26573_(); } catch (Throwable ignored) {}
            return true;
        }
        // 2) 背包有坐垫 + 范围内有手摇曲柄 → 主动带坐垫走向曲柄
        if (HandCrankCushionFetcher.startFetchIfNeeded(maid, maidId)) return true;

        // 3) 在曲柄互动范围内站定后放置坐垫
        double reach = MaidHandCrankCompat.getReachRadius();
        double nearestSqr = MaidHandCrankCompat.nearestCrankDistSqr(maid);
        boolean inReach = nearestSqr >= 0 && nearestSqr <= reach * reach;
        // This info-level log is written on every sampled call that gets past the fetch step.
        SenjuSchedulerState.LOGGER.info("[TLM senju] {} [HandCrank-Care] 距最近曲柄={}格 互动门槛={} inReach={} 背包坐垫={} 站定计数={}/2",
                maidId,
                nearestSqr < 0 ? "无曲柄" : String.format("%.2f", Math.sqrt(nearestSqr)),
                String.format("%.1f", reach),
                inReach,
                MaidHandCrankCompat.maidHasCushion(maid),
                SupportStallRegistry.HAND_CRANK_SEAT_CONFIRM.getOrDefault(maidId, 0));
        // Returning false lets monitorHandCrank count this sample toward its stall limit.
        if (!inReach) return false;
        // Example: in reach with moves of 0.2 and then 0.5, the confirm count goes 1 and 2, and
        // the second sample calls tryPlaceCushionForCrank. Each later still sample calls it again,
        // because the count keeps rising, while a move of 1.0 sets it back to 0.
        if (firstSample || moved <= HAND_CRANK_STILL_THRESHOLD) {
            int c = SupportStallRegistry.HAND_CRANK_SEAT_CONFIRM.getOrDefault(maidId, 0) + 1;
            SupportStallRegistry.HAND_CRANK_SEAT_CONFIRM.put(maidId, c);
            if (c >= HAND_CRANK_SEAT_CONFIRM_REQUIRED) MaidHandCrankCompat.tryPlaceCushionForCrank(maid, maidId);
        } else {
            SupportStallRegistry.HAND_CRANK_SEAT_CONFIRM.put(maidId, 0);
        }
        // While the maid is in reach the stall count is always zeroed, so a maid standing near the
        // crank is never ended for being stuck.
        SupportStallRegistry.HAND_CRANK_STALL.put(maidId, 0);
        return true;
    }

    /**
     * 日程中执行 hand_crank_task 时的坐垫处理：取坐垫进行中则推进，否则每秒按位移调用坐垫逻辑。
     */
    static void tickHandCrankInSchedule(EntityMaid maid, UUID maidId) {
        IMaidTask cur = maid.getTask();
        boolean isHandCrank = cur != null && cur.getUid() != null
                && "hand_crank_task".equals(cur.getUid().m_135815_());
        // Leaving hand_crank_task clears the fetcher and all three stall maps, so a later run
        // samples from a fresh position.
        if (!isHandCrank) {
            HandCrankCushionFetcher.clear(maidId);
            clearHandCrankStall(maidId);
            return;
        }
        // While a fetch is in progress it takes the whole call, and no position is sampled.
        if (HandCrankCushionFetcher.tickFetch(maid, maidId)) return;

        // Position sampling runs only on multiples of 20, the same interval monitorHandCrank uses.
        if (maid.f_19797_ % 20 != 0) return;

        double[] p = {maid.m_20185_(), maid.m_20186_(), maid.m_20189_()};
        double[] prev = SupportStallRegistry.HAND_CRANK_STALL_POS.get(maidId);
        double moved = -1;
        if (prev != null) {
            double dx = p[0] - prev[0], dy = p[1] - prev[1], dz = p[2] - prev[2];
            moved = Math.sqrt(dx * dx + dy * dy + dz * dz);
        }
        SupportStallRegistry.HAND_CRANK_STALL_POS.put(maidId, p);
        // The returned flag is ignored; this path only drives cushion handling and never ends the
        // task.
        careHandCrankCushion(maid, maidId, moved < 0, moved);
    }

    /** 日程钓鱼时开始尝试骑乘座位的 tick，用于限制尝试时长。 */
    private static final ConcurrentHashMap<UUID, Long>
            SCHEDULE_FISHING_RIDE_START = new ConcurrentHashMap<>();

    /**
     * Runs during a scheduled fishing task to get the maid seated. While seated it refreshes the
     * restriction and logs diagnostics every 40 counts. Otherwise it tries to ride for up to 200
     * counts from the first unseated call, placing a seat every 20. Any other task clears the
     * recorded start.
     */
    static void tickFishingInSchedule(EntityMaid maid, UUID maidId) {
        IMaidTask cur = maid.getTask();
        boolean isFishing = cur != null && cur.getUid() != null
                && "fishing".equals(cur.getUid().m_135815_());
        if (!isFishing) {
            SCHEDULE_FISHING_RIDE_START.remove(maidId);
            return;
        }
        // Being mounted clears the start, so if the maid later leaves the seat, a fresh 200-count
        // window begins.
        if (maid.m_20202_() != null) {
            SCHEDULE_FISHING_RIDE_START.remove(maidId);
            SenjuFishingRideHandler.refreshRestrictWhenSeated(maid);
            if (maid.f_19797_ % 40 == 0) {
                SenjuSchedulerState.LOGGER.info("[TLM senju] {} [FISH-Diag] hook={} vehicle={} restrict={} center={} radius={} main={} active={}",
                        maidId, maid.hasFishingHook(),
                        maid.m_20202_().m_6095_(),
                        maid.m_21536_(),
                        maid.m_21536_() ? maid.m_21534_() : "-",
                        String.format("%.0f", maid.m_21535_()),
                        maid.m_21205_().m_41720_(),
                        maid.m_6274_().m_147340_());
            }
            return;
        }
        // computeIfAbsent records the first unseated call. The entry stays after the window ends,
        // so attempts remain off until the maid is seated or the task changes. Example: with a
        // start of 1000, attempts run through 1199 and stop from 1200.
        long start = SCHEDULE_FISHING_RIDE_START.computeIfAbsent(maidId, k -> (long) maid.f_19797_);
        // 最多尝试 200 tick
        if (maid.f_19797_ - start >= 200) return;

        SenjuFishingRideHandler.tryRideForFishing(maid, maidId);
        // A seat is placed at most once per 20 counts, and a ride is retried right after a
        // successful placement within the same call.
        if (maid.m_20202_() == null && maid.f_19797_ % 20 == 0) {
            if (SenjuFishingSeatPlacer.tryPlaceSeatForFishing(maid, maidId)) {
                SenjuFishingRideHandler.tryRideForFishing(maid, maidId);
            }
        }
    }

    /** 清 hand_crank 三张 stall 状态 map。 */
    private static void clearHandCrankStall(UUID maidId) {
        SupportStallRegistry.HAND_CRANK_STALL.remove(maidId);
        SupportStallRegistry.HAND_CRANK_STALL_POS.remove(maidId);
        SupportStallRegistry.HAND_CRANK_SEAT_CONFIRM.remove(maidId);
    }

    // 通用监测：激活条件不再满足时退场（fishing 先下座）
    private static Outcome monitorGeneric(EntityMaid maid, UUID maidId, ResourceLocation activeUid,
                                            Long activeStart, IMaidTask current, Player owner) {
        // Combat tasks routed to the default case arrive here with a different current task and
        // get FALL_THROUGH without any state change.
        boolean sameTask = current != null && current.getUid() != null && activeUid.equals(current.getUid());
        if (!sameTask) {
            return Outcome.FALL_THROUGH;
        }
        // The first call after activation only stamps the start with f_19797_; the config is
        // tested from the next call on.
        if (activeStart == null) {
            SenjuSchedulerState.ACTIVE_SUPPORT_START.put(maidId, (long) maid.f_19797_);
            return Outcome.KEEP;
        }
        SupportTaskActivation.Entry cfg = SupportTaskActivation.getConfig(activeUid);
        boolean stillOk = true;
        // A missing config leaves stillOk true, so such a task is kept until something else clears
        // it.
        if (cfg != null) stillOk = cfg.test(maid, owner);
        if (stillOk) {
            return Outcome.KEEP;
        }
        // Only fishing gets a dismount step before the shared idle transition.
        if ("fishing".equals(activeUid.m_135815_())) {
            SenjuFishingRideHandler.dismountIfRidden(maid, maidId);
        }
        SenjuSchedulerState.transitionSupportToIdle(maid, maidId, activeUid,
                "辅助任务激活条件不再满足（取消duration，条件触发式退场）task=" + activeUid.m_135815_());
        return Outcome.FALL_THROUGH;
    }

    /** 指标与上次相同则累计停滞，达到 {@link #STALL_MAX} 后切 idle；指标变化则重置。 */
    static Outcome stallCheck(EntityMaid maid, UUID maidId, ResourceLocation activeUid, int[] metrics,
                              ConcurrentHashMap<UUID, Integer> stallMap, ConcurrentHashMap<UUID, int[]> lastMap,
                              IntFunction<String> stallLogFmt, String exitReason) {
        // Metrics are compared by content, so a fresh array with equal values counts as unchanged.
        int[] last = lastMap.get(maidId);
        if (last != null && Arrays.equals(last, metrics)) {
            int s = stallMap.getOrDefault(maidId, 0) + 1;
            stallMap.put(maidId, s);
            if (s >= STALL_MAX) {
                SenjuSchedulerState.LOGGER.info("[TLM senju] {} {}", maidId, stallLogFmt.apply(s));
                stallMap.remove(maidId);
                lastMap.remove(maidId);
                SenjuSchedulerState.transitionSupportToIdle(maid, maidId, activeUid, exitReason);
                // This exit returns FALL_THROUGH after clearing both maps, unlike the STOP
                // returned by the woodcutting, revive and hand-crank stall exits.
                return Outcome.FALL_THROUGH;
            }
            return Outcome.KEEP;
        }
        // Any change stores the new array as the baseline and zeroes the count, so only
        // consecutive equal samples accumulate.
        lastMap.put(maidId, metrics);
        stallMap.put(maidId, 0);
        return Outcome.KEEP;
    }

    /** honey 已点黄、激活条件满足且对应任务对该女仆可用时返回 true。 */
    static boolean honeyReadyAndYellow(EntityMaid maid, Player owner, TaskPriorityData data) {
        ResourceLocation honeyUid = null;
        // Takes the first uid whose m_135815_ is honey in the sorted yellow list; if there is
        // none, honey is not yellow.
        for (ResourceLocation uid : data.getSupportTasksSorted()) {
            if ("honey".equals(uid.m_135815_())) { honeyUid = uid; break; }
        }
        if (honeyUid == null) return false;
        SupportTaskActivation.Entry cfg = SupportTaskActivation.getConfig(honeyUid);
        if (cfg == null || !cfg.test(maid, owner)) return false;
        // The lookup first uses the uid from the list. Only when that finds nothing and its
        // namespace is not touhou_little_maid is the base honey task tried.
        Optional<? extends IMaidTask> taskOpt = TaskManager.findTask(honeyUid);
        // 非本体命名空间找不到时回退到本体 honey 任务
        if (taskOpt.isEmpty() && !"touhou_little_maid".equals(honeyUid.m_135827_()))
            taskOpt = TaskManager.findTask(new ResourceLocation("touhou_little_maid", "honey"));
        IMaidTask task = taskOpt.orElse(null);
        // A task missing from both lookups gives false, as does one that is not enabled for this
        // maid.
        return task != null && task.isEnable(maid);
    }
}
