/*
 * Takes left clicks on the maid container screen while its task list is open, at HIGHEST priority,
 * before the normal click handling, and makes sure a click on a task row changes the maid's task.
 * A first pass looks for a SenjuTaskButton under the cursor and fires it. If no button takes the
 * click, the current page's task uids are laid out in rows using SenjuOverrideTaskListUI, and the
 * clicked row's task is applied by up to three routes in turn: the GUI's taskButtonPressed called
 * by reflection, a matching official TaskButton pressed in place, and finally EntityMaid.setTask.
 * The event is cancelled only after a route reports success, so clicks nobody handles still reach
 * the screen.
 */
package com.briderio.tlmsenju.client.gui.event;

import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.client.gui.entity.maid.AbstractMaidContainerGui;
import com.github.tartaricacid.touhoulittlemaid.client.gui.widget.button.TaskButton;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.briderio.tlmsenju.client.gui.SenjuOverrideTaskListUI;
import com.briderio.tlmsenju.client.gui.override.SenjuTaskButton;

import java.util.List;
import java.util.Objects;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.glfw.GLFW;

/**
 * 任务列表"硬兜底"点击 —— 以最高优先级先于原版点击链处理左键。
 * 先遍历自家按钮触发点击；否则按当前页布局定位任务，依次尝试反射 taskButtonPressed、
 * 官方 TaskButton 代理，最后直接 {@link EntityMaid#setTask}。
 */
