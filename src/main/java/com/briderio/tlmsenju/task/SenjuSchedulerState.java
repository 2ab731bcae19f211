/*
 * Keeps the scheduler's per-maid runtime state in static concurrent maps keyed by maid UUID, along
 * with the tuning constants, and offers the operations that write those maps together. Apart from
 * the support start tick, the timed entries written here store a deadline computed as the maid's
 * f_19797_ value plus a delay. transitionSupportToIdle and isInIdleTransition form a pair: the
 * first writes the cooldown deadline and drops support and farm state, and the second reports the
 * cooldown and clears it once it has run out. removeAll drops every per-maid map declared here
 * plus the support stall registry, so a map added to this class must also be removed there.
 */
package com.briderio.tlmsenju.task;

import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.entity.ai.brain.MaidSchedule;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Senju 调度器的所有跨 tick 共享运行时状态，集中放这里。
 * <p>
 * 按女仆 UUID 存放，便于查阅与统一重置。
 */
public final class SenjuSchedulerState {

    // ============================================================
    // Logger（共享）
    // ============================================================
    public static final Logger LOGGER = LogManager.getLogger();

    // ============================================================
    // 任务切换节流
    // ============================================================
    /** 上次切任务的 tick */
    static final ConcurrentHashMap<UUID, Integer> LAST_SWITCH_TICK = new ConcurrentHashMap<>();

    // ============================================================
    // Support 状态
    // ============================================================
    /** 当前主动服务的 support 任务 */
    static final ConcurrentHashMap<UUID, ResourceLocation> ACTIVE_SUPPORT = new ConcurrentHashMap<>();
    /** ACTIVE_SUPPORT claim 时的 tick */
    static final ConcurrentHashMap<UUID, Long> ACTIVE_SUPPORT_START = new ConcurrentHashMap<>();
    /** 最近一次被切出的 support */
    static final ConcurrentHashMap<UUID, ResourceLocation> LAST_DONE = new ConcurrentHashMap<>();
    /** 每个 support 最近一次执行的时间戳。 */
    static final ConcurrentHashMap<UUID, java.util.concurrent.ConcurrentHashMap<ResourceLocation, Long>> LAST_DONE_PER_MAID = new ConcurrentHashMap<>();
    /** 当前支援轮里已完成过工作的 support。 */
    static final ConcurrentHashMap<UUID, java.util.concurrent.ConcurrentHashMap.KeySetView<ResourceLocation, Boolean>> ROUND_DONE_PER_MAID = new ConcurrentHashMap<>();

    // ============================================================
    // 日程运行时状态
    // ============================================================
    /** 当前 slot 索引 */
    static final ConcurrentHashMap<UUID, Integer> SCHEDULE_CURRENT_SLOT = new ConcurrentHashMap<>();
    /** 强制重评标志 */
    static final ConcurrentHashMap<UUID, Boolean> SCHEDULE_FORCE_REEVAL = new ConcurrentHashMap<>();
    /** Senju 上次同步的活动 ID */
    public static final ConcurrentHashMap<UUID, String> LAST_SYNCED_ACTIVITY = new ConcurrentHashMap<>();
    /** 上一拍"空闲时段"槽位索引 */
    static final ConcurrentHashMap<UUID, Integer> LAST_FREE_ANCHOR_SLOT = new ConcurrentHashMap<>();

    // ============================================================
    // Mount / Combat 状态
    // ============================================================
    /** 本 mod 主动骑乘的女仆—坐骑映射 */
    static final ConcurrentHashMap<UUID, UUID> RIDDEN_BY_US = new ConcurrentHashMap<>();
    /** 攻击锁定到期 tick */
    static final ConcurrentHashMap<UUID, Long> ATTACK_LOCK_UNTIL = new ConcurrentHashMap<>();
    /** 武器再校验窗口 */
    static final ConcurrentHashMap<UUID, Long> WEAPON_RECHECK_UNTIL = new ConcurrentHashMap<>();
    /** 武器再校验关联任务 */
    static final ConcurrentHashMap<UUID, ResourceLocation> WEAPON_RECHECK_TASK = new ConcurrentHashMap<>();
    /** AntiIdle 反卡住：上次采样的累计 walkDist */
    static final ConcurrentHashMap<UUID, Float> ANTIIDLE_LAST_WALKDIST = new ConcurrentHashMap<>();
    /** AntiIdle 反卡住：连续位移不足的采样次数 */
    static final ConcurrentHashMap<UUID, Integer> ANTIIDLE_STUCK_COUNT = new ConcurrentHashMap<>();
    /** AntiIdle 采样间隔（tick ≈ 0.6 秒），每 12tick 比较一次 walkDist */
    public static final int ANTIIDLE_INTERVAL = 12;
    /** AntiIdle 触发阈值：连续卡住的采样次数 */
    public static final int ANTIIDLE_STUCK_THRESHOLD = 1;
    /** AntiIdle：最近一次受伤的游戏时间 */
    static final ConcurrentHashMap<UUID, Long> ANTIIDLE_LAST_HURT_GAMETIME = new ConcurrentHashMap<>();

