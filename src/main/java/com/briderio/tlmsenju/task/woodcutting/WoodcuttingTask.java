/*
 * Registers the automatic woodcutting maid task under the UID tlm_senju:woodcutting, with a fixed
 * icon and no ambient sound. Its brain runs a find behaviour at priority 5 and a chop behaviour at
 * priority 6. Look-and-random-walk is switched off for the task, and its config screen opens the
 * shared filter container for the WOODCUTTING section.
 */
package com.briderio.tlmsenju.task.woodcutting;

import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.briderio.tlmsenju.inventory.SenjuFilterConfigContainer;
import com.briderio.tlmsenju.task.SenjuTaskFilterConfig;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.ai.behavior.BehaviorControl;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/**
 * 自动伐木任务。
 */
public final class WoodcuttingTask implements IMaidTask {
    public static final ResourceLocation UID = new ResourceLocation("tlm_senju", "woodcutting");
    /**
     * The icon stack is created once when the class loads, and getIcon returns that same instance
     * on every call.
     */
    private static final ItemStack ICON = Items.f_42386_.m_7968_();

    @Override
    public ResourceLocation getUid() {
        return UID;
    }

    @Override
    public ItemStack getIcon() {
        return ICON;
    }

    @Nullable
    @Override
    public SoundEvent getAmbientSound(EntityMaid maid) {
        return null;
    }

    @Override
    public List<Pair<Integer, BehaviorControl<? super EntityMaid>>> createBrainTasks(EntityMaid maid) {
        // The two behaviours are wrapped in an ArrayList, so the caller gets a list it can change.
        // The integers are the priorities paired with each behaviour.
        return new ArrayList<>(List.of(
                Pair.of(5, new WoodcuttingFindBehavior()),
                Pair.of(6, new WoodcuttingChopBehavior())
        ));
    }

    @Override
    public boolean enableLookAndRandomWalk(EntityMaid maid) {
        // Returning false for every maid keeps the look-and-random-walk behaviour off while this
        // task runs.
        return false;
    }

    @Override
    public MenuProvider getTaskConfigGuiProvider(EntityMaid maid) {
        // The anonymous provider keeps the maid passed in. Its title uses the woodcutting
        // translation key, and each menu it builds is a filter container of the woodcutting type
        // tied to that maid.
        return new MenuProvider() {
            @Override
            public Component m_5446_() {
                return Component.m_237115_("gui.tlm_senju.filter.woodcutting.title");
            }

            @Override
            public AbstractContainerMenu m_7208_(int containerId, Inventory playerInv, Player player) {
                return new SenjuFilterConfigContainer(SenjuFilterConfigContainer.WOODCUTTING_TYPE, containerId,
                        playerInv, maid, SenjuTaskFilterConfig.Section.WOODCUTTING);
            }
        };
    }
}
