// Stand-in for scg2_maid_compat's SC2GunCompat: tells Scorched Guns' grenades (items "scguns:*grenade*").
package com.scg2tlm.elmomod.compat;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class SC2GunCompat {
    public static boolean isGrenade(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        return id != null && id.m_135827_().equals("scguns") && id.m_135815_().contains("grenade");
    }
}