@Mod.EventBusSubscriber(modid = "tlm_senju", value = Dist.CLIENT)
public final class SenjuTaskClickFallback {
    private static final Logger LOGGER = LogManager.getLogger();

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onTaskListMouseClickedHard(ScreenEvent.MouseButtonPressed.Pre event) {
        // Only the left button is handled. Other buttons, other screens, a closed task list or a
        // missing maid all return without cancelling the event.
        if (event.getButton() != GLFW.GLFW_MOUSE_BUTTON_LEFT) return;
        Screen s = event.getScreen();
        if (!(s instanceof AbstractMaidContainerGui<?> gui)) return;
        if (!gui.isTaskListOpen()) return;
        EntityMaid maid = gui.getMaid();
        if (maid == null) return;
        double mx = event.getMouseX();
        double my = event.getMouseY();
        try {
            int leftPos = gui.getGuiLeft();
            int topPos = gui.getGuiTop();
            // 第一轮：轮询自家按钮
            for (GuiEventListener ch : gui.m_6702_()) {
                if (!(ch instanceof SenjuTaskButton stb)) continue;
                if (!stb.f_93624_) continue;
                int bx = stb.m_252754_();
                int by = stb.m_252907_();
                int bw = stb.m_5711_();
                int bh = stb.m_93694_();
                // The hit test is half-open. A button at bx=10 with width 20 takes mx from 10 up
                // to but not including 30, so a click on the edge two neighbours share goes to the
                // one that starts there.
                if (mx < bx || mx >= bx + bw) continue;
                if (my < by || my >= by + bh) continue;
                // f_93623_ and f_93624_ are forced true only for this call. The finally block puts
                // back their earlier values whatever happens, so the forced values never outlast
                // the click.
                boolean oldAct = stb.f_93623_;
                boolean oldVis = stb.f_93624_;
                stb.f_93623_ = true;
                stb.f_93624_ = true;
                try {
                    boolean handled = stb.m_6375_(mx, my, GLFW.GLFW_MOUSE_BUTTON_LEFT);
                    LOGGER.info("[TLM_senju][FALLBACK_CLICK_L1] uid={} activeOld={} handledMC={}",
                            stb.taskUid, oldAct, handled);
                    // When m_6375_ reports the click as not handled, onPress is called directly. A
                    // button that was hit and did not throw therefore always ends with the event
                    // cancelled.
                    if (!handled) {
                        LOGGER.info("[TLM_senju][FALLBACK_CLICK_L1_B] uid={} mouseClicked=false, force onPress()",
                                stb.taskUid);
                        stb.onPress();
                        handled = true;
                    }
                    if (handled) event.setCanceled(true);
                } catch (Throwable t1) {
                    LOGGER.warn("[TLM_senju][FALLBACK_CLICK_L1] uid={} throw: {}",
                            stb.taskUid, t1.toString());
                    // A throw moves on to the next SenjuTaskButton instead of returning, so an
                    // overlapping button, or the row layout below, can still take the click.
                    continue;
                } finally {
                    stb.f_93623_ = oldAct;
                    stb.f_93624_ = oldVis;
                }
                // The first button that was hit and did not throw ends the handler, and round two
                // is never reached.
                return;
            }
            // 第二轮：新版任务列表 UI（自家按钮 slot 布局）下用 computeCurrentPageUids 取真实当前页 uid
            List<ResourceLocation> uids = SenjuOverrideTaskListUI.computeCurrentPageUids(maid);
            if (uids == null || uids.isEmpty()) {
                LOGGER.debug("[TLM_senju][FALLBACK_CLICK_L2] empty uid list (maid={})", maid.m_19879_());
                return;
            }
            // The four values are used as the first row's x, y, width and height. Rows stack
            // downward with no gap, and row i starts at by + i*bh. For example, with by=40 and
            // bh=20, row 0 covers y 40..59 and row 2 covers 80..99, so my=85 selects index 2.
            int[] box = SenjuOverrideTaskListUI.getBtnLayout(leftPos, topPos, uids.size());
            int bx = box[0];
            int by = box[1];
            int bw = box[2];
            int bh = box[3];
            for (int i = 0; i < uids.size(); i++) {
                ResourceLocation uid = uids.get(i);
                // A null uid still keeps its slot, so the rows after it stay lined up with their
                // screen positions.
                if (uid == null) continue;
                int y1 = by + i * bh;
                if (mx < bx || mx >= bx + bw) continue;
                if (my < y1 || my >= y1 + bh) continue;
                IMaidTask task = findTaskCompat(uid);
                // A uid that cannot be found even after the namespace swap ends the handler
                // without cancelling the event.
                if (task == null) {
                    LOGGER.warn("[TLM_senju][FALLBACK_CLICK_L2] idx={} uid={} TaskManager 找不到（注册缺失）", i, uid);
                    return;
                }
                boolean dispatched = false;
                // L2a：反射调 gui.taskButtonPressed(task, true)
                try {
                    // getDeclaredMethod looks only at methods declared on AbstractMaidContainerGui
                    // itself with this exact signature. Any failure is logged and counts as not
                    // dispatched.
                    java.lang.reflect.Method m = AbstractMaidContainerGui.class
                            .getDeclaredMethod("taskButtonPressed", IMaidTask.class, boolean.class);
                    m.setAccessible(true);
                    m.invoke(gui, task, true);
                    LOGGER.info("[TLM_senju][FALLBACK_CLICK_L2a] idx={} uid={} dispatch taskButtonPressed OK", i, uid);
                    dispatched = true;
                } catch (Throwable t2a) {
                    LOGGER.warn("[TLM_senju][FALLBACK_CLICK_L2a] idx={} uid={} dispatch fail: {}", i, uid, t2a.toString());
                }
                // L2b：用官方父 TaskButton.onPress()（仅当 L2a 仍无效果时）
                if (!dispatched || !Objects.equals(
                        maid.getTask() == null ? null : maid.getTask().getUid(), task.getUid())) {
                    // The official proxy is tried when reflection failed or when the maid's task
                    // uid still differs afterwards; a null task compares as a null uid. Its result
                    // is OR-ed in, so success from either route counts.
                    dispatched = dispatchViaOfficialProxy(gui, task, bx, by, bw, bh, i) || dispatched;
                }
                // L3：直接 maid.setTask 兜底
                if (!dispatched || !Objects.equals(
                        maid.getTask() == null ? null : maid.getTask().getUid(), task.getUid())) {
                    // The same condition is checked again after the proxy. Here the task is set
                    // directly, and then Screen's m_7856_ is invoked on the gui by reflection. A
                    // failure of that call is only logged at debug level and does not undo
                    // dispatched.
                    try {
                        maid.setTask(task);
                        LOGGER.info("[TLM_senju][FALLBACK_CLICK_L3] idx={} uid={} maid.setTask OK", i, uid);
                        try {
                            java.lang.reflect.Method mInit = Screen.class.getDeclaredMethod("m_7856_");
                            mInit.setAccessible(true);
                            mInit.invoke(gui);
                        } catch (Throwable rr) {
                            LOGGER.debug("[TLM_senju][FALLBACK_CLICK_L3] redraw fail: {}", rr.toString());
                        }
                        dispatched = true;
                    } catch (Throwable t3) {
                        LOGGER.warn("[TLM_senju][FALLBACK_CLICK_L3] idx={} uid={} fail: {}",
                                i, uid, t3.toString());
                    }
                }
                // Only the row under the cursor can get this far. After a success the click is
                // consumed and the loop stops.
                if (dispatched) {
                    event.setCanceled(true);
                    break;
                }
            }
        } catch (Throwable tOuter) {
            // Any other throw is logged, and the event keeps whatever cancellation state it had.
            LOGGER.warn("[TLM_senju][FALLBACK_CLICK] outer fail: {}", tOuter.toString());
        }
    }

