// Stand-in for TLM's TaskButton: one task of the maid screen's task list, showing its name and tooltip (not the real class).
package com.github.tartaricacid.touhoulittlemaid.client.gui.widget.button;

import com.github.tartaricacid.touhoulittlemaid.api.client.gui.ITooltipButton;
import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class TaskButton extends Button implements ITooltipButton {
    private final IMaidTask task;
    private final EntityMaid maid;

    public TaskButton(IMaidTask task, EntityMaid maid, int x, int y, OnPress onPress) {
        super(x, y, 83, 19, task.getName(), onPress, f_252438_);
        this.task = task;
        this.maid = maid;
    }

    public IMaidTask getTask() { return task; }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { // renderWidget
        graphics.m_280480_(task.getIcon(), m_252754_() + 2, m_252907_() + 2);
        graphics.m_280614_(Minecraft.m_91087_().f_91062_, m_6035_(), m_252754_() + 20, m_252907_() + 6, 0x333333, false);
    }

    @Override
    public boolean isTooltipHovered() { return m_274382_(); }

    @Override
    public void renderTooltip(GuiGraphics graphics, Minecraft minecraft, int mouseX, int mouseY) {
        List<Component> lines = new ArrayList<>();
        lines.add(task.getName());
        task.getDescription(maid).forEach(key -> lines.add(Component.m_237115_(key)));
        graphics.m_280666_(minecraft.f_91062_, lines, mouseX, mouseY);
    }
}
