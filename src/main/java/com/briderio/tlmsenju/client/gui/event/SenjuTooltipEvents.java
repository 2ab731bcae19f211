/*
 * Controls tooltips on the maid container screen through two client events. While
 * SenjuItemFilterButton.isPanelOpen is true, any tooltip anchored in the left part of the maid GUI
 * is cancelled, except the ones this class draws itself, which it marks with the
 * OWN_TOOLTIP_DRAWING thread-local flag. While the task list is open, the maid GUI's tooltip event
 * draws the tooltip of the first hovered ITooltipButton that is not a TaskButton, or, if there is
 * none, a two-line tooltip for a hovered "⚙" widget. The flag is set only around each tooltip
 * drawn here and cleared in a finally block, so the cancelling handler sees it only during that
 * nested render.
 */
package com.briderio.tlmsenju.client.gui.event;

import com.github.tartaricacid.touhoulittlemaid.api.client.gui.ITooltipButton;
import com.github.tartaricacid.touhoulittlemaid.api.event.client.MaidContainerGuiEvent;
import com.github.tartaricacid.touhoulittlemaid.client.gui.entity.maid.AbstractMaidContainerGui;
import com.github.tartaricacid.touhoulittlemaid.client.gui.widget.button.TaskButton;
import com.briderio.tlmsenju.client.gui.SenjuItemFilterButton;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 客户端工具提示事件：
 * - onRenderTooltipPre：内容过滤面板打开时，取消女仆界面左半区域内的 tooltip（自绘中的除外）。
 * - onGuiTooltip：任务列表打开时，为悬停中的非 TaskButton 的 ITooltipButton 或⚙齿轮按钮绘制 tooltip。
 */
@Mod.EventBusSubscriber(modid = "tlm_senju", value = Dist.CLIENT)
public final class SenjuTooltipEvents {
    private static final Logger LOGGER = LogManager.getLogger();
    /** 自绘 tooltip 期间置 true，让 onRenderTooltipPre 不拦截自家绘制 */
    public static final ThreadLocal<Boolean> OWN_TOOLTIP_DRAWING = ThreadLocal.withInitial(() -> false);
    /** 齿轮按钮（⚙）tooltip 的 lang key 前缀 */
    private static final String TOOLTIP_KEY_GEAR_BUTTON = "gui.tlm_senju.gear_button.tooltip";

    /**
     * HIGH priority lets the cancellation happen before normal-priority listeners run.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onRenderTooltipPre(RenderTooltipEvent.Pre event) {
        try {
            // The flag is read first, so tooltips drawn from onGuiTooltip pass through even inside
            // the cancelled region.
            if (Boolean.TRUE.equals(OWN_TOOLTIP_DRAWING.get())) return;
            Screen s = Minecraft.m_91087_().f_91080_;
            if (!(s instanceof AbstractMaidContainerGui<?> gui)) return;
            if (!SenjuItemFilterButton.isPanelOpen()) return;
            int tx = event.getX();
            int ty = event.getY();
            int lp = gui.getGuiLeft();
            int tp = gui.getGuiTop();
            // 女仆界面左半区域（含 2px 边距）
            boolean inMaidLeftHalf = tx >= lp - 2 && tx <= lp + 144 && ty >= tp - 2 && ty <= tp + 256;
            if (inMaidLeftHalf) event.setCanceled(true);
        } catch (Throwable ignored) {
        }
    }

    /**
     * 判定某个 GuiEventListener 是否是 tlm 原版 hover tooltip 按钮
     * （BaubleButton / CuriosButton / MaidTabButton / MaidSideTabButton）。
     * 通过 class name 匹配，避免对 tlm 版本过度强耦合。
     */
    private static boolean isNativeTlmTooltipButton(GuiEventListener child) {
        // Matches by exact fully qualified class name, so subclasses of these buttons are not
        // matched. A null child returns false.
        if (child == null) return false;
        String cn = child.getClass().getName();
        if ("com.github.tartaricacid.touhoulittlemaid.client.gui.widget.button.BaubleButton".equals(cn)) return true;
        if ("com.github.tartaricacid.touhoulittlemaid.compat.curios.client.CuriosButton".equals(cn)) return true;
        if ("com.github.tartaricacid.touhoulittlemaid.client.gui.widget.button.MaidTabButton".equals(cn)) return true;
        if ("com.github.tartaricacid.touhoulittlemaid.client.gui.widget.button.MaidSideTabButton".equals(cn)) return true;
        return false;
    }

