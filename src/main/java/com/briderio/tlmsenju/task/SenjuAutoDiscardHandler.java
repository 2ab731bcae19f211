/*
 * On every fourth value of f_19797_, and only when the maid's MaidFilterData has both enabled and
 * autoDiscard set, removes at most one stack that shouldBeDiscardedByAutoDiscard accepts.
 * Inventory slots are scanned first, and the hands only when no slot matched. The matching stack
 * is copied, its slot is set to the empty stack, and the copy is handed to m_19983_. Any
 * exception, including one from fromEntityOrThrowIfNew, ends the run silently.
 */
package com.briderio.tlmsenju.task;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * 自动丢弃：每 4 tick 先扫背包槽、再扫双手，命中自动丢弃规则的物品从原槽清空，
 * 并用 {@code m_19983_} 掉落在女仆位置（每次最多处理一件）。
 *
 * <p>只在 {@code fd.enabled()} 且 {@code fd.autoDiscard()} 时生效。
 */
final class SenjuAutoDiscardHandler {

    private SenjuAutoDiscardHandler() {
    }

    static void tick(EntityMaid maid) {
        if (maid.f_19797_ % 4 != 0) return;
        try {
            MaidFilterData fd = MaidFilterData.fromEntityOrThrowIfNew(maid);
            if (!fd.enabled() || !fd.autoDiscard()) return;
            if (tryDropFromInventory(maid, fd)) return;
            tryDropFromHands(maid, fd);
        } catch (Throwable ignore) {}
    }

    /**
     * Reaches the inventory by reflection: getMaidInv on EntityMaid, then getSlots, getStackInSlot
     * and setStackInSlot looked up on the handler's runtime class. Any missing method or failed
     * call yields false, which lets tick go on to the hands.
     */
    private static boolean tryDropFromInventory(EntityMaid maid, MaidFilterData fd) {
        try {
            java.lang.reflect.Method mGetInv = EntityMaid.class.getMethod("getMaidInv");
            Object handler = mGetInv.invoke(maid);
            if (handler == null) return false;
            Class<?> hCls = handler.getClass();
            java.lang.reflect.Method mSlots = hCls.getMethod("getSlots");
            java.lang.reflect.Method mGet = hCls.getMethod("getStackInSlot", int.class);
            java.lang.reflect.Method mSet = hCls.getMethod("setStackInSlot", int.class, ItemStack.class);
            int slots = ((Number) mSlots.invoke(handler)).intValue();
            for (int i = 0; i < slots; i++) {
                ItemStack s = (ItemStack) mGet.invoke(handler, i);
                if (!MaidFilterData.shouldBeDiscardedByAutoDiscard(null, fd, s)) continue;
                // The copy is taken before the slot is emptied, so the dropped stack keeps the
                // slot's contents.
                ItemStack toDrop = s.m_41777_();
                mSet.invoke(handler, i, ItemStack.f_41583_);
                maid.m_19983_(toDrop);
                return true;
            }
            return false;
        } catch (Throwable ignore) {
            return false;
        }
    }

    private static void tryDropFromHands(EntityMaid maid, MaidFilterData fd) {
        // The main hand is checked before the off hand, and only the first match is dropped.
        EquipmentSlot[] hands = {EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND};
        for (EquipmentSlot es : hands) {
            ItemStack s = maid.m_6844_(es);
            if (!MaidFilterData.shouldBeDiscardedByAutoDiscard(null, fd, s)) continue;
            ItemStack toDrop = s.m_41777_();
            maid.m_8061_(es, ItemStack.f_41583_);
            maid.m_19983_(toDrop);
            return;
        }
    }
}
