/*
 * Hooks into the Touhou Little Maid container screen to replace its task list with this mod's own
 * UI and to route input, tooltips and extra drawing around it. On GUI init it loads the layout,
 * adds the filter button and side tabs, and hides the official task buttons, toggles and page
 * buttons when the task list is open. It then builds a SenjuOverrideTaskListUI from the official
 * buttons keyed by task UID. Input listeners at HIGHEST and HIGH priority claim clicks, releases,
 * drags and wheel events first, and LOWEST-priority render listeners draw overlays and keep
 * Home-mode switch widgets matched to the maid's state. The one shared flag, OWN_TOOLTIP_DRAWING,
 * lets tooltips drawn here get past the tooltip-cancelling listener.
 */
package com.briderio.tlmsenju.client.gui;

import com.github.tartaricacid.touhoulittlemaid.api.client.gui.ITooltipButton;
import com.github.tartaricacid.touhoulittlemaid.api.event.client.MaidContainerGuiEvent;
import com.github.tartaricacid.touhoulittlemaid.client.gui.entity.maid.AbstractMaidContainerGui;
import com.github.tartaricacid.touhoulittlemaid.client.gui.widget.button.TaskButton;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.briderio.tlmsenju.SenjuMod;
import com.briderio.tlmsenju.client.gui.override.PageLabelWidget;
import com.briderio.tlmsenju.client.gui.override.SenjuPreferredItemSlot;
import com.briderio.tlmsenju.client.gui.override.SenjuTaskButton;
import com.briderio.tlmsenju.client.gui.patchsnippet.SideTabInject;
import com.mojang.blaze3d.systems.RenderSystem;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;

/**
 * 女仆 GUI 事件钩子：在 Init 阶段注入自定义任务列表 UI，并接管相关的点击、滚轮、tooltip 与渲染。
 */
