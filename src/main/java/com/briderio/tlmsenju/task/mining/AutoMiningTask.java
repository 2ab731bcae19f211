/*
 * Defines the automatic mining job for the maid task system, with an identifier, an icon and a
 * config screen. Its brain runs a scanning behavior at priority 5 and a vein-mining behavior at
 * priority 6, and the two share state only through brain memories. The scanner starts only while
 * the target memory is empty and then fills it. The miner starts only once that memory is present
 * and clears it when finished, so the two take turns.
 */
package com.briderio.tlmsenju.task.mining;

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
 * 自动挖矿任务。
 * <p>
 * 行为链：
 * - {@link FindOreBehavior}：扫描范围内一个可到达的矿物，记录矿物坐标并设置站位为走向目标；
 * - {@link MineOreBehavior}：在挖掘距离内且可见时沿矿脉挖矿。
 */
public final class AutoMiningTask implements IMaidTask {
    public static final ResourceLocation UID = new ResourceLocation("tlm_senju", "mining");
    /**
     * Created once when the class loads, and every getIcon call returns this same stack.
     */
    private static final ItemStack ICON = Items.f_42385_.m_7968_();

    @Override
    public ResourceLocation getUid() {
        return UID;
    }

    @Override
    public ItemStack getIcon() {
        return ICON;
    }

    @Nullable
    public SoundEvent getAmbientSound(EntityMaid maid) {
        return null;
    }

    public List<Pair<Integer, BehaviorControl<? super EntityMaid>>> createBrainTasks(EntityMaid maid) {
        // Copied into an ArrayList so the returned list can be modified, which the list from
        // List.of alone would not allow.
        return new ArrayList<>(List.of(
                Pair.of(5, new FindOreBehavior()),
                Pair.of(6, new MineOreBehavior())
        ));
    }

    public boolean enableLookAndRandomWalk(EntityMaid maid) {
        return false;
    }

    public MenuProvider getTaskConfigGuiProvider(EntityMaid maid) {
        return new MenuProvider() {
            public Component m_5446_() {
                return Component.m_237115_("gui.tlm_senju.filter.mining.title");
            }

            // Each opening builds a new filter container for the captured maid, bound to the
            // mining section of the filter config.
            public AbstractContainerMenu m_7208_(int id, Inventory inv, Player player) {
                return new SenjuFilterConfigContainer(SenjuFilterConfigContainer.MINING_TYPE, id, inv, maid, SenjuTaskFilterConfig.Section.MINING);
            }
        };
    }
}
