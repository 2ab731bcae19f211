/*
 * Runs a per-maid session that fetches a cushion chair before the hand-crank task is activated.
 * When the maid has no cushion and MaidHandCrankCompat finds a recyclable EntityChair,
 * startFetchIfNeeded stores a FetchState in a static map keyed by maid UUID and starts navigation.
 * tickFetch, called periodically, then walks the session until the chair is recycled, the session
 * is dropped for re-evaluation, or abort gives up. Both methods return true while activation must
 * be skipped this round.
 */
package com.briderio.tlmsenju.task.compat;

import com.github.tartaricacid.touhoulittlemaid.entity.item.EntityChair;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.briderio.tlmsenju.task.EntityLevelAccessor;
import com.briderio.tlmsenju.task.SenjuSchedulerState;
import com.briderio.tlmsenju.task.SupportScanHelper;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.phys.Vec3;

/**
 * 激活摇曲柄前的「坐垫准备」流程：背包无坐垫时自动去工作范围内回收一把空坐垫椅。
 *
 * <p>若女仆背包里没有 {@link MaidHandCrankCompat} 认可的坐垫、但工作范围内存在空的
 * {@link EntityChair}，就先让女仆寻路前往回收，回收完成后再激活摇曲柄任务。</p>
 *
 * <h3>中止条件</h3>
 * 目标椅子离开工作范围、消失或被骑乘 → 重新评估；玩家手动给予坐垫 → 结束前置；
 * 总时限超时或连续多秒无法接近 → 放弃寻椅，直接放行激活。
 */
public final class HandCrankCushionFetcher {

    /** 走到椅子身边多近开始回收（格）。 */
    private static final double RECYCLE_DIST = 2.5;
    /** 寻路速度。 */
    private static final double WALK_SPEED = 1.0;
    /** 重新下发寻路指令的节奏（tick）。 */
    private static final long REPATH_INTERVAL = 20L;
    /** 校验 nav 目标是否仍指向椅子的周期（tick）。 */
    private static final int NAV_VERIFY_INTERVAL = 10;
    /** 当前 nav 目标距椅子超过此距离视为「不是冲着这把椅子去」→ 重下发。 */
    private static final double NAV_TARGET_DRIFT = 2.0;
    /** 连续多少秒距离没有实质缩小 → 判定围堵中止。 */
    private static final int STALL_LIMIT_SECONDS = 5;
    /** 总时限 20 秒（400 tick）。 */
    private static final long TOTAL_TIMEOUT_TICKS = 400L;
    /** "距离实质缩小"的阈值：距离平方比上次记录小超过此值的平方才算有进展。 */
    private static final double PROGRESS_EPS = 0.5;

    /**
     * A key's presence is what startFetchIfNeeded treats as an active session. tickFetch removes
     * the key on every path except the ones that keep walking.
     */
    private static final ConcurrentHashMap<UUID, FetchState> FETCHING =
            new ConcurrentHashMap<UUID, FetchState>();

    private HandCrankCushionFetcher() {
    }

    /** 清理该女仆的寻椅状态。 */
    public static void clear(UUID maidId) {
        FETCHING.remove(maidId);
    }

    /**
     * 激活拦截入口，等同 {@link #startFetchIfNeeded}。返回 true = 本轮激活需跳过。
     */
    public static boolean tryInterceptActivation(EntityMaid maid, UUID maidId) {
        return startFetchIfNeeded(maid, maidId);
    }

    /** 中止寻椅：停止寻路、清除状态，返回 false 放行激活。 */
    private static boolean abort(EntityMaid maid, UUID maidId, FetchState st, String reason) {
        // The stop call is guarded so that a failure there cannot keep the session from being
        // removed. It always returns false, which lets callers return it directly as "proceed with
        // activation".
        try {
            maid.m_21573_().m_26573_();
        } catch (Throwable ignored) {
        }
        FETCHING.remove(maidId);
        SenjuSchedulerState.LOGGER.info(
                "[TLM senju] {} [HandCrank-Fetch] 放弃坐垫回收（{}）→ 直接激活摇曲柄任务", maidId, reason);
        return false;
    }