@EventBusSubscriber(modid = "tlm_senju", value = Dist.CLIENT)
public class SenjuGuiEventSubscriber {

    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * 本 mod 自绘 tooltip 期间置为 true，使 {@link #onRenderTooltipPre} 放行该次 tooltip 渲染。
     */
    public static final ThreadLocal<Boolean> OWN_TOOLTIP_DRAWING = ThreadLocal.withInitial(() -> false);

    // === 官方任务按钮的默认尺寸与左偏移 ===
    private static final int TASK_BTN_WIDTH       = 83;
    private static final int TASK_BTN_HEIGHT      = 19;
    /**
     * Fallback geometry used only when no official TaskButton is found during the init scan. For
     * example, with leftPos 200 and topPos 40 the assumed first button sits at x 111, y 63 and is
     * 83 by 19.
     */
    private static final int TASK_BTN_LEFT_OFFSET = -89;

    // --- 反射句柄缓存 ---
    private static Field fieldTaskPage;
    /**
     * Reflective handles, null until their first lookup. getInstanceField fills the four button
     * fields, and setStaticField fills the task page field, so each name is resolved at most once
     * per run.
     */
    private static Field fieldPageUp;
    private static Field fieldPageDown;
    private static Field fieldPageClose;
    private static Field fieldTaskSwitch;

    // tooltip 文本 key
    private static final String TOOLTIP_KEY_GEAR_BUTTON = "gui.tlm_senju.gear_button.tooltip";


    // ========================================================================
    // 核心注入入口：onGuiInit
    // ========================================================================

    /**
     * 扫描并隐藏官方任务栏控件，然后创建自定义任务列表 UI。
     */
    @SubscribeEvent
    public static void onGuiInit(MaidContainerGuiEvent.Init event) {
        // One outer catch covers the whole injection. Any exception that is not caught by an inner
        // block stops the rest of the steps, is logged with its stack, and leaves the screen in
        // whatever state it had reached.
        try {
            AbstractMaidContainerGui<?> gui = event.getGui();
            EntityMaid maid = gui.getMaid();
            if (maid == null) return;
            // Positions come from the event rather than from the GUI, so they match the layout the
            // GUI is initialising with.
            int leftPos = event.getLeftPos();
            int topPos = event.getTopPos();

            // 布局在任务栏是否打开之前加载
            try {
                // The layout is loaded before the task list check because the toggle
                // classification below reads SenjuOverrideLayout.TOGGLE_X_OFFSET and TOGGLE_SIZE.
                // A failed load is only logged, and init goes on with whatever values those fields
                // hold.
                SenjuOverrideLayout.load();
            } catch (Throwable t) {
                LOGGER.warn("[TLM_senju][OVERRIDE_LAYOUT_LOAD_FAIL] {}", t.toString());
            }

            // The filter button and side tabs are added whether or not the task list is open. The
            // filter button has its own catch, so a failure there is skipped, but an exception
            // from SideTabInject.run reaches the outer catch and stops the task list override.
            try {
                SenjuItemFilterButton.tryCreateButton(event);
            } catch (Throwable t) {
                LOGGER.warn("[TLM_senju][FILTER_BTN_INIT_FAIL] {}", t.toString());
            }
            SideTabInject.run(event);

            // Everything below runs only while the official task list is open. With the list
            // closed, only the layout, filter button and side tabs are installed.
            if (!gui.isTaskListOpen()) return;

            // Resets the GUI's static TASK_PAGE to 0 through reflection before the scan. Because
            // the field is static, the reset applies to every maid GUI instance, not only this
            // one.
            setStaticField(fieldTaskPage, "TASK_PAGE", AbstractMaidContainerGui.class, 0);

            // TaskManager 公开静态方法签名统计（debug 级别）
            {
                // Diagnostic only. It builds strings in the form "returnType name(param1,param2)"
                // for each public static method of TaskManager, but logs only their count.
                // Reflection errors are swallowed so the dump can never abort init.
                final java.util.List<String> sigs = new java.util.ArrayList<>();
                try {
                    final Class<?> tm = com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager.class;
                    final java.lang.reflect.Method[] ms = tm.getDeclaredMethods();
                    for (final java.lang.reflect.Method m : ms) {
                        final int mod = m.getModifiers();
                        if (!java.lang.reflect.Modifier.isStatic(mod) || !java.lang.reflect.Modifier.isPublic(mod)) continue;
                        final StringBuilder sb = new StringBuilder();
                        sb.append(m.getReturnType().getName()).append(" ").append(m.getName()).append("(");
                        final Class<?>[] pts = m.getParameterTypes();
                        for (int k = 0; k < pts.length; k++) {
                            if (k > 0) sb.append(",");
                            sb.append(pts[k].getName());
                        }
                        sb.append(")");
                        sigs.add(sb.toString());
                    }
                } catch (final Exception ignore) {}
                LOGGER.debug("[TLM_senju][TaskManager_MethodDump] public static methods total={}", sigs.size());
            }

            // getNotHiddenTaskList 反射验证（debug 级别）
            try {
                // Calls the static getNotHiddenTaskList with a null receiver and logs up to the
                // first 12 task UIDs, writing "null" for a missing UID. Any failure is ignored, so
                // this check has no effect on the override.
                final java.lang.reflect.Method m = com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager.class
                    .getDeclaredMethod("getNotHiddenTaskList", EntityMaid.class);
                m.setAccessible(true);
                @SuppressWarnings("unchecked")
                final java.util.List<com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask> list =
                    (java.util.List<com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask>) m.invoke(null, maid);
                final java.util.List<String> first12 = new java.util.ArrayList<>();
                for (int k = 0; k < Math.min(12, list.size()); k++) {
                    final net.minecraft.resources.ResourceLocation u = list.get(k).getUid();
                    first12.add(u == null ? "null" : u.toString());
                }
                LOGGER.debug("[TLM_senju][TaskManager_verifyGetNotHidden] first12={}", first12);
            } catch (final Exception ignore) {}

            // 官方任务栏的翻页上/下、关闭与切换按钮
            Button instPageUp      = (Button) getInstanceField(gui, fieldPageUp,      "pageUp",      AbstractMaidContainerGui.class);
            Button instPageDown    = (Button) getInstanceField(gui, fieldPageDown,    "pageDown",    AbstractMaidContainerGui.class);
            Button instPageClose   = (Button) getInstanceField(gui, fieldPageClose,   "pageClose",   AbstractMaidContainerGui.class);
            Button instTaskSwitch  = (Button) getInstanceField(gui, fieldTaskSwitch,  "taskSwitch",  AbstractMaidContainerGui.class);
            // Holds whichever of the four task bar buttons could be read. A failed reflective read
            // gives null and is left out, so the later classC test matches only buttons that
            // really exist.
            final java.util.Set<Button> FOUR_TASK_BAR_BUTTONS = new java.util.HashSet<>();
            if (instPageUp     != null) FOUR_TASK_BAR_BUTTONS.add(instPageUp);
            if (instPageDown   != null) FOUR_TASK_BAR_BUTTONS.add(instPageDown);
            if (instPageClose  != null) FOUR_TASK_BAR_BUTTONS.add(instPageClose);
            if (instTaskSwitch != null) FOUR_TASK_BAR_BUTTONS.add(instTaskSwitch);

            // children 扫描，三类：classA(官方TaskButton)/classB(原生勾选Toggle)/classC(翻页控件)
            final java.util.List<AbstractWidget> classA_OfficialBtns = new java.util.ArrayList<>();
            final java.util.List<AbstractWidget> classB_NativeToggles = new java.util.ArrayList<>();
            final java.util.List<AbstractWidget> classC_PageFlipCtrls = new java.util.ArrayList<>();

            // 默认坐标，找到第一个官方 TaskButton 后以其真实坐标为准
            int officialBtnXBase = leftPos + TASK_BTN_LEFT_OFFSET;
            // Base geometry starts at the defaults and is replaced by the first official
            // TaskButton met in children order. That button is not necessarily the topmost one,
            // because the sort by Y happens later.
            int officialBtnYBase = topPos + 23;
            int officialBtnW = TASK_BTN_WIDTH;
            int officialBtnH = TASK_BTN_HEIGHT;
            boolean foundOfficialTaskBtn = false;

            // Each child listener goes to at most one class, decided by the first rule it meets.
            // The order is: this mod's own widgets are skipped, glyph buttons are skipped, then
            // TaskButton, then the other buttons, and then the toggle heuristic. Moving a rule
            // changes which bucket a widget falls into.
            for (final net.minecraft.client.gui.components.events.GuiEventListener ele : gui.children()) {
                if (!(ele instanceof AbstractWidget)) continue;
                // 跳过本 mod 自定义控件
                if (ele instanceof SenjuToggleButton) continue;
                if (ele instanceof SenjuTaskButton) continue;
                if (ele instanceof PageLabelWidget) continue;
                final AbstractWidget aw = (AbstractWidget) ele;

                // 按 message 字符识别本 mod 自绘的按钮并跳过
                if (ele instanceof net.minecraft.client.gui.components.Button) {
                    // Buttons whose whole label is one of the five glyphs are treated as this
                    // mod's own and left alone. An exception while reading the label counts as
                    // "not ours", so the button goes on to the checks below.
                    boolean isOurWidget = false;
                    try {
                        final String msgText = ((net.minecraft.client.gui.components.Button) ele).getMessage() == null
                            ? "" : ((net.minecraft.client.gui.components.Button) ele).getMessage().getString();
                        // ⚙ 齿轮 / ◀ / ▶ / ▲ / ▼
                        if ("⚙".equals(msgText)
                           || "◀".equals(msgText)
                           || "▶".equals(msgText)
                           || "▲".equals(msgText)
                           || "▼".equals(msgText)) {
                            isOurWidget = true;
                        }
                    } catch (Exception ignore) {
                    }
                    if (isOurWidget) continue;
                }

                // TaskButton is tested before the generic Button branch, so official task buttons
                // land in classA even though that branch would also catch them.
                if (ele instanceof TaskButton) {
                    classA_OfficialBtns.add(aw);
                    // 捕获第一个官方 TaskButton 的真实坐标
                    if (!foundOfficialTaskBtn) {
                        officialBtnXBase = ((TaskButton) ele).getX();
                        officialBtnYBase = ((TaskButton) ele).getY();
                        officialBtnW     = ((TaskButton) ele).getWidth();
                        officialBtnH     = ((TaskButton) ele).getHeight();
                        foundOfficialTaskBtn = true;
                    }
                    continue;
                }

                // Of the remaining buttons, only the four task bar buttons become classC. Every
                // other button is left in place untouched and never reaches the toggle heuristic.
                if (ele instanceof net.minecraft.client.gui.components.Button) {
                    if (FOUR_TASK_BAR_BUTTONS.contains(ele)) {
                        classC_PageFlipCtrls.add(aw); // 翻页按钮 → classC
                    }
                    continue;
                }

                // 位置与尺寸接近勾选开关布局的非按钮控件视为原生 Toggle → classB
                final int expToggleX = leftPos + SenjuOverrideLayout.TOGGLE_X_OFFSET;
                final int expToggleSz = SenjuOverrideLayout.TOGGLE_SIZE;
                if (Math.abs(aw.getX() - expToggleX) <= 12
                        && Math.abs(aw.getWidth() - expToggleSz) <= 4
                        && Math.abs(aw.getHeight() - expToggleSz) <= 4) {
                    classB_NativeToggles.add(aw);
                }
            }

            // 按 Y 排序，使官方按钮顺序与 UID 列表一致
            classA_OfficialBtns.sort((a, b) -> Integer.compare(a.getY(), b.getY()));
            classB_NativeToggles.sort((a, b) -> Integer.compare(a.getY(), b.getY()));
            // Page controls are ordered left to right by X, and the UI receives that ordered list.
            classC_PageFlipCtrls.sort((a, b) -> Integer.compare(a.getX(), b.getX())); // 横向排序

            // 记录官方翻页/关闭按钮的坐标
            int upX = 0, upY = 0, upW = 0, upH = 0;
            int dnX = 0, dnY = 0, dnW = 0, dnH = 0;
            int cxX = 0, cxY = 0, cxW = 0, cxH = 0;
            // A missing button leaves zeros for its x, y, width and height, and those zeros are
            // still passed to setOfficialPageFlipPos.
            if (instPageUp   != null) { upX = instPageUp.getX();   upY = instPageUp.getY();   upW = instPageUp.getWidth();   upH = instPageUp.getHeight(); }
            if (instPageDown != null) { dnX = instPageDown.getX(); dnY = instPageDown.getY(); dnW = instPageDown.getWidth(); dnH = instPageDown.getHeight(); }
            if (instPageClose != null) { cxX = instPageClose.getX(); cxY = instPageClose.getY(); cxW = instPageClose.getWidth(); cxH = instPageClose.getHeight(); }

            // 隐藏：classA、classB 全部移出屏幕；classC 中保留关闭与切换按钮
            final int OFF = -99999;
            // Hiding both disables the widget and moves it to -99999. The click and render
            // handlers in this class treat any X or Y below -1000 as off screen, so these widgets
            // are skipped there as well.
            for (AbstractWidget w : classA_OfficialBtns) {
                w.visible = false; w.active = false;
                w.setX(OFF); w.setY(OFF); // 坐标推屏外
            }
            for (AbstractWidget w : classB_NativeToggles) {
                w.visible = false; w.active = false;
                w.setX(OFF); w.setY(OFF); // 坐标推屏外
            }
            for (AbstractWidget w : classC_PageFlipCtrls) {
                // pageClose(▲) 与 taskSwitch(▼) 保留可见
                boolean isCloseOrSwitch = (w == instPageClose || w == instTaskSwitch);
                // Since classC only ever contains the four task bar buttons, this loop hides just
                // page up and page down, and keeps close and switch visible and clickable.
                if (isCloseOrSwitch) continue;
                w.visible = false; w.active = false;
                w.setX(OFF); w.setY(OFF);
            }
            // A single summary line records the bucket sizes, whether close and switch were found,
            // and every captured geometry, so the scan result can be checked from the log.
            LOGGER.info("[TLM_senju][OVERRIDE_SCAN_HIDE] classA={} classB={} classC={}(keepCloseX={} keepSwitch={}) foundOfficialBtn={} btnX={} btnY={} btnW={} btnH={} pageUp[x={},y={},w={},h={}] pageDown[x={},y={},w={},h={}] pageClose[x={},y={},w={},h={}]",
                classA_OfficialBtns.size(), classB_NativeToggles.size(), classC_PageFlipCtrls.size(),
                instPageClose != null, instTaskSwitch != null, foundOfficialTaskBtn,
                officialBtnXBase, officialBtnYBase, officialBtnW, officialBtnH,
                upX, upY, upW, upH, dnX, dnY, dnW, dnH, cxX, cxY, cxW, cxH);

            // UID → 官方按钮 代理表
            final java.util.Map<net.minecraft.resources.ResourceLocation, AbstractWidget> uidToOfficialButton = new java.util.HashMap<>();
            // Maps each official button's task UID to the button so the custom UI can act through
            // it. A button with a null task or UID is skipped, a getTask failure is logged and
            // skipped, and a repeated UID keeps the later button.
            for (final AbstractWidget w : classA_OfficialBtns) {
                if (w instanceof TaskButton) {
                    try {
                        final com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask t = ((TaskButton) w).getTask();
                        if (t == null) continue;
                        final net.minecraft.resources.ResourceLocation uid = t.getUid();
                        if (uid != null) uidToOfficialButton.put(uid, (TaskButton) w);
                    } catch (Throwable t) {
                        LOGGER.debug("[TLM_senju][SCAN_TB] getTask fail: {}", t.toString());
                    }
                }
            }
            LOGGER.info("[TLM_senju][OVERRIDE_UID_PROXY_MAPPED] count={}", uidToOfficialButton.size());

            // 新建并初始化自定义 UI
            final SenjuOverrideTaskListUI ui = new SenjuOverrideTaskListUI(maid,
                leftPos, topPos, uidToOfficialButton, classC_PageFlipCtrls);
            // 把官方按钮坐标传给 UI，供自绘翻页按钮定位
            ui.setOfficialPageFlipPos(upX, upY, upW, upH, dnX, dnY, dnW, dnH, cxX, cxY, cxW, cxH);
            // The official page button geometry is handed to the UI before createAndRegisterAll
            // receives the event.
            ui.createAndRegisterAll(event);

            // The page index is logged one-based. For example, currentPageIndex 0 with 3 total
            // pages logs pageNow=1 totalPages=3.
            LOGGER.info("[TLM_senju][OVERRIDE_INIT_DONE] pageNow={} totalPages={} pageSize={}",
                ui.currentPageIndex() + 1, ui.getTotalPages(),
                ui.getCurrentPageUids().size());

        } catch (Exception e) {
            LOGGER.error("[TLM_senju][OVERRIDE_INIT_EXCEPTION] stack:", e);
        }
    }

    /**
     * Lazily resolves the declared field on targetClass and writes a static value into it. The
     * resolved Field is stored in fieldTaskPage, which the only caller passes back as cached on
     * later calls. Failures are logged as warnings and do not propagate.
     */
    private static void setStaticField(Field cached, String name, Class<?> targetClass, Object value) {
        try {
            if (cached == null) {
                final Field f = targetClass.getDeclaredField(name);
                f.setAccessible(true);
                fieldTaskPage = f; // 首次查找后写入缓存
                cached = f;
            }
            // The null receiver is needed because the field is static.
            cached.set(null, value);
        } catch (Exception e) {
            LOGGER.warn("[TLM senju] Set static field '{}' fail on {}: {}", name, targetClass.getName(), e.toString());
        }
    }

    /**
     * Reads a declared field from instance. On the first call for one of the four known names, the
     * resolved Field is stored in its static cache, and the caller passes that cache back next
     * time. Any failure logs a warning and returns null, which is why the caller null-checks every
     * result.
     */
    private static Object getInstanceField(Object instance, Field cached, String name, Class<?> targetClass) {
        try {
            if (cached == null) {
                final Field f = targetClass.getDeclaredField(name);
                f.setAccessible(true);
                if ("pageUp".equals(name)) fieldPageUp = f; else if ("pageDown".equals(name)) fieldPageDown = f;
                else if ("pageClose".equals(name)) fieldPageClose = f; else if ("taskSwitch".equals(name)) fieldTaskSwitch = f;
                cached = f;
            }
            return cached.get(instance);
        } catch (Exception e) {
            LOGGER.warn("[TLM senju] Get instance field '{}' fail on {}: {}", name, targetClass.getName(), e.toString());
            return null;
        }
    }

    // ========================================================================
    // 事件 API
    // ========================================================================


    // 鼠标滚轮在任务列表区域内时翻页
    @SubscribeEvent
    public static void onMouseScrolled(final ScreenEvent.MouseScrolled.Pre event) {
        // Wheel paging runs only over an open task list on a maid GUI with a maid. The
        // HIGH-priority onGuiMouseScrollPre runs first, and because this listener does not opt
        // into cancelled events, a wheel over the open filter panel never pages the list.
        try {
            final net.minecraft.client.gui.screens.Screen scr = event.getScreen();
            if (!(scr instanceof AbstractMaidContainerGui)) return;
            final AbstractMaidContainerGui<?> gui = (AbstractMaidContainerGui<?>) scr;
            if (!gui.isTaskListOpen()) return;
            final EntityMaid maid = gui.getMaid();
            if (maid == null) return;
            final int leftPos = gui.getGuiLeft();
            final int topPos  = gui.getGuiTop();
            // Mouse coordinates are doubles and are rounded to the nearest pixel for the area
            // test, so 12.6 becomes 13 and 12.4 becomes 12.
            final int mx = (int) Math.round(event.getMouseX());
            final int my = (int) Math.round(event.getMouseY());
            // Only scrolls whose rounded position falls in the task list area flip pages. The
            // event is not cancelled here, so the GUI still sees the wheel.
            if (SenjuOverrideTaskListUI.isMouseInTaskListArea(mx, my, leftPos, topPos)) {
                SenjuOverrideTaskListUI.scrollPageByWheel(event.getScrollDeltaY(), gui);
            }
        } catch (final Throwable t) {
            LOGGER.warn("[TLM_senju][WHEEL_FLIP_EVENT] fail: {}", t.toString());
        }
    }

    /**
     * 最高优先级的任务列表左键兜底：
     * L1 直接命中自绘 SenjuTaskButton；
     * L2 按当前页 UID 与按钮布局做坐标判定，先反射调用 taskButtonPressed（L2a），
     *    再代理官方 TaskButton.onPress（L2b）；
     * L3 仍未生效时直接 maid.setTask 并重新 init 界面。
     * 处理成功后取消事件。
     */
@SubscribeEvent(priority = EventPriority.HIGHEST)
public static void onTaskListMouseClickedHard(final ScreenEvent.MouseButtonPressed.Pre event) {
    // Only the left button (0) is handled here, and the other buttons pass through to
    // lower-priority listeners and the GUI.
    if (event.getButton() != 0) return;
    final net.minecraft.client.gui.screens.Screen scr = event.getScreen();
    if (!(scr instanceof AbstractMaidContainerGui)) return;
    final AbstractMaidContainerGui<?> gui = (AbstractMaidContainerGui<?>) scr;
    if (!gui.isTaskListOpen()) return;
    final EntityMaid maid = gui.getMaid();
    if (maid == null) return;
    final double mx = event.getMouseX(), my = event.getMouseY();

    try {
        // L1：可见的自绘任务按钮精确命中
        final int leftPos = gui.getGuiLeft();
        final int topPos  = gui.getGuiTop();
        // L1 goes through children in order and acts on the first visible SenjuTaskButton whose
        // rectangle contains the click and does not throw.
        for (final net.minecraft.client.gui.components.events.GuiEventListener ch : gui.children()) {
            if (!(ch instanceof SenjuTaskButton)) continue;
            final SenjuTaskButton stb = (SenjuTaskButton) ch;
            if (!stb.visible) continue;

            final int bx = stb.getX();
            final int by = stb.getY();
            final int bw  = stb.getWidth();
            final int bh  = stb.getHeight();
            // The hit rectangle is half-open. With x 10 and width 83, mouse x from 10 up to just
            // below 93 hits, and 93 itself misses. The same rule applies to Y.
            final boolean inRect = mx >= bx && mx < bx + bw && my >= by && my < by + bh;
            if (!inRect) continue;

            // 临时置 active/visible，结束后还原
            final boolean oldAct = stb.active;
            final boolean oldVis = stb.visible;
            // The button is forced active and visible for the call so that mouseClicked cannot
            // reject it for being disabled. The finally block restores both flags whatever
            // happens.
            stb.active = true;
            stb.visible = true;

            try {
                boolean handled = stb.mouseClicked(mx, my, 0);
                LOGGER.info("[TLM_senju][FALLBACK_CLICK_L1] uid={} activeOld={} handledMC={}",
                            stb.taskUid, oldAct, handled);

                // mouseClicked 返回 false 时强制 onPress
                if (!handled) {
                    LOGGER.info("[TLM_senju][FALLBACK_CLICK_L1_B] uid={} mouseClicked=false, force onPress()", stb.taskUid);
                    // Forcing onPress makes every geometric hit in L1 count as handled. So once an
                    // L1 button is hit without throwing, the event is always cancelled and L2
                    // never runs.
                    stb.onPress();
                    handled = true;
                }

                if (handled) {
                    event.setCanceled(true);
                    return;
                }
            } catch (final Throwable t1) {
                // A throwing button is logged and the loop moves on to the next candidate. If none
                // succeeds, control falls through to L2.
                LOGGER.warn("[TLM_senju][FALLBACK_CLICK_L1] uid={} throw: {}", stb.taskUid, t1.toString());
                // 失败则继续检查下一个按钮
            } finally {
                stb.active  = oldAct;
                stb.visible = oldVis;
            }
        }

        // L2：实时计算当前页 UID 并按布局判定
        final java.util.List<net.minecraft.resources.ResourceLocation> uids =
            SenjuOverrideTaskListUI.computeCurrentPageUids(maid);
        if (uids == null || uids.isEmpty()) {
            LOGGER.debug("[TLM_senju][FALLBACK_CLICK_L2] empty uid list (maid={})", maid.getId());
            return;
        }

        // The layout array is read as x, y, width and per-row height, and every row shares x and
        // width. For example, with a layout of 10, 50, 83, 19, row i spans y 50 plus 19 times i,
        // up to the next row.
        final int[] box = SenjuOverrideTaskListUI.getBtnLayout(leftPos, topPos, uids.size());
        final int bx = box[0], by = box[1], bw = box[2], bh = box[3];

        // 逐按钮 hit-test (mx,my)
        for (int i = 0; i < uids.size(); i++) {
            final net.minecraft.resources.ResourceLocation uid = uids.get(i);
            if (uid == null) continue;
            // Worked example: with by 50 and bh 19, a click at y 90 fails rows 0 and 1 and hits
            // row 2, which spans 88 up to 107.
            final int y1 = by + i * bh;
            if (mx < bx || mx >= bx + bw) continue;
            if (my < y1 || my >= y1 + bh) continue;

            // 按 uid 查任务，找不到时换用另一种命名空间写法再查
            java.util.Optional<com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask> taskOpt =
                com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager.findTask(uid);
            if (!taskOpt.isPresent()) {
                final String ns = uid.getNamespace();
                // When lookup by UID fails, the other of the two namespace spellings is tried once
                // with the same path. A UID in any other namespace gets no retry.
                final String altNs = "touhou_little_maid".equals(ns) ? "touhoulittlemaid"
                    : ("touhoulittlemaid".equals(ns) ? "touhou_little_maid" : null);
                if (altNs != null) {
                    taskOpt = com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager
                        .findTask(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(altNs, uid.getPath()));
                }
            }
            // An unknown task ends the handler without cancelling, so the GUI and later listeners
            // still get the click.
            if (!taskOpt.isPresent()) {
                LOGGER.warn("[TLM_senju][FALLBACK_CLICK_L2] idx={} uid={} TaskManager 找不到（注册缺失）", i, uid);
                return;
            }
            final com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask task = taskOpt.get();

            // L2a：反射调用 GUI 的 taskButtonPressed
            boolean dispatched = false;
            try {
                // L2a looks up the GUI's private taskButtonPressed(IMaidTask, boolean) on every
                // click and calls it with true. Any failure is only logged and leaves dispatched
                // false.
                final java.lang.reflect.Method m = AbstractMaidContainerGui.class
                    .getDeclaredMethod("taskButtonPressed", com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask.class, boolean.class);
                m.setAccessible(true);
                m.invoke(gui, task, true);
                LOGGER.info("[TLM_senju][FALLBACK_CLICK_L2a] idx={} uid={} dispatch taskButtonPressed OK", i, uid);
                dispatched = true;
            } catch (final Throwable t2a) {
                LOGGER.warn("[TLM_senju][FALLBACK_CLICK_L2a] idx={} uid={} dispatch fail: {}", i, uid, t2a.toString());
            }

            // 女仆当前任务是否已是所点任务
            final boolean selectedOK = java.util.Objects.equals(
                (maid.getTask() == null ? null : maid.getTask().getUid()),
                task.getUid());

            // L2b runs when L2a failed, or when the maid's current task UID still differs from the
            // clicked one after L2a. A maid with no task compares as a null UID.
            if (!dispatched || !selectedOK) {
                // L2b：代理官方 TaskButton 的 onPress()
                TaskButton officialProxy = null;
                // The official button is found by UID among the children. Hidden buttons are still
                // children, so the ones moved off screen during init can act as the proxy.
                for (final net.minecraft.client.gui.components.events.GuiEventListener wch : gui.children()) {
                    if (!(wch instanceof TaskButton)) continue;
                    try {
                        final com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask tt = ((TaskButton) wch).getTask();
                        if (tt == null || tt.getUid() == null) continue;
                        if (java.util.Objects.equals(tt.getUid(), task.getUid())) {
                            officialProxy = (TaskButton) wch;
                            break;
                        }
                    } catch (final Throwable ignore) {}
                }
                if (officialProxy != null) {
                    try {
                        // The proxy is moved onto the clicked row and forced active and visible
                        // for onPress, then restored in finally. This way it returns to its
                        // off-screen position even if onPress throws.
                        final int oldX = officialProxy.getX(), oldY = officialProxy.getY();
                        final boolean oldA = officialProxy.active, oldV = officialProxy.visible;
                        try {
                            officialProxy.setX(bx);
                            // 临时移到被点击的位置再触发
                            officialProxy.setY(by + i * bh);
                            officialProxy.active = true;
                            officialProxy.visible = true;
                            officialProxy.onPress();
                            LOGGER.info("[TLM_senju][FALLBACK_CLICK_L2b] idx={} uid={} official TaskButton onPress OK proxyCls={}",
                                i, uid, officialProxy.getClass().getSimpleName());
                        } finally {
                            officialProxy.setX(oldX);
                            officialProxy.setY(oldY);
                            officialProxy.active = oldA;
                            officialProxy.visible = oldV;
                        }
                        // dispatched is set once onPress returns, even if the maid's task did not
                        // change. L3 re-checks the UID to catch that case.
                        dispatched = true;
                    } catch (final Throwable t2b) {
                        LOGGER.warn("[TLM_senju][FALLBACK_CLICK_L2b] idx={} uid={} fail: {}", i, uid, t2b.toString());
                    }
                }
            }

            // L3：仍未生效时直接设置女仆任务，并重新 init 界面刷新按钮状态
            final boolean stillNotUpdated = !java.util.Objects.equals(
                (maid.getTask() == null ? null : maid.getTask().getUid()),
                task.getUid());

            // Last resort. It sets the task on the maid entity directly, then calls rebuildWidgets,
            // which clears the widgets and re-runs init. rebuildWidgets is looked up on Screen itself,
            // but Method.invoke still dispatches to any override, as a normal virtual call would.
            if (!dispatched || stillNotUpdated) {
                try {
                    maid.setTask(task);
                    LOGGER.info("[TLM_senju][FALLBACK_CLICK_L3] idx={} uid={} maid.setTask OK", i, uid);
                    try {
                        final java.lang.reflect.Method mRebuild = net.minecraft.client.gui.screens.Screen.class
                            .getDeclaredMethod("rebuildWidgets");
                        mRebuild.setAccessible(true);
                        mRebuild.invoke(gui);
                    } catch (final Throwable rr) {
                        LOGGER.debug("[TLM_senju][FALLBACK_CLICK_L3] redraw fail: {}", rr.toString());
                    }
                    // The click counts as dispatched once setTask returns, even if the rebuild
                    // failed and was only logged at debug level.
                    dispatched = true;
                } catch (final Throwable t3) {
                    LOGGER.warn("[TLM_senju][FALLBACK_CLICK_L3] idx={} uid={} fail: {}", i, uid, t3.toString());
                }
            }

            // Cancelling stops the GUI and the HIGH-priority onGuiMouseClickPre from also
            // processing the click. When nothing dispatched, the loop goes on, and the event is
            // left for others.
            if (dispatched) {
                event.setCanceled(true);
                return;
            }
        }
    } catch (final Throwable tOuter) {
        // Outer failures are logged as warnings, and the event then carries on uncancelled.
        LOGGER.warn("[TLM_senju][FALLBACK_CLICK] outer fail: {}", tOuter.toString());
    }
}


    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onGuiMouseClickPre(final ScreenEvent.MouseButtonPressed.Pre event) {
        try {
            // Runs after the HIGHEST-priority onTaskListMouseClickedHard and only sees clicks it
            // left uncancelled. It handles every mouse button, not just the left one.
            if (!(event.getScreen() instanceof AbstractMaidContainerGui)) return;
            final AbstractMaidContainerGui<?> gui = (AbstractMaidContainerGui<?>) event.getScreen();
            final double mx = event.getMouseX();
            final double my = event.getMouseY();
            final int button = event.getButton();

            // The filter button and its panel are checked before the task list test, so they claim
            // clicks even while the task list is closed.
            if (SenjuItemFilterButton.onMouseClickedPre(gui, mx, my, button)) {
                event.setCanceled(true);
                return;
            }
            // filter panel 打开且点击落在 panel 内时吞掉事件，不穿透到底层女仆 GUI
            if (SenjuItemFilterButton.consumeClickIfInsidePanel(gui, mx, my)) {
                event.setCanceled(true);
                return;
            }
            // Preferred item slots and toggles exist only with the task list open, so there is
            // nothing more to dispatch otherwise.
            if (!gui.isTaskListOpen()) return;

            // 优先分发给偏好物品槽位
            for (final net.minecraft.client.gui.components.events.GuiEventListener child : gui.children()) {
                // Slots are offered the click before toggles. The first slot under the mouse whose
                // mouseClicked returns true cancels the event, and a slot returning false lets the
                // search continue.
                if (child instanceof SenjuPreferredItemSlot) {
                    final SenjuPreferredItemSlot slot = (SenjuPreferredItemSlot) child;
                    // 移出屏幕或不可见的槽位不响应
                    if (slot.getX() < -1000 || slot.getY() < -1000 || !slot.visible) continue;
                    if (slot.isMouseOver(mx, my)) {
                        boolean handled = slot.mouseClicked(mx, my, button);
                        if (handled) {
                            event.setCanceled(true);
                            return;
                        }
                    }
                }
            }
            // Toggles are tried second, with the same off-screen and visibility rules. A click
            // that no slot or toggle handles reaches the GUI.
            for (final net.minecraft.client.gui.components.events.GuiEventListener child : gui.children()) {
                if (child instanceof SenjuToggleButton) {
                    final SenjuToggleButton tg = (SenjuToggleButton) child;
                    // 移出屏幕或不可见的开关不响应
                    if (tg.getX() < -1000 || tg.getY() < -1000 || !tg.visible) continue;
                    if (tg.isMouseOver(mx, my)) {
                        boolean handled = tg.mouseClicked(mx, my, button);
                        if (handled) {
                            event.setCanceled(true);
                            return;
                        }
                    }
                }
            }
        } catch (Throwable t) {
            LOGGER.debug("[TLM_senju][MOUSECLICK_PRE] fail: {}", t.toString());
        }
    }

    // 鼠标释放落在 filter panel 内，或落在绑定到本 GUI 的齿轮按钮上时吞掉事件
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onGuiMouseReleasePre(final ScreenEvent.MouseButtonReleased.Pre event) {
        // A release inside the open filter panel is swallowed, so the maid GUI never sees the
        // release without its press.
        try {
            if (!(event.getScreen() instanceof AbstractMaidContainerGui)) return;
            final AbstractMaidContainerGui<?> gui = (AbstractMaidContainerGui<?>) event.getScreen();
            if (SenjuItemFilterButton.consumeClickIfInsidePanel(gui, event.getMouseX(), event.getMouseY())) {
                event.setCanceled(true);
                return;
            }
            final int rawMx = (int) Math.round(event.getMouseX());
            final int rawMy = (int) Math.round(event.getMouseY());
            // The gear button's bounds are tested on rounded coordinates and only count when the
            // panel is bound to this GUI. On another maid GUI the release passes through.
            if (SenjuItemFilterButton.isMouseOverStatic(rawMx, rawMy) && SenjuItemFilterButton.isPanelBoundTo(gui)) {
                event.setCanceled(true);
            }
        } catch (Throwable ignore) {}
    }

    // 拖动落在 filter panel 内时吞掉事件
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onGuiMouseDragPre(final ScreenEvent.MouseDragged.Pre event) {
        // Drag events inside the open filter panel are cancelled so that dragging there does not
        // move items or widgets in the maid GUI beneath.
        try {
            if (!(event.getScreen() instanceof AbstractMaidContainerGui)) return;
            final AbstractMaidContainerGui<?> gui = (AbstractMaidContainerGui<?>) event.getScreen();
            if (SenjuItemFilterButton.consumeClickIfInsidePanel(gui, event.getMouseX(), event.getMouseY())) {
                event.setCanceled(true);
            }
        } catch (Throwable ignore) {}
    }

    // 滚轮落在 filter panel 内时吞掉事件
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onGuiMouseScrollPre(final ScreenEvent.MouseScrolled.Pre event) {
        // Runs before the default-priority onMouseScrolled, so a wheel over the open panel is
        // cancelled before it can flip task pages.
        try {
            if (!(event.getScreen() instanceof AbstractMaidContainerGui)) return;
            final AbstractMaidContainerGui<?> gui = (AbstractMaidContainerGui<?>) event.getScreen();
            if (SenjuItemFilterButton.consumeClickIfInsidePanel(gui, event.getMouseX(), event.getMouseY())) {
                event.setCanceled(true);
            }
        } catch (Throwable ignore) {}
    }

    // panel 打开时取消落在女仆 GUI 左半区的 tooltip；本 mod 自绘期间（OWN_TOOLTIP_DRAWING）放行
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onRenderTooltipPre(final RenderTooltipEvent.Pre event) {
        try {
            // Tooltips drawn by this class set the flag first and are never suppressed here. The
            // flag is thread-local and reset in finally blocks, so it only covers the duration of
            // those calls.
            if (Boolean.TRUE.equals(OWN_TOOLTIP_DRAWING.get())) return;
            final net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            final net.minecraft.client.gui.screens.Screen s = mc.screen;
            if (!(s instanceof AbstractMaidContainerGui<?> gui)) return;
            if (!SenjuItemFilterButton.isPanelOpen()) return;
            final int tx = event.getX();
            final int ty = event.getY();
            final int lp = gui.getGuiLeft();
            final int tp = gui.getGuiTop();
            // The suppressed box runs from 2 px above and left of the GUI origin to 144 px right
            // and 256 px down. For example, with lp 100 and tp 40, anchors in x 98 to 244 and y 38
            // to 296 are cancelled.
            final boolean inMaidLeftHalf = tx >= lp - 2 && tx <= lp + 144
                && ty >= tp - 2 && ty <= tp + 256;
            if (inMaidLeftHalf) {
                event.setCanceled(true);
            }
        } catch (Throwable ignore) {}
    }

    /**
     * Matches four native button classes by exact fully qualified name, so subclasses and classes
     * with other names are not treated as native here.
     */
    private static boolean isNativeTlmTooltipButton(final net.minecraft.client.gui.components.events.GuiEventListener child) {
        if (child == null) return false;
        final String cn = child.getClass().getName();
        if ("com.github.tartaricacid.touhoulittlemaid.client.gui.widget.button.BaubleButton".equals(cn)) return true;
        if ("com.github.tartaricacid.touhoulittlemaid.compat.curios.client.CuriosButton".equals(cn)) return true;
        if ("com.github.tartaricacid.touhoulittlemaid.client.gui.widget.button.MaidTabButton".equals(cn)) return true;
        if ("com.github.tartaricacid.touhoulittlemaid.client.gui.widget.button.MaidSideTabButton".equals(cn)) return true;
        return false;
    }

    // 任务列表打开时绘制 ITooltipButton 与齿轮按钮的 tooltip
    @SubscribeEvent
    public static void onGuiTooltip(final MaidContainerGuiEvent.Tooltip event) {
        // Runs only while the task list is open, and draws at most one tooltip per event: first a
        // hovered ITooltipButton, otherwise the hovered gear button.
        try {
            AbstractMaidContainerGui<?> gui = event.getGui();
            if (gui == null || !gui.isTaskListOpen()) return;
            int mx = event.getMouseX();
            int my = event.getMouseY();
            net.minecraft.client.gui.GuiGraphics gg = event.getGraphics();
            if (gg == null) return;
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            if (mc == null) return;
            for (final net.minecraft.client.gui.components.events.GuiEventListener child : gui.children()) {
                if (!(child instanceof ITooltipButton)) continue;
                // 官方任务按钮不在此绘制
                if (child instanceof TaskButton) continue;
                ITooltipButton tb = (ITooltipButton) child;
                if (!tb.isTooltipHovered()) continue;
                // While the filter panel is open, the native maid buttons are skipped here, which
                // matches onRenderTooltipPre cancelling their tooltips over that area.
                if (SenjuItemFilterButton.isPanelOpen() && isNativeTlmTooltipButton(child)) continue;

                // The flag brackets only the tooltip call, so onRenderTooltipPre lets this one
                // tooltip through. The finally block clears it even if rendering throws.
                OWN_TOOLTIP_DRAWING.set(true);
                try {
                    tb.renderTooltip(gg, mc, mx, my);
                } catch (final Throwable inner) {
                    LOGGER.debug("[TLM_senju][TOOLTIP_EVENT] inner fail: {}", inner.toString());
                } finally {
                    OWN_TOOLTIP_DRAWING.set(false);
                }
                // The method returns after the first hovered button, even if its rendering failed,
                // so the gear fallback is not tried.
                return;
            }

            // 齿轮按钮不是 ITooltipButton，按 message 字符识别后手动绘制
            for (final net.minecraft.client.gui.components.events.GuiEventListener child : gui.children()) {
                if (!(child instanceof net.minecraft.client.gui.components.AbstractWidget)) continue;
                net.minecraft.client.gui.components.AbstractWidget aw = (net.minecraft.client.gui.components.AbstractWidget) child;
                net.minecraft.network.chat.Component msg = aw.getMessage();
                if (msg == null || !"⚙".equals(msg.getString())) continue;
                // The gear button is identified by its label alone. It must be on screen and
                // hovered or focused for its tooltip to show.
                if (aw.getX() < -1000 || aw.getY() < -1000 || !aw.isHoveredOrFocused()) continue;
                try {
                    // The gear tooltip has two translated lines, drawn under the same own-drawing
                    // flag as above.
                    java.util.List<net.minecraft.network.chat.Component> lines = java.util.Arrays.asList(
                        net.minecraft.network.chat.Component.translatable("gui.tlm_senju.gear_button.tooltip.line1"),
                        net.minecraft.network.chat.Component.translatable("gui.tlm_senju.gear_button.tooltip.line2"));
                    OWN_TOOLTIP_DRAWING.set(true);
                    try {
                        gg.renderComponentTooltip(mc.font, lines, mx, my);
                    } finally {
                        OWN_TOOLTIP_DRAWING.set(false);
                    }
                } catch (final Throwable inner) {
                    LOGGER.debug("[TLM_senju][TOOLTIP_GEAR] render fail: {}", inner.toString());
                }
                return;
            }
        } catch (final Throwable t) {
            LOGGER.warn("[TLM_senju][TOOLTIP_EVENT] fail: {}", t.toString());
        }
    }

    @SubscribeEvent
    public static void onMaidContainerGuiRender(final MaidContainerGuiEvent.Render event) {
        try {
            final AbstractMaidContainerGui<?> gui = event.getGui();
            if (gui == null) return;
            // Gives the filter button a render tick on every maid GUI frame, whether or not the
            // task list is open, and ignores any failure.
            SenjuItemFilterButton.renderTick(gui, event.getGraphics(), event.getMouseX(), event.getMouseY());
        } catch (Throwable ignore) {}
    }

    // 屏幕渲染结束后关闭深度测试，补绘偏好槽位、勾选开关与齿轮按钮，最后还原 GL 状态
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onScreenRenderPostOverlayWidgets(final ScreenEvent.Render.Post event) {
        // Runs at LOWEST priority after the screen has drawn, with depth testing turned off. This
        // puts slots, toggles and the gear button above everything already drawn. The GL state
        // read first is restored in finally so later rendering is not affected.
        try {
            if (!(event.getScreen() instanceof AbstractMaidContainerGui<?> gui)) return;
            if (!gui.isTaskListOpen()) return;
            final GuiGraphics g = event.getGuiGraphics();
            if (g == null) return;
            final int mx = event.getMouseX();
            final int my = event.getMouseY();
            // Snapshot of depth test, blend, depth mask, depth function, RGB blend factors and
            // shader color. These are the only pieces of state the finally block puts back.
            final boolean depthEnabled = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
            final boolean blendEnabled = GL11.glIsEnabled(GL11.GL_BLEND);
            final boolean depthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
            final int depthFunc = GL11.glGetInteger(GL11.GL_DEPTH_FUNC);
            final int blendSrcRgb = GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB);
            final int blendDstRgb = GL11.glGetInteger(GL14.GL_BLEND_DST_RGB);
            final float[] shaderCol = RenderSystem.getShaderColor().clone();
            GL11.glDisable(GL11.GL_DEPTH_TEST);
            try {
                final List<SenjuPreferredItemSlot> slots = new ArrayList<>();
                final List<SenjuToggleButton> toggles = new ArrayList<>();
                Button gearBtn = null;
                // Only visible, on-screen slots and toggles are gathered. The gear button is the
                // last on-screen button labelled with the gear glyph, and it is not checked for
                // visibility.
                for (final GuiEventListener ch : gui.children()) {
                    if (ch instanceof SenjuPreferredItemSlot slot
                            && slot.visible && slot.getX() > -1000 && slot.getY() > -1000) {
                        slots.add(slot);
                        continue;
                    }
                    if (ch instanceof SenjuToggleButton tg
                            && tg.visible && tg.getX() > -1000 && tg.getY() > -1000) {
                        toggles.add(tg);
                        continue;
                    }
                    if (ch instanceof Button b && b.getMessage() != null && "⚙".equals(b.getMessage().getString())
                            && b.getX() > -1000 && b.getY() > -1000) {
                        gearBtn = b;
                    }
                }
                // The partial tick comes from the game timer, with 0 as a fallback, and is passed
                // to each widget's render.
                final float ptick = Minecraft.getInstance() != null
                    ? Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false) : 0.0F;
                for (final SenjuPreferredItemSlot slot : slots) {
                    // Slots are drawn first, then toggles, then the gear button, so where they
                    // overlap the later ones end up on top. A widget that throws is skipped
                    // without stopping the rest.
                    try {
                        slot.render(g, mx, my, ptick);
                    } catch (Throwable ignore) {}
                }
                for (final SenjuToggleButton tg : toggles) {
                    try {
                        tg.render(g, mx, my, ptick);
                    } catch (Throwable ignore) {}
                }
                if (gearBtn != null) {
                    try {
                        gearBtn.render(g, mx, my, ptick);
                    } catch (Throwable ignore) {}
                }
            } finally {
                // The shader color is restored from the cloned array taken before drawing. Each GL
                // restore has its own catch so that one failure cannot stop the others.
                RenderSystem.setShaderColor(shaderCol[0], shaderCol[1], shaderCol[2], shaderCol[3]);
                try {
                    GL11.glBlendFunc(blendSrcRgb, blendDstRgb);
                } catch (Throwable ignore) {}
                try {
                    GL11.glDepthFunc(depthFunc);
                } catch (Throwable ignore) {}
                try {
                    GL11.glDepthMask(depthMask);
                } catch (Throwable ignore) {}
                // The blend and depth-test enable flags are set back explicitly in both
                // directions, so the end state matches the snapshot whatever the overlay widgets
                // changed.
                if (blendEnabled) {
                    try {
                        GL11.glEnable(GL11.GL_BLEND);
                    } catch (Throwable ignore) {}
                } else {
                    try {
                        GL11.glDisable(GL11.GL_BLEND);
                    } catch (Throwable ignore) {}
                }
                if (depthEnabled) {
                    try {
                        GL11.glEnable(GL11.GL_DEPTH_TEST);
                    } catch (Throwable ignore) {}
                } else {
                    try {
                        GL11.glDisable(GL11.GL_DEPTH_TEST);
                    } catch (Throwable ignore) {}
                }
            }
        } catch (Throwable ignore) {}
    }

    // 在女仆相关界面中，把 Home 模式开关控件的状态与女仆实际的 Home 模式对齐
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onAnyScreenRenderPostHomeAlign(final ScreenEvent.Render.Post event) {
        // Runs after every screen renders. It needs a loaded level and player, and it acts only on
        // screens whose lowercase class name contains "maid" or "senju".
        try {
            final Minecraft mc = Minecraft.getInstance();
            final Screen screen = event.getScreen();
            if (screen == null || mc.level == null || mc.player == null) return;
            final String sn = screen.getClass().getName();
            final String snLow = sn.toLowerCase();
            if (!snLow.contains("maid") && !snLow.contains("senju") && !snLow.contains("abstractmaid")) return;
            EntityMaid targetMaid = null;
            try {
                // The maid GUI class is looked up by name and getMaid is called reflectively. Any
                // failure leaves targetMaid null and falls back to the distance search.
                final Class<?> amcgCls = Class.forName("com.github.tartaricacid.touhoulittlemaid.client.gui.entity.maid.AbstractMaidContainerGui");
                if (amcgCls.isInstance(screen)) {
                    final Method getMaidM = amcgCls.getMethod("getMaid");
                    final Object rv = getMaidM.invoke(screen);
                    if (rv instanceof EntityMaid m) {
                        targetMaid = m;
                    }
                }
            } catch (Throwable ignore) {}
            if (targetMaid == null) {
                // 退而取玩家 16 格内最近的女仆
                double bestDistSq = 256.0;
                for (final Entity e : mc.level.entitiesForRendering()) {
                    if (e instanceof EntityMaid m) {
                        final double d = m.distanceToSqr(mc.player);
                        if (d < bestDistSq) {
                            bestDistSq = d;
                            targetMaid = m;
                        }
                    }
                }
            }
            if (targetMaid == null) return;
            // The maid's Home mode flag is the value every matched switch widget is made to show.
            final boolean wantStateTriggered = targetMaid.isHomeModeEnable();
            final List<Object> all = collectAllWidgetsDeep(screen);
            int matched = 0;
            int updated = 0;
            final StringBuilder diag = new StringBuilder();
            for (final Object w : all) {
                if (w == null) continue;
                final Class<?> wc = w.getClass();
                final String wcn = wc.getName();
                // Widgets qualify only by class name containing StateSwitch, HomeMode or HomeIcon.
                // Each one found this way adds to matched.
                if (!wcn.contains("StateSwitch") && !wcn.contains("HomeMode") && !wcn.contains("HomeIcon")) continue;
                matched++;
                boolean cur = false;
                boolean gotCur = false;
                try {
                    final Method getM = wc.getMethod("isStateTriggered");
                    final Object rv = getM.invoke(w);
                    if (rv instanceof Boolean b) {
                        cur = b;
                        gotCur = true;
                    }
                } catch (Throwable ignore) {}
                // Widgets whose getter already returns the wanted value are left untouched.
                // Widgets without a readable getter are always written.
                if (gotCur && cur == wantStateTriggered) continue;
                try {
                    final Method setM = wc.getMethod("setStateTriggered", boolean.class);
                    setM.invoke(w, wantStateTriggered);
                    updated++;
                    diag.append(" [").append(wcn).append(" before=")
                        .append(gotCur ? (Object) cur : "?").append(" -> write=")
                        .append(wantStateTriggered).append("]");
                } catch (Throwable t) {
                    // 没有 setter 时直接写字段
                    boolean fbOK = false;
                    String fbMsg = "fb_not_run";
                    // The fallback looks for a declared field named isStateTriggered on the
                    // widget's own class, then for a public one, including inherited fields. When
                    // it writes, the old value goes into the diagnostic.
                    try {
                        final Class<?> wc2 = w.getClass();
                        Field f;
                        try {
                            f = wc2.getDeclaredField("isStateTriggered");
                        } catch (NoSuchFieldException nsf0) {
                            f = wc2.getField("isStateTriggered");
                        }
                        f.setAccessible(true);
                        boolean beforeFb = false;
                        try {
                            beforeFb = f.getBoolean(w);
                        } catch (Throwable ignore) {}
                        f.setBoolean(w, wantStateTriggered);
                        fbOK = true;
                        fbMsg = "field-wrote(" + beforeFb + "->" + wantStateTriggered + ")";
                    } catch (Throwable tFb) {
                        // When both the setter and the field write fail, only the first 25
                        // characters of each error text are kept, so the diagnostic stays short.
                        fbMsg = "method=" + t.toString().substring(0, Math.min(25, t.toString().length())) + "; field="
                            + tFb.toString().substring(0, Math.min(25, tFb.toString().length()));
                    }
                    if (fbOK) updated++;
                    diag.append(" [").append(wcn).append(" SET_FALLBACK=").append(fbMsg).append("]");
                }
            }
            // 有更新时记日志，否则按概率抽样
            final boolean condA = updated > 0;
            // Logging is at info whenever something was updated, and otherwise about once per 2000
            // renders. With nothing matched, a warning listing up to 15 candidate classes is
            // emitted about once per 100 renders.
            final boolean condHB = Math.random() < 0.0005;
            final boolean condNoMatch = matched == 0 && Math.random() < 0.01;
            if (!condA && !condHB) {
                if (condNoMatch) {
                    final String dump = dumpCandidateClasses(all, 15);
                    LOGGER.warn("[TLM_senju][HOME-SCREEN-ALIGN v1.5.31] matched=0 (\u65e0Home\u56fe\u6807\u5019\u9009) screen={} candidates15=[{}]",
                        sn, dump);
                }
            } else {
                LOGGER.info("[TLM_senju][HOME-SCREEN-ALIGN v1.5.31] screen={} maidHomeOn(EntityData)={} writeStateTriggered={} matched={} updated={} condA={} condHB={}{}",
                    sn, wantStateTriggered, wantStateTriggered, matched, updated, condA, condHB, diag.toString());
            }
        } catch (Throwable t) {
            // Errors are sampled at 1 percent because this listener runs every frame and an
            // unsampled failure would flood the log.
            if (Math.random() < 0.01) {
                LOGGER.warn("[TLM_senju][HOME-SCREEN-ALIGN v1.5.31] err (sampled 1%): {}", t.toString());
            }
        }
    }

    // 反射访问女仆 GUI 私有字段，查到的 Field 缓存复用
    final class SenjuGuiAccess {
        /**
         * Each AtomicReference caches a resolved Field after its first successful lookup. A failed
         * lookup leaves the reference null, so the search is tried again on the next call.
         */
        private static final AtomicReference<Field> TASK_LIST_OPEN = new AtomicReference<>();
        private static final AtomicReference<Field> LEFT_POS = new AtomicReference<>();
        private static final AtomicReference<Field> TOP_POS = new AtomicReference<>();
        private static final AtomicReference<Field> MAID_REF = new AtomicReference<>();

        /**
         * Walks from root up the superclass chain and stops before Object. A field with the right
         * name but a non-boolean type is passed over, and the search continues in the superclass.
         */
        private static Field findBool(Class<?> root, String name) {
            for (Class<?> c = root; c != null && c != Object.class; c = c.getSuperclass()) {
                try {
                    final Field f = c.getDeclaredField(name);
                    if (f.getType() != boolean.class) continue;
                    f.setAccessible(true);
                    return f;
                } catch (NoSuchFieldException ignore) {}
            }
            return null;
        }

        /**
         * Same walk as findBool but for int fields. findType below accepts any field whose type
         * can be assigned to the requested type.
         */
        private static Field findInt(Class<?> root, String name) {
            for (Class<?> c = root; c != null && c != Object.class; c = c.getSuperclass()) {
                try {
                    final Field f = c.getDeclaredField(name);
                    if (f.getType() != int.class) continue;
                    f.setAccessible(true);
                    return f;
                } catch (NoSuchFieldException ignore) {}
            }
            return null;
        }

        private static Field findType(Class<?> root, String name, Class<?> type) {
            for (Class<?> c = root; c != null && c != Object.class; c = c.getSuperclass()) {
                try {
                    final Field f = c.getDeclaredField(name);
                    if (!type.isAssignableFrom(f.getType())) continue;
                    f.setAccessible(true);
                    return f;
                } catch (NoSuchFieldException ignore) {}
            }
            return null;
        }

        /**
         * Reports false when the field cannot be found or read, so a failed lookup looks the same
         * as a closed task list.
         */
        public static boolean isTaskListOpen(AbstractMaidContainerGui<?> gui) {
            try {
                Field f = TASK_LIST_OPEN.get();
                if (f == null) {
                    f = findBool(AbstractMaidContainerGui.class, "taskListOpen");
                    if (f != null) TASK_LIST_OPEN.set(f);
                }
                return f != null && f.getBoolean(gui);
            } catch (Throwable ignore) {
                return false;
            }
        }

        public static int leftPos(AbstractMaidContainerGui<?> gui) {
            try {
                Field f = LEFT_POS.get();
                if (f == null) {
                    f = findInt(AbstractContainerScreen.class, "leftPos");
                    if (f != null) LEFT_POS.set(f);
                }
                // Returns -1 when the field cannot be found or read.
                return f == null ? -1 : f.getInt(gui);
            } catch (Throwable ignore) {
                return -1;
            }
        }

        public static int topPos(AbstractMaidContainerGui<?> gui) {
            try {
                Field f = TOP_POS.get();
                if (f == null) {
                    f = findInt(AbstractContainerScreen.class, "topPos");
                    if (f != null) TOP_POS.set(f);
                }
                return f == null ? -1 : f.getInt(gui);
            } catch (Throwable ignore) {
                return -1;
            }
        }

        public static EntityMaid extractMaid(AbstractMaidContainerGui<?> gui) {
            try {
                Field f = MAID_REF.get();
                if (f == null) {
                    f = findType(AbstractMaidContainerGui.class, "maid", EntityMaid.class);
                    if (f != null) MAID_REF.set(f);
                }
                // Returns null when the field cannot be found or read.
                return f == null ? null : (EntityMaid) f.get(gui);
            } catch (Throwable ignore) {
                return null;
            }
        }
    }

    /**
     * 收集界面下的全部控件：先沿 children/narratables/renderables 递归，
     * 再扫描 screen 字段（及容器类字段的成员）找出 Home 开关类控件。
     */
    private static List<Object> collectAllWidgetsDeep(final Screen screen) {
        // The result holds every widget reached through the tree walk, plus switch-like objects
        // and wrapper children found through fields. Callers filter it again by class name.
        final List<Object> out = new ArrayList<>();
        // The stack starts with the screen's direct children and pops from its end, so the tree is
        // walked depth first.
        final List<Object> stack = new ArrayList<>(screen.children());
        // The seen set compares by identity, so a widget listed by several accessors, or a cycle
        // between containers, is visited and output only once.
        final Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        while (!stack.isEmpty()) {
            final Object w = stack.remove(stack.size() - 1);
            if (w != null && seen.add(w)) {
                out.add(w);
                final Class<?> wc = w.getClass();
                // Only public no-argument methods with these names are found through getMethod. A
                // result that is not Iterable, or a method that throws, is skipped quietly.
                for (final String mname : new String[]{"children", "narratables", "renderables"}) {
                    try {
                        final Method m = wc.getMethod(mname);
                        final Object cs = m.invoke(w);
                        if (cs instanceof Iterable<?> it) {
                            for (final Object c : it) {
                                stack.add(c);
                            }
                        }
                    } catch (Throwable ignore) {}
                }
            }
        }
        // Counts only switch-like objects found through fields, and serves the sampled log at the
        // end.
        int fieldScanned = 0;
        try {
            // Every declared field of the screen class and its superclasses up to Object is read
            // reflectively. A field that cannot be read is skipped.
            for (Class<?> cc = screen.getClass(); cc != null && cc != Object.class; cc = cc.getSuperclass()) {
                for (final Field ff : cc.getDeclaredFields()) {
                    try {
                        ff.setAccessible(true);
                        final Object fv = ff.get(screen);
                        if (fv == null) continue;
                        final Class<?> fvc = fv.getClass();
                        final String fvn = fvc.getName();
                        final boolean isDirectSwitch = fvn.contains("StateSwitch") || fvn.contains("HomeMode")
                            || fvn.contains("HomeIcon");
                        if (isDirectSwitch) {
                            if (seen.add(fv)) {
                                out.add(fv);
                                fieldScanned++;
                            }
                        } else if (fv instanceof Iterable<?> it) {
                            for (final Object item : it) {
                                if (item == null) continue;
                                final String in = item.getClass().getName();
                                // Because && binds tighter than ||, this skips an item when its
                                // name is not switch-like or when it was already seen. seen.add
                                // only runs for switch-like names, so non-matching items are never
                                // marked as seen.
                                if (!in.contains("StateSwitch") && !in.contains("HomeMode")
                                        && !in.contains("HomeIcon") || !seen.add(item)) {
                                    continue;
                                }
                                out.add(item);
                                fieldScanned++;
                            }
                        } else if (fvc.isArray()) {
                            final int len = Array.getLength(fv);
                            for (int i = 0; i < len; i++) {
                                final Object item = Array.get(fv, i);
                                if (item == null) continue;
                                final String in = item.getClass().getName();
                                if ((in.contains("StateSwitch") || in.contains("HomeMode")
                                        || in.contains("HomeIcon")) && seen.add(item)) {
                                    out.add(item);
                                    fieldScanned++;
                                }
                            }
                        } else {
                            // 类名像容器的字段，再展开一层
                            final boolean isWrapper = fvn.contains("MaidSideTabs") || fvn.contains("Tabs")
                                || fvn.contains("SideTab") || fvn.contains("Panel")
                                || fvn.contains("ConfigHolder") || fvn.contains("ConfigTab")
                                || fvn.contains("ButtonGroup") || fvn.contains("Container")
                                || fvn.contains("Group") || fvn.contains("Sidebar") || fvn.contains("Page")
                                || fvn.contains("WidgetGroup");
                            // A field whose class name looks like a container is opened one level
                            // deeper: first through its public child accessors, then through its
                            // own declared fields.
                            if (isWrapper) {
                                try {
                                    for (final String mname3 : new String[]{"children", "narratables", "renderables"}) {
                                        try {
                                            final Method m3 = fvc.getMethod(mname3);
                                            final Object cs3 = m3.invoke(fv);
                                            if (cs3 instanceof Iterable<?> it3) {
                                                for (final Object c3 : it3) {
                                                    if (c3 != null && seen.add(c3)) {
                                                        // Every new child of the wrapper is added to the
                                                        // output, but only switch-like ones raise
                                                        // fieldScanned.
                                                        out.add(c3);
                                                        final String cn3 = c3.getClass().getName();
                                                        if (cn3.contains("StateSwitch") || cn3.contains("HomeMode")
                                                                || cn3.contains("HomeIcon")) {
                                                            fieldScanned++;
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (NoSuchMethodException ignore) {}
                                    }
                                } catch (Throwable ignore) {}
                                // Scans the wrapper's fields: a switch-like value not already seen
                                // is added, and otherwise a non-switch-like iterable or array is
                                // searched for switch-like items.
                                try {
                                    for (Class<?> cc2 = fvc; cc2 != null && cc2 != Object.class; cc2 = cc2.getSuperclass()) {
                                        for (final Field ff2 : cc2.getDeclaredFields()) {
                                            try {
                                                ff2.setAccessible(true);
                                                final Object fv2 = ff2.get(fv);
                                                if (fv2 == null) continue;
                                                final Class<?> fv2c = fv2.getClass();
                                                final String n2 = fv2c.getName();
                                                // Same precedence as above: the branch is taken when
                                                // the value is not switch-like or was already seen.
                                                // Only in that case are its iterable or array
                                                // elements searched.
                                                if (!n2.contains("StateSwitch") && !n2.contains("HomeMode")
                                                        && !n2.contains("HomeIcon") || !seen.add(fv2)) {
                                                    if (fv2 instanceof Iterable<?> it2) {
                                                        for (final Object i2 : it2) {
                                                            if (i2 == null) continue;
                                                            final String in2 = i2.getClass().getName();
                                                            if (!in2.contains("StateSwitch")
                                                                    && !in2.contains("HomeMode")
                                                                    && !in2.contains("HomeIcon")
                                                                    || !seen.add(i2)) {
                                                                continue;
                                                            }
                                                            out.add(i2);
                                                            fieldScanned++;
                                                        }
                                                    } else if (fv2c.isArray()) {
                                                        final int alen = Array.getLength(fv2);
                                                        for (int ai = 0; ai < alen; ai++) {
                                                            final Object i2 = Array.get(fv2, ai);
                                                            if (i2 == null) continue;
                                                            final String in2 = i2.getClass().getName();
                                                            if ((in2.contains("StateSwitch")
                                                                    || in2.contains("HomeMode")
                                                                    || in2.contains("HomeIcon"))
                                                                    && seen.add(i2)) {
                                                                out.add(i2);
                                                                fieldScanned++;
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    out.add(fv2);
                                                    fieldScanned++;
                                                }
                                            } catch (Throwable ignore) {}
                                        }
                                    }
                                } catch (Throwable ignore) {}
                                // The wrapper notice is logged for about 5 percent of wrapper
                                // fields found, with the running count and the field name.
                                if (Math.random() < 0.05) {
                                    LOGGER.info("[TLM_senju][WRAPPER-SCAN v1.5.35] \u53d1\u73b0wrapper\u7c7b={} \u5df2\u9012\u5f52\u5c55\u5f00\uff0cfieldScanned\u7d2f\u8ba1={} \u5b57\u6bb5\u540d={}",
                                        fvn, fieldScanned, ff.getName());
                                }
                            }
                        }
                    } catch (Throwable ignore) {}
                }
            }
        } catch (Throwable ignore) {}
        // The collection summary is logged only when something was found through fields, and then
        // only about once per 100 calls.
        if (fieldScanned > 0 && Math.random() < 0.01) {
            LOGGER.info("[TLM_senju][COLLECT v1.5.31] screen={} fieldScannedCount={}",
                screen.getClass().getName(), fieldScanned);
        }
        return out;
    }

    // 把 Home 开关类控件写成 targetTriggered，返回 {matched, updated}
    private static int[] applyHomeIconTriggered(final List<Object> widgets, final boolean targetTriggered, final StringBuilder diag) {
        // Unlike the per-screen render listener, this helper calls the setter even when the widget
        // already shows the target. So every switch-like widget with a working setter or field is
        // counted as updated.
        int matched = 0;
        int updated = 0;
        for (final Object w : widgets) {
            if (w == null) continue;
            final Class<?> wc = w.getClass();
            final String wcn = wc.getName();
            if (!wcn.contains("StateSwitch") && !wcn.contains("HomeMode") && !wcn.contains("HomeIcon")) continue;
            matched++;
            boolean cur = false;
            boolean gotCur = false;
            try {
                final Method getStateM = wc.getMethod("isStateTriggered");
                final Object rv = getStateM.invoke(w);
                if (rv instanceof Boolean b) {
                    cur = b;
                    gotCur = true;
                }
            } catch (Throwable ignore) {}
            try {
                final Method setStateM = wc.getMethod("setStateTriggered", boolean.class);
                setStateM.invoke(w, targetTriggered);
                updated++;
                // The diagnostic records the prior state as UNKNOWN when the getter is missing or
                // did not return a Boolean.
                diag.append(" [class=").append(wcn).append(" isStateTriggered_before=")
                    .append(gotCur ? (Object) cur : "UNKNOWN").append(" -> write=")
                    .append(targetTriggered).append("]");
            } catch (Throwable tSet) {
                // 没有 setter 时直接写字段
                boolean fbOK = false;
                String fbMsg = "fb_not_run";
                try {
                    final Class<?> wc2 = w.getClass();
                    Field f;
                    try {
                        f = wc2.getDeclaredField("isStateTriggered");
                    } catch (NoSuchFieldException nsf0) {
                        f = wc2.getField("isStateTriggered");
                    }
                    f.setAccessible(true);
                    boolean beforeFb = false;
                    try {
                        beforeFb = f.getBoolean(w);
                    } catch (Throwable ignore) {}
                    f.setBoolean(w, targetTriggered);
                    fbOK = true;
                    fbMsg = "field-wrote(" + beforeFb + "->" + targetTriggered + ")";
                } catch (Throwable tFb) {
                    // When both paths fail, each error text is cut to its first 22 characters.
                    fbMsg = "m_err=" + tSet.toString().substring(0, Math.min(22, tSet.toString().length())) + "; f_err="
                        + tFb.toString().substring(0, Math.min(22, tFb.toString().length()));
                }
                if (fbOK) updated++;
                diag.append(" [class=").append(wcn).append(" SET_FALLBACK=").append(fbMsg).append("]");
            }
        }
        // Index 0 is the count of switch-like widgets and index 1 the count actually written.
        return new int[]{matched, updated};
    }

    // 列出最多 limit 个候选控件类名，用于诊断日志
    private static String dumpCandidateClasses(final List<Object> widgets, final int limit) {
        // Lists class names of switch-like objects and of event listeners, stopping after limit
        // entries. The trailing separator is dropped, so two names come out as "A, B" and an empty
        // list as "".
        final StringBuilder sb = new StringBuilder();
        int shown = 0;
        for (final Object w : widgets) {
            if (w == null) continue;
            final Class<?> wc = w.getClass();
            final String wcn = wc.getName();
            final boolean isSwitchLike = wcn.contains("StateSwitch") || wcn.contains("HomeMode") || wcn.contains("HomeIcon");
            final boolean isWidget = w instanceof AbstractWidget || w instanceof GuiEventListener;
            if (!isSwitchLike && !isWidget) continue;
            sb.append(wc.getName());
            sb.append(", ");
            if (++shown >= limit) break;
        }
        if (sb.length() > 2) {
            sb.setLength(sb.length() - 2);
        }
        return sb.toString();
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onHomeIconInitAlign(final MaidContainerGuiEvent.Init event) {
        try {
            // Runs at LOWEST priority on the same Init event as onGuiInit, so it scans the widget
            // tree after the custom UI has been registered.
            final EntityMaid maid = event.getGui().getMaid();
            if (maid == null) return;
            final boolean maidHomeOn = maid.isHomeModeEnable();
            final boolean target = maidHomeOn;
            final List<Object> all = collectAllWidgetsDeep(event.getGui());
            final StringBuilder diag = new StringBuilder();
            final int[] mu = applyHomeIconTriggered(all, target, diag);
            final int matched = mu[0];
            final int updated = mu[1];
            // The candidate dump is added only when no switch-like widget matched, to help
            // diagnose why nothing was aligned.
            final String dump = matched == 0 ? " CANDIDATES_20=[" + dumpCandidateClasses(all, 20) + "]" : "";
            SenjuMod.LOGGER.info("[TLM_senju][HOME-INIT-ALIGN v1.5.31] maid.isHomeModeEnable(EntityData)={} target(\u5199\u5165StateSwitch)={} matched={} updated={}{}{}",
                maidHomeOn, target, matched, updated, diag.toString(), dump);
        } catch (Throwable t) {
            SenjuMod.LOGGER.warn("[TLM_senju][HOME-INIT-ALIGN] err: {}", t.toString(), t);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onHomeIconRenderAlign(final MaidContainerGuiEvent.Render event) {
        try {
            // Runs on every maid GUI render and rewrites all matched switches each frame. Since
            // applyHomeIconTriggered counts every write, condA is true whenever a switch with a
            // setter exists.
            final EntityMaid maid = event.getGui().getMaid();
            if (maid == null) return;
            final boolean maidHomeOn = maid.isHomeModeEnable();
            final boolean target = maidHomeOn;
            final List<Object> all = collectAllWidgetsDeep(event.getGui());
            final StringBuilder diag = new StringBuilder();
            final int[] mu = applyHomeIconTriggered(all, target, diag);
            final int matched = mu[0];
            final int updated = mu[1];
            // 有更新时记日志，否则按概率抽样
            final boolean condA = updated > 0;
            // With no update, an info line is written about once per 2000 frames. With nothing
            // matched, a warning with 15 candidates is written about once per 100 frames.
            final boolean condC = Math.random() < 0.0005;
            if (!condA && !condC) {
                if (matched == 0 && Math.random() < 0.01) {
                    final String dump = dumpCandidateClasses(all, 15);
                    SenjuMod.LOGGER.warn("[TLM_senju][HOME-RENDER-ALIGN] matched=0(\u627e\u4e0d\u5230Home\u56fe\u6807\u5019\u9009) maidHomeOn={} candidates15=[{}]",
                        maidHomeOn, dump);
                }
            } else {
                SenjuMod.LOGGER.info("[TLM_senju][HOME-RENDER-ALIGN v1.5.31] condA={} condC={} maidHomeOn={} target={} matched={} updated={}{}",
                    condA, condC, maidHomeOn, target, matched, updated, diag.toString());
            }
        } catch (Throwable t) {
            SenjuMod.LOGGER.warn("[TLM_senju][HOME-RENDER-ALIGN] err: {}", t.toString(), t);
        }
    }
}