    // ============================================================
    // Combat Refresh / Weapon Equip 延迟队列
    // ============================================================
    /** 延迟刷新队列 */
    static final ConcurrentHashMap<UUID, Long> PENDING_COMBAT_REFRESH_UNTIL = new ConcurrentHashMap<>();
    /**
     * Task half of the pending combat refresh; scheduleCombatRefresh writes it together with the
     * deadline, replacing any earlier request for the same maid.
     */
    static final ConcurrentHashMap<UUID, ResourceLocation> PENDING_COMBAT_REFRESH_TASK = new ConcurrentHashMap<>();

    // ============================================================
    // 农场 / 采矿 / 放水 / 伐木执行状态
    // ============================================================
    static final ConcurrentHashMap<UUID, BlockPos> FARM_CURRENT_TARGET = new ConcurrentHashMap<>();
    /**
     * This and the next two farm maps are removed together with FARM_CURRENT_TARGET by
     * clearFarmState, transitionSupportToIdle and removeAll.
     */
    static final ConcurrentHashMap<UUID, BlockPos> FARM_CURRENT_STAND = new ConcurrentHashMap<>();
    static final ConcurrentHashMap<UUID, Integer> FARM_SEARCH_FAIL_COUNT = new ConcurrentHashMap<>();
    static final ConcurrentHashMap<UUID, BlockPos> FARM_LAST_HARVESTED_POS = new ConcurrentHashMap<>();
    /**
     * The four mining maps are cleared by clearFarmState and removeAll but, unlike the farm maps,
     * not by transitionSupportToIdle.
     */
    public static final ConcurrentHashMap<UUID, BlockPos> MINING_TARGET_POS = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<UUID, Double> MINING_TARGET_DAMAGE = new ConcurrentHashMap<>();
    /**
     * MINING_TARGET_START_TICK and MINING_LAST_STAGE belong to the same target as the position and
     * damage, and every method in this class that clears one mining map clears all four.
     */
    public static final ConcurrentHashMap<UUID, Long> MINING_TARGET_START_TICK = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<UUID, Integer> MINING_LAST_STAGE = new ConcurrentHashMap<>();
    /** 采矿进度超时（tick） */
    public static final int MINING_PROGRESS_TIMEOUT_TICKS = 200;
    /**
     * Of the methods in this class, only removeAll clears the three water maps; clearFarmState
     * leaves them in place.
     */
    static final ConcurrentHashMap<UUID, BlockPos> WATER_PLACED_POS = new ConcurrentHashMap<>();
    static final ConcurrentHashMap<UUID, Long> WATER_RECOVER_AT_GAMETICK = new ConcurrentHashMap<>();
    static final ConcurrentHashMap<UUID, Integer> WATER_USED_SLOT = new ConcurrentHashMap<>();
    /**
     * The woodcutting maps are likewise cleared only by removeAll within this class.
     */
    public static final ConcurrentHashMap<UUID, Float> WOODCUTTING_ORIG_STEP_HEIGHT = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<UUID, Long> WOODCUTTING_LAST_ACTIVITY = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<UUID, Long> WOODCUTTING_LAST_CHOP = new ConcurrentHashMap<>();

    /** support idle 后延迟装备队列 */
    static final ConcurrentHashMap<UUID, Long> PENDING_SUPPORT_EQUIP_UNTIL = new ConcurrentHashMap<>();
    /**
     * Task half of the pending support equip; scheduleSupportEquip writes it together with the
     * deadline above.
     */
    static final ConcurrentHashMap<UUID, ResourceLocation> PENDING_SUPPORT_EQUIP_TASK = new ConcurrentHashMap<>();
    /** support 的武器复核窗口 */
    static final ConcurrentHashMap<UUID, Long> SUPPORT_EQUIP_RECHECK_UNTIL = new ConcurrentHashMap<>();
    /**
     * Task paired with SUPPORT_EQUIP_RECHECK_UNTIL; removeAll drops both.
     */
    static final ConcurrentHashMap<UUID, ResourceLocation> SUPPORT_EQUIP_RECHECK_TASK = new ConcurrentHashMap<>();