    @SubscribeEvent
    public static void onGuiTooltip(MaidContainerGuiEvent.Tooltip event) {
        try {
            AbstractMaidContainerGui<?> gui = event.getGui();
            // Nothing is drawn unless the task list is open; a null graphics or client also ends
            // the handler.
            if (gui == null || !gui.isTaskListOpen()) return;
            int mx = event.getMouseX();
            int my = event.getMouseY();
            GuiGraphics gg = event.getGraphics();
            if (gg == null) return;
            Minecraft mc = Minecraft.m_91087_();
            if (mc == null) return;
            for (GuiEventListener child : gui.m_6702_()) {
                // TaskButton instances are skipped even though they are ITooltipButtons. The first
                // remaining hovered button wins and the method returns after it, so at most one
                // tooltip is drawn per event.
                if (!(child instanceof ITooltipButton itb)) continue;
                if (child instanceof TaskButton) continue;
                // 只对当前悬停的 tooltip 按钮 renderTooltip
                if (!itb.isTooltipHovered()) continue;
                // 内容过滤面板打开时，跳过 tlm 原版按钮的 tooltip
                if (SenjuItemFilterButton.isPanelOpen() && isNativeTlmTooltipButton(child)) continue;
                // 绘制期间置位，让 onRenderTooltipPre 放行
                OWN_TOOLTIP_DRAWING.set(true);
                // A render failure is logged at debug level and the method still returns, so the ⚙
                // fallback is not tried once a hovered button was found.
                try {
                    itb.renderTooltip(gg, mc, mx, my);
                } catch (Throwable inner) {
                    LOGGER.debug("[TLM_senju][TOOLTIP_EVENT] inner fail: {}", inner.toString());
                } finally {
                    OWN_TOOLTIP_DRAWING.set(false);
                }
                return;
            }
            // 未命中任何 ITooltipButton：若鼠标悬停在屏幕内的⚙齿轮按钮上，
            // 直接用 gg.m_280666_ 画两行 tooltip。
            for (GuiEventListener child : gui.m_6702_()) {
                // The fallback finds the ⚙ widget by its message text. A widget with either
                // coordinate below -1000 is skipped, and m_198029_ must return true.
                if (!(child instanceof AbstractWidget aw)) continue;
                if (aw.m_6035_() == null || !"⚙".equals(aw.m_6035_().getString())) continue;
                if (aw.m_252754_() < -1000 || aw.m_252907_() < -1000) continue;
                if (!aw.m_198029_()) continue;
                try {
                    // Both lines are translation keys, so their text comes from the language file.
                    java.util.List<Component> lines = java.util.Arrays.asList(
                            Component.m_237115_("gui.tlm_senju.gear_button.tooltip.line1"),
                            Component.m_237115_("gui.tlm_senju.gear_button.tooltip.line2"));
                    OWN_TOOLTIP_DRAWING.set(true);
                    try {
                        gg.m_280666_(mc.f_91062_, lines, mx, my);
                    } finally {
                        OWN_TOOLTIP_DRAWING.set(false);
                    }
                } catch (Throwable inner) {
                    LOGGER.debug("[TLM_senju][TOOLTIP_GEAR] render fail: {}", inner.toString());
                }
                // Stops at the first hovered ⚙ widget whether or not drawing succeeded.
                break;
            }
        } catch (Throwable t) {
            // Any other failure is logged as a warning and the event continues without a tooltip
            // from this handler.
            LOGGER.warn("[TLM_senju][TOOLTIP_EVENT] fail: {}", t.toString());
        }
    }
}
