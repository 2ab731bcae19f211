/*
 * Wraps another screen and hands it all drawing, ticking, resizing and input while this wrapper is
 * the active screen. Every mouse and key handler forwards to the inner screen and then reports the
 * event as handled whatever the inner screen returned, so none of the base Screen input handling
 * runs. The only decision made here is closing on Escape when the inner screen ignores it; init
 * does nothing of its own.
 */
package com.briderio.tlmsenju.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * 全屏拦截屏 — 包裹另一个屏实例。
 * <p>行为：
 * <ul>
 *   <li>渲染：调内层 {@link #behind} 的 {@code m_88315_}</li>
 *   <li>tick：调内层 {@code m_86600_}</li>
 *   <li>鼠标/键盘事件只转发给内层屏，不调 super，并总是报告已处理</li>
 *   <li>ESC 在内层屏未处理时关闭（调 {@code Minecraft.setScreen(null)}）</li>
 *   <li>{@code isPauseScreen=false}：单机下打开时不暂停游戏</li>
 * </ul>
 */
public class FullScreenBlockerScreen extends Screen {
    private final Screen behind;

    public FullScreenBlockerScreen(Screen behind) {
        super(Component.m_237119_()); // 空 title
        this.behind = behind;
    }

    @Override
    protected void m_7856_() { /* noop */ }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        // 镜像渲染内层屏
        behind.m_88315_(g, mx, my, pt);
    }

    @Override
    public void m_86600_() {
        behind.m_86600_();
    }

    @Override
    public void m_6574_(net.minecraft.client.Minecraft mc, int w, int h) {
        super.m_6574_(mc, w, h);
        // The new size is passed on so the inner screen can lay itself out for it as well.
        behind.m_6574_(mc, w, h);
    }

    @Override
    public boolean m_6375_(double mx, double my, int btn) {
        // 不调 super：点击只转发给 behind，并总是报告已处理
        behind.m_6375_(mx, my, btn);
        // The return value ignores the inner screen's answer; the same holds for the other input
        // handlers below.
        return true;
    }

    @Override
    public boolean m_6348_(double mx, double my, int btn) {
        behind.m_6348_(mx, my, btn);
        return true;
    }

    @Override
    public boolean m_7979_(double mx, double my, int btn, double dx, double dy) {
        behind.m_7979_(mx, my, btn, dx, dy);
        return true;
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        behind.m_6050_(mx, my, delta);
        return true;
    }

    @Override
    public void m_94757_(double mx, double my) {
        behind.m_94757_(mx, my);
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // ESC 且内层未处理时关闭：直接清空当前 screen
        boolean handled = behind.m_7933_(key, scan, mods);
        // 256 is the Escape key code; only an Escape the inner screen left unhandled gets here,
        // and setting the screen to null closes straight to the game rather than to any earlier
        // screen.
        if (!handled && key == 256 /* GLFW_KEY_ESCAPE */) {
            this.f_96541_.m_91152_(null);
            return true;
        }
        // Every other key is reported as handled, whatever the inner screen returned.
        return true;
    }

    @Override
    public boolean m_7920_(int key, int scan, int mods) {
        behind.m_7920_(key, scan, mods);
        return true;
    }

    @Override
    public boolean m_5534_(char ch, int mods) {
        behind.m_5534_(ch, mods);
        return true;
    }

    @Override
    public boolean m_7043_() { return false; }
}
