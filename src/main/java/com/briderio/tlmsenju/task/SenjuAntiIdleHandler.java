/*
 * Breaks up combat stalls for a maid on an attack task, running only on ticks where f_19797_ is a
 * multiple of ANTIIDLE_INTERVAL. tick first re-acquires a target through SenjuThreatDetector when
 * none is held. It then compares f_19787_ with the value saved in ANTIIDLE_LAST_WALKDIST on the
 * previous run, and asks checkAttackedRecently whether a hit landed within 14 ticks. A recent hit
 * refreshes ANTIIDLE_LAST_HURT_GAMETIME and clears the stuck count. Otherwise a maid that barely
 * moved, or that stands within 4 blocks, goes to forceBreakDeadlock, which forces pathing and
 * strikes when close enough, with fallbackDirectHurt as a backup. All state lives in
 * SenjuSchedulerState maps keyed by the maid's UUID.
 */
package com.briderio.tlmsenju.task;

import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

/**
 * 战斗分支下的站桩消解：攻击任务中每 12 tick 检查一次，
 * 丢失目标时重新锁定最近敌对；女仆未移动或已贴脸却近期没打中目标时，
 * 强制寻路并在近身且有视线时直接出招。
 */
final class SenjuAntiIdleHandler {

    /** 贴脸判定距离 */
    private static final double MELEE_REACH_GRACE = 4.0;
    /** 近身出招距离 */
    private static final double ATTACK_RANGE = 4.5;
    /** 近期命中窗口 (14 tick≈0.7s) */
    private static final long RECENT_HURT_WINDOW = 14;

    private SenjuAntiIdleHandler() {
    }

    static void tick(EntityMaid maid, UUID maidId, IMaidTask current,
                     ResourceLocation curPrimary) {
        // Because of this gate, the walk-distance delta below compares samples taken one interval
        // apart.
        if (maid.f_19797_ % SenjuSchedulerState.ANTIIDLE_INTERVAL != 0) return;
        if (current == null || !TaskClassifier.isAttack(current.getUid())) return;

        LivingEntity tgt = maid.m_5448_();
        if (tgt == null) {
            // With no target, the nearest hostile within 10 blocks of the maid is passed to
            // m_6710_, so the stall checks have something to measure against.
            LivingEntity re = SenjuThreatDetector.findNearestHostileToMaid(maid, 10.0);
            if (re != null) {
                maid.m_6710_(re);
                tgt = re;
                SenjuSchedulerState.LOGGER.info(
                        "[TLM senju] {} [AntiIdle] 丢失target → 重新锁定={}",
                        maidId, re.m_6095_());
            }
        }
        if (tgt == null || !tgt.m_6084_()) return;

        long globalTick = getGameTime(maid);
        float wd = maid.f_19787_;
        // prevWd is null on the first sampled run, so deltaWd becomes 0, but notMoved stays false;
        // a first sample never counts as unmoved by itself.
        Float prevWd = SenjuSchedulerState.ANTIIDLE_LAST_WALKDIST.get(maidId);
        float deltaWd = prevWd == null ? 0f : Math.abs(wd - prevWd);
        // The new sample is stored before any early return, so the next run always compares
        // against this one.
        SenjuSchedulerState.ANTIIDLE_LAST_WALKDIST.put(maidId, wd);

        boolean attackedRecently = checkAttackedRecently(maid, maidId, tgt, globalTick);
        // Storing globalTick here means that runs within the next 14 ticks return true from the
        // stored timestamp alone.
        if (attackedRecently) {
            SenjuSchedulerState.ANTIIDLE_LAST_HURT_GAMETIME.put(maidId, globalTick);
            SenjuSchedulerState.ANTIIDLE_STUCK_COUNT.remove(maidId);
            return;
        }

        double dist = maid.m_20270_(tgt);
        // Example: f_19787_ moving from 12.40 to 12.43 gives deltaWd 0.03, which is below 0.05, so
        // the maid counts as not moved.
        boolean notMoved = prevWd != null && deltaWd < 0.05f;
        // 贴脸距离内却近期没打中目标，也视为站桩
        boolean inMeleeButNoAttack = dist < MELEE_REACH_GRACE;
        // Either condition is enough; a maid at dist 3.2 counts as stalled even while still
        // walking.
        boolean idleDeadLocked = notMoved || inMeleeButNoAttack;

        if (idleDeadLocked) {
            forceBreakDeadlock(maid, maidId, tgt, curPrimary, deltaWd, dist, inMeleeButNoAttack);
        } else {
            SenjuSchedulerState.ANTIIDLE_STUCK_COUNT.remove(maidId);
        }
    }

    /**
     * Prefers the level's m_46467_ value and falls back to the maid's own f_19797_ if
     * EntityLevelAccessor or that call throws.
     */
    private static long getGameTime(EntityMaid maid) {
        try {
            return EntityLevelAccessor.getLevel(maid).m_46467_();
        } catch (Throwable ignore) {
            return maid.f_19797_;
        }
    }

