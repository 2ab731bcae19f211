/*
 * Runs on the client each time a maid container screen initializes, and swaps the screen's task
 * list for the mod's own paged UI. After adding the item-filter button and side tabs, it stops
 * unless the task list is open. Otherwise it resets the screen's static task page to 0 and reads
 * the four task-bar buttons by reflection. It then sorts the screen's widgets into task buttons,
 * toggle-like widgets and page controls, switches them off and parks them far away, except the
 * close and switch buttons. The task buttons, mapped by task uid, are handed with the captured
 * page-control positions to SenjuOverrideTaskListUI, which registers its widgets on the event;
 * reflection handles are cached in static fields shared across inits.
 */
package com.briderio.tlmsenju.client.gui.event;

import com.github.tartaricacid.touhoulittlemaid.api.event.client.MaidContainerGuiEvent;
import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.client.gui.entity.maid.AbstractMaidContainerGui;
import com.github.tartaricacid.touhoulittlemaid.client.gui.widget.button.TaskButton;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.briderio.tlmsenju.client.gui.SenjuItemFilterButton;
import com.briderio.tlmsenju.client.gui.SenjuOverrideLayout;
import com.briderio.tlmsenju.client.gui.SenjuOverrideTaskListUI;
import com.briderio.tlmsenju.client.gui.SenjuToggleButton;
import com.briderio.tlmsenju.client.gui.override.PageLabelWidget;
import com.briderio.tlmsenju.client.gui.override.SenjuTaskButton;
import com.briderio.tlmsenju.client.gui.patchsnippet.SideTabInject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod.EventBusSubscriber(modid = "tlm_senju", value = Dist.CLIENT)
public final class SenjuGuiInitHandler {

    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Width, height and left offset are used only when no TaskButton is found; the first
     * TaskButton met replaces all three.
     */
    private static final int TASK_BTN_WIDTH = 83;
    private static final int TASK_BTN_HEIGHT = 19;
    private static final int TASK_BTN_LEFT_OFFSET = -89;

    /**
     * Reflection handles filled lazily by setStaticField and getInstanceField; each stays null
     * until its lookup first succeeds, so a failed lookup is retried on the next init.
     */
    private static Field fieldTaskPage;
    private static Field fieldPageUp;
    private static Field fieldPageDown;
    private static Field fieldPageClose;
    private static Field fieldTaskSwitch;

