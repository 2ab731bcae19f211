// Stand-in: plain replacement for the host class the mod calls (not the real one).
package net.minecraft.resources;

public abstract class ResourceLocation implements java.lang.Comparable<net.minecraft.resources.ResourceLocation> {
}
