/*
 * Keeps per-maid stall bookkeeping for each support task in static ConcurrentHashMaps keyed by the
 * maid's UUID. Each task has an Integer stall counter and a last-position array. That array is
 * int[] for most tasks and double[] for woodcutting, hand crank and revive. The maps are
 * package-private, so task code in this package reads and writes them directly, and clearAll drops
 * one maid's entries from every map together.
 */
package com.briderio.tlmsenju.task;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 插件态 stall/last 缓存集中管理. stall 计数和位置 last 缓存按女仆 UUID 存于 ConcurrentHashMap.
 */
final class SupportStallRegistry {

    /**
     * The private constructor prevents instances, so only the static maps and clearAll are ever
     * used.
     */
    private SupportStallRegistry() {}

    // ─── 各任务 stall 计数与上次位置 ───
    static final ConcurrentHashMap<UUID, Integer> FARM_STALL = new ConcurrentHashMap<>();
    /**
     * Each *_LAST map holds an int[] position for the same task as the *_STALL counter above it.
     * ConcurrentHashMap rejects null keys and values, so "no position yet" can only be expressed
     * by a missing entry.
     */
    static final ConcurrentHashMap<UUID, int[]> FARM_LAST = new ConcurrentHashMap<>();
    static final ConcurrentHashMap<UUID, Integer> SUGARCANE_STALL = new ConcurrentHashMap<>();
    static final ConcurrentHashMap<UUID, int[]> SUGARCANE_LAST = new ConcurrentHashMap<>();
    static final ConcurrentHashMap<UUID, Integer> MELON_STALL = new ConcurrentHashMap<>();
    static final ConcurrentHashMap<UUID, int[]> MELON_LAST = new ConcurrentHashMap<>();
    static final ConcurrentHashMap<UUID, Integer> COCOA_STALL = new ConcurrentHashMap<>();
    static final ConcurrentHashMap<UUID, int[]> COCOA_LAST = new ConcurrentHashMap<>();
    static final ConcurrentHashMap<UUID, Integer> HONEY_STALL = new ConcurrentHashMap<>();
    static final ConcurrentHashMap<UUID, int[]> HONEY_LAST = new ConcurrentHashMap<>();
    /**
     * Honey alone has a third map, an Integer streak counter that sits beside its stall count and
     * is cleared with it.
     */
    static final ConcurrentHashMap<UUID, Integer> HONEY_FALSE_STREAK = new ConcurrentHashMap<>();
    static final ConcurrentHashMap<UUID, Integer> GRASS_STALL = new ConcurrentHashMap<>();
    static final ConcurrentHashMap<UUID, int[]> GRASS_LAST = new ConcurrentHashMap<>();
    static final ConcurrentHashMap<UUID, Integer> TORCH_STALL = new ConcurrentHashMap<>();
    static final ConcurrentHashMap<UUID, int[]> TORCH_LAST = new ConcurrentHashMap<>();
    static final ConcurrentHashMap<UUID, Integer> SNOW_STALL = new ConcurrentHashMap<>();
    static final ConcurrentHashMap<UUID, int[]> SNOW_LAST = new ConcurrentHashMap<>();
    static final ConcurrentHashMap<UUID, Integer> FEED_STALL = new ConcurrentHashMap<>();
    static final ConcurrentHashMap<UUID, int[]> FEED_LAST = new ConcurrentHashMap<>();
    static final ConcurrentHashMap<UUID, Integer> SHEARS_STALL = new ConcurrentHashMap<>();
    static final ConcurrentHashMap<UUID, int[]> SHEARS_LAST = new ConcurrentHashMap<>();
    static final ConcurrentHashMap<UUID, Integer> MILK_STALL = new ConcurrentHashMap<>();
    static final ConcurrentHashMap<UUID, int[]> MILK_LAST = new ConcurrentHashMap<>();
    static final ConcurrentHashMap<UUID, Integer> FEED_ANIMAL_STALL = new ConcurrentHashMap<>();
    static final ConcurrentHashMap<UUID, int[]> FEED_ANIMAL_LAST = new ConcurrentHashMap<>();
    static final ConcurrentHashMap<UUID, Integer> EXTINGUISHING_STALL = new ConcurrentHashMap<>();
    static final ConcurrentHashMap<UUID, int[]> EXTINGUISHING_LAST = new ConcurrentHashMap<>();
    static final ConcurrentHashMap<UUID, Integer> WOODCUTTING_STALL = new ConcurrentHashMap<>();
    /**
     * Woodcutting stores its last position as double[] under a _STALL_POS name rather than an
     * int[] _LAST map; hand crank and revive do the same.
     */
    static final ConcurrentHashMap<UUID, double[]> WOODCUTTING_STALL_POS = new ConcurrentHashMap<>();
    static final ConcurrentHashMap<UUID, Integer> MINING_STALL = new ConcurrentHashMap<>();
    static final ConcurrentHashMap<UUID, int[]> MINING_LAST = new ConcurrentHashMap<>();
    static final ConcurrentHashMap<UUID, Integer> HAND_CRANK_STALL = new ConcurrentHashMap<>();
    static final ConcurrentHashMap<UUID, double[]> HAND_CRANK_STALL_POS = new ConcurrentHashMap<>();
    // hand_crank 的 seat 确认计数.
    static final ConcurrentHashMap<UUID, Integer> HAND_CRANK_SEAT_CONFIRM = new ConcurrentHashMap<>();
    // hand_crank 的 "已 dismiss" 标记.
    static final ConcurrentHashMap<UUID, Boolean> HAND_CRANK_EXIT_DISMISSED = new ConcurrentHashMap<>();

