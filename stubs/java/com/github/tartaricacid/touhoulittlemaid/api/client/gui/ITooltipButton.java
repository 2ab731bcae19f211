// Stand-in for TLM's ITooltipButton: a button that draws its own tooltip while hovered (not the real class).
package com.github.tartaricacid.touhoulittlemaid.api.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public interface ITooltipButton {
    boolean isTooltipHovered();

    void renderTooltip(GuiGraphics graphics, Minecraft minecraft, int mouseX, int mouseY);
}
