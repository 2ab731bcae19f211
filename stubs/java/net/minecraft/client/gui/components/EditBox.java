// Stand-in for Minecraft's EditBox: a one-line text field with cursor, max length and key/char input (not the real class).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private boolean canLoseFocus = true;
    private int textColor = 0xE0E0E0;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String m_94155_() { return value; } // getValue

    public void m_94144_(String text) { // setValue
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
    }

    public void m_94199_(int length) { // setMaxLength
        maxLength = length;
        if (value.length() > length) m_94144_(value);
    }

    public void m_94190_(boolean canLoseFocus) { this.canLoseFocus = canLoseFocus; } // setCanLoseFocus

    public void m_94202_(int color) { this.textColor = color; } // setTextColor

    /**
     * Editability is not checked here, unlike Minecraft's EditBox, which also requires the box to
     * be editable.
     */
    public boolean m_94204_() { return f_93624_ && m_93696_(); } // canConsumeInput

    public void m_94120_() { } // tick: only the cursor blink, which is not drawn here

    @Override
    public void m_93692_(boolean focused) { // setFocused
        if (canLoseFocus || focused) super.m_93692_(focused);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) { // keyPressed
        if (!m_94204_()) return false;
        // Only these six keys are handled; Minecraft's EditBox also handles selection, Ctrl word
        // moves and deletes, and copy, cut, paste and select-all.
        switch (keyCode) {
            case 259 -> { // backspace
                if (cursor > 0) {
                    value = value.substring(0, cursor - 1) + value.substring(cursor);
                    cursor--;
                }
            }
            case 261 -> { // delete
                if (cursor < value.length()) value = value.substring(0, cursor) + value.substring(cursor + 1);
            }
            case 262 -> cursor = Math.min(value.length(), cursor + 1); // right
            case 263 -> cursor = Math.max(0, cursor - 1); // left
            case 268 -> cursor = 0; // home
            case 269 -> cursor = value.length(); // end
            default -> { return false; }
        }
        return true;
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) { // charTyped
        if (!m_94204_() || codePoint < ' ' || codePoint == 127 || codePoint == '\u00a7') return false;
        if (value.length() < maxLength) {
            value = value.substring(0, cursor) + codePoint + value.substring(cursor);
            cursor++;
        }
        return true;
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { // renderWidget
        // Only the text is drawn, with no border, background, cursor or scrolling, unlike
        // Minecraft's EditBox.
        graphics.m_280056_(font, value, m_252754_() + 4, m_252907_() + (f_93619_ - 8) / 2, textColor, true);
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) { m_168802_(output); } // updateWidgetNarration
}
