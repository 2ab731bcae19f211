/*
 * Client screen for editing a maid's daily schedule: twelve hour-range slots, shown six per page
 * over two pages, each holding an optional task and an optional anchor, plus an on/off switch. The
 * slot list is filled from the maid's schedule holder in the constructor and again in
 * refreshFromServer. Hour, task and switch edits send the whole list and the flag back through
 * syncToServer, while clearing an anchor sends its own packet. The visible page's widgets are
 * rebuilt from scratch on init, on a page change and on refresh. While a coordinate overlay is
 * open, it gets mouse, key and character events first, and the screen beneath renders as if the
 * cursor were off screen.
 */
package com.briderio.tlmsenju.client.gui;

import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.client.gui.entity.maid.AbstractMaidContainerGui;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.briderio.tlmsenju.SenjuMod;
import com.briderio.tlmsenju.inventory.SenjuConfigContainer;
import com.briderio.tlmsenju.network.ISenjuScheduleHolder;
import com.briderio.tlmsenju.network.SenjuCoordC2SPacket;
import com.briderio.tlmsenju.network.SenjuNetwork;
import com.briderio.tlmsenju.network.SenjuScheduleRequestPacket;
import com.briderio.tlmsenju.network.SenjuScheduleSyncPacket;
import com.briderio.tlmsenju.task.SenjuScheduleSlot;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * Reuses the parent maid container screen for the inventory and task list, and draws the schedule
 * editor over it at an x offset of 80 from the GUI origin.
 */
public class SenjuConfigGui extends AbstractMaidContainerGui<SenjuConfigContainer> {
    private static final ResourceLocation CONFIG_BG = new ResourceLocation("touhou_little_maid", "textures/gui/maid_gui_config.png");

    /**
     * Slot index = page * SLOTS_PER_PAGE + row, so page 1, row 2 is slot 8; TOTAL_SLOTS is 12.
     */
    public static final int SLOTS_PER_PAGE = 6;
    public static final int PAGE_COUNT = 2;
    public static final int TOTAL_SLOTS = SLOTS_PER_PAGE * PAGE_COUNT;

    /**
     * Row r of a page is drawn at y = ROW_START_Y + r * ROW_STEP, so the sixth row (r = 5) sits at
     * 117, just above the pager at 121.
     */
    private static final int ROW_X = 91;
    private static final int ROW_START_Y = 52;
    private static final int ROW_STEP = 13;

    private static final int COLOR_TEXT = 0xFF333333;
    private static final int COLOR_PAGE_LABEL = 0xFF434343;

    private static final int PAGER_BTN_SIZE_W = 16;
    private static final int PAGER_BTN_SIZE_H = 12;
    private static final int PAGE_UP_Y = 121;
    private static final int PAGE_DOWN_Y = 151;
    private static final int PAGE_LABEL_Y = 133;

    private static final int FOOTER_LABEL_TIME_Y = 133;
    private static final int FOOTER_X = 92;
    private static final int FOOTER_TIME_Y = 134;
    private static final int FOOTER_TASK_Y = 146;

    /**
     * -1 means no slot is waiting for a task pick; otherwise this is the slot index that the next
     * task-list choice will be written into.
     */
    private int taskSelectSlotIndex = -1;
    /**
     * After construction this always holds TOTAL_SLOTS entries, because the defaults fill all
     * twelve and both loaders pad or truncate to twelve.
     */
    private final List<SenjuScheduleSlot> slots = new ArrayList<>(TOTAL_SLOTS);
    private int currentPage = 0;
    /**
     * Holds only the current page's row buttons, in row order, so list position equals slotIndex
     * minus the page offset.
     */
    private final List<SenjuPreciseSlotButton> pageButtons = new ArrayList<>(SLOTS_PER_PAGE);
    private Button pageUpButton;
    private Button pageDownButton;
    private SenjuToggleSwitch toggleSwitch;

    private boolean scheduleEnabled = false;
    /**
     * Non-null exactly while the coordinate popup is open; every input and render override below
     * checks it first.
     */
    private TaskCoordOverlay coordOverlay = null;

    public SenjuConfigGui(SenjuConfigContainer container, Inventory inv, Component titleIn) {
        super(container, inv, titleIn);
        // Defaults are built first so the list is complete even if the maid has no schedule or
        // loading throws.
        initDefaultSlots();
        tryLoadFromMaid();
    }

