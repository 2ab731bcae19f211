/*
 * Keeps, per player UUID, the set of task ids that player has disabled, stored as saved data under
 * DATA_NAME. getInstance asks the server storage for that entry, with load as reader and the
 * no-arg constructor as fallback; getDisabledTasks reads one player's set and toggleDisabled edits
 * it. Each path passes the set through sanitizeOnLoad, which drops idle paths, folds the
 * touhoulittlemaid alias into other namespaces with the same path and empties oversized sets.
 * m_77762_ is called only when cleanup or a toggle changed something, and m_7176_ and load convert
 * the map to and from a players compound.
 */
package com.briderio.tlmsenju.task;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * 按玩家持久化被禁用的任务集合；idle 任务在加载/读取/切换时被拒绝或剥离。
 */
public class DisabledTasksSavedData extends SavedData {

    public static final String DATA_NAME = "tlm_senju_disabled_tasks";

    /**
     * The map is concurrent, but the per-player values are plain HashSets that toggleDisabled
     * edits in place.
     */
    private final Map<UUID, Set<ResourceLocation>> disabledByPlayer = new ConcurrentHashMap<>();

    /** 历史默认禁用项：仅在加载时剥离。 */
    private static final Set<ResourceLocation> LEGACY_DEFAULTS;
    static {
        // Two namespaces times two paths gives four ids; load always passes stripLegacy true, so
        // they are removed from every stored set on each load from disk.
        Set<ResourceLocation> legacy = new java.util.HashSet<>(8);
        for (String ns : new String[] { "touhou_little_maid", "touhoulittlemaid" }) {
            for (String p : new String[] { "locate", "board_games" }) {
                legacy.add(new ResourceLocation(ns, p));
            }
        }
        LEGACY_DEFAULTS = Collections.unmodifiableSet(legacy);
    }

    private static java.util.Set<ResourceLocation> defaultDisabledSet() {
        return new java.util.HashSet<>(4);
    }

    /**
     * A set still larger than this after cleanup is replaced by an empty one.
     */
    private static final int POLLUTION_THRESHOLD = 1000;

    /**
     * Builds a new set instead of editing raw, so callers detect a change by comparing the two.
     * Example: raw {touhoulittlemaid:farm, touhou_little_maid:farm, mymod:idle} drops the idle
     * entry and, in either iteration order, the alias farm id, leaving {touhou_little_maid:farm}.
     */
    private static java.util.Set<ResourceLocation> sanitizeOnLoad(
            java.util.Set<ResourceLocation> raw,
            boolean stripLegacy) {
        if (raw == null) {
            return defaultDisabledSet();
        }

        List<String> removedIdle = new java.util.ArrayList<>();
        List<String> removedDup = new java.util.ArrayList<>();
        java.util.Set<ResourceLocation> cleaned = new java.util.HashSet<>();
        java.util.Set<String> seenPaths = new java.util.HashSet<>();

        for (ResourceLocation rl : raw) {
            if (rl == null) continue;
            if (stripLegacy && LEGACY_DEFAULTS.contains(rl)) {
                removedDup.add(rl.toString());
                continue;
            }
            String p = rl.m_135815_();
            if ("idle".equals(p)) {
                removedIdle.add(rl.toString());
                continue;
            }
            // 同一 path 重复时：别名 touhoulittlemaid 剥离
            if (!seenPaths.add(p)) {
                // Only a repeated path gets here: an alias is dropped, while any other namespace
                // evicts an alias kept earlier, so the result does not depend on iteration order.
                String ns = rl.m_135827_();
                boolean isLegacyAlias = "touhoulittlemaid".equals(ns);
                if (isLegacyAlias) {
                    removedDup.add(rl.toString());
                    continue;
                } else {
                    // 非别名命名空间 -> 移除已收录的同 path 别名版本
                    cleaned.removeIf(old ->
                            old != null &&
                                    p.equals(old.m_135815_()) &&
                                    "touhoulittlemaid".equals(old.m_135827_())
                    );
                }
            }
            cleaned.add(rl);
        }

        if (cleaned.size() > POLLUTION_THRESHOLD) {
            LOG_SD.warn("[TLM_senju][SavedData][SANITIZE] EXTREME size={}, reset to defaults (THRESHOLD={})",
                    cleaned.size(), POLLUTION_THRESHOLD);
            return defaultDisabledSet();
        }

        List<String> kept = new java.util.ArrayList<>();
        for (ResourceLocation rl : cleaned) {
            kept.add(rl.toString());
        }
        LOG_SD.info(
                "[TLM_senju][SavedData][SANITIZE] inSize={} outSize={} removedIdle({})={} removedDup({})={} kept={}",
                raw.size(), cleaned.size(),
                removedIdle.size(), removedIdle,
                removedDup.size(), removedDup,
                kept
        );
        return cleaned;
    }

