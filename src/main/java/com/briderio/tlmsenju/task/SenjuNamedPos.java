/*
 * Holds one named block position and converts it to and from a CompoundTag with the keys name, x,
 * y and z.
 */
package com.briderio.tlmsenju.task;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

import org.jetbrains.annotations.NotNull;

/**
 * 命名坐标（服务端）—— 单条记录。
 */
public final class SenjuNamedPos {
    public static final int MAX_NAME_LEN = 16;
    private final String name;
    private final BlockPos pos;

    /**
     * The name is trimmed, replaced by a fixed default when blank, and cut to MAX_NAME_LEN
     * characters, so a 20-character name keeps its first 16. A null position becomes
     * BlockPos.f_121853_; otherwise pos.m_7949_() is stored.
     */
    public SenjuNamedPos(@NotNull String name, @NotNull BlockPos pos) {
        String n = name == null ? "" : name.trim();
        if (n.isEmpty()) n = "未命名";
        if (n.length() > MAX_NAME_LEN) n = n.substring(0, MAX_NAME_LEN);
        this.name = n;
        this.pos = pos == null ? BlockPos.f_121853_ : pos.m_7949_();
    }

    public @NotNull String name() {
        return name;
    }

    public @NotNull BlockPos pos() {
        return pos;
    }

    public CompoundTag write() {
        CompoundTag t = new CompoundTag();
        t.m_128359_("name", name);
        t.m_128405_("x", pos.m_123341_());
        t.m_128405_("y", pos.m_123342_());
        t.m_128405_("z", pos.m_123343_());
        return t;
    }

    public static SenjuNamedPos read(CompoundTag t) {
        // Missing keys read as an empty name and zero coordinates; the constructor then applies
        // its default name.
        String n = t.m_128441_("name") ? t.m_128461_("name") : "";
        int x = t.m_128441_("x") ? t.m_128451_("x") : 0;
        int y = t.m_128441_("y") ? t.m_128451_("y") : 0;
        int z = t.m_128441_("z") ? t.m_128451_("z") : 0;
        return new SenjuNamedPos(n, new BlockPos(x, y, z));
    }
}
