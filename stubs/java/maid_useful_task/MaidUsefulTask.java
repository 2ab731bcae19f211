// Stand-in for the maid_useful_task mod (package and class name are the stand-in's own): declares the mod "maid_useful_task" and, as a TLM extension, adds its maid task maid_useful_task:revive_player (its work is not rebuilt).
package maid_useful_task;

import com.github.tartaricacid.touhoulittlemaid.api.ILittleMaid;
import com.github.tartaricacid.touhoulittlemaid.api.LittleMaidExtension;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskSimple;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.common.Mod;

@Mod("maid_useful_task")
@LittleMaidExtension
public class MaidUsefulTask implements ILittleMaid {
    @Override
    public void addMaidTask(TaskManager manager) {
        manager.add(new TaskSimple(new ResourceLocation("maid_useful_task", "revive_player"), Items.f_42410_));
    }
}
