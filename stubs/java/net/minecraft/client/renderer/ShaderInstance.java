// Stand-in for Minecraft's ShaderInstance: shaders are not built here (not the real class).
package net.minecraft.client.renderer;

public class ShaderInstance {
}
