// Stand-in for TLM's IMaidTask: a maid task (uid, icon, name, brain behaviours, config screen) (not the real class).
package com.github.tartaricacid.touhoulittlemaid.api.task;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.mojang.datafixers.util.Pair;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.ai.behavior.BehaviorControl;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public interface IMaidTask {
    ResourceLocation getUid();

    ItemStack getIcon();

    @Nullable
    SoundEvent getAmbientSound(EntityMaid maid);

    List<Pair<Integer, BehaviorControl<? super EntityMaid>>> createBrainTasks(EntityMaid maid);

    default MutableComponent getName() {
        return Component.m_237115_(String.format("task.%s.%s", getUid().m_135827_(), getUid().m_135815_()));
    }

    /** Translation keys of the description lines. */
    default List<String> getDescription(EntityMaid maid) {
        return Collections.singletonList(String.format("task.%s.%s.desc", getUid().m_135827_(), getUid().m_135815_()));
    }

    /** Named conditions shown in the tooltip, each with its test. */
    default List<Pair<String, Predicate<EntityMaid>>> getConditionDescription(EntityMaid maid) {
        return Collections.emptyList();
    }

    default boolean isEnable(EntityMaid maid) {
        return true;
    }

    default boolean enableLookAndRandomWalk(EntityMaid maid) {
        return true;
    }

    @Nullable
    default MenuProvider getTaskConfigGuiProvider(EntityMaid maid) {
        return null;
    }
}
