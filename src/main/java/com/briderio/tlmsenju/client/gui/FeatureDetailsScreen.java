/*
 * Shows a scrollable help page built from 33 translated lines and returns to the screen that
 * opened it. init wraps each line to the screen width minus padding on both sides into
 * wrappedLines; render draws them clipped between the title area and the back button. The wheel
 * handler shifts scrollY by three lines per notch without bounds, and render clamps the offset
 * before drawing. Closing, by the button or the close call, reopens the parent.
 */
package com.briderio.tlmsenju.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * 实用功能详解页：33 行 i18n 介绍，可滚动，返回时回到父屏。
 */
public class FeatureDetailsScreen extends Screen {
    private static final int LINE_COUNT = 33;
    private static final int LINE_H = 10;
    private static final int TEXT_SIDE_PADDING = 30;
    private static final int TEXT_TOP = 32;
    private static final int TEXT_BOTTOM = 34;
    private static final int SCROLL_STEP_LINES = 3;

    private final Screen parent;
    private final java.util.List<FormattedCharSequence> wrappedLines = new java.util.ArrayList<>();
    /** 滚动偏移（像素，0 起点） */
    private int scrollY = 0;

    public FeatureDetailsScreen(Screen parent) {
        super(Component.m_237115_("gui.tlm_senju.feature_details.title"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Wrapping is rebuilt on every init, because the usable width depends on the current
        // screen width.
        rebuildWrappedLines();

        // 返回 (= 关闭) 按钮居中底部，仅 setScreen(parent)
        int backW = 120;
        this.m_142416_(Button.m_253074_(
            CommonComponents.f_130660_, b -> this.m_7379_()
        ).m_252987_((this.f_96543_ - backW) / 2, this.f_96544_ - 28, backW, 20).m_253136_());
    }

    /** 文本换行缓存 */
    private void rebuildWrappedLines() {
        wrappedLines.clear();
        int maxWidth = this.f_96543_ - TEXT_SIDE_PADDING * 2;
        for (int i = 1; i <= LINE_COUNT; i++) {
            Component line = Component.m_237115_("gui.tlm_senju.feature_details.line_" + i);
            // A line whose translation is empty becomes one blank row, keeping a gap of LINE_H
            // pixels instead of being dropped.
            if (line.getString().isEmpty()) {
                wrappedLines.add(FormattedCharSequence.f_13691_);
            } else {
                wrappedLines.addAll(this.f_96547_.m_92923_(line, maxWidth));
            }
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        // 标题
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 12, 0xFFFFFFFF);

        // 文本滚动区
        int top = TEXT_TOP;
        int bottom = this.f_96544_ - TEXT_BOTTOM;
        int contentH = wrappedLines.size() * LINE_H;
        // Example: 40 wrapped lines are 400 pixels; on a screen 240 pixels high the view is
        // 240-34-32 = 174, so scrolling stops at 226. Content shorter than the view gives 0 and
        // can't scroll.
        int maxScroll = Math.max(0, contentH - (bottom - top));
        // Clamping happens at draw time, so the scroll handler may push scrollY out of range
        // without harm.
        if (scrollY < 0) scrollY = 0;
        if (scrollY > maxScroll) scrollY = maxScroll;

        // 简易遮罩裁剪
        g.m_280588_(0, top, this.f_96543_, bottom);
        // Every line is drawn, including those outside the view; the scissor set above hides
        // anything beyond top and bottom.
        int y = top - scrollY;
        for (FormattedCharSequence seq : wrappedLines) {
            g.m_280649_(this.f_96547_, seq, TEXT_SIDE_PADDING, y, 0xFFE0E0E0, false);
            y += LINE_H;
        }
        g.m_280618_();
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // A positive delta (wheel up) lowers scrollY toward the top; a delta of 1.0 moves 30
        // pixels.
        scrollY -= (int) (delta * LINE_H * SCROLL_STEP_LINES);
        return true;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        // Switches straight to the saved parent; a null parent would close back to the game.
        Minecraft.m_91087_().m_91152_(parent);
    }
}
