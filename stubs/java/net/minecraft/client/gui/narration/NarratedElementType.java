// Stand-in for Minecraft's NarratedElementType: kinds of narration entries (not the real class).
package net.minecraft.client.gui.narration;

public enum NarratedElementType {
    TITLE
}