    /**
     * The whole body sits in one catch of Exception, so a failure after the filter button step is
     * logged and leaves earlier changes in place instead of propagating.
     */
    @SubscribeEvent
    public static void onGuiInit(MaidContainerGuiEvent.Init event) {
        try {
            AbstractMaidContainerGui<?> gui = event.getGui();
            EntityMaid maid = gui.getMaid();
            // A screen without a maid gets none of the additions, not even the filter button or
            // side tabs.
            if (maid == null) {
                return;
            }

            int leftPos = event.getLeftPos();
            int topPos = event.getTopPos();

            // Caught separately, and as Throwable, so a failing filter button still lets the side
            // tabs and the task list override run.
            try {
                SenjuItemFilterButton.tryCreateButton(event);
            } catch (Throwable t) {
                LOGGER.warn("[TLM_senju][FILTER_BTN_INIT_FAIL] {}", t.toString());
            }

            // Runs before the task-list check, so side tabs are injected whether or not the list
            // is open.
            SideTabInject.run(event);

            if (!gui.isTaskListOpen()) {
                return;
            }

            // Resets the screen class's static TASK_PAGE to 0 on every init with the list open;
            // the field lookup is cached in fieldTaskPage.
            setStaticField(fieldTaskPage, "TASK_PAGE", AbstractMaidContainerGui.class, 0);
            // Only logs at debug level and swallows its own errors, so it cannot stop the steps
            // that follow.
            dumpTaskManagerDiagnostics(maid);

            // Each read yields null if the field is missing or unreadable; a field holding a
            // non-Button value would throw ClassCastException here and end the whole init through
            // the outer catch.
            Button instPageUp = (Button) getInstanceField(gui, fieldPageUp, "pageUp", AbstractMaidContainerGui.class);
            Button instPageDown = (Button) getInstanceField(gui, fieldPageDown, "pageDown", AbstractMaidContainerGui.class);
            Button instPageClose = (Button) getInstanceField(gui, fieldPageClose, "pageClose", AbstractMaidContainerGui.class);
            Button instTaskSwitch = (Button) getInstanceField(gui, fieldTaskSwitch, "taskSwitch", AbstractMaidContainerGui.class);

            // 翻页控件按实例引用维护，不做硬编码坐标判定。
            Set<Button> FOUR_TASK_BAR_BUTTONS = new HashSet<>();
            // Null buttons are left out, so a missing field just means that button is never
            // classed as a page control.
            if (instPageUp != null) FOUR_TASK_BAR_BUTTONS.add(instPageUp);
            if (instPageDown != null) FOUR_TASK_BAR_BUTTONS.add(instPageDown);
            if (instPageClose != null) FOUR_TASK_BAR_BUTTONS.add(instPageClose);
            if (instTaskSwitch != null) FOUR_TASK_BAR_BUTTONS.add(instTaskSwitch);

            // Class A holds TaskButtons, class B non-Button widgets placed like toggles, class C
            // the task-bar buttons; any other widget on the screen is left untouched.
            List<AbstractWidget> classA_OfficialBtns = new ArrayList<>();
            List<AbstractWidget> classB_NativeToggles = new ArrayList<>();
            List<AbstractWidget> classC_PageFlipCtrls = new ArrayList<>();

            // Fallback used when no TaskButton is found. Example: leftPos 100 gives x 100 - 89 = 11,
            // and y is topPos + 23.
            int officialBtnXBase = leftPos + TASK_BTN_LEFT_OFFSET;
            int officialBtnYBase = topPos + 23;
            int officialBtnW = TASK_BTN_WIDTH;
            int officialBtnH = TASK_BTN_HEIGHT;
            // Set by the first TaskButton in listener order, not the topmost one; the later sort
            // does not change the base.
            boolean foundOfficialTaskBtn = false;

            // Walks every listener from m_6702_; only AbstractWidget instances are considered.
            for (GuiEventListener listener : gui.m_6702_()) {
                if (!(listener instanceof AbstractWidget aw)) {
                    continue;
                }

                // The mod's own widgets are skipped first so a repeated init never hides them.
                if (listener instanceof SenjuToggleButton
                        || listener instanceof SenjuTaskButton
                        || listener instanceof PageLabelWidget) {
                    continue;
                }

                // 先排除本模组自己的符号按钮，避免误隐藏。
                boolean isOurWidget = false;
                // A Button labelled with exactly one of these five symbols counts as the mod's
                // own; a null message becomes an empty string, and an error reading the label
                // leaves the button classed as foreign.
                if (listener instanceof Button b) {
                    try {
                        String msgText = b.m_6035_() == null ? "" : b.m_6035_().getString();
                        if ("⚙".equals(msgText) || "◀".equals(msgText) || "▶".equals(msgText)
                                || "▲".equals(msgText) || "▼".equals(msgText)) {
                            isOurWidget = true;
                        }
                    } catch (Exception ignored) {
                    }
                }
                if (isOurWidget) {
                    continue;
                }

                // Checked before the plain Button branch, so a task button goes to class A and is
                // never tested against the task-bar set.
                if (listener instanceof TaskButton tb) {
                    classA_OfficialBtns.add(tb);
                    if (!foundOfficialTaskBtn) {
                        officialBtnXBase = tb.m_252754_();
                        officialBtnYBase = tb.m_252907_();
                        officialBtnW = tb.m_5711_();
                        officialBtnH = tb.m_93694_();
                        foundOfficialTaskBtn = true;
                    }
                    continue;
                }

                // Any other Button ends classification here: only the four reflected instances go
                // to class C, the rest are kept as they are.
                if (listener instanceof Button ib) {
                    // 仅收集任务栏的四个按钮实例；标签与状态按钮已提前过滤。
                    if (FOUR_TASK_BAR_BUTTONS.contains(ib)) {
                        classC_PageFlipCtrls.add(ib);
                    }
                    continue;
                }

                // Remaining widgets count as native toggles when their x is within 12 of leftPos
                // plus TOGGLE_X_OFFSET and both sides are within 4 of TOGGLE_SIZE; for example,
                // one 10 to the right and 3 larger each way matches, one 13 to the right does not.
                int expToggleX = leftPos + SenjuOverrideLayout.TOGGLE_X_OFFSET;
                int expToggleSz = SenjuOverrideLayout.TOGGLE_SIZE;
                if (Math.abs(aw.m_252754_() - expToggleX) <= 12
                        && Math.abs(aw.m_5711_() - expToggleSz) <= 4
                        && Math.abs(aw.m_93694_() - expToggleSz) <= 4) {
                    classB_NativeToggles.add(aw);
                }
            }

            // Task buttons and toggles are ordered top to bottom by m_252907_, page controls left
            // to right by m_252754_; class C reaches the new UI in this order.
            classA_OfficialBtns.sort(Comparator.comparingInt(AbstractWidget::m_252907_));
            classB_NativeToggles.sort(Comparator.comparingInt(AbstractWidget::m_252907_));
            classC_PageFlipCtrls.sort(Comparator.comparingInt(AbstractWidget::m_252754_));

            // Positions are read before any widget is moved, so they hold the original places; a
            // missing button leaves all four of its values at 0.
            int upX = 0, upY = 0, upW = 0, upH = 0;
            int dnX = 0, dnY = 0, dnW = 0, dnH = 0;
            int cxX = 0, cxY = 0, cxW = 0, cxH = 0;
            if (instPageUp != null) {
                upX = instPageUp.m_252754_();
                upY = instPageUp.m_252907_();
                upW = instPageUp.m_5711_();
                upH = instPageUp.m_93694_();
            }
            if (instPageDown != null) {
                dnX = instPageDown.m_252754_();
                dnY = instPageDown.m_252907_();
                dnW = instPageDown.m_5711_();
                dnH = instPageDown.m_93694_();
            }
            if (instPageClose != null) {
                cxX = instPageClose.m_252754_();
                cxY = instPageClose.m_252907_();
                cxW = instPageClose.m_5711_();
                cxH = instPageClose.m_93694_();
            }

            // Parking value passed to both position setters, paired with clearing f_93624_ and
            // f_93623_ on each hidden widget.
            final int OFF = -99999;
            for (AbstractWidget w : classA_OfficialBtns) {
                w.f_93624_ = false;
                w.f_93623_ = false;
                w.m_252865_(OFF);
                w.m_253211_(OFF);
            }
            for (AbstractWidget w : classB_NativeToggles) {
                w.f_93624_ = false;
                w.f_93623_ = false;
                w.m_252865_(OFF);
                w.m_253211_(OFF);
            }
            // Close and task-switch buttons stay where they are and stay active; only page up and
            // page down are parked, their old positions kept in the up and dn values for the new
            // UI.
            for (AbstractWidget w : classC_PageFlipCtrls) {
                if (w == instPageClose || w == instTaskSwitch) {
                    continue;
                }
                w.f_93624_ = false;
                w.f_93623_ = false;
                w.m_252865_(OFF);
                w.m_253211_(OFF);
            }

            LOGGER.info(
                    "[TLM_senju][OVERRIDE_SCAN_HIDE] classA={} classB={} classC={}(keepCloseX={} keepSwitch={}) foundOfficialBtn={} btnX={} btnY={} btnW={} btnH={} pageUp[x={},y={},w={},h={}] pageDown[x={},y={},w={},h={}] pageClose[x={},y={},w={},h={}]",
                    classA_OfficialBtns.size(),
                    classB_NativeToggles.size(),
                    classC_PageFlipCtrls.size(),
                    instPageClose != null,
                    instTaskSwitch != null,
                    foundOfficialTaskBtn,
                    officialBtnXBase,
                    officialBtnYBase,
                    officialBtnW,
                    officialBtnH,
                    upX, upY, upW, upH,
                    dnX, dnY, dnW, dnH,
                    cxX, cxY, cxW, cxH
            );

            // Maps task uid to its official button; buttons whose task or uid is null are skipped,
            // and for a duplicate uid the button sorted last wins because put overwrites.
            Map<ResourceLocation, AbstractWidget> officialBtnByUid = new HashMap<>();
            for (AbstractWidget w : classA_OfficialBtns) {
                if (w instanceof TaskButton tb) {
                    try {
                        IMaidTask t = tb.getTask();
                        if (t == null) {
                            continue;
                        }
                        ResourceLocation uid = t.getUid();
                        if (uid != null) {
                            officialBtnByUid.put(uid, tb);
                        }
                    } catch (Throwable t) {
                        LOGGER.debug("[TLM_senju][SCAN_TB] getTask fail: {}", t.toString());
                    }
                }
            }

            LOGGER.info("[TLM_senju][OVERRIDE_UID_PROXY_MAPPED] count={}", officialBtnByUid.size());

            SenjuOverrideTaskListUI ui = new SenjuOverrideTaskListUI(maid, leftPos, topPos, officialBtnByUid, classC_PageFlipCtrls);
            // Receives the positions captured before parking, so the new UI can use the original
            // places of page up, page down and close.
            ui.setOfficialPageFlipPos(upX, upY, upW, upH, dnX, dnY, dnW, dnH, cxX, cxY, cxW, cxH);
            ui.createAndRegisterAll(event);

            // currentPageIndex is zero-based, hence the plus one in the log.
            LOGGER.info("[TLM_senju][OVERRIDE_INIT_DONE] pageNow={} totalPages={} pageSize={}",
                    ui.currentPageIndex() + 1, ui.getTotalPages(), ui.getCurrentPageUids().size());

        } catch (Exception e) {
            LOGGER.error("[TLM_senju][OVERRIDE_INIT_EXCEPTION] stack:", e);
        }
    }