    /**
     * 判定并（必要时）启动寻椅。返回 true = 仍需先去取坐垫，本轮激活必须跳过。
     */
    public static boolean startFetchIfNeeded(EntityMaid maid, UUID maidId) {
        // An existing session blocks activation without rechecking the cushion or the chair,
        // because that work belongs to tickFetch.
        if (FETCHING.containsKey(maidId)) {
            return true; // 正在取坐垫途中
        }
        // 已骑乘坐垫椅，不重复寻椅
        if (maid.m_20202_() instanceof EntityChair) {
            return false;
        }
        // 背包已有坐垫：直接放行
        if (MaidHandCrankCompat.maidHasCushion(maid)) {
            return false;
        }
        EntityChair target = MaidHandCrankCompat.findRecyclableChair(maid);
        if (target == null) {
            return false; // 范围内无空坐垫 → 放行
        }
        FetchState st = new FetchState(target.m_19879_(), maid.f_19797_);
        st.lastDistSqr = maid.m_20280_(target);
        // The session is stored before navigation is tried, so if the first navigation call
        // throws, tickFetch still exists to re-issue it.
        FETCHING.put(maidId, st);
        try {
            maid.m_21573_().m_5624_(target, WALK_SPEED);
        } catch (Throwable t) {
            SenjuSchedulerState.LOGGER.warn(
                    "[TLM senju] {} [HandCrank-Fetch] 首次寻路下发异常", maidId, t);
        }
        SenjuSchedulerState.LOGGER.info(
                "[TLM senju] {} [HandCrank-Fetch] 背包无坐垫但工作范围内有空坐垫椅 @ {} → 先前往回收，再激活摇曲柄任务",
                maidId, target.m_20183_());
        return true;
    }

