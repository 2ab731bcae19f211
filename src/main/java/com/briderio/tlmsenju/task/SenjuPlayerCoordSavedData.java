/*
 * Stores every player's SenjuPlayerCoordData in one SavedData object, kept in the overworld's data
 * storage under the name tlm_senju_player_coords_v1. get returns the stored instance, building it
 * with load from saved data or with the no-argument constructor when there is none. Each player is
 * written as a nested tag under a key built from the two halves of the UUID, which load parses
 * back.
 */
package com.briderio.tlmsenju.task;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

import org.jetbrains.annotations.NotNull;

/**
 * 「命名坐标」每玩家存档。
 */
public final class SenjuPlayerCoordSavedData extends SavedData {
    private static final String NAME = "tlm_senju_player_coords_v1";

    private final Map<UUID, SenjuPlayerCoordData> perPlayer = new ConcurrentHashMap<>();

    public static SenjuPlayerCoordSavedData get(MinecraftServer server) {
        ServerLevel overworld = server.m_129783_();
        DimensionDataStorage storage = overworld.m_8895_();
        return storage.m_164861_(
                SenjuPlayerCoordSavedData::load,
                SenjuPlayerCoordSavedData::new,
                NAME
        );
    }

    public static SenjuPlayerCoordSavedData load(CompoundTag tag) {
        SenjuPlayerCoordSavedData d = new SenjuPlayerCoordSavedData();
        for (String key : tag.m_128431_()) {
            if (!key.startsWith("u_")) continue;
            // Keys look like u_<msb>_<lsb> in decimal, so u_-5_7 splits into -5 and 7 because the
            // minus sign is not an underscore; keys that do not split into two parts, or whose
            // parts fail to parse, are skipped.
            String[] parts = key.substring(2).split("_");
            if (parts.length != 2) continue;
            try {
                long msb = Long.parseLong(parts[0]);
                long lsb = Long.parseLong(parts[1]);
                UUID u = new UUID(msb, lsb);
                SenjuPlayerCoordData pd = SenjuPlayerCoordData.read(tag.m_128469_(key));
                d.perPlayer.put(u, pd);
            } catch (Throwable ignored) {
            }
        }
        return d;
    }

    @Override
    public @NotNull CompoundTag m_7176_(@NotNull CompoundTag tag) {
        for (Map.Entry<UUID, SenjuPlayerCoordData> e : perPlayer.entrySet()) {
            UUID u = e.getKey();
            String k = "u_" + u.getMostSignificantBits() + "_" + u.getLeastSignificantBits();
            tag.m_128365_(k, e.getValue().write());
        }
        return tag;
    }

    /**
     * A new entry is added to the map without calling m_77762_, unlike put.
     */
    public @NotNull SenjuPlayerCoordData getOrCreate(UUID u) {
        SenjuPlayerCoordData d = perPlayer.get(u);
        if (d == null) {
            d = new SenjuPlayerCoordData(u);
            perPlayer.put(u, d);
        }
        return d;
    }

    public void put(UUID u, SenjuPlayerCoordData d) {
        perPlayer.put(u, d);
        this.m_77762_();
    }
}