    /**
     * Splits the day into consecutive two-hour ranges, so slot i covers [2i, 2i+2): slot 3 is 6–8
     * and slot 11 is 22–24.
     */
    private void initDefaultSlots() {
        slots.clear();
        for (int i = 0; i < TOTAL_SLOTS; i++) {
            int s = i * 2;
            int e = (i + 1) * 2;
            // With twelve slots the last end is exactly 24, so this cap only matters if
            // TOTAL_SLOTS grows.
            if (e > 24) e = 24;
            slots.add(new SenjuScheduleSlot(s, e, null, null, null));
        }
    }

    /**
     * Any failure here is swallowed, leaving the defaults or whatever was copied before the error.
     */
    private void tryLoadFromMaid() {
        try {
            EntityMaid maid = this.maid;
            if (maid instanceof ISenjuScheduleHolder holder) {
                // 只在"本地 slots 字段为 null"时向服务端请求同步。
                boolean needRequest = holder.senju$slotsFieldIsNull();
                // The enabled flag and the current slot array are read even when a request was
                // just sent; the server's answer arrives later through refreshFromServer.
                scheduleEnabled = holder.senju$getScheduleEnabled();
                if (needRequest) {
                    SenjuMod.LOGGER.info("[TLM senju][GUI] local slots null -> requesting from server, maidId={}",
                            maid.m_19879_());
                    SenjuScheduleRequestPacket.send(maid.m_19879_());
                }
                SenjuScheduleSlot[] maidSlots = holder.senju$getScheduleSlots();
                if (maidSlots != null && maidSlots.length > 0) {
                    slots.clear();
                    // Extra holder slots beyond twelve are dropped. Missing ones are padded with
                    // default ranges based on position, so a holder with 5 slots gets 10–12, 12–14
                    // … 22–24 for slots 5–11.
                    int n = Math.min(maidSlots.length, TOTAL_SLOTS);
                    for (int i = 0; i < n; i++) slots.add(maidSlots[i].copy());
                    while (slots.size() < TOTAL_SLOTS) {
                        int s = slots.size() * 2;
                        int e = Math.min(24, (slots.size() + 1) * 2);
                        slots.add(new SenjuScheduleSlot(s, e, null, null, null));
                    }
                }
            }
        } catch (Throwable ignored) {}
    }

    // 收到服务端同步后调用：只更新数据并重建控件，不走 init()。
    public void refreshFromServer() {
        // Repeats the constructor's loading step, minus the request, and then swaps out the
        // widgets so they show the new data.
        try {
            EntityMaid maid = this.maid;
            if (maid instanceof ISenjuScheduleHolder holder) {
                scheduleEnabled = holder.senju$getScheduleEnabled();
                SenjuScheduleSlot[] maidSlots = holder.senju$getScheduleSlots();
                if (maidSlots != null && maidSlots.length > 0) {
                    slots.clear();
                    int n = Math.min(maidSlots.length, TOTAL_SLOTS);
                    for (int i = 0; i < n; i++) slots.add(maidSlots[i].copy());
                    while (slots.size() < TOTAL_SLOTS) {
                        int s = slots.size() * 2;
                        int e = Math.min(24, (slots.size() + 1) * 2);
                        slots.add(new SenjuScheduleSlot(s, e, null, null, null));
                    }
                }
            }
            // 移除旧的时段按钮与开关
            for (AbstractWidget w : this.m_6702_().toArray(new AbstractWidget[0])) {
                // A snapshot array is iterated so that removing from the live widget list does not
                // disturb the loop.
                if (w instanceof SenjuPreciseSlotButton || w instanceof SenjuToggleSwitch) {
                    this.m_6702_().remove(w);
                }
            }
            // pageButtons is emptied before the rebuild, so the removal pass inside
            // rebuildPageWidgetsNonInit only takes out the pager buttons and the toggle.
            pageButtons.clear();
            rebuildPageWidgetsNonInit();
            SenjuUiConfigLoader.UiConfig.ToggleSwitch refreshCfg = SenjuUiConfigLoader.CFG.toggleSwitch();
            int swX = this.f_97735_ + 80 + refreshCfg.x();
            int swY = this.f_97736_ + refreshCfg.y();
            // The toggle made by the rebuild is removed and replaced with one built from the
            // refreshed scheduleEnabled value.
            if (toggleSwitch != null) this.m_169411_(toggleSwitch);
            toggleSwitch = new SenjuToggleSwitch(swX, swY, refreshCfg.w(), refreshCfg.h(), scheduleEnabled,
                    v -> onToggleChanged(v));
            this.m_142416_(toggleSwitch);
            // Sets this screen as the client's current screen again once the widgets have been
            // replaced.
            Minecraft.m_91087_().m_91152_(this);
            SenjuMod.LOGGER.info("[TLM senju][GUI] refreshFromServer OK, slots={} enabled={}", slots.size(), scheduleEnabled);
        } catch (Throwable t) {
            SenjuMod.LOGGER.error("[TLM senju][GUI] refreshFromServer fail: {}", t.toString(), t);
        }
    }

