// Stand-in for Minecraft's GameRenderer: only the shader getter the mod names; no shader exists (not the real class).
package net.minecraft.client.renderer;

public class GameRenderer {
    public static ShaderInstance m_172817_() { return null; } // getPositionTexShader
}
