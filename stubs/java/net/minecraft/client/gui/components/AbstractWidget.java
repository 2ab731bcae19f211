// Stand-in for Minecraft's AbstractWidget: a positioned, sized, clickable element with a message (not the real class).
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener {
    protected int f_93618_; // width
    protected int f_93619_; // height
    private int x;
    private int y;
    private Component message;
    protected boolean f_93622_; // isHovered
    public boolean f_93623_ = true; // active
    public boolean f_93624_ = true; // visible
    private boolean focused;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    public int m_252754_() { return x; } // getX

    public int m_252907_() { return y; } // getY

    public void m_252865_(int x) { this.x = x; } // setX

    public void m_253211_(int y) { this.y = y; } // setY

    public int m_5711_() { return f_93618_; } // getWidth

    public int m_93694_() { return f_93619_; } // getHeight

    public void m_93674_(int width) { this.f_93618_ = width; } // setWidth

    public void setHeight(int height) { this.f_93619_ = height; }

    public Component m_6035_() { return message; } // getMessage

    public void m_93666_(Component message) { this.message = message; } // setMessage

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { // render
        if (!f_93624_) return;
        f_93622_ = mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
        m_87963_(graphics, mouseX, mouseY, partialTick);
    }

    protected abstract void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick); // renderWidget

    public boolean m_274382_() { return f_93622_; } // isHovered

    public boolean m_198029_() { return f_93622_ || focused; } // isHoveredOrFocused

    public boolean m_142518_() { return f_93624_ && f_93623_; } // isActive

    protected boolean m_93680_(double mouseX, double mouseY) { // clicked
        return m_142518_() && mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
    }

    @Override
    public boolean m_5953_(double mouseX, double mouseY) { return m_93680_(mouseX, mouseY); } // isMouseOver

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) { // mouseClicked
        if (button != 0 || !m_93680_(mouseX, mouseY)) return false;
        m_7435_(Minecraft.m_91087_().m_91106_());
        m_5716_(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) { return button == 0; } // mouseReleased

    public void m_5716_(double mouseX, double mouseY) { } // onClick

    public void m_7435_(SoundManager soundManager) { } // playDownSound: no sound device

    @Override
    public void m_93692_(boolean focused) { this.focused = focused; } // setFocused

    @Override
    public boolean m_93696_() { return focused; } // isFocused

    protected abstract void m_168797_(NarrationElementOutput output); // updateWidgetNarration

    protected void m_168802_(NarrationElementOutput output) { // defaultButtonNarrationText
        // The bare message is narrated as TITLE, where Minecraft wraps it as a button narration
        // and adds a usage hint while the widget is active.
        output.m_169146_(NarratedElementType.TITLE, message);
    }
}
