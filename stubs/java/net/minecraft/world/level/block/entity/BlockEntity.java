// Stand-in for Minecraft's BlockEntity: extra data attached to a block position (not the real class).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    private final BlockPos pos;
    private final BlockState state;

    public BlockEntity(BlockPos pos, BlockState state) {
        this.pos = pos;
        this.state = state;
    }

    public BlockPos m_58899_() { // getBlockPos
        return pos;
    }

    public BlockState m_58900_() { // getBlockState
        return state;
    }
}
