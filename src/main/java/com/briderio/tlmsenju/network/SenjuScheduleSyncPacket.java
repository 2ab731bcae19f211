/*
 * Carries a maid's whole schedule, an enabled flag plus a list of hour slots, from client to
 * server, where handle replaces the maid's stored slots, records them in SenjuSchedulerState,
 * persists them and notifies the dispatcher. When the enabled flag flips, handle also suspends or
 * restores the maid's secondary (yellow) task states through a snapshot map keyed by the maid's
 * UUID. It then switches home mode on or off to match the flag. Afterwards flushEntityDataNow and
 * sendGuiRefreshToPlayer push the changed entity data and a SenjuScheduleS2CPacket back so the
 * player's GUI shows the server's state; SenjuTaskToggleMessage reuses both helpers.
 */
package com.briderio.tlmsenju.network;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.briderio.tlmsenju.SenjuLittleMaidExtension;
import com.briderio.tlmsenju.SenjuMod;
import com.briderio.tlmsenju.task.SenjuScheduleSlot;
import com.briderio.tlmsenju.task.SenjuSchedulerState;
import com.briderio.tlmsenju.task.TaskPriorityData;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S（客户端→服务端）：把整张日程表推过去覆盖女仆当前 slot。
 * 字段为 (startHour/endHour/taskUid/taskName/anchorName/anchorPos)，与 SenjuScheduleSlot 一致。
 */
