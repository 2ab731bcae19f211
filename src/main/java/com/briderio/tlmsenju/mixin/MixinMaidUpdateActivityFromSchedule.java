/*
 * Takes over the activity choice of TLM's schedule task for maids whose senju schedule is enabled.
 * At the head of start, it asks SenjuActivityDelegate for the activity, sets that activity on the
 * maid's brain, writes a rate-limited log line and then cancels the original method. Maids whose
 * schedule is disabled, and maids that are riding or sitting, return early and fall through to
 * TLM's own logic unchanged.
 */
package com.briderio.tlmsenju.mixin;

import com.github.tartaricacid.touhoulittlemaid.entity.ai.brain.task.MaidUpdateActivityFromSchedule;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.SchedulePos;
import com.briderio.tlmsenju.network.ISenjuScheduleHolder;
import com.briderio.tlmsenju.task.SenjuActivityDelegate;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.schedule.Activity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 接管女仆的调度活动切换逻辑：启用 senju 调度时，在 TLM 的 MaidUpdateActivityFromSchedule.start 开头，
 * 用 SenjuActivityDelegate 给出的 Activity 设置 Brain，并取消 TLM 原有的切换逻辑。
 * 骑乘或坐下时不介入。
 */
@Mixin(MaidUpdateActivityFromSchedule.class)
public abstract class MixinMaidUpdateActivityFromSchedule {
    private static final Logger LOGGER = LogManager.getLogger("TLM senju");

    /** 日志频率限制：每个女仆每 2 秒输出一次 */
    private static final ConcurrentHashMap<UUID, Long> LAST_LOG = new ConcurrentHashMap<>();
    /**
     * The limit uses wall-clock milliseconds per maid UUID. With the last log at 1000, a call at
     * 2500 is skipped because 1500 < 2000, while a call at 3000 logs and stores 3000. Entries stay
     * in the map once added.
     */
    private static final long LOG_INTERVAL_MS = 2000;

    @Inject(method = "start(Lnet/minecraft/server/level/ServerLevel;Lcom/github/tartaricacid/touhoulittlemaid/entity/passive/EntityMaid;J)V",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void senju$onStart(ServerLevel level, EntityMaid maid, long gameTime, CallbackInfo ci) {
        // 仅当自定义调度启用（enabled）时介入
        if (!(maid instanceof ISenjuScheduleHolder h) || !h.senju$getScheduleEnabled()) {
            return;
        }
        // 骑乘或坐下时不介入
        if (maid.m_20159_() || maid.isMaidInSittingPose()) {
            return;
        }
        // 获取当前应该运行的 Activity
        Activity senjuAct = SenjuActivityDelegate.getActivity(maid);
        Brain<EntityMaid> brain = maid.m_6274_();
        // 直接设置 Activity，异常忽略
        try {
            // Errors are swallowed and the method still cancels below, so TLM's own switch is
            // skipped even if setting the activity failed.
            brain.m_21889_(senjuAct);
        } catch (Throwable ignored) {
        }
        // 再设置一次同一 Activity
        try {
            brain.m_21889_(senjuAct);
        } catch (Throwable ignored) {
        }

        // 节流的诊断日志
        try {
            UUID uuid = maid.m_20148_();
            long now = System.currentTimeMillis();
            Long last = LAST_LOG.get(uuid);
            if (last == null || now - last >= LOG_INTERVAL_MS) {
                LAST_LOG.put(uuid, now);
                SchedulePos sp = maid.getSchedulePos();
                String msg = String.format(
                        "[TLM senju][ACTIVITY] maid=%s cfg=%b act=%s W(%s) I(%s) S(%s) home=%b canMove=%b uuid=%s",
                        maid.m_20148_().toString().substring(0, 8),
                        sp.isConfigured(),
                        senjuAct,
                        pStr(sp.getWorkPos()),
                        pStr(sp.getIdlePos()),
                        pStr(sp.getSleepPos()),
                        maid.isHomeModeEnable(),
                        maid.canBrainMoving(),
                        maid.m_20148_()
                );
                LOGGER.info(msg);
            }
        } catch (Throwable ignored) {}

        // 取消 TLM 原有的 Activity 切换逻辑
        ci.cancel();
    }

    /** BlockPos 转短字符串（用于日志） */
    private static String pStr(BlockPos p) {
        // A null position prints as "null"; otherwise its three coordinate components are joined
        // with commas.
        if (p == null) return "null";
        return p.m_123341_() + "," + p.m_123342_() + "," + p.m_123343_();
    }
}
