// Stand-in for TLM's IFeedTask: a task that feeds someone, with food checks and priorities (not the real class).
package com.github.tartaricacid.touhoulittlemaid.api.task;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public interface IFeedTask {
    boolean isFood(ItemStack stack, @Nullable Player owner);

    Priority getPriority(ItemStack stack, @Nullable Player owner);

    enum Priority {
        HIGH, LOW, LOWEST, NONE
    }
}