    public boolean isInTaskSelectMode() { return taskSelectSlotIndex >= 0; }
    public int getTaskSelectSlotIndex() { return taskSelectSlotIndex; }

    @Override
    public void m_7856_() {
        // Runs the parent init first, then clears focus, which is the only focus change the
        // override below allows.
        super.m_7856_();
        // 清除焦点
        m_7522_(null);
        // 恢复切换界面前暂存的光标位置
        double[] staged = SenjuConfigTabButton.STAGED_CURSOR_POS;
        // A cursor position saved before switching screens is restored once; it is cleared right
        // after so later re-inits, such as the one in setTaskListOpen, leave the cursor alone.
        if (staged != null && staged.length == 2) {
            GLFW.glfwSetCursorPos(
                    Minecraft.m_91087_().m_91268_().m_85439_(), staged[0], staged[1]);
        }
        SenjuConfigTabButton.STAGED_CURSOR_POS = null;

        rebuildPageWidgets();
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        // 故意为空：不绘制默认标签。
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // While the overlay is open, every scroll goes to it and the page never changes.
        if (coordOverlay != null) { coordOverlay.mouseScrolled(mouseX, mouseY, delta); return true; }
        boolean handled = super.m_6050_(mouseX, mouseY, delta);
        if (handled) return true;
        // A delta near zero is treated as no scroll, so a zero delta can't cause a page change.
        if (Math.abs(delta) < 0.0001) return false;
        int before = currentPage;
        // Scrolling up (positive delta) moves to the previous page and scrolling down moves to the
        // next, clamped to 0..PAGE_COUNT-1. Widgets are rebuilt only when the page actually
        // changed.
        if (delta > 0) {
            if (currentPage > 0) currentPage--;
        } else {
            if (currentPage < PAGE_COUNT - 1) currentPage++;
        }
        if (currentPage != before) {
            rebuildPageWidgetsNonInit();
            return true;
        }
        return false;
    }

    private void rebuildPageWidgets() {
        pageButtons.clear();
        // On page 1 this starts at slot 6, so rows 0–5 show slots 6–11.
        int base = currentPage * SLOTS_PER_PAGE;
        for (int row = 0; row < SLOTS_PER_PAGE; row++) {
            int idx = base + row;
            if (idx >= slots.size()) break;
            SenjuPreciseSlotButton btn = new SenjuPreciseSlotButton(
                    f_97735_ + ROW_X, f_97736_ + ROW_START_Y + row * ROW_STEP, idx, slots.get(idx),
                    this::onAdjust, this::onAnchorClick, this::onAnchorRightClick, this::onTaskNameClick);
            // Keeps the highlight on the slot awaiting a task pick when the page is rebuilt or
            // revisited.
            if (idx == taskSelectSlotIndex) btn.setSelected(true);
            m_142416_(btn);
            pageButtons.add(btn);
        }
        // The ▲/▼ buttons get no-op press handlers and both of their state flags set false; paging
        // is done by the scroll handler.
        pageUpButton = Button.m_253074_(Component.m_237113_("▲"), bb -> {})
                .m_252987_(f_97735_ + 224 - 2, f_97736_ + PAGE_UP_Y, PAGER_BTN_SIZE_W, PAGER_BTN_SIZE_H).m_253136_();
        pageUpButton.f_93624_ = false; pageUpButton.f_93623_ = false;
        m_142416_(pageUpButton);
        pageDownButton = Button.m_253074_(Component.m_237113_("▼"), bb -> {})
                .m_252987_(f_97735_ + 224 - 2, f_97736_ + PAGE_DOWN_Y, PAGER_BTN_SIZE_W, PAGER_BTN_SIZE_H).m_253136_();
        pageDownButton.f_93624_ = false; pageDownButton.f_93623_ = false;
        m_142416_(pageDownButton);
        // The toggle's position and size come from the UI config, offset by 80 like the rest of
        // the editor panel.
        SenjuUiConfigLoader.UiConfig.ToggleSwitch cfg = SenjuUiConfigLoader.CFG.toggleSwitch();
        int swX = this.f_97735_ + 80 + cfg.x();
        int swY = this.f_97736_ + cfg.y();
        toggleSwitch = new SenjuToggleSwitch(swX, swY, cfg.w(), cfg.h(), scheduleEnabled, v -> onToggleChanged(v));
        m_142416_(toggleSwitch);
    }

