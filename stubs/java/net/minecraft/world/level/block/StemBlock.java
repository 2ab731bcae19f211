// Stand-in for Minecraft's StemBlock: a melon or pumpkin stem on farmland (not the real class).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class StemBlock extends BushBlock {
    public StemBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected boolean m_6266_(BlockState below, Level level, BlockPos pos) { // mayPlaceOn
        return below.m_60713_(Blocks.f_50093_);
    }
}
