/*
 * Applies one task-button click from the client to a maid the sender passes m_21830_ for. The new
 * state is first written into the maid's TaskPriorityData with the maid's tick, then acted on by
 * state. A yellow click while the schedule is on turns the schedule off the same way
 * SenjuScheduleSyncPacket does: it restores suspended yellow states, clears home mode and pushes
 * refreshes through that class's helpers. Green switches to the task and equips weapons.
 * Non-attack yellow equips support gear and claims the active-support slot. Grey goes back to idle
 * only when the greyed task is the current one.
 */
package com.briderio.tlmsenju.network;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.briderio.tlmsenju.SenjuLittleMaidExtension;
import com.briderio.tlmsenju.task.SenjuScheduleSlot;
import com.briderio.tlmsenju.task.SenjuSchedulerState;
import com.briderio.tlmsenju.task.SenjuSupportEquipment;
import com.briderio.tlmsenju.task.SenjuWeaponManager;
import com.briderio.tlmsenju.task.SupportTaskActivation;
import com.briderio.tlmsenju.task.TaskPriorityData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/**
 * 客户端点击任务按钮发往服务端，更新优先级并下达/撤回任务。
 *
 * 语义：
 *   state = 0 (灰)：若当前任务就是该任务则切回 idle
 *   state = 1 (黄)：非攻击类任务作为支援任务激活并装配装备
 *   state = 2 (绿)：切换为该任务并装备武器
 */
public record SenjuTaskToggleMessage(int maidId, ResourceLocation taskId, int state) {

