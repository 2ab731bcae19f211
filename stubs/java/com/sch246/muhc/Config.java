// Stand-in for muhc's Config: how far a maid reaches to work a hand crank (blocks).
package com.sch246.muhc;

import net.minecraftforge.common.ForgeConfigSpec;

public class Config {
    public static final ForgeConfigSpec.IntValue REACH_RADIUS = new ForgeConfigSpec.IntValue(4);
}
