// Stand-in: plain replacement for the host class the mod calls (not the real one).
package org.lwjgl.opengl;

public class GL14 {
}
