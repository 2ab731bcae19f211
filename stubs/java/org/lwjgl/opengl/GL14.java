// Stand-in for LWJGL's GL14: inherits GL11's in-memory state calls (not the real class).
package org.lwjgl.opengl;

public class GL14 extends GL11 {
}
