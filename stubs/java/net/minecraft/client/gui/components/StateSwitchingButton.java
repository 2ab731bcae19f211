// Stand-in for Minecraft's StateSwitchingButton: a two-state image button (not the real class).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class StateSwitchingButton extends AbstractWidget {
    protected boolean isStateTriggered;

    public StateSwitchingButton(int x, int y, int width, int height, boolean initialState) {
        super(x, y, width, height, Component.m_237119_());
        this.isStateTriggered = initialState;
    }

    public boolean isStateTriggered() { return isStateTriggered; }

    public void setStateTriggered(boolean triggered) { this.isStateTriggered = triggered; }

    /**
     * This stub draws nothing; Minecraft's StateSwitchingButton blits its texture, offset by its
     * state and by hover.
     */
    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { } // renderWidget: texture only

    @Override
    protected void m_168797_(NarrationElementOutput output) { m_168802_(output); } // updateWidgetNarration
}
