// Stand-in for Minecraft's NarrationElementOutput: receives a widget's narration entries (not the real class).
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    void m_169146_(NarratedElementType type, Component contents); // add
}
