// Stand-in for TLM's TaskFeedOwner: the "feed" task; tells which stacks are food for the owner and how urgent (not the real class).
package com.github.tartaricacid.touhoulittlemaid.entity.task;

import com.github.tartaricacid.touhoulittlemaid.api.task.IFeedTask;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.jetbrains.annotations.Nullable;

public class TaskFeedOwner extends TaskSimple implements IFeedTask {
    public static final ResourceLocation UID = new ResourceLocation(TaskSimple.TLM_ID, "feed");

    public TaskFeedOwner() {
        super(UID, Items.f_42410_);
    }

    @Override
    public boolean isFood(ItemStack stack, @Nullable Player owner) {
        return stack.m_41720_().m_41472_();
    }

    /** HIGH when the owner misses at least the food's nutrition, LOW when a little hungry, else NONE. */
    @Override
    public Priority getPriority(ItemStack stack, @Nullable Player owner) {
        if (owner == null || !isFood(stack, owner)) {
            return Priority.NONE;
        }
        int missing = 20 - owner.m_36324_().m_38702_();
        if (missing <= 0) {
            return Priority.NONE;
        }
        return missing >= stack.m_41720_().m_41473_().m_38744_() ? Priority.HIGH : Priority.LOW;
    }
}
