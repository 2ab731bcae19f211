/*
 * Builds and refreshes the custom widgets laid over the maid screen's task list during its Init
 * event. These are a task button for each occupied row, a toggle and preferred-item slot for rows
 * whose task has a tri-state button, a settings gear on page zero's idle first row, and page-flip
 * buttons with a page label. All positions derive from leftPos, topPos and a row index, and the
 * toggle and slot coordinates are chained off the button ones. Existing widgets are found by
 * scanning m_6702_() and reused in place, while off-page ones are moved to -99999 rather than
 * removed. Errors are caught per widget, so one failure does not stop the rest.
 */
package com.briderio.tlmsenju.client.gui;

import com.github.tartaricacid.touhoulittlemaid.api.event.client.MaidContainerGuiEvent;
import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.client.gui.entity.maid.AbstractMaidContainerGui;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.briderio.tlmsenju.client.gui.override.PageLabelWidget;
import com.briderio.tlmsenju.client.gui.override.SenjuPreferredItemSlot;
import com.briderio.tlmsenju.client.gui.override.SenjuTaskButton;
import com.briderio.tlmsenju.task.TaskVisibility;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 覆盖任务列表的控件注册工具类。
 *
 * <p>本类专注"用什么参数往 event 注册按钮 / 开关 / 槽位 / 齿轮 / 翻页控件"的纯注册流程。
 * 坐标、尺寸、反射调用（{@code addRenderableWidget} 多签名回退）均在此处集中实现。</p>
 *
 * <p>坐标与尺寸：</p>
 * <ul>
 *   <li>任务按钮：{@link #btnX}/{@link #btnY} — leftPos-89 / topPos+23+19×行，宽 = 83 × 高 = 19。</li>
 *   <li>开关小图标：{@link #toggleX}/{@link #toggleY} — leftPos-7 / 按钮 Y+4，11 × 11。</li>
 *   <li>槽位：{@link #slotX} = toggleX + 11 + 2 / {@link #slotY} = toggle Y - 2 - 2，16 × 16。</li>
 *   <li>翻页：由 {@link #createPageFlipControls} 从官方槽位取坐标，或退化用 leftPos/topPos 推算。</li>
 * </ul>
 */
final class SenjuOverrideWidgetRegistrar {

    private static final Logger LOG = LogManager.getLogger();

    /** 设置齿轮按钮 id。 */
    private static final String GEAR_BTN_ID = "senju_disable_panel_settings";

    private SenjuOverrideWidgetRegistrar() {}

    /* ---------- onInit 坐标（由本类统一维护） ---------- */

    /** 任务按钮左上角 X = leftPos - 89。 */
    static int btnX(int leftPos) { return leftPos + SenjuOverrideTaskListUI.BTN_X_OFFSET; }

    /** 任务按钮左上角 Y = topPos + 23 + 19 * rowIdx。 */
    static int btnY(int topPos, int rowIdx) {
        // Rows stack by BTN_H, so row 2 sits exactly two button heights below row 0 and adjacent
        // buttons touch without a gap.
        return topPos + SenjuOverrideTaskListUI.BTN_Y_OFFSET
                + SenjuOverrideTaskListUI.BTN_H * rowIdx;
    }

    /** 开关小图标左上角 X。 */
    static int toggleX(int leftPos) { return leftPos + SenjuOverrideLayout.TOGGLE_X_OFFSET; }

    /** 开关小图标左上角 Y。 */
    static int toggleY(int topPos, int rowIdx) {
        // The toggle Y is chained from btnY, so it follows its row; the +4 plus TOGGLE_Y_UPDOWN is
        // its vertical offset within that row.
        return btnY(topPos, rowIdx) + 4
                + SenjuOverrideLayout.TOGGLE_Y_UPDOWN;
    }

    /** 槽位左上角 X。 */
    static int slotX(int leftPos) {
        // The slot starts after the toggle's full width plus PREF_X_GAP, so changing TOGGLE_SIZE
        // shifts the slot by the same amount.
        return toggleX(leftPos) + SenjuOverrideLayout.TOGGLE_SIZE
                + SenjuOverrideLayout.PREF_X_GAP;
    }

    /** 槽位左上角 Y。 */
    static int slotY(int topPos, int rowIdx) {
        // Chained from toggleY, so the slot moves with its toggle; the extra -2 is applied on top
        // of PREF_Y_ALIGN_OFF.
        return toggleY(topPos, rowIdx)
                + SenjuOverrideLayout.PREF_Y_ALIGN_OFF
                - 2;
    }

    /* =================================================================
     *  1. 任务按钮注册
     * ================================================================= */

    /**
     * 为当前页每个任务注册 {@link SenjuTaskButton}，并移走不在当前页的同类按钮。
     *
     * @param event     MaidContainerGui Init 事件
     * @param maid      当前女仆实体
     * @param pageUids  当前页全部 ResourceLocation（空位传 null）
     * @param leftPos   GUI 左上角 X
     * @param topPos    GUI 左上角 Y
     * @param officialBtnByUid 官方按钮 → uid 映射，用于从 proxy.getMessage() 提取显示名
     */
    static void createTaskButtons(MaidContainerGuiEvent.Init event,
                                  EntityMaid maid,
                                  List<ResourceLocation> pageUids,
                                  int leftPos,
                                  int topPos,
                                  Map<ResourceLocation, AbstractWidget> officialBtnByUid) {
        // The height equals the row pitch used by btnY.
        // i is the row index even for null entries, so an empty slot leaves its row blank rather
        // than moving later tasks up.
        for (int i = 0; i < pageUids.size(); i++) {
            ResourceLocation uid = pageUids.get(i);
            if (uid == null) continue;
            Component label = getTaskLabel(uid, officialBtnByUid);
            ItemStack icon = SenjuTaskListData.getIconForTask(uid);
            // A fresh button is built on every Init, and any older one for the same uid is cleared
            // out below before this one is added.
            SenjuTaskButton our = new SenjuTaskButton(
                    btnX(leftPos), btnY(topPos, i), SenjuOverrideTaskListUI.BTN_W, SenjuOverrideTaskListUI.BTN_H, label, icon, uid, maid);
            // f_93624_ and f_93623_ are set true here and again in addRenderableWidgetReflect and
            // the page pass below, so a current-page button ends with both flags on whichever path
            // it takes.
            our.f_93624_ = true;
            our.f_93623_ = true;
            // The id is derived from the uid, so each task maps to the same id across repeated
            // Init passes.
            String bid = "senju_override_btn_" + uid;
            try {
                // Removal happens in two steps: first the event entry by id, then any
                // SenjuTaskButton with this uid still in the screen list. This keeps repeated Init
                // calls from leaving two buttons for one task.
                if (event.hasButton(bid)) {
                    try { event.removeButton(bid); } catch (Throwable ignored) {}
                }
                removeOldButtonByUid(event, uid);
                // The button is registered with the event and then also added to the screen's
                // renderable list by reflection. A reflection failure is only logged at debug
                // level and the event registration stays.
                event.addButton(bid, our);
                addRenderableWidgetReflect(event.getGui(), our);
            } catch (Throwable t) {
                // A failure for this uid is logged and the loop moves on to the next row.
                LOG.warn("[TLM_senju][OVERRIDE_UI] createOurTaskButtons fail uid={}: {}", uid, t.toString());
            }
        }
        // 刷新当前页可见性 + 移出范围外
        Set<ResourceLocation> pageSet = new HashSet<>(pageUids);
        // This pass and the next scan the whole screen list, so buttons created for earlier pages
        // are handled too. Those whose uid is on this page get both flags set, and the rest are
        // parked below.
        try {
            for (GuiEventListener w : event.getGui().m_6702_()) {
                if (w instanceof SenjuTaskButton stb && pageSet.contains(stb.taskUid)) {
                    stb.f_93623_ = true;
                    stb.f_93624_ = true;
                }
            }
        } catch (Throwable ignored) {}
        // Buttons from other pages get -99999 for both coordinates and both flags cleared. They
        // stay in the list until their page is shown again, when removeOldButtonByUid replaces
        // them with a newly placed button.
        for (GuiEventListener w : event.getGui().m_6702_()) {
            if (w instanceof SenjuTaskButton stb && !pageSet.contains(stb.taskUid)) {
                stb.m_252865_(-99999);
                stb.m_253211_(-99999);
                stb.f_93623_ = false;
                stb.f_93624_ = false;
            }
        }
    }

    /** 移除同 uid 的多余 SenjuTaskButton（防重複注册）。 */
    private static void removeOldButtonByUid(MaidContainerGuiEvent.Init event, ResourceLocation uid) {
        try {
            // Removing through the iterator avoids a ConcurrentModificationException during the
            // scan. Any exception is swallowed, so the caller still goes on to add the new button.
            Iterator<? extends GuiEventListener> it = event.getGui().m_6702_().iterator();
            while (it.hasNext()) {
                GuiEventListener w = it.next();
                // Matching is on uid alone, so every SenjuTaskButton for that task is removed, not
                // only the first.
                if (w instanceof SenjuTaskButton stb && Objects.equals(stb.taskUid, uid)) {
                    it.remove();
                }
            }
        } catch (Throwable ignored) {}
    }

    /**
     * 将 SenjuTaskButton 加入 Screen 渲染列表（按签名动态匹配，跳过变参重载）。
     */
    private static void addRenderableWidgetReflect(
            AbstractMaidContainerGui<?> parentGui,
            SenjuTaskButton our) {
        try {
            our.f_93623_ = true;
            our.f_93624_ = true;
            // 先尝试单参数版本
            try {
                // Screen's addRenderableWidget is looked up by name and invoked reflectively. The
                // single GuiEventListener signature is tried first, and the method returns at the
                // first successful invoke.
                Method mSingle = Screen.class
                        .getDeclaredMethod("addRenderableWidget", GuiEventListener.class);
                mSingle.setAccessible(true);
                mSingle.invoke(parentGui, our);
                return;
            } catch (Throwable noSingle) {
                // 降级遍历：跳过变参 addRenderableWidget(GuiEventListener...)，匹配首个可接收本按钮的单参数重载
                for (Method mm : Screen.class.getDeclaredMethods()) {
                    // The varargs overload takes one array parameter, which isAssignableFrom
                    // rejects for the button class, so only a single-widget overload can be
                    // chosen. The first match in getDeclaredMethods order wins.
                    if ("addRenderableWidget".equals(mm.getName())) {
                        Class<?>[] pts = mm.getParameterTypes();
                        if (pts.length == 1 && pts[0].isAssignableFrom(our.getClass())) {
                            mm.setAccessible(true);
                            mm.invoke(parentGui, our);
                            return;
                        }
                    }
                }
                // Reaching here means no overload fitted; the exception lands in the outer catch
                // and is logged at debug level with the uid.
                throw new IllegalStateException("no addRenderableWidget overload found");
            }
        } catch (Throwable tt) {
            LOG.debug("[TLM_senju][OVERRIDE_UI] addRenderableWidget uid={} fail: {}", our.taskUid, tt.toString());
        }
    }

    /* =================================================================
     *  2. 开关 + 槽位注册 / 更新
     * ================================================================= */

    /**
     * 为当前页非 IDLE 且带三态按钮的任务注册或更新 {@link SenjuToggleButton} + {@link SenjuPreferredItemSlot}；
     * 无三态按钮的任务隐藏其已有开关与槽位。
     *
     * <p>位置固定使用 {@link #toggleX}/{@link #toggleY}/{@link #slotX}/{@link #slotY}。</p>
     */
    static void createTogglesAndSlots(MaidContainerGuiEvent.Init event,
                                      EntityMaid maid,
                                      List<ResourceLocation> pageUids,
                                      int leftPos,
                                      int topPos) {
        // 一次性建 uid → toggle / slot 的 map，避免嵌套扫表
        Map<ResourceLocation, SenjuToggleButton> existingToggles = new HashMap<>();
        Map<ResourceLocation, SenjuPreferredItemSlot> existingSlots = new HashMap<>();
        // The index is built once per call. If two toggles or slots share a task id, the later one
        // in the list replaces the earlier in the map, and only that one gets updated.
        for (GuiEventListener w : event.getGui().m_6702_()) {
            if (w instanceof SenjuToggleButton t) {
                existingToggles.put(t.getTaskId(), t);
            } else if (w instanceof SenjuPreferredItemSlot slot) {
                existingSlots.put(slot.getTaskId(), slot);
            }
        }
        for (int i = 0; i < pageUids.size(); i++) {
            ResourceLocation uid = pageUids.get(i);
            // Idle rows get no toggle or slot, which leaves that position free for the settings
            // gear.
            if (uid == null || SenjuTaskListData.isIdleUid(uid)) continue;
            // For tasks without a tri-state button, only existing widgets are hidden; nothing new
            // is created for them.
            if (!TaskVisibility.hasTriStateButton(uid)) {
                SenjuToggleButton hiddenToggle = existingToggles.get(uid);
                if (hiddenToggle != null) {
                    hiddenToggle.m_252865_(-99999);
                    hiddenToggle.m_253211_(-99999);
                    hiddenToggle.f_93624_ = false;
                    hiddenToggle.f_93623_ = false;
                }
                SenjuPreferredItemSlot hiddenSlot = existingSlots.get(uid);
                if (hiddenSlot != null) {
                    hiddenSlot.m_252865_(-99999);
                    hiddenSlot.m_253211_(-99999);
                    hiddenSlot.f_93624_ = false;
                    hiddenSlot.f_93623_ = false;
                }
                continue;
            }
            // Coordinates depend on the row index i, so a task that lands on a different row after
            // a page change is repositioned here.
            int tx = toggleX(leftPos);
            int ty = toggleY(topPos, i);
            int sx = slotX(leftPos);
            int sy = slotY(topPos, i);
            try {
                SenjuToggleButton toggle = existingToggles.get(uid);
                // An existing toggle is moved, resized and re-enabled in place. It keeps its own
                // state, which decides slot visibility below.
                if (toggle != null) {
                    toggle.m_252865_(tx);
                    toggle.m_253211_(ty);
                    toggle.m_93674_(SenjuOverrideLayout.TOGGLE_SIZE);
                    toggle.setHeight(SenjuOverrideLayout.TOGGLE_SIZE);
                    toggle.f_93624_ = true;
                    toggle.f_93623_ = true;
                } else {
                    toggle = new SenjuToggleButton(tx, ty,
                            SenjuOverrideLayout.TOGGLE_SIZE,
                            SenjuOverrideLayout.TOGGLE_SIZE,
                            maid,
                            uid);
                    String bid = "senju_override_toggle_" + uid;
                    // A new toggle is registered only when its id is free; otherwise it is built
                    // but never added.
                    if (!event.hasButton(bid)) {
                        event.addButton(bid, toggle);
                    }
                }

                SenjuPreferredItemSlot slot = existingSlots.get(uid);
                // Slot visibility follows isSlotOpen() of whichever toggle is in effect, reused or
                // new, and is written to both of the slot's flags.
                boolean slotVisible = toggle.isSlotOpen();
                if (slot != null) {
                    slot.m_252865_(sx);
                    slot.m_253211_(sy);
                    slot.m_93674_(SenjuOverrideLayout.PREF_SIZE);
                    slot.setHeight(SenjuOverrideLayout.PREF_SIZE);
                    slot.f_93624_ = slotVisible;
                    slot.f_93623_ = slotVisible;
                } else {
                    slot = new SenjuPreferredItemSlot(sx, sy,
                            SenjuOverrideLayout.PREF_SIZE,
                            maid,
                            uid);
                    slot.f_93624_ = slotVisible;
                    slot.f_93623_ = slotVisible;
                    String slotBid = "senju_override_pref_slot_" + uid;
                    if (!event.hasButton(slotBid)) {
                        event.addButton(slotBid, slot);
                    }
                }
            } catch (Throwable t) {
                // A failure for one uid is logged and the remaining rows continue.
                LOG.warn("[TLM_senju][OVERRIDE_UI] createOurToggles fail uid={}: {}", uid, t.toString());
            }
        }
        // This final pass parks toggles and slots whose task is not on this page by setting both
        // coordinates to -99999; their flags are not changed here. Toggles with an idle task id
        // are skipped, while slots are parked regardless of task.
        Set<ResourceLocation> pageSet = new HashSet<>(pageUids);
        for (GuiEventListener w : event.getGui().m_6702_()) {
            if (w instanceof SenjuToggleButton t && !SenjuTaskListData.isIdleUid(t.getTaskId())) {
                if (!pageSet.contains(t.getTaskId())) {
                    t.m_252865_(-99999);
                    t.m_253211_(-99999);
                }
            } else if (w instanceof SenjuPreferredItemSlot s) {
                if (!pageSet.contains(s.getTaskId())) {
                    s.m_252865_(-99999);
                    s.m_253211_(-99999);
                }
            }
        }
    }

    /* =================================================================
     *  3. 齿轮按钮注册
     * ================================================================= */

    /**
     * 仅第一页首行为 IDLE 时显示设置齿轮按钮；其余时候隐藏。
     */
    static void createSettingsGearOrHide(MaidContainerGuiEvent.Init event,
                                         List<ResourceLocation> pageUids,
                                         AbstractMaidContainerGui<?> gui,
                                         int leftPos,
                                         int topPos) {
        // The gear is searched for only when the event already holds GEAR_BTN_ID, and the first
        // SenjuGearButton in the list is used.
        SenjuGearButton gear = null;
        try {
            if (event.hasButton(GEAR_BTN_ID)) {
                for (GuiEventListener w : event.getGui().m_6702_()) {
                    if (w instanceof SenjuGearButton sg) { gear = sg; break; }
                }
            }
        } catch (Exception ignored) {}

        // The gear shows only when the current page index is 0 and row 0 holds the idle task. An
        // empty page or any other first entry hides it.
        int pageNow = SenjuTaskListData.currentPageIndex();
        if (pageNow == 0
                && !pageUids.isEmpty()
                && SenjuTaskListData.isIdleUid(pageUids.get(0))) {
            // 齿轮放在首行开关的位置
            int gx = toggleX(leftPos);
            // Row 0 is idle here, so createTogglesAndSlots skipped it and the toggle position is
            // free for the gear.
            int gy = toggleY(topPos, 0);
            // The gear is a fixed 11-pixel square, set directly rather than taken from
            // TOGGLE_SIZE.
            int gs = 11;
            // An existing gear is moved and resized in place; otherwise a new one is registered
            // under GEAR_BTN_ID.
            if (gear != null) {
                gear.m_252865_(gx);
                gear.m_253211_(gy);
                gear.m_93674_(gs);
                gear.setHeight(gs);
            } else {
                event.addButton(GEAR_BTN_ID, SenjuGearButton.create(gx, gy, gs, gui));
            }
        } else {
            // Hiding only changes the gear's position. It stays registered and is moved back the
            // next time the condition holds.
            if (gear != null) {
                gear.m_252865_(-99999);
                gear.m_253211_(-99999);
            }
        }
    }

    /* =================================================================
     *  4. 翻页按钮注册
     * ================================================================= */

    /**
     * 翻页控件位置参数，从官方槽位提取。upW 或 dnW 不大于 0 时回退用 leftPos/topPos 合成。
     */
    record OfficialPageFlipPos(
            int upX, int upY, int upW, int upH,
            int dnX, int dnY, int dnW, int dnH,
            int cxX, int cxW) {}

    /**
     * 注册 ▲ / ▼ 翻页按钮 + 页码标签。
     *
     * <p>主路径：使用调用方传入的 {@code flipPos} 坐标。</p>
     * <p>回退路径：{@code flipPos == null} 或 upW / dnW 不大于 0 时用 left-89 / top-10 合成。</p>
     *
     * @param event      MaidContainerGui Init 事件
     * @param gui        当前 GUI 实例（回调刷新列表用）
     * @param totalPages 总页数
     * @param pageNow    当前页索引
     * @param leftPos    GUI 左上角 X
     * @param topPos     GUI 左上角 Y
     * @param flipPos    官方槽位提取出的坐标约束；null 表示未取到
     */
    static void createPageFlipControls(MaidContainerGuiEvent.Init event,
                                       AbstractMaidContainerGui<?> gui,
                                       int totalPages,
                                       int pageNow,
                                       int leftPos,
                                       int topPos,
                                       OfficialPageFlipPos flipPos) {
        // 优先官方坐标，否则按 left-89 / top-10 合成
        int prevX;
        int prevY;
        int prevW;
        int prevH;
        int nextX;
        int nextY;
        int nextW;
        int nextH;
        int labelX;
        int labelW;
        int labelY;
        int labelH;
        // Official coordinates are used only when flipPos exists and both button widths are
        // positive; otherwise the whole layout, label included, is synthesized.
        if (flipPos != null && flipPos.upW() > 0 && flipPos.dnW() > 0) {
            prevX = flipPos.upX();
            prevY = flipPos.upY();
            prevW = flipPos.upW();
            prevH = flipPos.upH();
            nextX = flipPos.dnX();
            nextY = flipPos.dnY();
            nextW = flipPos.dnW();
            nextH = flipPos.dnH();
            // 标签紧接下一页按钮右侧，宽度延伸到 cxX（不足 24 取 24，无 cx 时取 56）
            labelX = nextX + nextW;
            // Example: with the next button ending at x=75, cxX=150 gives a width of 75, and
            // cxX=90 gives 15, which is raised to 24. A cxW of 0, or a cxX at or left of 75, gives
            // 56.
            labelW = Math.max(24, (flipPos.cxW() > 0 && flipPos.cxX() > labelX) ? (flipPos.cxX() - labelX) : 56);
            labelY = nextY;
            labelH = nextH;
        } else {
            // Example with leftPos=100 and topPos=50: both buttons are 20x18 at y=40, with prev at
            // x=11 and next at x=11+20+24=55, leaving a 24-pixel gap. The 56-wide label then
            // starts at x=75.
            int baseY = topPos - 10;
            int baseX = leftPos - 89;
            prevW = 20;
            prevH = 18;
            nextW = 20;
            nextH = 18;
            prevX = baseX;
            prevY = baseY;
            nextX = baseX + prevW + 24;
            nextY = baseY;
            labelX = nextX + nextW;
            labelW = 56;
            labelY = nextY;
            labelH = nextH;
        }

        String prevBid = "senju_override_page_prev";
        String nextBid = "senju_override_page_next";
        String labelBid = "senju_override_page_label";
        // Example: totalPages=3 with pageNow=2 gives canPrev true and canNext false. With a single
        // page, or totalPages of 0, both are false.
        boolean canPrev = pageNow > 0;
        boolean canNext = pageNow < totalPages - 1;
        // New prev/next buttons and a new label are built on every call. registerOrUpdate then
        // either copies their geometry, text and flag into the already registered widgets or
        // registers these new ones.
        Button prevBtn = Button.m_253074_(
                Component.m_237113_("▲"),
                        b -> {
                            // The target page comes from the current page index at click time.
                            SenjuTaskListData.setPageIndexBounded(SenjuTaskListData.currentPageIndex() - 1);
                            SenjuOverrideTaskListUI.requestRedraw(gui);
                        })
                .m_252987_(prevX, prevY, prevW, prevH)
                .m_253136_();
        // Only f_93623_ comes from the page bounds; setPageIndexBounded in the click handler still
        // clamps the index independently.
        prevBtn.f_93623_ = canPrev;
        Button nextBtn = Button.m_253074_(
                Component.m_237113_("▼"),
                        b -> {
                            // Same as prev but one page forward, followed by a redraw request to
                            // the GUI.
                            SenjuTaskListData.setPageIndexBounded(SenjuTaskListData.currentPageIndex() + 1);
                            SenjuOverrideTaskListUI.requestRedraw(gui);
                        })
                .m_252987_(nextX, nextY, nextW, nextH)
                .m_253136_();
        nextBtn.f_93623_ = canNext;
        // The label shows a one-based page number; for example, pageNow=0 with totalPages=4 reads
        // 1/4.
        PageLabelWidget label = new PageLabelWidget(labelX, labelY, labelW, labelH,
                Component.m_237113_((pageNow + 1) + "/" + totalPages));
        // Both buttons use the Button type and are told apart in realMatches only by their ▲/▼
        // text, so the two texts must stay distinct for the in-place update to find the right
        // button.
        registerOrUpdate(event, prevBid, prevBtn, Button.class);
        registerOrUpdate(event, nextBid, nextBtn, Button.class);
        registerOrUpdate(event, labelBid, label, PageLabelWidget.class);
    }

    /* =================================================================
     *  5. registerOrUpdate — 按 widget 类型原位刷新或新注册
     * ================================================================= */

    /**
     * 原位刷新或新注册同 id widget。
     *
     * <p>同 bid 已存在且类型、内容匹配的 widget 时不再新建，改为原位刷新 x/y/width/height；
     * 按钮同步文本与 active 状态，页码标签同步文本。否则用 addButton 注册新 widget。</p>
     */
    private static void registerOrUpdate(MaidContainerGuiEvent.Init event,
                                         String bid,
                                         AbstractWidget newWidget,
                                         Class<?> type) {
        try {
            // Only widgets of the given type that pass realMatches are updated, and the first such
            // widget in the list wins.
            if (event.hasButton(bid)) {
                // 已存在：原位刷新 — 不 removeButton，不 addButton
                for (GuiEventListener w : event.getGui().m_6702_()) {
                    if (type.isInstance(w) && realMatches(w, bid, newWidget)) {
                        ((AbstractWidget) w).m_252865_(newWidget.m_252754_());
                        ((AbstractWidget) w).m_253211_(newWidget.m_252907_());
                        ((AbstractWidget) w).m_93674_(newWidget.m_5711_());
                        ((AbstractWidget) w).setHeight(newWidget.m_93694_());
                        // Buttons also copy their message and f_93623_, which is how the prev/next
                        // enabled state reaches reused buttons; labels copy only their text.
                        if (w instanceof Button b && newWidget instanceof Button nb) {
                            b.m_93666_(nb.m_6035_());
                            b.f_93623_ = nb.f_93623_;
                        }
                        if (w instanceof PageLabelWidget plw && newWidget instanceof PageLabelWidget nplw) {
                            plw.setText(nplw.getText());
                        }
                        return;
                    }
                }
                // hasButton 为 true 但实际 list 无匹配 — 降级为 addButton
                event.addButton(bid, newWidget);
            } else {
                // 不存在：新注册
                event.addButton(bid, newWidget);
            }
        } catch (Throwable t) {
            // Failures are logged with the id and not rethrown.
            LOG.warn("[TLM_senju][OVERRIDE_UI] registerOrUpdate bid={} fail: {}", bid, t.toString());
        }
    }

    /**
     * 按类型判断 w 与 newWidget 是否匹配到同一 bid（排除同类型但语义不同的 widget）。
     */
    private static boolean realMatches(GuiEventListener w, String expectedBid, AbstractWidget newWidget) {
        // expectedBid is not read; matching uses only the widget type and its content.
        if (w instanceof Button wb && newWidget instanceof Button nb) {
            // 翻页按钮用 Component 文本区分 prev/next
            try {
                // A null message is read as an empty string, so two buttons without text still
                // match each other.
                String wa = wb.m_6035_() == null ? "" : wb.m_6035_().getString();
                String nbStr = nb.m_6035_() == null ? "" : nb.m_6035_().getString();
                return Objects.equals(wa, nbStr);
            } catch (Exception ignore) {
                return false;
            }
        }
        // Task buttons and toggles match by task id.
        if (w instanceof SenjuTaskButton ws && newWidget instanceof SenjuTaskButton ns) {
            return Objects.equals(ws.taskUid, ns.taskUid);
        }
        if (w instanceof SenjuToggleButton ws && newWidget instanceof SenjuToggleButton ns) {
            return Objects.equals(ws.getTaskId(), ns.getTaskId());
        }
        // Any two PageLabelWidgets match, so only one page label per screen is assumed.
        if (w instanceof PageLabelWidget && newWidget instanceof PageLabelWidget) {
            return true;
        }
        // Any other pairing returns false, which makes registerOrUpdate register the new widget
        // instead.
        return false;
    }

    /* =================================================================
     *  6. 工具
     * ================================================================= */

    /**
     * 获取任务显示名：
     * <ol>
     *   <li>从 officialBtnByUid hit 取 proxy.getMessage（官方按钮文本），非空时使用。</li>
     *   <li>否则通过 {@link TaskManager#findTask} 查注册表取 {@link IMaidTask#getName()}。</li>
     *   <li>最终兜底 {@link ResourceLocation#m_135815_()}。</li>
     * </ol>
     */
    private static Component getTaskLabel(ResourceLocation uid,
                                          Map<ResourceLocation, AbstractWidget> officialBtnByUid) {
        // A null uid returns m_237119_() at once.
        if (uid == null) return Component.m_237119_();
        AbstractWidget proxy = officialBtnByUid.get(uid);
        if (proxy != null) {
            try {
                Component c = proxy.m_6035_();
                // The official button text is used only when it is non-null and non-empty; an
                // exception while reading it drops through to the registry lookup.
                if (c != null && !c.getString().isEmpty()) return c;
            } catch (Exception ignored) {}
        }
        // 退化：官方按钮无文本时用 uid 查 TaskManager
        try {
            // The registry name is likewise used only when non-empty, and any failure falls
            // through to the last resort.
            Optional<IMaidTask> taskOpt = TaskManager.findTask(uid);
            if (taskOpt.isPresent()) {
                IMaidTask task = taskOpt.get();
                try {
                    MutableComponent name = task.getName();
                    if (name != null && !name.getString().isEmpty()) return name;
                } catch (Throwable ignored) {}
            }
        } catch (Throwable ignored) {}
        // The last resort builds a literal from uid.m_135815_(), so a non-null uid always yields a
        // label.
        return Component.m_237113_(uid.m_135815_());
    }
}
