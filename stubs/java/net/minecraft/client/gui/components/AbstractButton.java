// Stand-in for Minecraft's AbstractButton: a widget pressed by click, Enter or Space (not the real class).
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void m_5691_(); // onPress

    @Override
    public void m_5716_(double mouseX, double mouseY) { m_5691_(); } // onClick

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) { // keyPressed
        // Focus is required here, which Minecraft's AbstractButton does not check; 257, 32 and 335
        // are GLFW's Enter, Space and keypad Enter.
        if (!m_142518_() || !m_93696_() || (keyCode != 257 && keyCode != 32 && keyCode != 335)) return false;
        m_7435_(Minecraft.m_91087_().m_91106_());
        m_5691_();
        return true;
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { // renderWidget
        int color = f_93623_ ? 0xFFFFFF : 0xA0A0A0;
        // Only the centred message is drawn, with no button background.
        graphics.m_280653_(Minecraft.m_91087_().f_91062_, m_6035_(),
                m_252754_() + m_5711_() / 2, m_252907_() + (m_93694_() - 8) / 2, color);
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) { m_168802_(output); } // updateWidgetNarration
}
