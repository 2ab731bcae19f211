/*
 * A two-state switch that draws a border, a fill and a square knob, whose side and fill colour
 * follow a boolean held in the widget. A left click flips that boolean and passes the new value to
 * an optional callback. setValue changes the value without firing the callback.
 */
package com.briderio.tlmsenju.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.NotNull;

/**
 * 二态 toggle 开关（开 / 关）：外框 + 底色 + 滑块。
 *
 * <p>视觉：开时滑块在右侧并切换为开启底色，关时滑块在左侧。</p>
 *
 * <p>点击（左键）→ 状态翻转 + 回调。状态持有由调用者决定。</p>
 */
public class SenjuToggleSwitch extends AbstractWidget {

    /** 默认配色。 */
    public static final int DEFAULT_OFF_BG = 0xFF5A5A5A;       // 关闭底色
    public static final int DEFAULT_ON_BG = 0xFF2E8B2E;        // 开启底色
    public static final int DEFAULT_KNOB = 0xFFE0E0E0;         // 滑块
    public static final int DEFAULT_BORDER = 0xFF1A1A1A;       // 外框
    public static final int DEFAULT_OFF_TEXT = 0xFFFF7043;     // OFF 文字
    public static final int DEFAULT_ON_TEXT = 0xFF81C784;      // ON 文字

    public static final int DEFAULT_W = 42;
    public static final int DEFAULT_H = 16;
    public static final int KNOB_SIZE = 12;

    private boolean value;
    private final OnToggle onToggle;

    public SenjuToggleSwitch(int x, int y, int w, int h, boolean initialValue, OnToggle cb) {
        // Width and height are only clamped to at least 10 and 6; DEFAULT_W and DEFAULT_H are not
        // applied. For example, a requested width of 4 becomes 10.
        super(x, y, Math.max(w, DEFAULT_W_MIN), Math.max(h, DEFAULT_H_MIN), Component.m_237119_());
        this.value = initialValue;
        this.onToggle = cb;
    }

    private static final int DEFAULT_W_MIN = 10;
    private static final int DEFAULT_H_MIN = 6;

    public boolean getValue() { return value; }
    /**
     * The callback is not fired here, so an outside change of state can be mirrored without an
     * echo.
     */
    public void setValue(boolean v) { this.value = v; }

    @Override
    public void m_87963_(@NotNull GuiGraphics g, int mx, int my, float partial) {
        // 4 种颜色从 UI 配置的 toggleSwitch 段读取
        final int OFF_BG = SenjuUiConfigLoader.CFG.toggleSwitch().offBg();
        final int ON_BG = SenjuUiConfigLoader.CFG.toggleSwitch().onBg();
        final int KNOB = SenjuUiConfigLoader.CFG.toggleSwitch().knob();
        final int BORDER = SenjuUiConfigLoader.CFG.toggleSwitch().border();
        int x = this.m_252754_(), y = this.m_252907_();
        int w = this.f_93618_, h = this.f_93619_;
        // 外框
        g.m_280509_(x, y, x + w, y + h, BORDER);
        // 内底
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1,
                value ? ON_BG : OFF_BG);
        // 滑块：靠开关边缘的方块
        int knobSize = h - 4;
        int knobY = y + (h - knobSize) / 2;
        int knobX = value ? (x + w - knobSize - 2) : (x + 2);
        g.m_280509_(knobX, knobY, knobX + knobSize, knobY + knobSize, KNOB);
        // 不绘制文字：状态由滑块位置和底色表示
        // hover 描边
        if (this.f_93622_) {
            // On hover only the left and right border columns are repainted.
            g.m_280509_(x, y, x + 1, y + h, 0xFFFFFF88 & 0xFFFFFFFF);
            g.m_280509_(x + w - 1, y, x + w, y + h, 0xFFFFFF88 & 0xFFFFFFFF);
        }
    }

    @Override
    public boolean m_6375_(double mx, double my, int btn) {
        if (!f_93623_ || !m_5953_(mx, my)) return false;
        // Buttons other than the left one return false, so the click is not consumed.
        if (btn != 0) return false;
        boolean prev = value;
        value = !value;
        // The callback may be null. If it throws, the error is swallowed and the value stays
        // flipped.
        if (prev != value && onToggle != null) {
            try { onToggle.onToggle(value); } catch (Throwable ignored) {}
        }
        return true;
    }

    @Override
    protected void m_168797_(@NotNull NarrationElementOutput output) { }

    /**
     * Receives the value after the flip.
     */
    public interface OnToggle {
        void onToggle(boolean enabled);
    }
}
