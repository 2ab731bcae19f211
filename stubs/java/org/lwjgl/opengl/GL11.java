// Stand-in for LWJGL's GL11: no drawing; the GL state is a plain in-memory map (not the real class).
package org.lwjgl.opengl;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps GL state in an in-memory map instead of calling native OpenGL, so no context is needed and
 * unknown names read as 0.
 */
public class GL11 {
    public static final int GL_ALWAYS = 519;
    public static final int GL_LEQUAL = 515;
    public static final int GL_DEPTH_TEST = 2929;
    public static final int GL_DEPTH_WRITEMASK = 2930;
    public static final int GL_DEPTH_FUNC = 2932;
    public static final int GL_BLEND = 3042;
    public static final int GL_SRC_ALPHA = 770;
    public static final int GL_ONE_MINUS_SRC_ALPHA = 771;

    private static final Map<Integer, Integer> STATE = new HashMap<>(Map.of(
            GL_DEPTH_WRITEMASK, 1, GL_DEPTH_FUNC, GL_LEQUAL, GL14.GL_BLEND_SRC_RGB, 1, GL14.GL_BLEND_DST_RGB, 0));

    public static void glEnable(int cap) { STATE.put(cap, 1); }

    public static void glDisable(int cap) { STATE.put(cap, 0); }

    public static boolean glIsEnabled(int cap) { return STATE.getOrDefault(cap, 0) != 0; }

    public static boolean glGetBoolean(int name) { return STATE.getOrDefault(name, 0) != 0; }

    public static int glGetInteger(int name) { return STATE.getOrDefault(name, 0); }

    public static void glDepthFunc(int func) { STATE.put(GL_DEPTH_FUNC, func); }

    public static void glDepthMask(boolean flag) { STATE.put(GL_DEPTH_WRITEMASK, flag ? 1 : 0); }

    public static void glBlendFunc(int src, int dst) {
        STATE.put(GL14.GL_BLEND_SRC_RGB, src);
        STATE.put(GL14.GL_BLEND_DST_RGB, dst);
    }
}
