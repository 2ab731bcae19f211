// Stand-in for LWJGL's GL14: the blend function names; inherits GL11's in-memory state calls (not the real class).
package org.lwjgl.opengl;

public class GL14 extends GL11 {
    public static final int GL_BLEND_DST_RGB = 32968;
    public static final int GL_BLEND_SRC_RGB = 32969;
}