    private void rebuildPageWidgetsNonInit() {
        // Removes exactly the widgets the previous rebuildPageWidgets added, so widgets don't pile
        // up across page changes.
        for (SenjuPreciseSlotButton b : pageButtons) this.m_169411_(b);
        if (pageUpButton != null) this.m_169411_(pageUpButton);
        if (pageDownButton != null) this.m_169411_(pageDownButton);
        if (toggleSwitch != null) this.m_169411_(toggleSwitch);
        rebuildPageWidgets();
    }

    private void onAdjust(int slotIndex, boolean isStart, int deltaHour) {
        SenjuScheduleSlot s = slots.get(slotIndex);
        if (isStart) {
            int newStart = s.startHour() + deltaHour;
            // Keeps 0 ≤ start < end ≤ 24: with 6–8, start −1 gives 5–8, but start +2 would make
            // 8–8 and is ignored without a sync.
            if (newStart < 0 || newStart >= s.endHour()) return;
            s.setStartHour(newStart);
            syncToServer();
        } else {
            int newEnd = s.endHour() + deltaHour;
            // An end that would reach the start or go past 24 is rejected, so a slot can never be
            // empty or wrap past midnight.
            if (newEnd <= s.startHour() || newEnd > 24) return;
            s.setEndHour(newEnd);
            syncToServer();
        }
    }

    private void onAnchorClick(int slotIndex) {
        // 以所点按钮的位置作为坐标弹层的锚点
        int pageOffset = currentPage * SLOTS_PER_PAGE;
        // Maps the global slot to its row on the current page, e.g. slot 7 on page 1 is row 1. If
        // that misses, slotIndex itself is tried as a row index.
        int localIdx = slotIndex - pageOffset;
        SenjuPreciseSlotButton btn = (localIdx >= 0 && localIdx < pageButtons.size()) ? pageButtons.get(localIdx) : null;
        // Without a button, the popup is anchored at the first row's position.
        if (btn == null && slotIndex >= 0 && slotIndex < pageButtons.size()) btn = pageButtons.get(slotIndex);
        int ax = btn != null ? btn.m_252754_() + SenjuPreciseSlotButton.ANCHOR_X : f_97735_ + ROW_X + SenjuPreciseSlotButton.ANCHOR_X;
        int ay = btn != null ? btn.m_252907_() + 1 : f_97736_ + (ROW_START_Y + 1) + 1;
        // The overlay is given the local player's UUID, or a random one when there is no player.
        UUID owner = Minecraft.m_91087_().f_91074_ != null
                ? Minecraft.m_91087_().f_91074_.m_20148_()
                : UUID.randomUUID();
        coordOverlay = new TaskCoordOverlay(maid.m_19879_(), slotIndex, ax, ay, owner,
                slots.get(slotIndex), this::closeCoordOverlay);
        // Replaces the current screen with a blocker that wraps this one; closeCoordOverlay
        // switches back.
        f_96541_.m_91152_(new FullScreenBlockerScreen(this));
    }

    private void closeCoordOverlay() {
        coordOverlay = null;
        // Only switches back when the blocker is still the current screen, so another screen that
        // opened in the meantime is not replaced.
        if (f_96541_ != null && f_96541_.f_91080_ instanceof FullScreenBlockerScreen) {
            f_96541_.m_91152_(this);
        }
    }