    // ============================================================
    // Torch support 临时挂起
    // ============================================================
    /** torch 临时挂起 → 记录原 support 任务 */
    static final ConcurrentHashMap<UUID, ResourceLocation> TORCH_SUSPENDED_SUPPORT = new ConcurrentHashMap<>();
    /**
     * isTorchUid does not compare against this constant: it checks only the path, so a uid in
     * another namespace whose path is torch also counts as torch.
     */
    public static final ResourceLocation TORCH_UID = new ResourceLocation("touhou_little_maid", "torch");

    // ============================================================
    // 遇敌时间表覆写：遇敌时临时覆写 schedule=ALL，威胁解除后还原原日程。
    // ============================================================
    /** 保存覆写前的原始日程；无记录 = 未覆写 */
    static final ConcurrentHashMap<UUID, MaidSchedule> COMBAT_SCHEDULE_OVERRIDE = new ConcurrentHashMap<>();

    // ============================================================
    // Idle 过渡冷却
    //   切 idle 时记录"冷却结束时间"，期间 Senju 不再恢复 support/dispatch。
    // ============================================================
    /** 女仆 idle 过渡冷却的结束 tick */
    static final ConcurrentHashMap<UUID, Long> IDLE_TRANSITION_UNTIL = new ConcurrentHashMap<>();
    /** 冷却开始前的原任务 uid 字符串，仅用于日志 */
    static final ConcurrentHashMap<UUID, String> IDLE_TRANSITION_FROM = new ConcurrentHashMap<>();
    /** idle 过渡冷却时长（tick） */
    public static final int IDLE_TRANSITION_TICKS = 10;

    // ============================================================
    // 副任务挂起与恢复
    // ============================================================
    /** 挂起的 support 任务快照 */
    public static final ConcurrentHashMap<UUID, TaskPriorityData.SupportSnapshot> SCHEDULE_SUSPENDED_SECONDARY = new ConcurrentHashMap<>();

    public static boolean isTorchUid(@Nullable ResourceLocation uid) {
        // A null uid returns false rather than throwing.
        return uid != null && "torch".equals(uid.m_135815_());
    }

    /**
     * Only the disabled case does anything: it removes the current slot index, the forced
     * re-evaluation flag and the last free anchor slot for the maid; when enabled, nothing is
     * written.
     */
    public static void putScheduleRuntime(UUID maidId, boolean enabled, SenjuScheduleSlot[] slots) {
        if (!enabled) {
            SCHEDULE_CURRENT_SLOT.remove(maidId);
            SCHEDULE_FORCE_REEVAL.remove(maidId);
            LAST_FREE_ANCHOR_SLOT.remove(maidId);
        }
    }

    /**
     * Holds only static state, so instances are never created.
     */
    private SenjuSchedulerState() {}

    // ============================================================
    // 对外 API
    // ============================================================

    /** Combat 管理：遇敌时覆写时间表为 ALL */
    public static void overrideScheduleForCombat(EntityMaid maid) {
        UUID id = maid.m_20148_();
        MaidSchedule current = maid.getSchedule();
        // A maid already on ALL is left alone and nothing is saved, so a later restore for that
        // maid finds no entry and changes nothing.
        if (current == MaidSchedule.ALL) return;
        // Only the first override saves a schedule; repeated calls while an entry is recorded keep
        // the schedule that was saved first.
        if (!SenjuSchedulerState.COMBAT_SCHEDULE_OVERRIDE.containsKey(id)) {
            SenjuSchedulerState.COMBAT_SCHEDULE_OVERRIDE.put(id, current);
            maid.setSchedule(MaidSchedule.ALL);
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [遇敌全天] 保存原日程={} → 切全天", id, current);
        }
    }

    /** Combat 管理：威胁解除后还原时间表 */
    public static void restoreScheduleAfterCombat(EntityMaid maid) {
        UUID id = maid.m_20148_();
        // remove both fetches and clears the saved schedule, so a second restore call finds null
        // and does nothing.
        MaidSchedule original = SenjuSchedulerState.COMBAT_SCHEDULE_OVERRIDE.remove(id);
        if (original != null) {
            maid.setSchedule(original);
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [遇敌全天] 威胁解除，还原日程={}", id, original);
        }
    }

