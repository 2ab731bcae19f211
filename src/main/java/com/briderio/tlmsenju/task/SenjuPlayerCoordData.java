/*
 * Keeps one player's ordered list of SenjuNamedPos entries together with a version counter that
 * add, remove and clear each raise by one. write and read convert the owner, the counter and the
 * list to and from a CompoundTag. Callers can compare version values to tell whether the list has
 * changed.
 */
package com.briderio.tlmsenju.task;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * 单个玩家的命名坐标本 —— 服务端模型。
 */
public final class SenjuPlayerCoordData {
    public final UUID owner;
    /**
     * The list is public, and changes made to it directly do not raise version; read depends on
     * this by filling the list first and setting the counter afterwards.
     */
    public final List<SenjuNamedPos> list = new ArrayList<>();
    /** 单调版本号：每次内容变化自增。 */
    private int version;

    public SenjuPlayerCoordData(UUID owner) {
        this.owner = owner;
    }

    public SenjuNamedPos get(int i) {
        return list.get(i);
    }

    public int size() {
        return list.size();
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public void add(SenjuNamedPos p) {
        list.add(p);
        version++;
    }

    public void remove(int i) {
        list.remove(i);
        version++;
    }

    public void clear() {
        list.clear();
        version++;
    }

    public int version() {
        return version;
    }

    public CompoundTag write() {
        CompoundTag root = new CompoundTag();
        root.m_128362_("owner", owner);
        root.m_128405_("v", version);
        ListTag lt = new ListTag();
        for (SenjuNamedPos p : list) lt.add(p.write());
        root.m_128365_("items", lt);
        return root;
    }

    public static SenjuPlayerCoordData read(CompoundTag t) {
        UUID o = t.m_128441_("owner") ? t.m_128342_("owner") : new UUID(0, 0);
        SenjuPlayerCoordData d = new SenjuPlayerCoordData(o);
        if (t.m_128425_("items", 9)) {
            ListTag lt = t.m_128437_("items", 10);
            for (int i = 0; i < lt.size(); i++) {
                d.list.add(SenjuNamedPos.read(lt.m_128728_(i)));
            }
        }
        // A tag without a v key takes the item count as its version, so three stored entries start
        // at version 3.
        d.version = t.m_128441_("v") ? t.m_128451_("v") : d.list.size();
        return d;
    }
}
