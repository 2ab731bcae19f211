// Stand-in for Maid Restaurant's mod class (the class name is the stand-in's own): declares the mod "maid_restaurant" to Forge.
package com.mastermarisa.maid_restaurant;

import net.minecraftforge.fml.common.Mod;

@Mod("maid_restaurant")
public class MaidRestaurant {
}