    /**
     * Returns true on the first of three checks that passes: the stored timestamp, the target's
     * m_21213_ tick paired with m_21188_ being this maid, or f_20921_ above zero. Each check
     * catches its own exceptions, so a check that throws just falls through to the next.
     */
    private static boolean checkAttackedRecently(EntityMaid maid, UUID maidId,
                                                 LivingEntity tgt, long globalTick) {
        Long prevHurt = SenjuSchedulerState.ANTIIDLE_LAST_HURT_GAMETIME.get(maidId);
        // Example: prevHurt 1000 with globalTick 1014 gives 14 ≤ 14, which is recent; at 1015 it
        // is not.
        if (prevHurt != null && globalTick - prevHurt <= RECENT_HURT_WINDOW) return true;
        try {
            long tgtHurtTs = tgt.m_21213_();
            if (tgtHurtTs > 0 && tgt.f_19797_ - tgtHurtTs <= RECENT_HURT_WINDOW) {
                // 只有目标最近一次被打是女仆打的才算
                try {
                    if (maid.equals(tgt.m_21188_())) return true;
                } catch (Throwable ignore) {}
            }
        } catch (Throwable ignore) {}
        try { return maid.f_20921_ > 0.0F; } catch (Throwable ignore) {}
        return false;
    }

    private static void forceBreakDeadlock(EntityMaid maid, UUID maidId, LivingEntity tgt,
                                           ResourceLocation curPrimary,
                                           float deltaWd, double dist, boolean inMeleeButNoAttack) {
        // The count only keeps growing across runs that return at the range/sight check; any
        // strike attempt removes it at the end.
        int stuckCnt = SenjuSchedulerState.ANTIIDLE_STUCK_COUNT
                .getOrDefault(maidId, 0) + 1;
        SenjuSchedulerState.ANTIIDLE_STUCK_COUNT.put(maidId, stuckCnt);

        SenjuSchedulerState.LOGGER.info(
                "[TLM senju] {} [AntiIdle] 战斗死锁↑ Δwalk={}, dist={}, inReach={}, stuck={} → 强制推动",
                maidId, String.format("%.3f", deltaWd), String.format("%.2f", dist),
                inMeleeButNoAttack, stuckCnt);

        // Each call is guarded separately so that a failure in one does not stop the other or the
        // strike attempt.
        try { maid.m_21573_().m_26573_(); } catch (Throwable ignore) {}
        try { maid.m_21573_().m_5624_(tgt, 1.0D); } catch (Throwable ignore) {}

        // 距离 < ATTACK_RANGE 且视线可达才出招
        boolean hasLOS;
        // If m_142582_ throws, the check counts as passed rather than blocking the strike.
        try { hasLOS = maid.m_142582_(tgt); } catch (Throwable ignore) { hasLOS = true; }
        // Example: dist 4.2 with hasLOS proceeds; dist 4.5 returns early, leaving the stuck count
        // in place.
        if (dist >= ATTACK_RANGE || !hasLOS) return;
        // The weapon is sorted out before m_7327_, so the strike uses whatever
        // ensureWeaponForAttack equips.
        try { SenjuWeaponManager.ensureWeaponForAttack(maid, curPrimary); } catch (Throwable ignore) {}
        boolean hurtDone;
        try { hurtDone = maid.m_7327_(tgt); } catch (Throwable ignore) { hurtDone = false; }
        // Both a false result and a thrown exception from m_7327_ lead to the direct-damage
        // fallback.
        if (!hurtDone) {
            hurtDone = fallbackDirectHurt(maid, maidId, tgt);
        }
        // m_6674_ is called whether or not damage was dealt.
        try { maid.m_6674_(InteractionHand.MAIN_HAND); } catch (Throwable ignore) {}
        if (hurtDone) {
            // The timestamp is updated only on success, so after a failed strike the next run can
            // force another one.
            SenjuSchedulerState.ANTIIDLE_LAST_HURT_GAMETIME.put(maidId, getGameTime(maid));
        }
        SenjuSchedulerState.LOGGER.info(
                "[TLM senju] {} [AntiIdle] 近身出招完毕 dist={} hurtDone={}",
                maidId, String.format("%.2f", dist), hurtDone);
        SenjuSchedulerState.ANTIIDLE_STUCK_COUNT.remove(maidId);
    }

    /**
     * doHurtTarget 未生效时的兜底：用女仆的 mob 伤害源直接对目标 m_6469_。
     */
    private static boolean fallbackDirectHurt(EntityMaid maid, UUID maidId, LivingEntity tgt) {
        try {
            // An empty hand deals 1. A held item uses the attribute value, floored at 1 (base 0.5
            // gives 1, base 7 gives 7), or 3 if reading the attribute throws.
            float dmg = 1.0F;
            ItemStack hand = maid.m_21205_();
            if (hand != null && !hand.m_41619_()) {
                try {
                    // 以女仆的攻击力属性（含主手物品加成）作为基础伤害，至少 1
                    float base = (float) maid.m_21133_(Attributes.f_22281_);
                    dmg = Math.max(1.0F, base);
                } catch (Throwable ignore) {
                    dmg = 3.0F;
                }
            }
            DamageSource src = null;
            try {
                src = maid.m_269291_().m_269333_(maid);
            } catch (Throwable ignore) {}
            // Without a damage source nothing is dealt and the caller sees false.
            if (src == null) return false;
            if (dmg > 0) {
                tgt.m_6469_(src, dmg);
                SenjuSchedulerState.LOGGER.info(
                        "[TLM senju] {} [AntiIdle] doHurtTarget被EpicFight拦截 → fallback hurt源直伤 {} dmg={}",
                        maidId, tgt.m_6095_(), String.format("%.1f", dmg));
                // Returns true once m_6469_ has been called, whatever that call itself returned.
                return true;
            }
        } catch (Throwable ignored) {}
        return false;
    }
}
