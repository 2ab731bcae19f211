// Stand-in for TLM's own built-in tasks: each is just its uid and icon; their work is not rebuilt (not the real classes).
package com.github.tartaricacid.touhoulittlemaid.entity.task;

import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.ai.behavior.BehaviorControl;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class TaskSimple implements IMaidTask {
    public static final String TLM_ID = "touhou_little_maid";
    private final ResourceLocation uid;
    private final Item icon;

    public TaskSimple(ResourceLocation uid, Item icon) {
        this.uid = uid;
        this.icon = icon;
    }

    static TaskSimple tlm(String path) {
        return new TaskSimple(new ResourceLocation(TLM_ID, path), Items.f_42206_);
    }

    /** TLM's own tasks (besides idle and feed) with their icon item ids. */
    static List<IMaidTask> builtins() {
        String[][] table = {
            {"attack", "iron_sword"}, {"ranged_attack", "bow"}, {"crossbow_attack", "crossbow"},
            {"trident_attack", "trident"}, {"danmaku_attack", "glass_bottle"}, {"farm", "iron_hoe"},
            {"sugar_cane", "sugar_cane"}, {"melon", "iron_axe"}, {"cocoa", "cocoa_beans"},
            {"grass", "grass"}, {"snow", "iron_shovel"}, {"shears", "shears"},
            {"milk", "bucket"}, {"torch", "torch"}, {"feed_animal", "wheat_seeds"},
            {"extinguishing", "water_bucket"}, {"honey", "glass_bottle"}, {"fishing", "fishing_rod"},
            {"board_games", "stone"},
        };
        Item air = Items.f_41852_;
        List<IMaidTask> tasks = new ArrayList<>();
        for (String[] row : table) {
            Item icon = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(row[1]));
            tasks.add(new TaskSimple(new ResourceLocation(TLM_ID, row[0]), icon == null ? air : icon));
        }
        return tasks;
    }

    @Override
    public ResourceLocation getUid() {
        return uid;
    }

    @Override
    public ItemStack getIcon() {
        return new ItemStack(icon);
    }

    @Override
    public SoundEvent getAmbientSound(EntityMaid maid) {
        return null;
    }

    /**
     * Every task built here returns no behaviours, so a maid set to one of them only runs the
     * pickup behaviour that EntityMaid.workBehaviours puts first; TLM's real tasks such as farm or
     * attack bring their own behaviours.
     */
    @Override
    public List<Pair<Integer, BehaviorControl<? super EntityMaid>>> createBrainTasks(EntityMaid maid) {
        return new ArrayList<>();
    }
}
