/*
 * Decides whether a maid's log handling should skip Blocks.f_50002_, based on the preferred item
 * of any task id in its TaskPriorityData whose m_135815_ is "cocoa". shouldSkipLog and
 * shouldSkipLogBlock test the block first and read the maid data through
 * cocoaWantsJungleLogProtected only for that block. debugCocoaPreferredName reports the registry
 * id of the same preferred item.
 */
package com.briderio.tlmsenju.task.compat;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.briderio.tlmsenju.SenjuLittleMaidExtension;
import com.briderio.tlmsenju.task.TaskPriorityData;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;

/**
 * 可可豆（cocoa）和伐木（woodcutting）的交互补丁。
 */
public final class CocoaWoodcuttingCompat {

    private CocoaWoodcuttingCompat() {
    }

    /**
     * 可可豆是否希望保护丛林原木。
     *
     * <p>只查 cocoa 任务的 preferredItem：为丛林原木时返回 true。
     */
    public static boolean cocoaWantsJungleLogProtected(@NotNull EntityMaid maid) {
        TaskPriorityData data = maid.getData(SenjuLittleMaidExtension.TASK_PRIORITY_DATA_KEY);
        if (data == null) {
            return false;
        }
        // Several ids can share the "cocoa" value, and any one of them holding a BlockItem for
        // Blocks.f_50002_ gives true.
        for (ResourceLocation uid : data.preferredItems().keySet()) {
            if (uid == null || !"cocoa".equals(uid.m_135815_())) {
                continue;
            }
            ItemStack pref = data.getPreferredItem(uid);
            if (pref != null && !pref.m_41619_() && pref.m_41720_() instanceof BlockItem bi && bi.m_40614_() == Blocks.f_50002_) {
                return true;
            }
        }
        return false;
    }

    public static boolean shouldSkipLog(EntityMaid maid, BlockState logState) {
        if (logState == null) {
            return false;
        }
        if (logState.m_60734_() != Blocks.f_50002_) {
            return false;
        }
        return cocoaWantsJungleLogProtected(maid);
    }

    public static boolean shouldSkipLogBlock(EntityMaid maid, Block block) {
        if (block != Blocks.f_50002_) {
            return false;
        }
        return cocoaWantsJungleLogProtected(maid);
    }

    @NotNull
    public static String debugCocoaPreferredName(@NotNull EntityMaid maid) {
        TaskPriorityData data = maid.getData(SenjuLittleMaidExtension.TASK_PRIORITY_DATA_KEY);
        if (data == null) {
            return "-";
        }
        // Unlike the check above, this returns on the first matching id with "empty", the registry
        // id or "unknown". "-" means there is no data or no matching id.
        for (ResourceLocation uid : data.preferredItems().keySet()) {
            if (uid == null || !"cocoa".equals(uid.m_135815_())) {
                continue;
            }
            ItemStack stack = data.getPreferredItem(uid);
            if (stack == null || stack.m_41619_()) {
                return "empty";
            }
            ResourceLocation rid = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
            return rid == null ? "unknown" : rid.toString();
        }
        return "-";
    }
}