    /**
     * The field order must match decode.
     */
    public static void encode(SenjuTaskToggleMessage msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.maidId());
        buf.m_130085_(msg.taskId());
        buf.writeInt(msg.state());
    }

    public static SenjuTaskToggleMessage decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the reads follow encode's order: id, task id,
        // state.
        return new SenjuTaskToggleMessage(buf.readInt(), buf.m_130281_(), buf.readInt());
    }

    public static void handle(SenjuTaskToggleMessage msg, Supplier<NetworkEvent.Context> ctxSup) {
        final NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            try {
                final ServerPlayer sender = ctx.getSender();
                if (sender == null) return;
                final Entity entity = sender.m_9236_().m_6815_(msg.maidId());
                // A missing entity, a non-maid or a failed m_21830_ check is ignored without
                // logging.
                if (!(entity instanceof EntityMaid maid) || !maid.m_21830_(sender)) return;

                final TaskPriorityData current = maid.getOrCreateData(
                    SenjuLittleMaidExtension.TASK_PRIORITY_DATA_KEY, TaskPriorityData.EMPTY);
                // withState is stamped with maid.f_19797_; the result is not stored until
                // setAndSyncData below, after the schedule branch may have added restored states.
                TaskPriorityData updated = current.withState(msg.taskId(), msg.state(), maid.f_19797_);

                // 反向互斥：点黄时若日程表已启用，则自动关闭日程表。
                // 反向 case：日程表点亮会在 SenjuScheduleSyncPacket.handle 里触发对称清理。
                if (msg.state() == TaskPriorityData.STATE_SECONDARY
                    && maid instanceof ISenjuScheduleHolder holder
                    && holder.senju$getScheduleEnabled()) {
                    // Only the flag is cleared; the slots stay and are saved unchanged, so turning
                    // the schedule back on reuses them.
                    final SenjuScheduleSlot[] slots = holder.senju$getScheduleSlots();
                    holder.senju$setScheduleEnabled(false);
                    SenjuSchedulerState.putScheduleRuntime(maid.m_20148_(), false, slots);
                    com.briderio.tlmsenju.task.SenjuMaidSchedulePersister
                        .saveFor(maid.m_20148_(), false, -1, slots);

                    // 恢复日程开启时快照挂起的黄按钮。
                    final TaskPriorityData.SupportSnapshot snap =
                        SenjuSchedulerState.SCHEDULE_SUSPENDED_SECONDARY.remove(maid.m_20148_());
                    if (snap != null && !snap.isEmpty()) {
                        // The snapshot is applied to updated, which already holds the clicked
                        // state, so both go out in a single setAndSyncData call.
                        updated = updated.restoreSupportSecondary(snap);
                    }

                    try {
                        if (maid.isHomeModeEnable()) maid.setHomeModeEnable(false);
                    } catch (Throwable ignored) {}
                    com.briderio.tlmsenju.SenjuMod.LOGGER.info(
                        "[TLM senju][Toggle] maidId={} 点黄 {} 触发反向互斥：日程表自动关闭（恢复挂起黄{}个）",
                        maid.m_19879_(), msg.taskId().m_135815_(),
                        snap == null ? 0 : snap.secondaryStates().size());
                    com.briderio.tlmsenju.network.SenjuScheduleSyncPacket.flushEntityDataNow(maid, sender);
                    com.briderio.tlmsenju.network.SenjuScheduleSyncPacket.sendGuiRefreshToPlayer(maid, sender);
                }

                // Stored before any task lookup, so the priority state is kept even if the green
                // branch finds no task.
                maid.setAndSyncData(SenjuLittleMaidExtension.TASK_PRIORITY_DATA_KEY, updated);

                if (msg.state() == TaskPriorityData.STATE_PRIMARY) {
                    // 绿：切换为该任务并装备武器；攻击类任务再安排一次战斗刷新
                    final var task = TaskManager.findTask(msg.taskId()).orElse(null);
                    // With an unknown task id, green only records the state and does not switch
                    // tasks.
                    if (task == null) return;
                    SenjuSchedulerState.clearFarmState(maid);
                    SenjuSchedulerState.equipWeaponForAttack(maid, msg.taskId());
                    maid.setTask(task);
                    SenjuSchedulerState.equipWeaponForAttack(maid, msg.taskId());
                    SenjuSchedulerState.startWeaponRecheck(maid, msg.taskId());
                    if (com.briderio.tlmsenju.task.TaskClassifier.isAttack(msg.taskId())) {
                        SenjuSchedulerState.scheduleCombatRefresh(maid, msg.taskId(), 10L);
                    }
                    // Green returns here, so the yellow and grey checks below never run for it.
                    return;
                }

                // A yellow click on an attack task only records the state; it gets no equipment or
                // support claim.
                if (msg.state() == TaskPriorityData.STATE_SECONDARY
                    && !com.briderio.tlmsenju.task.TaskClassifier.isAttack(msg.taskId())) {
                    // 黄（非攻击类）：装配装备并切换到该支援任务，稍后再装配一次
                    final var task = TaskManager.findTask(msg.taskId()).orElse(null);
                    // ensureRegistered must run before getConfig. With no config, no gear is
                    // equipped, but the task switch and support claim still happen. With no task,
                    // only the claim and delayed equip run.
                    SupportTaskActivation.ensureRegistered();
                    final SupportTaskActivation.Entry cfg = SupportTaskActivation.getConfig(msg.taskId());
                    if (cfg != null) {
                        SenjuWeaponManager.equipFromInventory(maid, cfg, msg.taskId());
                    }
                    // setTask and clearFarmState are skipped when the task is already current, so
                    // clicking yellow again does not reset farm state.
                    if (task != null && maid.getTask() != task) {
                        SenjuSchedulerState.clearFarmState(maid);
                        maid.setTask(task);
                    }
                    // 注册为活跃支援任务
                    SenjuSchedulerState.claimActiveSupport(maid, msg.taskId());
                    if (cfg != null) {
                        SenjuWeaponManager.equipFromInventory(maid, cfg, msg.taskId());
                        SenjuSupportEquipment.equipForSupportTask(maid, msg.taskId());
                    }
                    // A second equip is queued with a delay of 10L, after the immediate equips
                    // above.
                    SenjuSchedulerState.scheduleSupportEquip(maid, msg.taskId(), 10L);
                }

                if (msg.state() == TaskPriorityData.STATE_OFF) {
                    // 灰：如果当前任务就是该任务则切回空闲
                    final var curTask = maid.getTask();
                    // Greying a task that is not current only changes the stored state; the maid
                    // keeps working.
                    final boolean isCurrentCancelled = curTask != null
                        && msg.taskId().equals(curTask.getUid());
                    if (isCurrentCancelled) {
                        SenjuSchedulerState.clearFarmState(maid);
                        // 清掉活跃支援任务标记
                        SenjuSchedulerState.clearActiveSupport(maid);
                        maid.setTask(TaskManager.getIdleTask());
                        SenjuSchedulerState.LOGGER.info("[TLM senju] {} 点灰取消 {} -> 切回 idle + 清状态",
                            maid.m_20148_(), msg.taskId().m_135815_());
                    }
                }
            } catch (Throwable t) {
                // Any failure is logged with its stack trace, and the data stored so far is kept.
                com.briderio.tlmsenju.SenjuMod.LOGGER.error("[TLM senju] SenjuTaskToggleMessage 处理失败", t);
            }
        });
        // Marked handled right away, before the queued work runs.
        ctx.setPacketHandled(true);
    }
}
