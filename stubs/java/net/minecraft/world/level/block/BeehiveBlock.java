// Stand-in for Minecraft's BeehiveBlock: a hive or nest holding honey levels 0 to 5 (not the real class).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class BeehiveBlock extends Block {
    public static final IntegerProperty f_49564_ = IntegerProperty.m_61631_("honey_level", 0, 5); // HONEY_LEVEL

    public BeehiveBlock(Properties properties) {
        super(properties);
        addProperty(f_49564_, 0);
    }
}