    /**
     * Logs how many public static methods TaskManager declares, then calls getNotHiddenTaskList
     * through reflection and logs up to the first 12 task uids; every failure is swallowed.
     */
    private static void dumpTaskManagerDiagnostics(EntityMaid maid) {
        try {
            List<String> sigs = new ArrayList<>();
            for (Method m : TaskManager.class.getDeclaredMethods()) {
                int mod = m.getModifiers();
                if (Modifier.isStatic(mod) && Modifier.isPublic(mod)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(m.getReturnType().getName()).append(" ").append(m.getName()).append("(");
                    Class<?>[] pts = m.getParameterTypes();
                    for (int k = 0; k < pts.length; k++) {
                        if (k > 0) sb.append(",");
                        sb.append(pts[k].getName());
                    }
                    sb.append(")");
                    sigs.add(sb.toString());
                }
            }

            LOGGER.debug("[TLM_senju][TaskManager_MethodDump] public static methods total={}", sigs.size());

            try {
                // setAccessible allows a non-public method to be called; invoking with a null
                // receiver works only for a static method, otherwise the exception is swallowed.
                Method m = TaskManager.class.getDeclaredMethod("getNotHiddenTaskList", EntityMaid.class);
                m.setAccessible(true);
                @SuppressWarnings("unchecked")
                List<IMaidTask> list = (List<IMaidTask>) m.invoke(null, maid);
                List<String> first12 = new ArrayList<>();
                // Math.min keeps short lists in range: a list of 5 logs 5 uids, a list of 30 logs
                // 12.
                for (int k = 0; k < Math.min(12, list.size()); k++) {
                    ResourceLocation u = list.get(k).getUid();
                    first12.add(u == null ? "null" : u.toString());
                }
                LOGGER.debug("[TLM_senju][TaskManager_verifyGetNotHidden] first12={}", first12);
            } catch (Exception ignored) {
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Looks the field up only when the passed handle is null and stores the result in
     * fieldTaskPage; on failure it only logs a warning. TASK_PAGE is the only name passed here.
     */
    private static void setStaticField(Field cached, String name, Class<?> targetClass, Object value) {
        try {
            if (cached == null) {
                cached = targetClass.getDeclaredField(name);
                cached.setAccessible(true);
                fieldTaskPage = cached;
            }
            // A null target is what Field.set takes for a static field.
            cached.set(null, value);
        } catch (Exception e) {
            LOGGER.warn("[TLM senju] Set static field '{}' fail on {}: {}", name, targetClass.getName(), e.toString());
        }
    }

    /**
     * Reads an instance field, caching the lookup in the static field matching one of four names;
     * any other name works but is looked up each call. Returns null on any failure, which the
     * caller treats as an absent button.
     */
    private static Object getInstanceField(Object instance, Field cached, String name, Class<?> targetClass) {
        try {
            if (cached == null) {
                cached = targetClass.getDeclaredField(name);
                cached.setAccessible(true);
                if ("pageUp".equals(name)) {
                    fieldPageUp = cached;
                } else if ("pageDown".equals(name)) {
                    fieldPageDown = cached;
                } else if ("pageClose".equals(name)) {
                    fieldPageClose = cached;
                } else if ("taskSwitch".equals(name)) {
                    fieldTaskSwitch = cached;
                }
            }
            return cached.get(instance);
        } catch (Exception e) {
            LOGGER.warn("[TLM senju] Get instance field '{}' fail on {}: {}", name, targetClass.getName(), e.toString());
            return null;
        }
    }
}