    /** Support Contract：标记主动支援服务 */
    public static void claimActiveSupport(EntityMaid maid, ResourceLocation taskId) {
        UUID id = maid.m_20148_();
        ACTIVE_SUPPORT.put(id, taskId);
        // The claim tick is stored alongside the task, and both overwrite any earlier claim for
        // this maid.
        ACTIVE_SUPPORT_START.put(id, (long) maid.f_19797_);
        SenjuSchedulerState.LOGGER.info("[TLM senju] {} ★ claimActiveSupport → {} (用户点黄)", id, taskId.m_135815_());
    }

    /** Control Contract：请求延迟刷新 */
    public static void scheduleCombatRefresh(EntityMaid maid, ResourceLocation taskId, long delayTicks) {
        UUID id = maid.m_20148_();
        // The deadline is the current f_19797_ plus the delay, so a request at 1000 with a delay
        // of 40 becomes due at 1040; a newer request replaces both entries.
        SenjuSchedulerState.PENDING_COMBAT_REFRESH_UNTIL.put(id, maid.f_19797_ + delayTicks);
        SenjuSchedulerState.PENDING_COMBAT_REFRESH_TASK.put(id, taskId);
        SenjuSchedulerState.LOGGER.info("[TLM senju] {} ★ scheduleCombatRefresh → {} (延迟 {} ticks 后 idle 刷新)", id, taskId.m_135815_(), delayTicks);
    }

    /**
     * 装备战术武器契约。
     * 实现细节完全由 SenjuWeaponManager 处理；本方法只是业务入口的命名（Facade）。
     */
    public static boolean equipWeaponForAttack(EntityMaid maid, ResourceLocation taskUid) {
        // Returns whatever SenjuWeaponManager.ensureWeaponForAttack reports; this method adds no
        // state of its own.
        return SenjuWeaponManager.ensureWeaponForAttack(maid, taskUid);
    }

    /**
     * 注册 60 tick 的"武器再校验窗口"。
     */
    public static void startWeaponRecheck(EntityMaid maid, ResourceLocation taskUid) {
        UUID id = maid.m_20148_();
        // The window is a fixed 60 ticks, so one started at 1000 runs until 1060.
        SenjuSchedulerState.WEAPON_RECHECK_UNTIL.put(id, maid.f_19797_ + (long) SenjuWeaponManager.WEAPON_RECHECK_WINDOW_TICKS);
        // Writing both entries again restarts the window and retargets it, replacing any recheck
        // already in progress.
        SenjuSchedulerState.WEAPON_RECHECK_TASK.put(id, taskUid);
        SenjuSchedulerState.LOGGER.info("[TLM senju] {} ★ startWeaponRecheck → {} (持续 {} ticks)", id, taskUid.m_135815_(), SenjuWeaponManager.WEAPON_RECHECK_WINDOW_TICKS);
    }

    /** Execution Contract：清理农场执行状态 */
    public static void clearFarmState(EntityMaid maid) {
        UUID id = maid.m_20148_();
        SenjuSchedulerState.FARM_CURRENT_TARGET.remove(id);
        SenjuSchedulerState.FARM_CURRENT_STAND.remove(id);
        SenjuSchedulerState.FARM_SEARCH_FAIL_COUNT.remove(id);
        SenjuSchedulerState.FARM_LAST_HARVESTED_POS.remove(id);
        // 采矿状态随农场执行状态一并清理
        SenjuSchedulerState.MINING_TARGET_POS.remove(id);
        SenjuSchedulerState.MINING_TARGET_DAMAGE.remove(id);
        SenjuSchedulerState.MINING_TARGET_START_TICK.remove(id);
        SenjuSchedulerState.MINING_LAST_STAGE.remove(id);
    }

    /**
     * 清除主动支援标记：只清 {@code ACTIVE_SUPPORT / ACTIVE_SUPPORT_START}，
     * 不触碰 {@code TORCH_SUSPENDED_SUPPORT}。
     */
    public static void clearActiveSupport(EntityMaid maid) {
        UUID id = maid.m_20148_();
        // Unlike transitionSupportToIdle, this does not record the released task in LAST_DONE and
        // does not start a cooldown.
        ACTIVE_SUPPORT.remove(id);
        ACTIVE_SUPPORT_START.remove(id);
    }

