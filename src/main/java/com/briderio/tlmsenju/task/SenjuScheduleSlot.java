/*
 * Holds one timetable entry: an hour range, the task to run in it, and an optional named anchor
 * with a position. Hours pass through clamp in every constructor and hour setter, and each
 * position passes through m_7949_ before it is stored, so both rules hold however the slot is
 * built or edited. copy returns a separate slot built through the full constructor.
 */
package com.briderio.tlmsenju.task;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

/**
 * Senju-FREE 单个时段绑定：在 startHour ~ endHour 这个小时段内，女仆执行 taskUid 任务。
 * <p>
 * - startHour / endHour 都是 0..24 的整小时（越界时被夹到该范围）。
 * - 锚点：taskUid 需要绑定坐标时，记录 anchorName + anchorPos。
 * </p>
 *
 * <p>不变性：
 *   - startHour / endHour 总是 0..24 内。
 *   - taskUid 非空 → 该时段是个"实际任务时段"；taskUid 为 null 或空 → "空闲时段"。
 *   - anchorName / anchorPos 是绑定到该时段的锚点快照。
 * </p>
 */
public class SenjuScheduleSlot {

    private int startHour;    // 0..24
    private int endHour;      // 0..24
    @Nullable private String taskUid;      // TaskType id；时段空闲时为 null
    @Nullable private String taskName;     // 任务显示名（冗余）
    @Nullable private String anchorName;   // 时段绑定的命名锚点
    @Nullable private BlockPos anchorPos;  // 锚点坐标快照

    /**
     * The other two constructors delegate here. No order between start and end is checked, so a
     * start of 22 and an end of 6 are both kept as given.
     */
    public SenjuScheduleSlot(int startHour, int endHour,
                             @Nullable String taskUid, @Nullable String taskName,
                             @Nullable String anchorName, @Nullable BlockPos anchorPos) {
        this.startHour = clamp(startHour);
        this.endHour = clamp(endHour);
        this.taskUid = taskUid;
        this.taskName = taskName;
        this.anchorName = anchorName;
        this.anchorPos = anchorPos != null ? anchorPos.m_7949_() : null;
    }

    public SenjuScheduleSlot(int startHour, int endHour,
                             @Nullable String taskUid, @Nullable String taskName,
                             @Nullable String anchorName) {
        this(startHour, endHour, taskUid, taskName, anchorName, null);
    }

    /** 简化构造：taskUid = taskName = taskId，anchorPos = null */
    public SenjuScheduleSlot(int startHour, int endHour, @Nullable String taskId, @Nullable String anchorName) {
        this(startHour, endHour, taskId, taskId, anchorName, null);
    }

    /**
     * Out-of-range hours saturate rather than wrap: -3 becomes 0 and 30 becomes 24.
     */
    private static int clamp(int h) {
        if (h < 0) return 0;
        if (h > 24) return 24;
        return h;
    }

    /** 起始小时 0..24 */
    public int startHour() { return startHour; }
    /** 结束小时 0..24 */
    public int endHour() { return endHour; }
    @Nullable public String taskUid() { return taskUid; }
    /**
     * Falls back to the uid when no separate name is set, so after setTask(uid, null) both getters
     * return uid.
     */
    @Nullable public String taskName() { return taskName != null ? taskName : taskUid; }
    @Nullable public String anchorName() { return anchorName; }
    @Nullable public BlockPos anchorPos() { return anchorPos; }
    public boolean hasAnchorPos() { return anchorPos != null; }

    public void setStartHour(int h) { this.startHour = clamp(h); }
    public void setEndHour(int h) { this.endHour = clamp(h); }
    /**
     * Replaces uid and name together; the anchor fields are left as they were.
     */
    public void setTask(@Nullable String uid, @Nullable String name) {
        this.taskUid = uid;
        this.taskName = name;
    }
    public void setTaskId(@Nullable String id) { setTask(id, id); }
    public void setAnchorName(@Nullable String n) { this.anchorName = n; }
    public void setAnchorPos(@Nullable BlockPos p) { this.anchorPos = p != null ? p.m_7949_() : null; }
    public void setAnchor(@Nullable String n, @Nullable BlockPos p) {
        this.anchorName = n;
        this.anchorPos = p != null ? p.m_7949_() : null;
    }

    /** 时段起始小时的显示文本（如 "6:00"） */
    public String displayStart() { return display(startHour); }
    /** 时段结束小时的显示文本（如 "7:00"；24 显示为 0:00） */
    public String displayEnd() { return display(endHour); }
    /**
     * Static, so it also formats hours that are not held in a slot; no zero padding is added, so 9
     * gives 9:00.
     */
    public static String display(int h) {
        int hh = h % 24;       // 24 → 0；其他照常
        return hh + ":00";
    }

    /** 时段是否为空闲（未安插任何任务） */
    public boolean isIdle() { return taskUid == null || taskUid.isEmpty(); }

    /** 拷贝（锚点坐标另建新对象） */
    public SenjuScheduleSlot copy() {
        // The position is wrapped in a new BlockPos and then passes through m_7949_ again in the
        // constructor; re-clamping the hours changes nothing since they are already within 0..24.
        return new SenjuScheduleSlot(startHour, endHour, taskUid, taskName, anchorName,
                anchorPos != null ? new BlockPos(anchorPos) : null);
    }
}
