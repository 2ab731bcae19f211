/*
 * Puts a suitable tool in a maid's main hand when her current task is tlm_senju woodcutting or
 * mining. equipForCurrentTask maps the task path to a ToolType. equip first defers to
 * SenjuWeaponManager's preferred item. Only if that fails does equipBestTierTool rank the main
 * hand, the off hand and every inventory slot with tierOf and swap the winner into the main hand.
 * Items that are not the requested tool kind rate -1, so they never beat a real tool.
 */
package com.briderio.tlmsenju.task;

import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TieredItem;
import net.minecraftforge.items.ItemStackHandler;

/**
 * 女仆当前任务是 tlm_senju 的伐木/挖矿时，自动把对应工具装备到主手。
 *
 * <pre>
 * 规则：
 *   1. 先交给 {@link SenjuWeaponManager#tryEquipPreferredItem}，成功即结束。
 *   2. 否则比较主手、副手和背包中目标工具的 Tier，取最高者：
 *        主手已是最高 → 不动；
 *        副手是最高   → 主副手互换；
 *        背包是最高   → 与主手互换。
 * </pre>
 */
public final class SenjuToolAutoEquipper {

    private SenjuToolAutoEquipper() {}

    /**
     * These are compared against the task uid's path, and only after equipForCurrentTask has
     * checked for the tlm_senju namespace.
     */
    public static final String PATH_WOODCUTTING = "woodcutting";
    public static final String PATH_MINING = "mining";

    /**
     * 入口：若当前任务是 tlm_senju 的伐木/挖矿，按规则装备工具。
     *
     * @return {@code true} 表示对当前任务类型处理了一次；
     *         {@code false} 表示该任务非伐木/挖矿，未处理。
     */
    public static boolean equipForCurrentTask(EntityMaid maid) {
        if (maid == null) return false;
        IMaidTask maidTask = maid.getTask();
        if (maidTask == null) return false;
        ResourceLocation uid = maidTask.getUid();
        if (uid == null) return false;
        // Tasks from any other namespace are ignored even when their path is woodcutting or
        // mining.
        if (!"tlm_senju".equals(uid.m_135827_())) return false;

        return switch (uid.m_135815_()) {
            case PATH_WOODCUTTING -> equip(maid, uid, ToolType.AXE);
            case PATH_MINING -> equip(maid, uid, ToolType.PICKAXE);
            default -> false;
        };
    }

    /** 优先装备任务指定的物品；否则装备 Tier 最高的同类工具 */
    private static boolean equip(EntityMaid maid, ResourceLocation taskId, ToolType type) {
        if (SenjuWeaponManager.tryEquipPreferredItem(maid, taskId)) return true;
        equipBestTierTool(maid, type);
        // Returns true even when equipBestTierTool moved nothing, since the result reports that
        // the task type was handled, not that an item changed hands.
        return true;
    }

    // ════════════════════════════════════════════════════════════════
    // 通用工具装备逻辑
    // ════════════════════════════════════════════════════════════════

    /**
     * 三方 Tier 对比：主手 / 副手 / 背包最高；Tier 相同时主手优先，其次副手。
     */
    private static void equipBestTierTool(EntityMaid maid, ToolType type) {
        EquipmentSlot main = EquipmentSlot.MAINHAND;
        EquipmentSlot off = EquipmentSlot.OFFHAND;
        ItemStack curMain = maid.m_6844_(main);
        ItemStack curOff = maid.m_6844_(off);
        int mainTier = tierOf(curMain, type);
        int offTier = tierOf(curOff, type);

        ItemStackHandler inv = maid.getMaidInv();
        int bestInvTier = -1;
        int bestInvSlot = -1;
        // Strict > keeps the first slot when several share a tier; empty or non-matching slots
        // rate -1 and never replace the initial -1, so bestInvSlot stays -1 when no slot holds the
        // tool.
        for (int i = 0; i < inv.getSlots(); i++) {
            ItemStack stack = inv.getStackInSlot(i);
            int tier = tierOf(stack, type);
            if (tier > bestInvTier) {
                bestInvTier = tier;
                bestInvSlot = i;
            }
        }

        // Example: main hand tier 1, off hand -1 and inventory slot 3 at tier 3 give maxTier 3, so
        // slot 3 ends up swapped into the main hand.
        int maxTier = max3(mainTier, offTier, bestInvTier);
        if (maxTier < 0) return;                        // 三处都没有目标工具

        // 主手已是 max → 不动
        if (mainTier == maxTier) return;

        // 副手是 max → 主副手互换
        if (offTier == maxTier) {
            // Checking the off hand before the inventory makes ties favour the main hand first,
            // then the off hand; an empty main hand is passed on as ItemStack.f_41583_.
            ItemStack prevMain = curMain.m_41619_() ? ItemStack.f_41583_ : curMain.m_41777_();
            maid.m_8061_(main, curOff.m_41777_());
            maid.m_8061_(off, prevMain);
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [{}工具] 副手Tier={}→主手 ↔ 原主手Tier={}",
                    maid.m_20148_(), type.name().toLowerCase(),
                    offTier, mainTier, regName(curOff), regName(curMain));
            return;
        }

        // 背包有更高 → 与主手互换（原主手放入该背包格）
        if (bestInvSlot >= 0) {
            // Reaching this point means only the inventory holds the maximum tier, so bestInvSlot
            // is set; the old main-hand stack goes into that same slot, so nothing is lost in the
            // swap.
            ItemStack best = inv.getStackInSlot(bestInvSlot);
            ItemStack prevMain = curMain.m_41619_() ? ItemStack.f_41583_ : curMain.m_41777_();
            inv.setStackInSlot(bestInvSlot, prevMain);
            maid.m_8061_(main, best.m_41777_());
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [{}工具] 背包[{}]Tier={}→主手 ↔ 原主手Tier={}",
                    maid.m_20148_(), type.name().toLowerCase(),
                    bestInvSlot, bestInvTier, mainTier, regName(best), regName(curMain));
        }
    }

    /** Tier 值：空物品或不是目标工具类型时返回 -1 */
    private static int tierOf(ItemStack stack, ToolType type) {
        // Only AxeItem for AXE and PickaxeItem for PICKAXE count; any other item, including the
        // other tool kind, yields -1.
        if (stack == null || stack.m_41619_()) return -1;
        Item item = stack.m_41720_();
        if (type == ToolType.AXE && item instanceof AxeItem axe) {
            return tierValue(axe);
        }
        if (type == ToolType.PICKAXE && item instanceof PickaxeItem pickaxe) {
            return tierValue(pickaxe);
        }
        return -1;
    }

    /** 取工具 Tier 的等级值；Tier 缺失或出错时返回 -1 */
    private static int tierValue(TieredItem tiered) {
        try {
            Tier tier = tiered.m_43314_();
            // The level from m_6624_ is cast to int; a null tier or any exception maps to -1,
            // ranking the item like a non-tool.
            return tier == null ? -1 : (int) tier.m_6624_();
        } catch (Exception ignore) {
            return -1;
        }
    }

    private static int max3(int a, int b, int c) {
        return Math.max(a, Math.max(b, c));
    }

    /**
     * Used only for log text; empty stacks and items without a registry id get placeholder
     * strings.
     */
    private static String regName(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return "<empty>";
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        return id == null ? "<unregistered>" : id.toString();
    }

    private enum ToolType { AXE, PICKAXE }
}
