// Stand-in for LWJGL's GLFW: no window; the cursor position is kept in memory (not the real class).
package org.lwjgl.glfw;

public class GLFW {
    public static final int GLFW_MOUSE_BUTTON_LEFT = 0;
    public static final int GLFW_MOUSE_BUTTON_RIGHT = 1;

    private static double cursorX;
    private static double cursorY;

    public static void glfwGetCursorPos(long window, double[] x, double[] y) {
        if (x != null) x[0] = cursorX;
        if (y != null) y[0] = cursorY;
    }

    public static void glfwSetCursorPos(long window, double x, double y) {
        cursorX = x;
        cursorY = y;
    }
}
