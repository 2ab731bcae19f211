// Stand-in for TLM's MaidTabButton: a textured tab of the maid screen with a tooltip (not the real class).
package com.github.tartaricacid.touhoulittlemaid.client.gui.widget.button;

import com.github.tartaricacid.touhoulittlemaid.api.client.gui.ITooltipButton;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class MaidTabButton extends Button implements ITooltipButton {
    private final Component tooltip;

    public MaidTabButton(int x, int y, int width, int height, Component tooltip, OnPress onPress) {
        super(x, y, width, height, Component.m_237119_(), onPress, f_252438_);
        this.tooltip = tooltip;
    }

    /**
     * This stub's widget body draws nothing, not even a texture, unlike TLM's tab button, which
     * draws its tab texture.
     */
    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { } // renderWidget: texture only

    @Override
    public boolean isTooltipHovered() { return m_274382_(); }

    @Override
    public void renderTooltip(GuiGraphics graphics, Minecraft minecraft, int mouseX, int mouseY) {
        graphics.m_280557_(minecraft.f_91062_, tooltip, mouseX, mouseY);
    }
}
