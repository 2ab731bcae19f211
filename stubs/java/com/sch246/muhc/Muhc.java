// Stand-in for muhc (maids use Create's hand crank): declares the mod "muhc" and, as a TLM extension, adds its maid task muhc:hand_crank_task (its work is not rebuilt).
package com.sch246.muhc;

import com.github.tartaricacid.touhoulittlemaid.api.ILittleMaid;
import com.github.tartaricacid.touhoulittlemaid.api.LittleMaidExtension;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskSimple;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.common.Mod;

@Mod("muhc")
@LittleMaidExtension
public class Muhc implements ILittleMaid {
    @Override
    public void addMaidTask(TaskManager manager) {
        manager.add(new TaskSimple(new ResourceLocation("muhc", "hand_crank_task"),
                BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("create", "hand_crank"))));
    }
}
