// Stand-in for TLM's MaidContainerGuiEvent: posted by the maid screens on init, render and tooltip (not the real class).
package com.github.tartaricacid.touhoulittlemaid.api.event.client;

import com.github.tartaricacid.touhoulittlemaid.client.gui.entity.maid.AbstractMaidContainerGui;

import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraftforge.eventbus.api.Event;

public abstract class MaidContainerGuiEvent extends Event {
    private final AbstractMaidContainerGui<?> gui;

    protected MaidContainerGuiEvent(AbstractMaidContainerGui<?> gui) {
        this.gui = gui;
    }

    public AbstractMaidContainerGui<?> getGui() { return gui; }

    /** After the screen built its widgets; the buttons added here are put on the screen afterwards. */
    public static class Init extends MaidContainerGuiEvent {
        private final Map<String, AbstractWidget> buttons;
        private final int leftPos;
        private final int topPos;

        public Init(AbstractMaidContainerGui<?> gui, Map<String, AbstractWidget> buttons, int leftPos, int topPos) {
            super(gui);
            this.buttons = buttons;
            this.leftPos = leftPos;
            this.topPos = topPos;
        }

        public int getLeftPos() { return leftPos; }

        public int getTopPos() { return topPos; }

        public Map<String, AbstractWidget> getButtons() { return buttons; }

        public boolean hasButton(String id) { return buttons.containsKey(id); }

        public void addButton(String id, AbstractWidget button) { buttons.put(id, button); }

        public void removeButton(String id) { buttons.remove(id); }
    }

    /** An event drawn with the screen's graphics at the mouse position (Render and Tooltip). */
    public abstract static class Drawn extends MaidContainerGuiEvent {
        private final GuiGraphics graphics;
        private final int mouseX;
        private final int mouseY;

        protected Drawn(AbstractMaidContainerGui<?> gui, GuiGraphics graphics, int mouseX, int mouseY) {
            super(gui);
            this.graphics = graphics;
            this.mouseX = mouseX;
            this.mouseY = mouseY;
        }

        public GuiGraphics getGraphics() { return graphics; }

        public int getMouseX() { return mouseX; }

        public int getMouseY() { return mouseY; }
    }

    public static class Render extends Drawn {
        public Render(AbstractMaidContainerGui<?> gui, GuiGraphics graphics, int mouseX, int mouseY) {
            super(gui, graphics, mouseX, mouseY);
        }
    }

    public static class Tooltip extends Drawn {
        public Tooltip(AbstractMaidContainerGui<?> gui, GuiGraphics graphics, int mouseX, int mouseY) {
            super(gui, graphics, mouseX, mouseY);
        }
    }
}