public record SenjuScheduleSyncPacket(
    int maidId,
    boolean enabled,
    List<SenjuScheduleSlot> slots
) {
    /**
     * Writes fields in exactly the order decode reads them: maid id, flag, slot count, then per
     * slot two hours, three strings and an optional position. A null slot list goes out as zero
     * slots.
     */
    public static void encode(SenjuScheduleSyncPacket p, FriendlyByteBuf buf) {
        buf.writeInt(p.maidId());
        buf.writeBoolean(p.enabled());
        final List<SenjuScheduleSlot> s = p.slots() != null ? p.slots() : List.of();
        buf.m_130130_(s.size());
        for (final SenjuScheduleSlot slot : s) {
            buf.m_130130_(slot.startHour());
            buf.m_130130_(slot.endHour());
            // Null strings are sent as "" and decode maps "" back to null, so null and empty are
            // the same after a round trip. The limits 128, 128 and 64 must match the ones decode
            // passes.
            buf.m_130072_(slot.taskUid() == null ? "" : slot.taskUid(), 128);
            buf.m_130072_(slot.taskName() == null ? "" : slot.taskName(), 128);
            buf.m_130072_(slot.anchorName() == null ? "" : slot.anchorName(), 64);
            final BlockPos sp = slot.anchorPos();
            // The presence flag comes first so decode knows whether three coordinate ints follow;
            // a null anchor costs only this flag.
            buf.writeBoolean(sp != null);
            if (sp != null) { buf.writeInt(sp.m_123341_()); buf.writeInt(sp.m_123342_()); buf.writeInt(sp.m_123343_()); }
        }
    }

    public static SenjuScheduleSyncPacket decode(FriendlyByteBuf buf) {
        final int maidId = buf.readInt();
        final boolean enabled = buf.readBoolean();
        final int n = buf.m_130242_();
        // Only the initial capacity is capped at 24; the loop still reads all n slots and the list
        // grows past it, e.g. n = 30 gives capacity 24 and 30 entries.
        final List<SenjuScheduleSlot> slots = new ArrayList<>(Math.min(n, 24));
        for (int i = 0; i < n; i++) {
            final int sh = buf.m_130242_();
            final int eh = buf.m_130242_();
            final String uid = buf.m_130136_(128);
            final String nm = buf.m_130136_(128);
            final String anc = buf.m_130136_(64);
            final BlockPos bp = buf.readBoolean() ? new BlockPos(buf.readInt(), buf.readInt(), buf.readInt()) : null;
            slots.add(new SenjuScheduleSlot(sh, eh, uid.isEmpty() ? null : uid, nm.isEmpty() ? null : nm,
                anc.isEmpty() ? null : anc, bp));
        }
        return new SenjuScheduleSyncPacket(maidId, enabled, slots);
    }

    /**
     * 立刻把当前 maid 的 dirty entityData 打包，发送给该玩家及所有跟踪该 maid 的玩家。
     */
    public static void flushEntityDataNow(final EntityMaid maid,
                                          final ServerPlayer player) {
        // Takes the maid's pending entity data entries and sends one
        // ClientboundSetEntityDataPacket straight to the player and also to every player tracking
        // the maid. Nothing is sent when the list is null or empty. Any exception is swallowed, so
        // a failure here never stops the caller.
        if (maid == null || player == null) return;
        try {
            final net.minecraft.network.syncher.SynchedEntityData sed = maid.m_20088_();
            final java.util.List<net.minecraft.network.syncher.SynchedEntityData.DataValue<?>> dirtyEntries =
                sed.m_135378_();
            if (dirtyEntries != null && !dirtyEntries.isEmpty()) {
                final ClientboundSetEntityDataPacket dataPkt = new ClientboundSetEntityDataPacket(maid.m_19879_(), dirtyEntries);
                player.f_8906_.m_9829_(dataPkt);
                net.minecraftforge.network.PacketDistributor.TRACKING_ENTITY.with(() -> maid).send(dataPkt);
                SenjuMod.LOGGER.info("[TLM senju][Sync] flushEntityData entries={} maidId={}",
                    dirtyEntries.size(), maid.m_19879_());
            }
        } catch (Throwable t) {
            // 异常静默忽略
        }
    }

    /**
     * 把当前 maid 的日程启用状态 + slots 通过 SenjuScheduleS2CPacket 下发给该玩家。
     */
    public static void sendGuiRefreshToPlayer(final EntityMaid maid,
                                              final ServerPlayer player) {
        // A maid that is not an ISenjuScheduleHolder is reported as disabled with no slots, and a
        // null slot array also becomes an empty list. Exceptions are swallowed.
        if (maid == null || player == null) return;
        try {
            boolean en = false;
            java.util.List<SenjuScheduleSlot> sl = java.util.List.of();
            if (maid instanceof ISenjuScheduleHolder h) {
                en = h.senju$getScheduleEnabled();
                final SenjuScheduleSlot[] arr = h.senju$getScheduleSlots();
                sl = arr != null ? java.util.List.of(arr) : java.util.List.of();
            }
            final SenjuScheduleS2CPacket s2c = new SenjuScheduleS2CPacket(maid.m_19879_(), en, sl);
            SenjuNetwork.CHANNEL.send(
                net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> player), s2c);
        } catch (Throwable ignored) {}
    }

    /**
     * 把 SenjuScheduleS2CPacket 广播给所有跟踪该 maid 的玩家（含自身）。
     */
    public static void broadcastGuiRefreshToTracking(final EntityMaid maid) {
        // Builds the same packet as sendGuiRefreshToPlayer, but sends it to everyone tracking the
        // maid plus the maid itself instead of one player.
        if (maid == null) return;
        try {
            boolean en = false;
            java.util.List<SenjuScheduleSlot> sl = java.util.List.of();
            if (maid instanceof ISenjuScheduleHolder h) {
                en = h.senju$getScheduleEnabled();
                final SenjuScheduleSlot[] arr = h.senju$getScheduleSlots();
                sl = arr != null ? java.util.List.of(arr) : java.util.List.of();
            }
            final SenjuScheduleS2CPacket s2c = new SenjuScheduleS2CPacket(maid.m_19879_(), en, sl);
            SenjuNetwork.CHANNEL.send(
                net.minecraftforge.network.PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> maid), s2c);
        } catch (Throwable ignored) {}
    }

    /**
     * The work is queued with enqueueWork, and the packet is marked handled right away rather than
     * after that work runs. Every failure inside is caught and logged, so a bad packet only
     * produces a warning.
     */
    public static void handle(SenjuScheduleSyncPacket pkt, Supplier<NetworkEvent.Context> ctxSup) {
        final NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            try {
                final ServerPlayer player = ctx.getSender();
                if (player == null) return;
                final Level level = player.m_9236_();
                if (level.f_46443_) return;
                final Entity entity = level.m_6815_(pkt.maidId());
                // An unknown id or a non-maid entity is logged. A failed m_21830_ check on the
                // next line returns without any log.
                if (!(entity instanceof EntityMaid maid)) {
                    SenjuMod.LOGGER.warn("[TLM senju] SyncPacket: maid not found, maidId={}", pkt.maidId());
                    return;
                }
                if (!maid.m_21830_(player)) return;

                // 先捕获旧 enabled，再覆盖。
                boolean wasEnabled = false;
                // The old flag must be read before the overwrite below; read afterwards it would
                // always equal the packet's flag, and neither the snapshot branch nor the
                // home-mode check would ever see a change.
                if (maid instanceof ISenjuScheduleHolder wasHolder) {
                    wasEnabled = wasHolder.senju$getScheduleEnabled();
                }

                // One array is shared by the holder, the runtime state and the persister, so all
                // three get the same slots.
                final SenjuScheduleSlot[] arr = pkt.slots().toArray(new SenjuScheduleSlot[0]);
                if (maid instanceof ISenjuScheduleHolder holder) {
                    holder.senju$setScheduleEnabled(pkt.enabled());
                    holder.senju$setScheduleSlots(arr);
                }
                // Runs even when the maid is not a holder, so the runtime copy is updated in every
                // case.
                SenjuSchedulerState.putScheduleRuntime(maid.m_20148_(), pkt.enabled(), arr);

                // 日程表启用状态变化时：开 = 快照当前黄按钮后全部置灰；关 = 按快照恢复。
                if (wasEnabled != pkt.enabled()) {
                    try {
                        final UUID midUUID = maid.m_20148_();
                        final int maidId = pkt.maidId();
                        final TaskPriorityData cur = maid.getOrCreateData(
                            SenjuLittleMaidExtension.TASK_PRIORITY_DATA_KEY, TaskPriorityData.EMPTY);
                        // The yellow count is used only in log messages.
                        int curYellowCount = 0;
                        for (Map.Entry<ResourceLocation, Integer> s : cur.taskStates().entrySet()) {
                            if (s.getValue() == TaskPriorityData.STATE_SECONDARY) curYellowCount++;
                        }
                        if (pkt.enabled()) {
                            // 开表：快照当前次要（黄）任务，再全部置灰。
                            final TaskPriorityData.SupportSnapshot snap = cur.snapshotSupportSecondary();
                            final int snapN = snap.secondaryStates().size();
                            // An empty snapshot is not stored, so closing the schedule later finds
                            // no entry and leaves current states as they are.
                            if (!snap.isEmpty()) {
                                SenjuSchedulerState.SCHEDULE_SUSPENDED_SECONDARY.put(midUUID, snap);
                            }
                            final TaskPriorityData off = cur.withNoSecondary();
                            // The identity check treats the same instance as no change, so
                            // setAndSyncData is skipped when there were no secondary states.
                            if (off != cur) {
                                maid.setAndSyncData(SenjuLittleMaidExtension.TASK_PRIORITY_DATA_KEY, off);
                                SenjuMod.LOGGER.info("[TLM senju][Sync] maidId={} 日程开 snapshot：黄按钮{}个变灰（snapN={}, activatedAtTicks快照{}条）",
                                    maidId, curYellowCount, snapN, snap.activatedAtTicks().size());
                            } else {
                                SenjuMod.LOGGER.info("[TLM senju][Sync] maidId={} 日程开 snapshot：当前黄{}个无需变更（snapN={}）",
                                    maidId, curYellowCount, snapN);
                            }
                        } else {
                            // 关表：把快照里的黄按钮恢复回来；无快照则保持原样。
                            final TaskPriorityData.SupportSnapshot snap = SenjuSchedulerState.SCHEDULE_SUSPENDED_SECONDARY.remove(midUUID);
                            if (snap != null && !snap.isEmpty()) {
                                final TaskPriorityData restored = cur.restoreSupportSecondary(snap);
                                if (restored != cur) {
                                    maid.setAndSyncData(SenjuLittleMaidExtension.TASK_PRIORITY_DATA_KEY, restored);
                                    SenjuMod.LOGGER.info("[TLM senju][Sync] maidId={} 日程关 restore：恢复黄按钮{}个（activatedAtTicks {}条）",
                                        maidId, snap.secondaryStates().size(), snap.activatedAtTicks().size());
                                } else {
                                    SenjuMod.LOGGER.info("[TLM senju][Sync] maidId={} 日程关 restore：恢复快照{}个但结果与当前一致（可能期间手动改过）",
                                        maidId, snap.secondaryStates().size());
                                }
                            } else {
                                SenjuMod.LOGGER.info("[TLM senju][Sync] maidId={} 日程关 restore：无快照（空/先关状态），当前黄{}个保持原样",
                                    maidId, curYellowCount);
                            }
                        }
                    } catch (Throwable snapFail) {
                        SenjuMod.LOGGER.warn("[TLM senju][Sync] maidId={} secondary toggle snapshot fail: {}",
                            pkt.maidId(), snapFail.toString());
                    }
                }

                // 存盘
                com.briderio.tlmsenju.task.SenjuMaidSchedulePersister.saveFor(
                    maid.m_20148_(), pkt.enabled(), -1, arr);
                // 通知调度器日程槽位已变更
                com.briderio.tlmsenju.task.SenjuScheduleDispatch.onScheduleSlotsChanged(maid);

                // 日程启用状态变化，或 home 模式与期望不一致时，才切换 setHomeModeEnable。
                boolean homeSwitched = false;
                boolean wasHomeOn = false;
                try { wasHomeOn = maid.isHomeModeEnable(); } catch (Throwable ignoredA) {}
                final boolean wantHomeOn = pkt.enabled();
                // Home mode is also corrected when the flag did not change but home mode
                // disagrees. Example: schedule already on but home off, so wasHomeOn false and
                // wantHomeOn true, and it is switched on.
                if (wasEnabled != pkt.enabled() || wasHomeOn != wantHomeOn) {
                    try {
                        if (wantHomeOn) {
                            // 通过反射在 SchedulePos 上把 home 中心设为当前坐标（开关前后各设一次）。
                            final Object schedulePos = maid.getSchedulePos();
                            BlockPos curPos = maid.m_20183_();
                            try {
                                if (schedulePos != null) {
                                    Method setHomeWithPos = null;
                                    for (Method m : schedulePos.getClass().getMethods()) {
                                        if ("setHomeModeEnable".equals(m.getName()) && m.getParameterCount() == 2) {
                                            Class<?>[] pts = m.getParameterTypes();
                                            if (pts[1] == BlockPos.class) { setHomeWithPos = m; break; }
                                        }
                                    }
                                    if (setHomeWithPos != null) setHomeWithPos.invoke(schedulePos, maid, curPos);
                                }
                            } catch (Throwable ignoredA) {}
                            maid.setHomeModeEnable(true);
                            try {
                                if (schedulePos != null) {
                                    Method setHomeWithPos = null;
                                    for (Method m : schedulePos.getClass().getMethods()) {
                                        if ("setHomeModeEnable".equals(m.getName()) && m.getParameterCount() == 2) {
                                            Class<?>[] pts = m.getParameterTypes();
                                            if (pts[1] == BlockPos.class) { setHomeWithPos = m; break; }
                                        }
                                    }
                                    if (setHomeWithPos != null) setHomeWithPos.invoke(schedulePos, maid, curPos);
                                }
                                SenjuMod.LOGGER.info("[TLM senju][Sync v1.5.35] setHome中心=当前坐标({}) + setHome开关(true)  maidId={}", curPos, maid.m_19879_());
                            } catch (Throwable ignoredB) {}
                        } else {
                            maid.setHomeModeEnable(false);
                        }
                        // Set only if nothing escaped to the outer catch. Failures in the
                        // reflective calls are swallowed inside and do not clear it.
                        homeSwitched = true;
                    } catch (Throwable tHome) {
                        SenjuMod.LOGGER.warn("[TLM senju][Sync] setHomeModeEnable FAIL wantHomeOn={} err={}",
                            wantHomeOn, tHome.toString());
                    }
                }

                // 把 dirty 的 entityData 立刻发给当前操作的玩家。
                boolean newHomeOn = false;
                // Home mode is read back after the switch for the summary log; a read failure
                // leaves it false.
                try { newHomeOn = maid.isHomeModeEnable(); } catch (Throwable ignoredC) {}
                // The entity data flush comes before the GUI packet, and both go only to the
                // sender, not the tracking players.
                flushEntityDataNow(maid, player);

                // 把当前日程状态直传给当前玩家的 GUI。
                sendGuiRefreshToPlayer(maid, player);

                SenjuMod.LOGGER.info("[TLM senju][Sync] maidId={} senjuEnabled(was:now)={}:{} DATA_HOME_MODE(was:want:now)={}:{}:{} homeSwitched={}",
                    maid.m_19879_(), wasEnabled, pkt.enabled(), wasHomeOn, wantHomeOn, newHomeOn, homeSwitched);
            } catch (Throwable t) {
                SenjuMod.LOGGER.warn("[TLM senju] PreciseScheduleSyncPacket handle fail: {}", t.toString());
            }
        });
        ctx.setPacketHandled(true);
    }

    /**
     * Copies the slots into a new ArrayList, so later changes to the caller's list do not reach
     * the packet.
     */
    public static void send(int maidId, boolean enabled, List<SenjuScheduleSlot> slots) {
        SenjuNetwork.CHANNEL.sendToServer(new SenjuScheduleSyncPacket(maidId, enabled, new ArrayList<>(slots)));
    }
}