    private void onAnchorRightClick(int slotIndex) {
        if (slotIndex < 0 || slotIndex >= slots.size()) return;
        SenjuScheduleSlot s = slots.get(slotIndex);
        // A slot without an anchor is left unchanged and sends nothing.
        if (!s.hasAnchorPos()) return;
        s.setAnchor(null, null);
        // 右键立刻下发 C2S 清除服务端锚点。
        try {
            // Only the anchor of this one slot is cleared on the server, not the whole schedule; a
            // send failure is ignored and the local anchor stays cleared.
            SenjuNetwork.CHANNEL.sendToServer(SenjuCoordC2SPacket.clearSlot(maid.m_19879_(), slotIndex));
        } catch (Throwable ignored) {}
    }

    private void onTaskNameClick(int slotIndex) {
        // Clicking the same task name twice cancels the pick and closes the task list; clicking
        // another slot's name moves the pick to that slot.
        if (taskSelectSlotIndex == slotIndex) {
            taskSelectSlotIndex = -1;
            setTaskListOpen(false);
        } else {
            taskSelectSlotIndex = slotIndex;
            setTaskListOpen(true);
        }
    }

    @Override
    protected void taskButtonPressed(IMaidTask task, boolean enable) {
        // 在任务列表中选中任务后，写入当前正在选择的时段；空闲任务清空该时段的任务。
        if (!enable) return;
        if (taskSelectSlotIndex < 0) return;
        if (task == null) return;
        if (taskSelectSlotIndex >= slots.size()) return;
        SenjuScheduleSlot s = slots.get(taskSelectSlotIndex);
        ResourceLocation uid = task.getUid();
        // Any task whose uid path is "idle" counts as idle, whatever its namespace, and clears the
        // slot's task.
        boolean isIdle = uid != null && ("touhou_little_maid".equals(uid.m_135827_()) && "idle".equals(uid.m_135815_()) || "idle".equals(uid.m_135815_()));
        if (isIdle) {
            s.setTask(null, null);
        } else {
            String displayName = null;
            // The display name is kept only when it is non-empty; otherwise null is stored next to
            // the uid string.
            try { Component name = task.getName(); if (name != null && !name.getString().isEmpty()) displayName = name.getString(); } catch (Throwable ignored) {}
            s.setTask(uid.toString(), displayName);
        }
        // Pick mode ends before the sync, so every successful pick closes the list.
        taskSelectSlotIndex = -1;
        setTaskListOpen(false);
        syncToServer();
    }

    private void setTaskListOpen(boolean open) {
        // 通过反射切换父类的 TASK_LIST_OPEN 静态开关，然后重新初始化界面。
        try {
            // The parent's private static flag is set by reflection, then init is re-run so the
            // parent lays out the task list in its new state.
            Field field = AbstractMaidContainerGui.class.getDeclaredField("TASK_LIST_OPEN");
            field.setAccessible(true);
            field.set(null, open);
            // Re-running init rebuilds the page widgets, so the selected highlight follows
            // taskSelectSlotIndex at that moment.
            m_7856_();
        } catch (Throwable t) {
            SenjuMod.LOGGER.warn("[TLM senju] setTaskListOpen fail: {}", t.toString());
        }
        // Runs even when reflection failed, so a failed close still leaves pick mode.
        if (!open) taskSelectSlotIndex = -1;
    }

    private void onToggleChanged(boolean newValue) {
        scheduleEnabled = newValue;
        SenjuMod.LOGGER.info("[TLM senju][CLIENT] onToggleChanged enabled={}", newValue);
        syncToServer();
    }