    // ─── 救助 stall ───
    static final ConcurrentHashMap<UUID, Integer> REVIVE_STALL = new ConcurrentHashMap<>();
    static final ConcurrentHashMap<UUID, double[]> REVIVE_STALL_POS = new ConcurrentHashMap<>();

    /** 清全部 stall/last 缓存. */
    static void clearAll(UUID id) {
        // Removes the maid's key from every map declared above, including the hand crank seat
        // count and dismissed flag. Removing an absent key is a no-op, so this can run for a maid
        // that never used a task. Each removal is a separate operation, so another thread may
        // briefly see some maps cleared and others not. A null id makes the first
        // ConcurrentHashMap.remove throw NullPointerException.
        FARM_STALL.remove(id); FARM_LAST.remove(id);
        SUGARCANE_STALL.remove(id); SUGARCANE_LAST.remove(id);
        MELON_STALL.remove(id); MELON_LAST.remove(id);
        COCOA_STALL.remove(id); COCOA_LAST.remove(id);
        HONEY_STALL.remove(id); HONEY_LAST.remove(id); HONEY_FALSE_STREAK.remove(id);
        GRASS_STALL.remove(id); GRASS_LAST.remove(id);
        TORCH_STALL.remove(id); TORCH_LAST.remove(id);
        SNOW_STALL.remove(id); SNOW_LAST.remove(id);
        FEED_STALL.remove(id); FEED_LAST.remove(id);
        SHEARS_STALL.remove(id); SHEARS_LAST.remove(id);
        MILK_STALL.remove(id); MILK_LAST.remove(id);
        FEED_ANIMAL_STALL.remove(id); FEED_ANIMAL_LAST.remove(id);
        EXTINGUISHING_STALL.remove(id); EXTINGUISHING_LAST.remove(id);
        WOODCUTTING_STALL.remove(id); WOODCUTTING_STALL_POS.remove(id);
        MINING_STALL.remove(id); MINING_LAST.remove(id);
        HAND_CRANK_STALL.remove(id); HAND_CRANK_STALL_POS.remove(id); HAND_CRANK_SEAT_CONFIRM.remove(id);
        HAND_CRANK_EXIT_DISMISSED.remove(id);
        // A map added to this class must also be removed here, or its entries survive the maid's
        // reset.
        REVIVE_STALL.remove(id); REVIVE_STALL_POS.remove(id);
    }
}
