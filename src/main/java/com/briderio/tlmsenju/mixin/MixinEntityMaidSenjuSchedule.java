/*
 * Attaches per-maid schedule state to the maid entity: an array of hour-range slots, an enabled
 * flag, a current slot index and the tick of the last save. Other code reads and changes that
 * state through the ISenjuScheduleHolder getters and setters. The save hook writes it into the
 * entity's tag, and the load hook restores it with hours clamped to 0..24. When an enabled maid
 * loads on the server, the hook also adds a priority snapshot read through
 * SenjuMaidSchedulePersister to SenjuSchedulerState.SCHEDULE_SUSPENDED_SECONDARY, but only if that
 * UUID has no entry yet.
 */
package com.briderio.tlmsenju.mixin;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.briderio.tlmsenju.network.ISenjuScheduleHolder;
import com.briderio.tlmsenju.task.SenjuMaidSchedulePersister;
import com.briderio.tlmsenju.task.SenjuScheduleSlot;
import com.briderio.tlmsenju.task.SenjuSchedulerState;
import com.briderio.tlmsenju.task.TaskPriorityData;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 为每个女仆附加 24h 调度槽状态。
 * - 默认每 2h 切一段，共 12 槽。
 * - 槽位、启用标志与当前槽索引随实体 NBT 持久化。
 */
@Mixin(EntityMaid.class)
public abstract class MixinEntityMaidSenjuSchedule implements ISenjuScheduleHolder {

    /**
     * Null until the getter builds the default slots or a load reads them; while it is null, the
     * save hook writes none of the schedule keys.
     */
    @Unique
    @Nullable
    private SenjuScheduleSlot[] senju$slots;

    @Unique
    private boolean senju$enabled; // 默认关闭

    /**
     * -1 marks "no current slot"; loading also restores -1 when the saved key is absent.
     */
    @Unique
    private int senju$currentSlotIdx = -1;

    /** 最后一次写入 NBT 时的实体 tick */
    @Unique
    private int senju$lastSaveTick;

    @Override
    public boolean senju$getScheduleEnabled() {
        return this.senju$enabled;
    }

    @Override
    public void senju$setScheduleEnabled(boolean v) {
        this.senju$enabled = v;
    }

    @Override
    @Nullable
    public SenjuScheduleSlot[] senju$getScheduleSlots() {
        // Builds the slots lazily, so any caller of this getter creates them, and they will be
        // saved from then on. For example, i=11 gives start 22 and end min(24, 24) = 24, which
        // closes the day.
        if (this.senju$slots == null) {
            // 默认 12 槽，每 2 小时一段（0-2, 2-4, ..., 22-24）
            this.senju$slots = new SenjuScheduleSlot[12];
            for (int i = 0; i < 12; i++) {
                int s = i * 2;
                int e = Math.min(24, (i + 1) * 2);
                senju$slots[i] = new SenjuScheduleSlot(s, e, null, null, null);
            }
        }
        return this.senju$slots;
    }

    @Override
    public boolean senju$slotsFieldIsNull() {
        // Lets callers test whether slots exist without the getter creating the defaults as a side
        // effect.
        return this.senju$slots == null;
    }

    @Override
    public void senju$setScheduleSlots(@Nullable SenjuScheduleSlot[] arr) {
        if (arr == null) {
            this.senju$slots = null;
        } else {
            // Keeps its own array, so later writes into the caller's array do not reach the stored
            // schedule; the slot objects themselves are shared.
            SenjuScheduleSlot[] copy = new SenjuScheduleSlot[arr.length];
            System.arraycopy(arr, 0, copy, 0, arr.length);
            this.senju$slots = copy;
        }
    }

    @Override
    public int senju$getCurrentSlotIndex() {
        return this.senju$currentSlotIdx;
    }

    @Override
    public void senju$setCurrentSlotIndex(int idx) {
        this.senju$currentSlotIdx = idx;
    }

    @Inject(method = "addAdditionalSaveData", at = @At("RETURN"))
    private void senju$onSaveAdditional(CompoundTag tag, CallbackInfo ci) {
        // The enabled flag and current index are written inside this branch as well, so a maid
        // whose slots were never created saves neither of them, and on load they read back as
        // false and -1.
        if (this.senju$slots != null) {
            ListTag list = new ListTag();
            for (int i = 0; i < senju$slots.length; i++) {
                SenjuScheduleSlot s = senju$slots[i];
                CompoundTag c = new CompoundTag();
                // Each slot is saved as one compound with hours under S and E; U, N and A are
                // written only when non-null, and the anchor is split into Px, Py and Pz.
                c.m_128405_("S", s.startHour());
                c.m_128405_("E", s.endHour());
                if (s.taskUid() != null) {
                    c.m_128359_("U", s.taskUid());
                }
                if (s.taskName() != null) {
                    c.m_128359_("N", s.taskName());
                }
                if (s.anchorName() != null) {
                    c.m_128359_("A", s.anchorName());
                }
                if (s.anchorPos() != null) {
                    c.m_128405_("Px", s.anchorPos().m_123341_());
                    c.m_128405_("Py", s.anchorPos().m_123342_());
                    c.m_128405_("Pz", s.anchorPos().m_123343_());
                }
                list.add(c);
            }
            tag.m_128365_("SenjuScheduleSlots", list);
            tag.m_128379_("SenjuScheduleEnabled", this.senju$enabled);
            tag.m_128405_("SenjuScheduleCurrentIdx", this.senju$currentSlotIdx);

            this.senju$lastSaveTick = ((EntityMaid)(Object)this).f_19797_;
        }
    }

