/*
 * Adds a pass at the end of every Screen.render that acts only for an AbstractMaidContainerGui
 * with its task list open. It repaints the visible SenjuToggleButton widgets that report
 * isSlotOpen and the SenjuPreferredItemSlot widgets. It then repaints other Buttons whose top-left
 * corner lies in a padded box around them. Drawing runs with depth testing off, in the order
 * toggles, slots, buttons, so later ones end on top. Every failure is swallowed so the screen's
 * own render is never interrupted.
 */
package com.briderio.tlmsenju.mixin.client;

import com.github.tartaricacid.touhoulittlemaid.client.gui.entity.maid.AbstractMaidContainerGui;
import com.briderio.tlmsenju.client.gui.SenjuToggleButton;
import com.briderio.tlmsenju.client.gui.override.SenjuPreferredItemSlot;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 在 Screen.render() 末尾，若当前是打开了任务列表的女仆 GUI，
 * 把我们的开关/选槽 widget 以及落在它们所在区域内的按钮重新画在最上层。
 */
@Mixin(Screen.class)
public abstract class MixinScreenRender {

    /** 重绘区域右侧额外扩展的宽度。 */
    private static final int EXTRA_RIGHT_PAD = 100;
    /** 重绘区域四周的边距。 */
    private static final int PAD = 6;

    /**
     * require = 0 lets mixin loading go on if no render target matches; the hook runs for every
     * Screen, so the instanceof check returns early for all others.
     */
    @Inject(method = "render", at = @At("TAIL"), require = 0)
    private void tlm_senju_redrawWidgetsOnTop(GuiGraphics graphics, int mx, int my, float partialTick, CallbackInfo ci) {
        try {
            @SuppressWarnings("unchecked")
            Screen self = (Screen) (Object) this;
            if (!(self instanceof AbstractMaidContainerGui<?> gui)) return;
            if (!gui.isTaskListOpen()) return;

            // 1. 扫出我们自己和第三方的 widgets
            java.util.List<SenjuToggleButton> toggles = new java.util.ArrayList<>();
            java.util.List<SenjuPreferredItemSlot> slots = new java.util.ArrayList<>();
            java.util.List<net.minecraft.client.gui.components.Button> keepBtns = new java.util.ArrayList<>();
            // Only toggles and slots set this flag, so kept buttons alone never trigger a redraw.
            boolean hasVisibleWidget = false;
            // The continue statements keep a child already taken as a toggle or slot from also landing
            // in keepBtns.
            for (net.minecraft.client.gui.components.events.GuiEventListener child : gui.m_6702_()) {
                if (child instanceof SenjuToggleButton tg
                        && tg.m_252754_() > -1000 && tg.m_252907_() > -1000 && tg.f_93624_ && tg.isSlotOpen()) {
                    toggles.add(tg);
                    hasVisibleWidget = true;
                    continue;
                }
                if (child instanceof SenjuPreferredItemSlot slot
                        && slot.m_252754_() > -1000 && slot.m_252907_() > -1000 && slot.f_93624_) {
                    slots.add(slot);
                    hasVisibleWidget = true;
                    continue;
                }
                if (child instanceof net.minecraft.client.gui.components.Button ib
                        && ib.m_252754_() > -1000 && ib.m_252907_() > -1000 && ib.f_93624_) {
                    keepBtns.add(ib);
                }
            }
            if (!hasVisibleWidget) return;

            // 计算重绘区域：四周留 PAD，右侧再额外加 EXTRA_RIGHT_PAD。
            int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
            for (SenjuToggleButton tg : toggles) {
                minX = Math.min(minX, tg.m_252754_()); minY = Math.min(minY, tg.m_252907_());
                maxX = Math.max(maxX, tg.m_252754_() + tg.m_5711_()); maxY = Math.max(maxY, tg.m_252907_() + tg.m_93694_());
            }
            for (SenjuPreferredItemSlot slot : slots) {
                minX = Math.min(minX, slot.m_252754_()); minY = Math.min(minY, slot.m_252907_());
                maxX = Math.max(maxX, slot.m_252754_() + slot.m_5711_()); maxY = Math.max(maxY, slot.m_252907_() + slot.m_93694_());
            }
            if (minX == Integer.MAX_VALUE) return;
            // A toggle at (10, 20) sized 20×20 and a slot at (40, 20) sized 18×18 give minX 10,
            // minY 20, maxX 60, maxY 40, so bx 4, by 14, bw 162, bh 32.
            int bx = minX - PAD;
            int by = minY - PAD;
            int bw = (maxX + EXTRA_RIGHT_PAD + PAD) - bx;   // 右扩到 maxX + 100 + 6
            int bh = maxY + PAD - by;

            // 2. 关闭深度测试后重绘
            boolean depthWasOn = org.lwjgl.opengl.GL11.glIsEnabled(org.lwjgl.opengl.GL11.GL_DEPTH_TEST);
            org.lwjgl.opengl.GL11.glDisable(org.lwjgl.opengl.GL11.GL_DEPTH_TEST);
            try {
                for (SenjuToggleButton tg : toggles) {
                    // Toggles and slots are drawn through m_87963_ and kept buttons through
                    // m_88315_. Each call has its own try so one failure does not stop the rest.
                    try { tg.m_87963_(graphics, mx, my, partialTick); } catch (Throwable ignored) {}
                }
                for (SenjuPreferredItemSlot slot : slots) {
                    try { slot.m_87963_(graphics, mx, my, partialTick); } catch (Throwable ignored) {}
                }
                for (net.minecraft.client.gui.components.Button ib : keepBtns) {
                    try {
                        // Only a button's top-left corner is tested, against the box widened by 2
                        // more on each side; with the example box, x must lie in 2..168 and y in
                        // 12..48.
                        if (ib.m_252754_() >= bx - 2 && ib.m_252754_() <= bx + bw + 2
                                && ib.m_252907_() >= by - 2 && ib.m_252907_() <= by + bh + 2) {
                            ib.m_88315_(graphics, mx, my, partialTick);
                        }
                    } catch (Throwable ignored) {}
                }
            } finally {
                // Re-enables depth testing only if it was on before, so later rendering sees the
                // state unchanged.
                if (depthWasOn) org.lwjgl.opengl.GL11.glEnable(org.lwjgl.opengl.GL11.GL_DEPTH_TEST);
            }
        } catch (Throwable ignored) {
            // 渲染路径下的任何异常都忽略。
        }
    }
}
