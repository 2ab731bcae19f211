/*
 * Holds one player's coordinate data in synchronized static fields, saving it through
 * SenjuPlayerCoordPersister on set and loading it from disk when get misses.
 */
package com.briderio.tlmsenju.client.gui;

import com.briderio.tlmsenju.task.SenjuPlayerCoordData;

import java.util.UUID;

/**
 * 【客户端坐标缓存】
 *
 * 按玩家 UUID 缓存 SenjuPlayerCoordData。
 * 同时负责磁盘持久化：set() 时写盘，内存未命中的 get() 时读盘。
 */
public final class SenjuCoordClientCache {

    private static UUID lastOwner;
    private static SenjuPlayerCoordData data;

    public static synchronized void set(UUID owner, SenjuPlayerCoordData d) {
        lastOwner = owner;
        data = d;
        // 同时落盘
        try {
            // Null owner or data is still cached in memory but not saved, and save errors are
            // swallowed.
            if (owner != null && d != null) {
                SenjuPlayerCoordPersister.saveFor(owner, d);
            }
        } catch (Throwable ignore) {
        }
    }

    public static synchronized SenjuPlayerCoordData get(UUID owner) {
        // Only one owner is held, so asking for another UUID replaces the cached entry.
        if (data != null && lastOwner != null && lastOwner.equals(owner)) return data;
        // 懒加载：内存未命中 → 读盘
        SenjuPlayerCoordData local;
        try {
            local = SenjuPlayerCoordPersister.loadFor(owner);
        } catch (Throwable ignore) {
            // On any load failure a fresh object for this owner is cached instead.
            local = new SenjuPlayerCoordData(owner);
        }
        lastOwner = owner;
        data = local;
        return data;
    }

    /**
     * Clearing both fields makes the next get reload from disk.
     */
    public static synchronized void reset() {
        lastOwner = null;
        data = null;
    }
}
