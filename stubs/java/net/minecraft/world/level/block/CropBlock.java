// Stand-in for Minecraft's CropBlock: a crop on farmland that grows through ages 0 to 7 (not the real class).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class CropBlock extends BushBlock {
    public static final IntegerProperty f_52244_ = IntegerProperty.m_61631_("age", 0, 7); // AGE

    public CropBlock(Properties properties) {
        super(properties);
        addProperty(f_52244_, 0);
    }

    @Override
    protected boolean m_6266_(BlockState below, Level level, BlockPos pos) { // mayPlaceOn
        return below.m_60713_(Blocks.f_50093_);
    }

    public boolean m_52307_(BlockState state) { // isMaxAge
        return state.m_61143_(f_52244_) >= f_52244_.max;
    }
}