    /** 双 namespace ResourceLocation 兼容查找 TaskManager。 */
    private static IMaidTask findTaskCompat(ResourceLocation uid) {
        // The uid is tried as given first. On a miss, the two namespace spellings are swapped:
        // touhou_little_maid:foo is retried as touhoulittlemaid:foo, and the other way round. Any
        // other namespace gets no second try and returns null.
        java.util.Optional<IMaidTask> taskOpt = TaskManager.findTask(uid);
        if (taskOpt.isPresent()) return taskOpt.get();
        String ns = uid.m_135827_();
        String altNs = "touhou_little_maid".equals(ns) ? "touhoulittlemaid"
                : "touhoulittlemaid".equals(ns) ? "touhou_little_maid" : null;
        if (altNs != null) {
            taskOpt = TaskManager.findTask(new ResourceLocation(altNs, uid.m_135815_()));
        }
        return taskOpt.orElse(null);
    }

    /** L2b：动态定位官方父 TaskButton 代理完成点击。 */
    private static boolean dispatchViaOfficialProxy(AbstractMaidContainerGui<?> gui, IMaidTask task,
                                                   int bx, int by, int bw, int bh, int idx) {
        // Picks the first TaskButton among the listeners whose task uid equals the target's,
        // skipping any whose getTask throws. Returns false when none matches.
        TaskButton officialProxy = null;
        for (GuiEventListener wch : gui.m_6702_()) {
            if (!(wch instanceof TaskButton tb)) continue;
            try {
                IMaidTask tt = tb.getTask();
                if (tt != null && tt.getUid() != null && Objects.equals(tt.getUid(), task.getUid())) {
                    officialProxy = tb;
                    break;
                }
            } catch (Throwable ignored) {
            }
        }
        if (officialProxy == null) return false;
        try {
            int oldX = officialProxy.m_252754_();
            int oldY = officialProxy.m_252907_();
            boolean oldA = officialProxy.f_93623_;
            boolean oldV = officialProxy.f_93624_;
            try {
                // The proxy is moved onto the clicked row (x=bx, y=by+idx*bh) and its two flags
                // are forced true before m_5691_ runs. Position and flags are restored in the
                // finally block. True only means m_5691_ returned without throwing; the caller
                // checks the maid's task itself afterwards.
                officialProxy.m_252865_(bx);
                officialProxy.m_253211_(by + idx * bh);
                officialProxy.f_93623_ = true;
                officialProxy.f_93624_ = true;
                officialProxy.m_5691_();
                LOGGER.info("[TLM_senju][FALLBACK_CLICK_L2b] idx={} uid={} official TaskButton onPress OK proxyCls={}",
                        idx, task.getUid(), officialProxy.getClass().getSimpleName());
            } finally {
                officialProxy.m_252865_(oldX);
                officialProxy.m_253211_(oldY);
                officialProxy.f_93623_ = oldA;
                officialProxy.f_93624_ = oldV;
            }
            return true;
        } catch (Throwable t2b) {
            LOGGER.warn("[TLM_senju][FALLBACK_CLICK_L2b] idx={} uid={} fail: {}", idx, task.getUid(), t2b.toString());
            return false;
        }
    }
}
