// Stand-in for scg2_maid_compat's mod class (the class name is the stand-in's own): declares the mod "scg2_maid_compat" and, as a TLM extension, adds its maid tasks scg2_maid_compat:gun_attack and scg2_maid_compat:medic_heal (their work is not rebuilt).
package com.scg2tlm.elmomod;

import com.github.tartaricacid.touhoulittlemaid.api.ILittleMaid;
import com.github.tartaricacid.touhoulittlemaid.api.LittleMaidExtension;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskSimple;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.common.Mod;

@Mod("scg2_maid_compat")
@LittleMaidExtension
public class Scg2MaidCompat implements ILittleMaid {
    @Override
    public void addMaidTask(TaskManager manager) {
        manager.add(new TaskSimple(new ResourceLocation("scg2_maid_compat", "gun_attack"), Items.f_42416_));
        manager.add(new TaskSimple(new ResourceLocation("scg2_maid_compat", "medic_heal"), Items.f_42590_));
    }
}
