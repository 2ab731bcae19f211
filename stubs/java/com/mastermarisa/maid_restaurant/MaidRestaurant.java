// Stand-in for Maid Restaurant's mod class (the class name is the stand-in's own): declares the mod "maid_restaurant" and, as a TLM extension, adds its maid tasks maid_restaurant:cook and maid_restaurant:waiter (their work is not rebuilt).
package com.mastermarisa.maid_restaurant;

import com.github.tartaricacid.touhoulittlemaid.api.ILittleMaid;
import com.github.tartaricacid.touhoulittlemaid.api.LittleMaidExtension;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskSimple;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.common.Mod;

@Mod("maid_restaurant")
@LittleMaidExtension
public class MaidRestaurant implements ILittleMaid {
    @Override
    public void addMaidTask(TaskManager manager) {
        manager.add(new TaskSimple(new ResourceLocation("maid_restaurant", "cook"), Items.f_42406_));
        manager.add(new TaskSimple(new ResourceLocation("maid_restaurant", "waiter"), Items.f_42406_));
    }
}
