/*
 * Draws a small grey gear button with a 1px border that turns white on hover, and runs a callback
 * on a left click inside its bounds while it is active. create wraps the callback so that it opens
 * TaskDisablePanelScreen with the given parent and logs any failure instead of letting it
 * propagate.
 */
package com.briderio.tlmsenju.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

import org.apache.logging.log4j.LogManager;
import org.jetbrains.annotations.NotNull;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;

/**
 * 小齿轮按钮（原生 Widget），点击后执行回调；
 * {@link #create} 创建的按钮点击后打开 {@link TaskDisablePanelScreen}。
 */
public class SenjuGearButton extends AbstractWidget {

    /** 点击时执行的回调 */
    @NotNull
    private final Runnable onClick;

    public SenjuGearButton(int x, int y, int size, @NotNull Runnable onClick) {
        // The widget is square, and its message is the gear glyph, which the default narration
        // reads out.
        super(x, y, size, size, Component.m_237113_("⚙"));
        this.onClick = onClick;
    }

    @Override
    public void m_87963_(@NotNull GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {

        // 渲染时关闭深度测试并抬高 z=200，避免按钮被其它已绘制内容遮挡；
        // 用 try-finally 精确复位深度测试状态，避免污染后续渲染。
        final boolean depthEnabled = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        // Depth testing is re-enabled in finally only if it was on before, so the GL state is left
        // as it was found.
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        try {
            graphics.m_280168_().m_85836_();
            // Lifts the drawing to z 200 so it appears above content already drawn.
            graphics.m_280168_().m_252880_(0.0F, 0.0F, 200.0F);
            // 灰色底，悬浮时边框变白做高亮反馈。
            final int BG = 0xFF6F6F6F;
            final int BD_DEF = 0xFF585858;
            final int BD_HV = 0xFFFFFFFF;
            final int ACC = 0xFFAAAAAA;
            final int TXT = 0xFFFFFFFF;

            int x = this.m_252754_(), y = this.m_252907_(), w = this.f_93618_, h = this.f_93619_;
            // The border uses the white hover colour while f_93622_ is set.
            int border = this.f_93622_ ? BD_HV : BD_DEF;

            // 背景 + 1 px 边框
            graphics.m_280509_(x, y, x + w, y + h, BG);
            graphics.m_280509_(x, y, x + w, y + 1, border);
            graphics.m_280509_(x, y, x + 1, y + h, border);
            graphics.m_280509_(x + w - 1, y, x + w, y + h, border);
            graphics.m_280509_(x, y + h - 1, x + w, y + h, border);

            // 顶 / 左高光
            graphics.m_280509_(x + 1, y + 1, x + 2, y + h - 1, ACC);
            graphics.m_280509_(x + 1, y + 1, x + w - 1, y + 2, ACC);

            Minecraft mc = Minecraft.m_91087_();
            if (mc != null && mc.f_91062_ != null) {
                // 按真实文字宽度居中齿轮字符。
                String s = "⚙";
                int tw = mc.f_91062_.m_92895_(s);
                // For example, with w 12 and glyph width 8 the glyph starts 2px in.
                int tx = x + (w - tw) / 2;
                // For example, with h 12 the glyph starts (12 - 9) / 2 = 1px down.
                int ty = y + (h - 9) / 2; // 9 是 9px 字符网格高度
                graphics.m_280056_(mc.f_91062_, s, tx, ty, TXT, false);
            }
            // 确保pose teardown，下一层 widget 继续用它
            graphics.m_280168_().m_85849_();
        } finally {
            if (depthEnabled) {
                GL11.glEnable(GL11.GL_DEPTH_TEST);
            }
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // 逐层守卫：启用位+命中检测全部通过才响应左键
        if (!this.m_142518_()) return false;
        if (!this.m_5953_(mouseX, mouseY)) return false;
        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT) return false;

        // The callback runs before the sound plays.
        onClick.run();

        // 点击音效（低音量）
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null && mc.f_91074_ != null) {
            // Plays the sound at the local player at volume 0.4 and pitch 1.0; it is skipped when
            // there is no player.
            mc.f_91074_.m_5496_(SoundEvents.f_12490_.m_203334_(), 0.4f, 1.0f);
        }
        return true;
    }

    @Override
    protected void m_168797_(@NotNull NarrationElementOutput output) {
        // Uses the default narration built from the widget's message.
        this.m_168802_(output);
    }

    /**
     * 一站式创建：构造按钮 + 包装 {@code onClick}（异常隔离，避免整屏崩溃），点击后打开 {@link TaskDisablePanelScreen}。
     */
    public static SenjuGearButton create(int x, int y, int size, @NotNull Screen parent) {
        return new SenjuGearButton(x, y, size, () -> {
            // Catching Throwable keeps a failure to build or open the panel from propagating into
            // the parent screen's click handling.
            try {
                Minecraft mc = Minecraft.m_91087_();
                if (mc != null) {
                    mc.m_91152_(new TaskDisablePanelScreen(parent));
                }
            } catch (Throwable t) {
                LogManager.getLogger().warn("[TLM_senju][GEAR_BTN] open panel fail: {}", t.toString());
            }
        });
    }

}
