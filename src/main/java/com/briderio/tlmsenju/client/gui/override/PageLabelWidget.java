/*
 * Shows a fixed-size label: each frame it fills its whole rectangle with a light grey and draws
 * the current text centred on it without shadow. It handles no clicks and produces no narration.
 * setText swaps the component that the next frame draws.
 */
package com.briderio.tlmsenju.client.gui.override;

import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.NotNull;

public final class PageLabelWidget extends AbstractWidget {

    private @NotNull Component text;

    public PageLabelWidget(int x, int y, int w, int h, @NotNull Component initial) {
        super(x, y, w, h, Component.m_237119_());
        this.text = Objects.requireNonNull(initial);
        // Clears the same f_93623_ flag that SenjuTaskButton checks before it handles a click;
        // this widget's own click handler returns false in every case.
        this.f_93623_ = false;
    }

    public @NotNull Component getText() { return text; }

    public void setText(@NotNull Component value) {
        this.text = Objects.requireNonNull(value);
    }

    @Override
    public void m_87963_(@NotNull GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        try {
            Minecraft mc = Minecraft.m_91087_();
            // Returns before touching the pose stack, so no stack entry is left open when no font
            // is available.
            if (mc == null || mc.f_91062_ == null) return;

            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(0.0F, 0.0F, 50.0F);

            final int BG_COLOR = 0xFFC6C6C6;
            int x = m_252754_();
            int y = m_252907_();
            int w = m_5711_();
            int h = m_93694_();
            graphics.m_280509_(x, y, x + w, y + h, BG_COLOR);

            String s = (text == null) ? "" : text.getString();

            if (!s.isEmpty()) {
                int sw = mc.f_91062_.m_92895_(s);
                int tx = x + (w - sw) / 2;
                // Centres the text using its measured width and a fixed 9-pixel line height: with
                // w = 100, h = 20 and sw = 40, the text starts 30 px right of x and 5 px below y.
                int ty = y + (h - 9) / 2;

                graphics.m_280614_(mc.f_91062_, text, tx, ty, 0xFF303030, false);
            }

            graphics.m_280168_().m_85849_();
        } catch (Throwable t) {
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        return false;
    }

    @Override
    protected void m_168797_(@NotNull NarrationElementOutput output) {
    }
}
