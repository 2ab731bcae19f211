// Stand-in for Minecraft's BlockStateProperties: shared block state properties (not the real class).
package net.minecraft.world.level.block.state.properties;

public class BlockStateProperties {
    public static final DirectionProperty f_61372_ = new DirectionProperty("facing"); // FACING
}
