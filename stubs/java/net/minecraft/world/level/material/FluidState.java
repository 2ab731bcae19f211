// Stand-in for Minecraft's FluidState: the fluid in a block space (not the real class).
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public class FluidState {
    private final Fluid fluid;

    FluidState(Fluid fluid) {
        this.fluid = fluid;
    }

    public Fluid m_76152_() { // getType
        return fluid;
    }

    public boolean m_76178_() { // isEmpty
        return fluid == Fluids.f_76191_;
    }

    public boolean m_205070_(TagKey<Fluid> tag) { // is(TagKey)
        return tag.contains(fluid);
    }
}