    /**
     * 每轮定期调用：推进寻椅 / 判定到达 / 处理中止。
     *
     * @return true = 本轮仍在寻椅或刚完成回收；false = 无寻椅会话或已结束/放弃，放行激活
     */
    public static boolean tickFetch(EntityMaid maid, UUID maidId) {
        FetchState st = FETCHING.get(maidId);
        if (st == null) {
            return false;
        }
        // Outside a ServerLevel the session is dropped without logging.
        if (!(EntityLevelAccessor.getLevel(maid) instanceof ServerLevel level)) {
            FETCHING.remove(maidId);
            return false;
        }
        // A maid riding the target chair, matched by m_19879_, dismounts and recycles it on the
        // spot. Riding any other chair only dismounts her, and the session carries on.
        if (maid.m_20202_() instanceof EntityChair riddenChair) {
            if (riddenChair.m_19879_() == st.chairId) {
                // 行进中被目标椅子搭载 → 离椅并就地回收
                try {
                    maid.m_8127_();
                } catch (Throwable ignored) {
                }
                try {
                    maid.m_21573_().m_26573_();
                } catch (Throwable ignored) {
                }
                boolean ok = MaidHandCrankCompat.recycleChair(level, maid, riddenChair);
                FETCHING.remove(maidId);
                SenjuSchedulerState.LOGGER.info(
                        "[TLM senju] {} [HandCrank-Fetch] 行进中被目标坐垫椅吸附骑乘 → 立即离椅并就地回收{}",
                        maidId, ok ? "成功" : "失败/放弃");
                // Returns true even when recycling fails, so activation skips this round and the
                // next round starts with no session.
                return true;
            }
            // 被其它椅子搭载 → 仅离椅，继续寻椅
            try {
                maid.m_8127_();
            } catch (Throwable ignored) {
            }
        }
        if (MaidHandCrankCompat.maidHasCushion(maid)) {
            SenjuSchedulerState.LOGGER.info(
                    "[TLM senju] {} [HandCrank-Fetch] 玩家手动给予坐垫 → 结束前置，放行激活", maidId);
            FETCHING.remove(maidId);
            return false;
        }
        // The chair is looked up by id on each call. If it is missing, fails m_6084_ or has a
        // passenger, the session ends with false, so a later startFetchIfNeeded can choose another
        // chair.
        if (!(level.m_6815_(st.chairId) instanceof EntityChair chair) || !chair.m_6084_() || chair.hasPassenger()) {
            // 目标坐垫消失 / 已被骑乘 → 重新评估
            SenjuSchedulerState.LOGGER.info(
                    "[TLM senju] {} [HandCrank-Fetch] 目标坐垫椅已失效（消失/被骑乘）→ 重新评估", maidId);
            FETCHING.remove(maidId);
            return false;
        }
        // The limit is the effective radius plus 2 blocks, compared squared: radius 8 gives 100,
        // which is 10 blocks.
        int radius = SupportScanHelper.getEffectiveSearchRadius(maid, MaidHandCrankCompat.HAND_CRANK_SEARCH_RADIUS);
        double maxSqr = (radius + 2.0) * (radius + 2.0);
        if (maid.m_20280_(chair) > maxSqr) {
            SenjuSchedulerState.LOGGER.info(
                    "[TLM senju] {} [HandCrank-Fetch] 目标坐垫椅离开工作范围 → 重新评估", maidId);
            FETCHING.remove(maidId);
            return false;
        }
        // With startTick 1000, abort happens on the first call where f_19797_ exceeds 1400.
        if (maid.f_19797_ - st.startTick > TOTAL_TIMEOUT_TICKS) {
            return abort(maid, maidId, st, "总时长 20 秒超时");
        }
        double distSqr = maid.m_20280_(chair);
        // Within 2.5 blocks (6.25 squared) the chair is recycled and true is returned whatever the
        // outcome, and startFetchIfNeeded re-checks everything next round.
        if (distSqr <= RECYCLE_DIST * RECYCLE_DIST) {
            maid.m_21573_().m_26573_();
            boolean ok = MaidHandCrankCompat.recycleChair(level, maid, chair);
            FETCHING.remove(maidId);
            SenjuSchedulerState.LOGGER.info(
                    "[TLM senju] {} [HandCrank-Fetch] 到达坐垫椅旁（{}格）→ 回收入包{}，下一轮激活摇曲柄任务",
                    maidId, String.format("%.2f", Math.sqrt(distSqr)), ok ? "成功" : "失败/放弃");
            return true;
        }
        try {
            // 寻路结束或 nav 目标偏离椅子时立即重下发，否则按固定节奏重寻
            PathNavigation nav = maid.m_21573_();
            // A re-path is issued when m_26571_ is true, when a 10th-tick check finds the m_26567_
            // target more than 2 blocks (4 squared) from the chair, or when 20 ticks have passed
            // since the last re-path. The modulo checks fire only on calls that land on matching
            // ticks.
            boolean needRepath = nav.m_26571_();
            if (!needRepath && maid.f_19797_ % NAV_VERIFY_INTERVAL == 0) {
                BlockPos navTarget = nav.m_26567_();
                if (navTarget == null || Vec3.m_82512_(navTarget)
                        .m_82557_(chair.m_20182_()) > NAV_TARGET_DRIFT * NAV_TARGET_DRIFT) {
                    needRepath = true; // nav 目标非本椅（被顶替）→ 当轮重申夺回
                }
            }
            if (needRepath || maid.f_19797_ - st.lastRepathTick >= REPATH_INTERVAL) {
                nav.m_5624_(chair, WALK_SPEED);
                st.lastRepathTick = maid.f_19797_;
            }
        } catch (Throwable ignored) {
        }
        // 卡顿检测：距离不够明显缩小 → 视为围堵
        if (maid.f_19797_ % 20 == 0) {
            if (distSqr < st.lastDistSqr - PROGRESS_EPS * PROGRESS_EPS) {
                st.stallSeconds = 0;
            } else {
                st.stallSeconds++;
            }
            st.lastDistSqr = distSqr;
            if (st.stallSeconds >= STALL_LIMIT_SECONDS) {
                return abort(maid, maidId, st, "寻路连续 5 秒无法接近（可能被围堵）");
            }
        }
        return true;
    }

    /** 单个女仆的寻椅会话状态。 */
    private static final class FetchState {
        private final int chairId;
        private final long startTick;
        private long lastRepathTick;
        private double lastDistSqr = Double.MAX_VALUE;
        private int stallSeconds;

        /**
         * lastRepathTick starts at the start tick, so the first timed re-path comes 20 ticks after
         * the initial navigation.
         */
        private FetchState(int chairId, long nowTick) {
            this.chairId = chairId;
            this.startTick = nowTick;
            this.lastRepathTick = nowTick;
        }
    }
}