    /** Support Contract：请求 support idle 后的延迟专属装备 */
    public static void scheduleSupportEquip(EntityMaid maid, ResourceLocation taskId, long delayTicks) {
        UUID id = maid.m_20148_();
        // Uses the same deadline rule as scheduleCombatRefresh, f_19797_ plus delayTicks, and
        // replaces any equip request still pending.
        SenjuSchedulerState.PENDING_SUPPORT_EQUIP_UNTIL.put(id, maid.f_19797_ + delayTicks);
        SenjuSchedulerState.PENDING_SUPPORT_EQUIP_TASK.put(id, taskId);
        SenjuSchedulerState.LOGGER.info("[TLM senju] {} ★ scheduleSupportEquip → {} (延迟 {} ticks 后专属装备)", id, taskId.m_135815_(), delayTicks);
    }

    // ============================================================
    // 清理
    // ============================================================
    static void removeAll(UUID id) {
        // Each removal is independent and a missing key is ignored, so calling this for a maid
        // with no state, or twice, changes nothing further.
        LAST_SWITCH_TICK.remove(id);
        ACTIVE_SUPPORT.remove(id);
        ACTIVE_SUPPORT_START.remove(id);
        LAST_DONE.remove(id);
        RIDDEN_BY_US.remove(id);
        ATTACK_LOCK_UNTIL.remove(id);
        WEAPON_RECHECK_UNTIL.remove(id);
        WEAPON_RECHECK_TASK.remove(id);
        PENDING_COMBAT_REFRESH_UNTIL.remove(id);
        PENDING_COMBAT_REFRESH_TASK.remove(id);
        PENDING_SUPPORT_EQUIP_UNTIL.remove(id);
        PENDING_SUPPORT_EQUIP_TASK.remove(id);
        SUPPORT_EQUIP_RECHECK_UNTIL.remove(id);
        SUPPORT_EQUIP_RECHECK_TASK.remove(id);
        TORCH_SUSPENDED_SUPPORT.remove(id);
        // 农场 / 采矿状态
        FARM_CURRENT_TARGET.remove(id);
        FARM_CURRENT_STAND.remove(id);
        FARM_SEARCH_FAIL_COUNT.remove(id);
        FARM_LAST_HARVESTED_POS.remove(id);
        MINING_TARGET_POS.remove(id);
        MINING_TARGET_DAMAGE.remove(id);
        MINING_TARGET_START_TICK.remove(id);
        MINING_LAST_STAGE.remove(id);
        WATER_PLACED_POS.remove(id);
        WATER_RECOVER_AT_GAMETICK.remove(id);
        WATER_USED_SLOT.remove(id);
        ANTIIDLE_LAST_WALKDIST.remove(id);
        ANTIIDLE_LAST_HURT_GAMETIME.remove(id);
        ANTIIDLE_STUCK_COUNT.remove(id);
        // Only the saved entry is dropped; setSchedule is not called, so a maid left on ALL by a
        // combat override keeps ALL.
        COMBAT_SCHEDULE_OVERRIDE.remove(id);
        LAST_SYNCED_ACTIVITY.remove(id);
        SCHEDULE_CURRENT_SLOT.remove(id);
        SCHEDULE_FORCE_REEVAL.remove(id);
        LAST_FREE_ANCHOR_SLOT.remove(id);
        IDLE_TRANSITION_UNTIL.remove(id);
        IDLE_TRANSITION_FROM.remove(id);
        // Dropping the outer entry discards this maid's whole inner map or key set at once.
        LAST_DONE_PER_MAID.remove(id);
        ROUND_DONE_PER_MAID.remove(id);
        // Stall records are held in SupportStallRegistry rather than in a map here, so they are
        // cleared through its own call.
        SupportStallRegistry.clearAll(id);
        // Woodcutter 状态
        WOODCUTTING_LAST_CHOP.remove(id);
        WOODCUTTING_LAST_ACTIVITY.remove(id);
        WOODCUTTING_ORIG_STEP_HEIGHT.remove(id);
        // 副任务续接挂起
        SCHEDULE_SUSPENDED_SECONDARY.remove(id);
    }

