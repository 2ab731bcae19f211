// Stand-in for Minecraft's ProfilerFiller: nothing is profiled here.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
}
