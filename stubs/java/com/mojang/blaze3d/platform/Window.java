// Stand-in for Minecraft's Window: a fixed-size window record, no real GLFW window (not the real class).
package com.mojang.blaze3d.platform;

public class Window {
    private final long handle;
    private int guiScaledWidth;
    private int guiScaledHeight;

    public Window(long handle, int width, int height) {
        this.handle = handle;
        this.guiScaledWidth = width;
        this.guiScaledHeight = height;
    }

    public long m_85439_() { return handle; } // getWindow

    public int m_85445_() { return guiScaledWidth; } // getGuiScaledWidth

    public int m_85446_() { return guiScaledHeight; } // getGuiScaledHeight

    public void setGuiScaledSize(int width, int height) {
        this.guiScaledWidth = width;
        this.guiScaledHeight = height;
    }
}