    /**
     * 统一过渡：丢弃当前 support 任务 → 进入 idle 过渡冷却。
     * <p>先写 IDLE_TRANSITION_UNTIL 冷却，清除 support 与农场执行状态并把 oldUid 记入 LAST_DONE，
     * 再按女仆当前任务决定是否 setTask(IDLE)：
     * <ul>
     *   <li>当前已是 idle 或是攻击任务：跳过 setTask</li>
     *   <li>否则：切到 idle 任务并记录切换 tick</li>
     * </ul>
     * @param reason 调度来源日志后缀
     */
    static void transitionSupportToIdle(EntityMaid maid, UUID maidId, ResourceLocation oldUid, String reason) {
        // Example: at tick 500 the cooldown runs until 510, since IDLE_TRANSITION_TICKS is 10.
        long now = maid.f_19797_;
        long until = now + IDLE_TRANSITION_TICKS;
        // The cooldown is written first and is kept even when setTask is skipped below, so any
        // isInIdleTransition check waits the full window either way.
        IDLE_TRANSITION_UNTIL.put(maidId, until);
        // fromName is computed once and shared by the cooldown record and both log lines.
        String fromName = oldUid != null ? oldUid.m_135815_() : "<null>";
        IDLE_TRANSITION_FROM.put(maidId, fromName);
        // 立即清本拍状态
        ACTIVE_SUPPORT.remove(maidId);
        // Clearing ACTIVE_SUPPORT_START together with ACTIVE_SUPPORT keeps the pair in step, just
        // as claimActiveSupport writes both.
        ACTIVE_SUPPORT_START.remove(maidId);
        // A null oldUid leaves the previous LAST_DONE entry in place and is logged as <null>.
        if (oldUid != null) LAST_DONE.put(maidId, oldUid);
        FARM_CURRENT_TARGET.remove(maidId);
        FARM_CURRENT_STAND.remove(maidId);
        FARM_SEARCH_FAIL_COUNT.remove(maidId);
        FARM_LAST_HARVESTED_POS.remove(maidId);
        // 跳过 setTask(IDLE) 的安全态：当前已是 idle 或当前是攻击任务
        IMaidTask cur = maid.getTask();
        // A null current task counts as neither attack nor idle, so it falls through to setTask.
        boolean curIsAttack = cur != null && TaskClassifier.isAttack(cur.getUid());
        // Only the path is compared, so any task whose path is idle counts, whatever its
        // namespace.
        boolean curIsIdle = cur != null && "idle".equals(cur.getUid().m_135815_());
        if (curIsIdle || curIsAttack) {
            // This log still reports the cooldown deadline, because the cooldown above was set
            // before the early return.
            LOGGER.info("[TLM senju] {} [Idle过渡] 跳过 setTask 切idle：已是idle或在战斗。from={}, cur={}, IDLE_UNTIL=tick{}（原因：{}）",
                    maidId, fromName, cur != null ? cur.getUid() : "null", until, reason);
            return;
        }
        // Only this branch records a switch tick; the skipped branch above leaves LAST_SWITCH_TICK
        // untouched.
        maid.setTask(TaskManager.getIdleTask());
        // The tick is narrowed to int because LAST_SWITCH_TICK holds Integer values.
        LAST_SWITCH_TICK.put(maidId, (int) now);
        LOGGER.info("[TLM senju] {} [Idle过渡] 从 {} 切 idle 过渡 {} ticks（原因：{}）。current 之前={}。IDLE_UNTIL=tick{}",
                maidId, fromName, IDLE_TRANSITION_TICKS, reason, cur != null ? cur.getUid() : "null", until);
    }

    /**
     * 检查女仆是否处于 idle 过渡冷却中；冷却到期时清除记录并返回 false。
     */
    static boolean isInIdleTransition(UUID maidId, EntityMaid maid) {
        Long until = IDLE_TRANSITION_UNTIL.get(maidId);
        if (until == null) return false;
        // The check uses >=, so with a deadline of 510 the maid is still cooling at 509 and free
        // at 510.
        if (maid.f_19797_ >= until) {
            // Expired entries are cleaned up lazily on the first check at or past the deadline, so
            // this query also changes state.
            IDLE_TRANSITION_UNTIL.remove(maidId);
            // Removing the recorded source task here keeps the two cooldown maps in step once the
            // deadline passes.
            String from = IDLE_TRANSITION_FROM.remove(maidId);
            LOGGER.info("[TLM senju] {} [Idle过渡] 冷却到期（tick {} >= {}），重新开放轮换/接过来。原任务={}",
                    maidId, maid.f_19797_, until, from != null ? from : "<null>");
            return false;
        }
        return true;
    }
}