    // 这里是写出端口（调用链路）
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Each player becomes a list of id strings keyed by the UUID string inside a players
        // compound, the shape load reads back.
        CompoundTag playersTag = new CompoundTag();
        for (var e : disabledByPlayer.entrySet()) {
            ListTag list = new ListTag();
            for (ResourceLocation rl : e.getValue()) {
                list.add(net.minecraft.nbt.StringTag.m_129297_(rl.toString()));
            }
            playersTag.m_128365_(e.getKey().toString(), list);
        }
        tag.m_128365_("players", playersTag);
        return tag;
    }

    // 这里是读出端口（调用链路）
    public static DisabledTasksSavedData load(CompoundTag tag) {
        // Starts empty, so absent or wrongly typed players data yields a store with no players.
        DisabledTasksSavedData data = new DisabledTasksSavedData();
        // 10 = compound 标签，8 = string 标签
        if (tag.m_128425_("players", 10)) {
            CompoundTag playersTag = tag.m_128469_("players");
            for (String key : playersTag.m_128431_()) {
                // The try covers the whole entry, so any IllegalArgumentException inside it skips
                // that player's entire list, not just one id.
                try {
                    UUID uuid = UUID.fromString(key);
                    ListTag list = playersTag.m_128437_(key, 8);
                    // 瞬时使用可 mutable 的 HashSet，再交给 sanitize 定型
                    java.util.Set<ResourceLocation> raw = new java.util.HashSet<>(Math.max(4, list.size()));
                    for (int i = 0; i < list.size(); i++) {
                        ResourceLocation rl = ResourceLocation.m_135820_(list.m_128778_(i));
                        if (rl != null) raw.add(rl);
                    }
                    // 读入时剥离历史默认
                    java.util.Set<ResourceLocation> clean = sanitizeOnLoad(raw, true);
                    data.disabledByPlayer.put(uuid, clean);
                    // Compared by content: a stored list holding only touhou_little_maid:locate
                    // loads as an empty set, which differs and triggers m_77762_.
                    if (!clean.equals(raw)) {
                        data.m_77762_(); // 持久校正：去重/去 idle / 去 legacy 默认，避免下次启动再漂
                    }
                } catch (IllegalArgumentException ignore) {
                    // 忽略非法 UUID 字符串
                }
            }
        }
        return data;
    }

    private static DisabledTasksSavedData getInstance(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
                    DisabledTasksSavedData::load,
                    DisabledTasksSavedData::new,
                    DATA_NAME);
    }

    // 这里是读取端口（调用链路）
    public static java.util.Set<ResourceLocation> getDisabledTasks(MinecraftServer server, UUID playerUuid) {
        DisabledTasksSavedData data = getInstance(server);
        // An unknown player gets an empty set inserted, with no m_77762_ call, since sanitizing it
        // changes nothing.
        java.util.Set<ResourceLocation> cur = data.disabledByPlayer.computeIfAbsent(playerUuid, k -> defaultDisabledSet());
        // 读取端净化：去 idle/去重（不剥离历史默认）
        java.util.Set<ResourceLocation> clean = sanitizeOnLoad(cur, false);
        if (!clean.equals(cur)) {
            data.disabledByPlayer.put(playerUuid, clean);
            data.m_77762_(); // 仅真实变更时标记落盘
        }
        // Callers get a read-only view and cannot edit the stored set through it.
        return Collections.unmodifiableSet(clean);
    }

    /**
     * 命名空间别名映射：
     *   A) touhou_little_maid
     *   B) touhoulittlemaid
     */
    private static ResourceLocation altNs(ResourceLocation rl) {
        // Swaps touhou_little_maid and touhoulittlemaid, keeping the path; any other namespace or
        // a null id gives null.
        if (rl == null) return null;
        String ns = rl.m_135827_();
        String alt;
        if ("touhou_little_maid".equals(ns)) {
            alt = "touhoulittlemaid";
        } else if ("touhoulittlemaid".equals(ns)) {
            alt = "touhou_little_maid";
        } else {
            return null;
        }
        return new ResourceLocation(alt, rl.m_135815_());
    }

    // 这里是修改端口（调用链路）
    //   门禁：拒绝 idle。
    @Nullable
    public static java.util.Set<ResourceLocation> toggleDisabled(MinecraftServer server,
                                                                  UUID playerUuid,
                                                                  ResourceLocation taskId,
                                                                  boolean disabled) {
        // Both rejections return before the store is fetched, so no player entry is created.
        if (taskId == null) {
            return null;
        }
        if ("idle".equals(taskId.m_135815_())) {
            LOG_SD.warn("[TLM_senju][SavedData][TOGGLE] REJECTED idle toggle (player={})", playerUuid);
            return null; // 门禁前置
        }
        DisabledTasksSavedData data = getInstance(server);
        java.util.Set<ResourceLocation> cur = data.disabledByPlayer.computeIfAbsent(playerUuid, k -> defaultDisabledSet());
        int beforeSize = cur.size();
        boolean changed = false;
        ResourceLocation altId = altNs(taskId);
        // Enabling removes the exact id, its alias and then every id with the same path in any
        // namespace, so enabling touhou_little_maid:farm also clears mymod:farm.
        if (disabled) {
            // 双命名空间：同时写原值与别名
            changed |= cur.add(taskId);
            // Disabling touhou_little_maid:farm adds both forms; the sanitize below then drops the
            // touhoulittlemaid one and safe replaces cur.
            if (altId != null) changed |= cur.add(altId);
        } else {
            // 精确移除
            changed |= cur.remove(taskId);
            // 别名移除
            if (altId != null) changed |= cur.remove(altId);
            // 按 path 清理，避免 namespace 不一致造成残留
            changed |= cur.removeIf(r -> r != null && taskId.m_135815_().equals(r.m_135815_()));
        }
        // 落盘前最终净化
        java.util.Set<ResourceLocation> safe = sanitizeOnLoad(cur, false); // 落盘用：不剥历史默认，但需去重/去 idle/兜底
        // Replaced only when sanitizing altered cur; otherwise cur, already edited in place, stays
        // stored.
        if (!safe.equals(cur)) {
            data.disabledByPlayer.put(playerUuid, safe);
            changed = true;
        }
        int afterSize = safe.size();
        // Enabling an id that is absent from an already clean set leaves changed false, so nothing
        // is marked.
        if (changed) {
            data.m_77762_();
        }
        LOG_SD.info("[TLM_senju][SavedData][TOGGLE] player={} task={} disabled={} changed={} beforeSize={} afterSize={}",
                playerUuid, taskId, disabled, changed, beforeSize, afterSize);
        // A fresh copy, so later edits to the stored set do not reach the snapshot sent to the
        // client.
        return Collections.unmodifiableSet(new java.util.HashSet<>(safe));
    }

    /**
     * The static block above does not log and this logger is used only inside methods, so
     * declaring it last does not affect initialization.
     */
    private static final Logger LOG_SD = LogManager.getLogger("TLM_senju_SavedData");
}
