/*
 * Handles mouse input on AbstractMaidContainerGui screens and sends it to the mod's widgets before
 * the screen itself. A press goes first to the item filter button and is then swallowed if it
 * falls inside the filter panel. Only while the task list is open is it then offered to
 * SenjuPreferredItemSlot children and then SenjuToggleButton children, and any consumer cancels
 * the event. Release, drag and scroll are cancelled inside the panel. A separate scroll handler
 * pages the task list when the wheel is over its area.
 */
package com.briderio.tlmsenju.client.gui.event;

import com.github.tartaricacid.touhoulittlemaid.client.gui.entity.maid.AbstractMaidContainerGui;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.briderio.tlmsenju.client.gui.SenjuItemFilterButton;
import com.briderio.tlmsenju.client.gui.SenjuOverrideTaskListUI;
import com.briderio.tlmsenju.client.gui.SenjuToggleButton;
import com.briderio.tlmsenju.client.gui.override.SenjuPreferredItemSlot;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 女仆 GUI 上的鼠标事件。
 *
 * <h3>Scroll</h3>
 * 鼠标悬停在任务列表区时，滚轮翻页。
 *
 * <h3>MouseButtonPressed.Pre</h3>
 * 以 HIGH priority 抢先把点击派发给过滤按钮、PreferredItemSlot 与 ToggleButton，消费后 cancel。
 *
 * <h3>释放 / 拖动 / 滚动</h3>
 * 落在过滤面板内的事件一律拦截，不穿透到下层。
 */
@Mod.EventBusSubscriber(modid = "tlm_senju", value = Dist.CLIENT)
public final class SenjuMouseEvents {

    private static final Logger LOGGER = LogManager.getLogger();

    @SubscribeEvent
    public static void onMouseScrolled(ScreenEvent.MouseScrolled.Pre event) {
        try {
            if (!(event.getScreen() instanceof AbstractMaidContainerGui<?> gui)) return;
            if (!gui.isTaskListOpen()) return;
            EntityMaid maid = gui.getMaid();
            if (maid == null) return;
            int leftPos = gui.getGuiLeft();
            int topPos = gui.getGuiTop();
            // Mouse coordinates are rounded to the nearest pixel for the area test; for example,
            // 10.5 becomes 11.
            int mx = (int) Math.round(event.getMouseX());
            int my = (int) Math.round(event.getMouseY());
            if (!SenjuOverrideTaskListUI.isMouseInTaskListArea(mx, my, leftPos, topPos)) return;
            // The event is not cancelled after paging, so the screen still receives the scroll as
            // well.
            SenjuOverrideTaskListUI.scrollPageByWheel(event.getScrollDelta(), gui);
        } catch (Throwable t) {
            LOGGER.warn("[TLM_senju][WHEEL_FLIP_EVENT] fail: {}", t.toString());
        }
    }

    /**
     * 先交给过滤按钮处理，再吞掉落在过滤面板内的点击；任务列表打开时依次派发给
     * PreferredItemSlot 与 ToggleButton，被消费即取消事件。
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onGuiMouseClickPre(ScreenEvent.MouseButtonPressed.Pre event) {
        try {
            if (!(event.getScreen() instanceof AbstractMaidContainerGui<?> gui)) return;
            double mx = event.getMouseX();
            double my = event.getMouseY();
            int button = event.getButton();

            // The button is checked before the panel swallow, so a click on the button still
            // reaches it even where the button overlaps the panel.
            if (SenjuItemFilterButton.onMouseClickedPre(gui, mx, my, button)) {
                event.setCanceled(true);
                return;
            }

            // 若鼠标处于过滤面板可见区域，点击一律吃掉
            if (SenjuItemFilterButton.consumeClickIfInsidePanel(gui, mx, my)) {
                event.setCanceled(true);
                return;
            }

            // The filter checks run whether or not the task list is open; slot and toggle dispatch
            // happens only while it is open.
            if (!gui.isTaskListOpen()) return;

            // PreferredItemSlot 优先吞事件
            if (dispatchClick(gui, mx, my, button, SenjuPreferredItemSlot.class)) {
                event.setCanceled(true);
                return;
            }
            if (dispatchClick(gui, mx, my, button, SenjuToggleButton.class)) {
                event.setCanceled(true);
            }
        } catch (Throwable t) {
            // Failures are logged only at debug level, and the event is left uncancelled, so the
            // screen handles the click normally.
            LOGGER.debug("[TLM_senju][MOUSECLICK_PRE] fail: {}", t.toString());
        }
    }

    /**
     * 扫描 gui.children，对匹配类型、可见且命中鼠标的按钮转派 mouseClicked，返回是否已被消费。
     * 坐标小于 -1000 的按钮视为已移出屏幕，跳过。
     */
    private static boolean dispatchClick(AbstractMaidContainerGui<?> gui, double mx, double my, int button,
                                         Class<? extends AbstractWidget> type) {
        // Children are visited in list order and the first widget that consumes the click wins.
        for (GuiEventListener child : gui.m_6702_()) {
            if (!type.isInstance(child)) continue;
            AbstractWidget w = type.cast(child);
            // Thanks to short-circuiting, mouseClicked is called only on a visible widget under
            // the cursor whose position is at least -1000 on both axes; a widget moved to x =
            // -5000 is skipped.
            if (w.m_252754_() >= -1000 && w.m_252907_() >= -1000
                    && w.f_93624_ && w.m_5953_(mx, my)
                    && w.m_6375_(mx, my, button)) return true;
        }
        return false;
    }

    /** 鼠标释放：落在过滤面板内，或悬停于过滤按钮且面板绑定到当前 gui 时拦截。 */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onGuiMouseReleasePre(ScreenEvent.MouseButtonReleased.Pre event) {
        try {
            if (!(event.getScreen() instanceof AbstractMaidContainerGui<?> gui)) return;
            if (SenjuItemFilterButton.consumeClickIfInsidePanel(gui, event.getMouseX(), event.getMouseY())) {
                event.setCanceled(true);
                return;
            }
            int ix = (int) Math.round(event.getMouseX());
            int iy = (int) Math.round(event.getMouseY());
            // Also swallows a release over the filter button, but only when the panel belongs to
            // this gui, so a release on another maid screen passes through.
            if (SenjuItemFilterButton.isMouseOverStatic(ix, iy) && SenjuItemFilterButton.isPanelBoundTo(gui)) {
                event.setCanceled(true);
            }
        } catch (Throwable ignored) {}
    }

    /** 鼠标拖动/滚动：落在过滤面板内时以 HIGH priority 先行拦截。 */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onGuiMouseDragPre(ScreenEvent.MouseDragged.Pre event) {
        try {
            if (!(event.getScreen() instanceof AbstractMaidContainerGui<?> gui)) return;
            if (SenjuItemFilterButton.consumeClickIfInsidePanel(gui, event.getMouseX(), event.getMouseY())) {
                event.setCanceled(true);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * This handler runs before the normal-priority onMouseScrolled. Once it cancels, Forge does
     * not deliver the event to that listener, so a scroll inside the panel never pages the task
     * list.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onGuiMouseScrollPre(ScreenEvent.MouseScrolled.Pre event) {
        try {
            if (!(event.getScreen() instanceof AbstractMaidContainerGui<?> gui)) return;
            if (SenjuItemFilterButton.consumeClickIfInsidePanel(gui, event.getMouseX(), event.getMouseY())) {
                event.setCanceled(true);
            }
        } catch (Throwable ignored) {}
    }
}
