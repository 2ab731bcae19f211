// Stand-in for Minecraft's Fluid: a kind of fluid (empty, water) with its source state (not the real class).
package net.minecraft.world.level.material;

public class Fluid {
    private final FluidState source = new FluidState(this);

    public FluidState m_76145_() { // defaultFluidState
        return source;
    }
}