    private void syncToServer() {
        try {
            SenjuMod.LOGGER.info("[TLM senju][CLIENT] syncToServer: maidId={} enabled={} slots={}",
                    maid.m_19879_(), scheduleEnabled, slots.size());
            // Sends the full slot list with the enabled flag; a failure is only logged, and local
            // edits stay in place.
            SenjuScheduleSyncPacket.send(maid.m_19879_(), scheduleEnabled, slots);
        } catch (Throwable t) {
            SenjuMod.LOGGER.error("[TLM senju][CLIENT] syncToServer FAIL: {}", t.toString(), t);
        }
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        super.m_7286_(graphics, partialTick, mouseX, mouseY);
        // The schedule panel is drawn over the parent background at (80, 28) from the GUI origin,
        // from a 256×256 texture.
        graphics.m_280163_(CONFIG_BG, this.f_97735_ + 80, this.f_97736_ + 28, 0, 0,
                f_97726_, f_97727_, 256, 256);
        Font font = Minecraft.m_91087_().f_91062_;
        // 标题
        int titleX = this.f_97735_ + 80 + SenjuUiConfigLoader.CFG.title().x();
        int titleY = this.f_97736_ + SenjuUiConfigLoader.CFG.title().y();
        int titleZ = SenjuUiConfigLoader.CFG.title().z();
        graphics.m_280168_().m_85836_();
        // The title is pushed to the configured z depth inside its own push/pop, so the shift
        // doesn't reach later drawing.
        graphics.m_280168_().m_252880_(0, 0, titleZ);
        graphics.m_280056_(font, I18n.m_118938_("gui.tlm_senju.schedule.title"), titleX, titleY, SenjuUiConfigLoader.CFG.title().color(), false);
        graphics.m_280168_().m_85849_();
        renderClockIcon(graphics);
        String timeLabel = I18n.m_118938_("gui.tlm_senju.schedule.current_time_prefix");
        PoseStack ps = graphics.m_280168_();
        ps.m_85836_();
        // Text is drawn at 0.8 scale, so positions are divided by 0.8 to land at the unscaled
        // spot: a target x of 192 becomes 240, and 240 × 0.8 puts it back at 192.
        ps.m_85841_(0.8F, 0.8F, 1f);
        graphics.m_280056_(font, timeLabel,
                Math.round((f_97735_ + FOOTER_X) / 0.8F), Math.round((f_97736_ + FOOTER_LABEL_TIME_Y) / 0.8F),
                COLOR_TEXT, false);
        ps.m_85849_();
        int[] hm = currentGameHourMinute();
        int hour = hm[0], min = hm[1];
        // Widths are measured at full size and multiplied by 0.8 to match the scaled text. The
        // colon sits after the label, a 2-pixel gap and the hour digits, rounded up.
        int prefixW = (int)(font.m_92895_(timeLabel) * 0.8F);
        float hScale = font.m_92895_(String.valueOf(hour)) * 0.8F;
        int colonX = f_97735_ + FOOTER_X + prefixW + 2 + (int) Math.ceil(hScale);
        SenjuPreciseSlotButton.drawColonTime(graphics, font, hour, min, colonX, f_97736_ + FOOTER_TIME_Y, COLOR_TEXT);
        // The footer task is whatever slot covers the current in-game hour; no match, or an idle
        // match, shows the idle text.
        SenjuScheduleSlot cur = findSlotByHour(hour);
        String taskDisp = (cur != null && !cur.isIdle()) ? cur.taskName() : I18n.m_118938_("gui.tlm_senju.common.idle");
        PoseStack taskPs = graphics.m_280168_();
        taskPs.m_85836_();
        taskPs.m_85841_(0.8F, 0.8F, 1f);
        graphics.m_280056_(font, I18n.m_118938_("gui.tlm_senju.schedule.current_task_format", taskDisp),
                Math.round((f_97735_ + FOOTER_X) / 0.8F), Math.round((f_97736_ + FOOTER_TASK_Y) / 0.8F),
                COLOR_TEXT, false);
        taskPs.m_85849_();
        // 页码 "1/2" 在任务按钮列的水平范围内居中显示。
        String pageLabel = (currentPage + 1) + "/" + PAGE_COUNT;
        int labelW = font.m_92895_(pageLabel);
        // 任务按钮相对行起点的局部坐标 X=109，宽 W=55
        int taskRectX = f_97735_ + ROW_X + SenjuPreciseSlotButton.TASK_X;  // 任务按钮全局 left x
        // For a centered label of width 18, the x offset is (TASK_W − 18) / 2 from the task
        // column's left edge.
        int pageLabelX = taskRectX + (SenjuPreciseSlotButton.TASK_W - labelW) / 2;  // 水平居中
        graphics.m_280056_(font, pageLabel, pageLabelX,
                f_97736_ + PAGE_LABEL_Y,
                COLOR_PAGE_LABEL, false);
    }

