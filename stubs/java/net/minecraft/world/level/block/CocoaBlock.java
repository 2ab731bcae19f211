// Stand-in for Minecraft's CocoaBlock: a cocoa pod on a jungle log, ages 0 to 2 (not the real class).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class CocoaBlock extends Block {
    public static final IntegerProperty f_51736_ = IntegerProperty.m_61631_("age", 0, 2); // AGE

    public CocoaBlock(Properties properties) {
        super(properties);
        addProperty(f_51736_, 0);
    }
}