    @Inject(method = "readAdditionalSaveData", at = @At("RETURN"))
    private void senju$onLoadAdditional(CompoundTag tag, CallbackInfo ci) {
        // 9 = 列表标签，10 = 复合标签
        if (tag.m_128425_("SenjuScheduleSlots", 9)) {
            // At most 24 entries are read; for example, a saved list of 30 yields 24 slots and the
            // rest are dropped. If the list key is absent, the slots keep whatever they held
            // before this call.
            ListTag list = tag.m_128437_("SenjuScheduleSlots", 10);
            int n = Math.min(list.size(), 24);
            this.senju$slots = new SenjuScheduleSlot[n];
            for (int i = 0; i < n; i++) {
                CompoundTag c = list.m_128728_(i);
                int sh = c.m_128451_("S");
                int eh = c.m_128451_("E");
                String uid = c.m_128441_("U") ? c.m_128461_("U") : null;
                String nm = c.m_128441_("N") ? c.m_128461_("N") : null;
                String anc = c.m_128441_("A") ? c.m_128461_("A") : null;
                BlockPos pos = null;
                // The anchor is restored only when all three coordinate keys are present; a
                // partial set gives a null anchor.
                if (c.m_128441_("Px") && c.m_128441_("Py") && c.m_128441_("Pz")) {
                    pos = new BlockPos(c.m_128451_("Px"), c.m_128451_("Py"), c.m_128451_("Pz"));
                }
                // Empty strings become null, so a slot saved with an empty value reads back the
                // same as one with no value.
                senju$slots[i] = new SenjuScheduleSlot(clamp(sh), clamp(eh), uid == null || uid.isEmpty() ? null : uid, nm == null || nm.isEmpty() ? null : nm, anc == null || anc.isEmpty() ? null : anc, pos);
            }
        }
        // Missing keys mean disabled and index -1.
        this.senju$enabled = tag.m_128441_("SenjuScheduleEnabled") && tag.m_128471_("SenjuScheduleEnabled");
        this.senju$currentSlotIdx = tag.m_128441_("SenjuScheduleCurrentIdx") ? tag.m_128451_("SenjuScheduleCurrentIdx") : -1;

        // 优先级快照 fallback：
        // 若 SCHEDULE_SUSPENDED_SECONDARY 中本 UUID 还没有快照，则用 SenjuMaidSchedulePersister 载入的快照补上；
        // putIfAbsent 避免覆盖已有快照。
        try {
            EntityMaid maid = (EntityMaid) (Object) this;
            if (this.senju$enabled && maid.m_9236_() != null && !maid.m_9236_().f_46443_) {
                UUID id = maid.m_20148_();
                if (id != null && !SenjuSchedulerState.SCHEDULE_SUSPENDED_SECONDARY.containsKey(id)) {
                    SenjuMaidSchedulePersister.Loaded loaded =
                            SenjuMaidSchedulePersister.loadFor(id);
                    if (loaded != null && loaded.supportSnapshot() != null && !loaded.supportSnapshot().isEmpty()) {
                        TaskPriorityData.SupportSnapshot prev =
                                SenjuSchedulerState.SCHEDULE_SUSPENDED_SECONDARY.putIfAbsent(id, loaded.supportSnapshot());
                        // A null previous value means this call inserted the snapshot. The restore
                        // is skipped when an entry already exists or when the loaded snapshot is
                        // null or empty.
                        if (prev == null) {
                            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [snapshot fallback] 重启后黄按钮快照恢复成功 (n={}, ticks={})", id,
                                    loaded.supportSnapshot().secondaryStates().size(), loaded.supportSnapshot().activatedAtTicks().size());
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // Failures here are logged and swallowed, so the slot and flag state read above stays
            // in place.
            SenjuSchedulerState.LOGGER.warn("[TLM senju] [snapshot fallback] 快照恢复失败", t);
        }
    }

    @Unique
    private static int clamp(int h) {
        if (h < 0) return 0;
        if (h > 24) return 24;
        return h;
    }
}
