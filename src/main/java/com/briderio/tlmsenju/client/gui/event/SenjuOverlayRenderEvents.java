/*
 * Hooks two client render events for the maid container screen. Each maid GUI render tick is
 * passed on to SenjuItemFilterButton.renderTick. After the whole screen has drawn, and only while
 * the task list is open, the SenjuToggleButton widgets and the "⚙" button are drawn a second time
 * with depth testing off so they appear above everything else. Before touching anything, the
 * second handler saves the GL depth and blend state and the shader colour, and it writes all of
 * them back in a finally block. Throwables raised inside either handler are caught and dropped.
 */
package com.briderio.tlmsenju.client.gui.event;

import com.github.tartaricacid.touhoulittlemaid.api.event.client.MaidContainerGuiEvent;
import com.github.tartaricacid.touhoulittlemaid.client.gui.entity.maid.AbstractMaidContainerGui;
import com.briderio.tlmsenju.client.gui.SenjuItemFilterButton;
import com.briderio.tlmsenju.client.gui.SenjuToggleButton;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;

/**
 * 客户端 Forge 总线事件：女仆容器界面的渲染接入。
 * 1) onMaidContainerGuiRender → 在 tlm 的 Render 事件中调 {@link SenjuItemFilterButton#renderTick}。
 * 2) onScreenRenderPostOverlayWidgets → 任务列表打开时，在屏幕渲染结束后关闭 DEPTH_TEST，
 *    把 senju 的 toggle 按钮和⚙齿轮按钮再画一遍到最上层，最后还原先前的 GL 状态与 shader 颜色。
 *
 * 注意：
 * - 任务列表未打开时直接 return。
 * - 坐标 <= -1000 的按钮视为被移出屏幕，不重画。
 */
@Mod.EventBusSubscriber(modid = "tlm_senju", value = Dist.CLIENT)
public final class SenjuOverlayRenderEvents {

    /**
     * A null GUI skips the tick, and anything thrown by renderTick is discarded so the tlm render
     * event carries on.
     */
    @SubscribeEvent
    public static void onMaidContainerGuiRender(MaidContainerGuiEvent.Render event) {
        try {
            AbstractMaidContainerGui<?> gui = event.getGui();
            if (gui == null) return;
            SenjuItemFilterButton.renderTick(
                    gui, event.getGraphics(), event.getMouseX(), event.getMouseY());
        } catch (Throwable ignored) {
        }
    }

    /**
     * LOWEST priority makes this run after the other Post listeners, so the redrawn buttons are
     * painted after anything those listeners drew.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onScreenRenderPostOverlayWidgets(ScreenEvent.Render.Post event) {
        try {
            if (!(event.getScreen() instanceof AbstractMaidContainerGui<?> gui)) return;
            if (!gui.isTaskListOpen()) return;
            GuiGraphics g = event.getGuiGraphics();
            if (g == null) return;
            int mx = event.getMouseX();
            int my = event.getMouseY();
            // Saves every GL setting that this method or the redrawn widgets may change; the
            // finally block writes each one back. The shader colour is cloned so the saved values
            // stay fixed even if the returned array is later written to by setShaderColor.
            boolean depthEnabled = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
            boolean blendEnabled = GL11.glIsEnabled(GL11.GL_BLEND);
            boolean depthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
            int depthFunc = GL11.glGetInteger(GL11.GL_DEPTH_FUNC);
            int blendSrcRgb = GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB);
            int blendDstRgb = GL11.glGetInteger(GL14.GL_BLEND_DST_RGB);
            float[] shaderCol = RenderSystem.getShaderColor().clone();
            // With depth testing off, the second draw cannot be hidden behind pixels already drawn
            // at a nearer depth, which is what puts the buttons on top.
            GL11.glDisable(GL11.GL_DEPTH_TEST);
            try {
                List<SenjuToggleButton> toggles = new ArrayList<>();
                Button gearBtn = null;
                // One pass over the listeners sorts out the candidates. A SenjuToggleButton is
                // kept when f_93624_ is true and both coordinates are strictly above -1000; a
                // toggle that fails those checks still falls through to the Button test. Among
                // Buttons whose message text is exactly "⚙" and which are on screen, the last one
                // in list order is kept.
                for (GuiEventListener ch : gui.m_6702_()) {
                    if (ch instanceof SenjuToggleButton tg
                            && tg.f_93624_
                            && tg.m_252754_() > -1000 && tg.m_252907_() > -1000) {
                        toggles.add(tg);
                        continue;
                    }
                    if (ch instanceof Button b
                            && b.m_6035_() != null
                            && "⚙".equals(b.m_6035_().getString())
                            && b.m_252754_() > -1000 && b.m_252907_() > -1000) {
                        gearBtn = b;
                    }
                }
                // The partial tick falls back to 0 when Minecraft.m_91087_() yields null.
                float ptick = Minecraft.m_91087_() != null
                        ? Minecraft.m_91087_().getPartialTick() : 0F;
                // Toggles are drawn first and the ⚙ button last, so the ⚙ button covers any toggle
                // it overlaps. A throw from one widget does not stop the others from drawing.
                for (SenjuToggleButton tg : toggles) {
                    try {
                        tg.m_88315_(g, mx, my, ptick);
                    } catch (Throwable ignored) {
                    }
                }
                if (gearBtn != null) {
                    try {
                        gearBtn.m_88315_(g, mx, my, ptick);
                    } catch (Throwable ignored) {
                    }
                }
            } finally {
                // Restoration runs even if collecting or drawing throws. Each GL call is wrapped
                // on its own so one failure cannot stop the settings after it from being restored.
                RenderSystem.setShaderColor(shaderCol[0], shaderCol[1], shaderCol[2], shaderCol[3]);
                try {
                    GL11.glBlendFunc(blendSrcRgb, blendDstRgb);
                } catch (Throwable ignored) {
                }
                try {
                    GL11.glDepthFunc(depthFunc);
                } catch (Throwable ignored) {
                }
                try {
                    GL11.glDepthMask(depthMask);
                } catch (Throwable ignored) {
                }
                // Each capability flag is put back to whichever state, enabled or disabled, it had
                // before, rather than being forced to a default.
                if (blendEnabled) try {
                    GL11.glEnable(GL11.GL_BLEND);
                } catch (Throwable ignored) {
                } else try {
                    GL11.glDisable(GL11.GL_BLEND);
                } catch (Throwable ignored) {
                }
                if (depthEnabled) try {
                    GL11.glEnable(GL11.GL_DEPTH_TEST);
                } catch (Throwable ignored) {
                } else try {
                    GL11.glDisable(GL11.GL_DEPTH_TEST);
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable ignored) {
        }
    }
}
