/*
 * Gives freshly dropped items near a maid a pickup delay. A caller snapshots the item ids around
 * the maid, lets items drop, then passes that snapshot to markFreshItemsDelay, which delays only
 * items absent from it. Both methods scan the same box around the maid's current position, so ids
 * match up only if the maid has not moved between calls.
 */
package com.briderio.tlmsenju.task;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;

public final class ItemEntityPickupDelayer {

    public static final int PICKUP_DELAY_TICKS = 20;
    public static final double SCAN_RADIUS = 1.5; // 以女仆为中心的扫描半径

    private ItemEntityPickupDelayer() {}

    public static Set<Integer> snapshotNearbyItemIds(EntityMaid maid) {
        Set<Integer> ids = new HashSet<>(8);
        if (maid == null || maid.level() == null) return ids;

        // ofSize takes full side lengths, so doubling the radius yields a 3-block cube reaching
        // 1.5 blocks each way from the maid.
        AABB box = AABB.ofSize(maid.position(), SCAN_RADIUS * 2.0, SCAN_RADIUS * 2.0, SCAN_RADIUS * 2.0);
        for (ItemEntity ie : maid.level().getEntitiesOfClass(ItemEntity.class, box)) {
            ids.add(ie.getId());
        }

        return ids;
    }

    public static void markFreshItemsDelay(EntityMaid maid, Set<Integer> beforeIds) {
        if (maid == null || maid.level() == null) return;

        AABB box = AABB.ofSize(maid.position(), SCAN_RADIUS * 2.0, SCAN_RADIUS * 2.0, SCAN_RADIUS * 2.0);
        for (ItemEntity ie : maid.level().getEntitiesOfClass(ItemEntity.class, box)) {
            // A null snapshot treats every nearby item as new and delays them all.
            if (beforeIds != null && beforeIds.contains(ie.getId())) continue;

            try {
                ie.setPickUpDelay(PICKUP_DELAY_TICKS);
            } catch (Throwable ignored) {
                // 设置失败时直接忽略
            }
        }
    }
}
