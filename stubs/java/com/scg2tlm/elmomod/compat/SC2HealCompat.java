// Stand-in for scg2_maid_compat's SC2HealCompat: tells medic equipment (items "scguns:*bandage*" or "scguns:*medkit*").
package com.scg2tlm.elmomod.compat;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class SC2HealCompat {
    public static boolean isMedicEquipment(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        return id != null && id.m_135827_().equals("scguns")
                && (id.m_135815_().contains("bandage") || id.m_135815_().contains("medkit"));
    }
}
