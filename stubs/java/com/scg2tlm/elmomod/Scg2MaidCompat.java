// Stand-in for scg2_maid_compat's mod class (the class name is the stand-in's own): declares the mod "scg2_maid_compat" to Forge.
package com.scg2tlm.elmomod;

import net.minecraftforge.fml.common.Mod;

@Mod("scg2_maid_compat")
public class Scg2MaidCompat {
}
