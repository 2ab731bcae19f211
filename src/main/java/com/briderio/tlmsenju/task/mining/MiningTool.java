/*
 * Static checks used by both mining behaviors: whether a stack is a pickaxe with enough
 * durability, whether it can harvest a block state, and whether a block counts as ore. A block
 * counts as ore if it matches a fixed set of block tags, one specific block or the filter config's
 * extra entries.
 */
package com.briderio.tlmsenju.task.mining;

import com.briderio.tlmsenju.task.SenjuTaskFilterConfig;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ToolActions;

/**
 * 矿镐判定与矿物识别的辅助工具。
 */
public final class MiningTool {

    private MiningTool() {
    }

    public static boolean isPickaxe(ItemStack stack) {
        return !stack.m_41619_() && stack.canPerformAction(ToolActions.PICKAXE_DIG);
    }

    public static boolean isUsablePickaxe(ItemStack stack) {
        // Requires more than 1 point of durability left, so a pickaxe with exactly 1 left is
        // refused.
        return isPickaxe(stack) && remainingDurability(stack) > 1;
    }

    public static boolean canHarvest(ItemStack item, BlockState state) {
        if (!isUsablePickaxe(item)) {
            return false;
        }
        return !state.m_60834_() || item.m_41735_(state);
    }

    public static int remainingDurability(ItemStack tool) {
        // Tools that cannot be damaged report Integer.MAX_VALUE and always pass the durability
        // check.
        return tool.m_41763_() ? tool.m_41776_() - tool.m_41773_() : Integer.MAX_VALUE;
    }

    public static boolean isOre(BlockState state) {
        return state.m_204336_(BlockTags.f_144262_) || state.m_204336_(BlockTags.f_144258_)
                || state.m_204336_(BlockTags.f_13043_) || state.m_204336_(BlockTags.f_144259_)
                || state.m_204336_(BlockTags.f_144260_) || state.m_204336_(BlockTags.f_144261_)
                || state.m_204336_(BlockTags.f_144263_) || state.m_204336_(BlockTags.f_144264_)
                || state.m_60713_(Blocks.f_50722_) || SenjuTaskFilterConfig.isExtraOre(state);
    }
}