    private void renderClockIcon(GuiGraphics graphics) {
        SenjuUiConfigLoader.UiConfig.ClockIcon cfg = SenjuUiConfigLoader.CFG.clockIcon();
        int ix = f_97735_ + 80 + cfg.x(), iy = f_97736_ + cfg.y();
        int size = cfg.size();
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(ix, iy, cfg.z());
        try {
            // Item icons render at 16 pixels, so size / 16 scales the clock to the configured
            // size: size 32 draws it at 2×.
            graphics.m_280168_().m_85841_(size / 16f, size / 16f, 1f);
            graphics.m_280480_(new ItemStack(Items.f_42524_), 0, 0);
        } catch (Throwable ignored) {}
        graphics.m_280168_().m_85849_();
    }

    @Override
    protected void initAdditionWidgets() {}
    @Override
    protected void renderAddition(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}

    // 只允许清除焦点，设置非空焦点的请求被忽略。
    @Override
    public void m_7522_(@Nullable GuiEventListener pFocused) {
        if (pFocused != null) return;
        super.m_7522_(pFocused);
    }

    private int[] currentGameHourMinute() {
        Minecraft mc = Minecraft.m_91087_();
        // Gives 00:00 when there is no client or level.
        if (mc == null || mc.f_91073_ == null) return new int[]{0, 0};
        ClientLevel level = mc.f_91073_;
        long dayTime = level.m_46468_();
        // A day is 24000 ticks, 1000 per hour, with tick 0 at 06:00. For example 18500 gives hour
        // (6 + 18) % 24 = 0 and minute 500 × 60 / 1000 = 30, so 00:30.
        long ticks = dayTime % 24000L;
        long hourT = ticks / 1000L, fracT = ticks % 1000L;
        int hourOfDay = (int)((6L + hourT) % 24L);
        int minute = (int)((fracT * 60L) / 1000L);
        return new int[]{hourOfDay, minute};
    }

    // 返回以 [start, end) 覆盖 hour 的时段；多个时段重叠时优先返回第一个非空闲的，
    // 全为空闲时返回第一个命中的。start >= end 的时段跳过。
    @Nullable
    private SenjuScheduleSlot findSlotByHour(int hour) {
        SenjuScheduleSlot firstMatch = null;
        for (SenjuScheduleSlot s : slots) {
            int start = s.startHour(), end = s.endHour();
            // Hour values are whole hours compared against half-open ranges, so a 22–24 slot
            // matches hours 22 and 23.
            if (end <= start) continue;
            if (hour >= start && hour < end) {
                if (firstMatch == null) firstMatch = s;
                // A later non-idle slot beats an earlier idle one covering the same hour; an
                // earlier non-idle one wins at once.
                if (!s.isIdle()) return s;
            }
        }
        return firstMatch;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // 弹层打开时，底层界面以界面外的鼠标坐标渲染，避免底层控件显示悬停状态。
        if (coordOverlay != null) {
            // The fixed coordinates −32768 are the off-screen cursor position the screen beneath
            // is rendered with; the overlay itself still gets the real mouse.
            super.m_88315_(graphics, -32768, -32768, partialTick);
        } else {
            super.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
        if (coordOverlay != null) {
            coordOverlay.renderOverlay(graphics, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int btn) {
        // overlay 可见时先交给 overlay 处理，处理了就不再交给 GUI，避免双触发。
        if (coordOverlay != null && coordOverlay.mouseClicked(mouseX, mouseY, btn)) return true;
        // A click the overlay does not consume falls through to the screen's widgets even while
        // the overlay is open.
        return super.m_6375_(mouseX, mouseY, btn);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int btn) {
        if (coordOverlay != null) {
            // The overlay always sees the release, but the release reaches the screen only when no
            // prompt is pending.
            coordOverlay.mouseReleased(mouseX, mouseY, btn);
            // overlay 还在等用户输入时吞掉事件，不交给 GUI。
            if (coordOverlay.hasPrompt()) return true;
        }
        return super.m_6348_(mouseX, mouseY, btn);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (coordOverlay != null) {
            // Keys go to the overlay first. While it has a pending prompt, keys it ignores are
            // swallowed too, so typing can't reach the screen; the character handler below follows
            // the same rule.
            if (coordOverlay.keyPressed(keyCode, scanCode, modifiers)) return true;
            if (coordOverlay.hasPrompt()) return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char ch, int mods) {
        if (coordOverlay != null) {
            if (coordOverlay.charTyped(ch, mods)) return true;
            if (coordOverlay.hasPrompt()) return true;
        }
        return super.m_5534_(ch, mods);
    }
}
