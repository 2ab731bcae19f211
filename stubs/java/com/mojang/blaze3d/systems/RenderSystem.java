// Stand-in for Minecraft's RenderSystem: no drawing; shader colour and blend go to in-memory state (not the real class).
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.opengl.GL11;

public class RenderSystem {
    private static final float[] SHADER_COLOR = {1, 1, 1, 1};

    /** The live colour array, as the game hands it out. */
    public static float[] getShaderColor() { return SHADER_COLOR; }

    public static void setShaderColor(float r, float g, float b, float a) {
        SHADER_COLOR[0] = r;
        SHADER_COLOR[1] = g;
        SHADER_COLOR[2] = b;
        SHADER_COLOR[3] = a;
    }

    public static void enableBlend() { GL11.glEnable(GL11.GL_BLEND); }

    public static void disableBlend() { GL11.glDisable(GL11.GL_BLEND); }

    public static void defaultBlendFunc() { GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA); }

    public static void setShader(Supplier<ShaderInstance> shader) { }

    public static void setShaderTexture(int unit, ResourceLocation texture) { }
}
