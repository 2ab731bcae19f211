// Stand-in for Minecraft's BushBlock: a plant that needs soil below it (not the real class).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BushBlock extends Block {
    public BushBlock(Properties properties) {
        super(properties);
    }

    protected boolean m_6266_(BlockState below, Level level, BlockPos pos) { // mayPlaceOn
        return below.m_204336_(BlockTags.DIRT) || below.m_60713_(Blocks.f_50093_);
    }

    @Override
    public boolean m_7898_(BlockState state, Level level, BlockPos pos) { // canSurvive
        return m_6266_(level.m_8055_(pos.m_7495_()), level, pos.m_7495_());
    }
}
