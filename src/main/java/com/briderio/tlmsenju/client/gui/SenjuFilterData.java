/*
 * Keeps the client-side item filter state for the maid whose screen is open. It reads that state
 * from the maid's task data and falls back to a per-UUID JSON registry in the config directory
 * while the task data is still the shared DEFAULT instance. Every change goes through
 * writeCurrentData, which stores the data on the maid, sends a sync message and rewrites that
 * maid's registry entry. bindToMaid or loadFilterConfig must run first; until then reads yield
 * DEFAULT and writes are dropped. Layout numbers are static fields, and slotCols times slotRows
 * also sets the slot capacity used by every filter lookup.
 */
package com.briderio.tlmsenju.client.gui;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.briderio.tlmsenju.SenjuLittleMaidExtension;
import com.briderio.tlmsenju.network.SenjuFilterSyncMessage;
import com.briderio.tlmsenju.task.MaidFilterData;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 客户端物品过滤数据(绑定当前打开 GUI 的女仆).
 *
 * ---- 数据规则 ----
 * 1. 女仆没有任何 NBT → DEFAULT
 * 2. 修改时写入女仆 TaskData 并同步到服务端
 * 3. 读取时优先用女仆 NBT; 女仆仍是 DEFAULT 时才从 registry 文件导入
 *
 * ---- 文件备份规则 ----
 * - 每只女仆的数据按 UUID 备份到 "config/tlm_senju/item_filter_registry.json"
 * - 每个 UUID 的数据在 fallback 内存中缓存, 登出时清理
 */
@OnlyIn(Dist.CLIENT)
public class SenjuFilterData {
    public static final Logger LOGGER = LogManager.getLogger();
    public enum FilterMode { WHITELIST, BLACKLIST }

    /**
     * Pretty printing keeps the registry and layout files indented for hand editing.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String CONFIG_DIR_NAME = "tlm_senju";
    /**
     * Read on each load and rewritten when present, but never created by this class.
     */
    private static final String FILTER_CONFIG_FILE = "item_filter_slots.json";  //layout only
    private static final String REGISTRY_CONFIG_FILE = "item_filter_registry.json"; //per-maid mode+slots(主)

    /**
     * Set together in bindToMaid and cleared together on logout; currentData uses the reference
     * for task data and the UUID only for registry lookups.
     */
    private static volatile UUID currentMaidUUID = null;
    private static volatile EntityMaid currentMaidRef = null;

    private SenjuFilterData() {}

    /**
     * A null maid clears the binding, so currentData returns DEFAULT and writeCurrentData does
     * nothing.
     */
    public static void bindToMaid(EntityMaid maid) {
        if (maid == null) { currentMaidUUID = null; currentMaidRef = null; return; }
        currentMaidUUID = maid.m_20148_();
        currentMaidRef = maid;
    }

    /** 当前绑定女仆的过滤数据(永远不为 null). */
    private static MaidFilterData currentData() {
        // Copies the volatile field once so the null check and every later use see the same maid.
        EntityMaid maid = currentMaidRef;
        if (maid == null) return MaidFilterData.DEFAULT;
        MaidFilterData raw = maid.getOrCreateData(
                SenjuLittleMaidExtension.TASK_FILTER_DATA_KEY, MaidFilterData.DEFAULT);
        // The DEFAULT test below is by identity: only the shared DEFAULT instance triggers a
        // registry import, not an equal-looking object.
        if (raw == null) raw = MaidFilterData.DEFAULT;
        //女仆自己没 NBT 或自己是 DEFAULT 时, registry 优先
        if (raw == MaidFilterData.DEFAULT && currentMaidUUID != null) {
            MaidFilterData fromCfg = loadMaidFromRegistryFile(currentMaidUUID);
            if (fromCfg != null && fromCfg != MaidFilterData.DEFAULT) {
                //registry 不是 DEFAULT → 写入并同步到女仆自己的 TaskData, 返回 registry
                //(若 registry 也完全空默认, 仍走 raw 路径, 不写回 NBT)
                boolean wlEmpty = fromCfg.whitelist() == null || fromCfg.whitelist().isEmpty();
                boolean blEmpty = fromCfg.blacklist() == null || fromCfg.blacklist().isEmpty();
                // A registry entry with both lists empty and mode "blacklist" counts as default,
                // so raw is returned and nothing is written to the maid.
                if (wlEmpty && blEmpty && fromCfg.mode().equals("blacklist")) {
                    //registry 里的数据和默认一模一样→ 等价于 DEFAULT, 返回 raw
                    return raw;
                }
                // Stores the imported data in the maid's task data under the same key; unlike
                // writeCurrentData, no sync message is sent and the registry is not re-saved.
                maid.setAndSyncData(SenjuLittleMaidExtension.TASK_FILTER_DATA_KEY, fromCfg);
                return fromCfg;
            }
        }
        return raw;
    }

    /**
     * Does nothing without a bound maid or with null data; otherwise it updates task data, then
     * the sync message, then the registry file and caches, in that order.
     */
    private static void writeCurrentData(MaidFilterData newData) {
        EntityMaid maid = currentMaidRef;
        if (maid == null || newData == null) return;
        maid.setAndSyncData(SenjuLittleMaidExtension.TASK_FILTER_DATA_KEY, newData);
        SenjuFilterSyncMessage.send(maid, newData);
        // The registry key is taken from the maid reference itself; bindToMaid always sets
        // currentMaidUUID from the same maid.
        saveRegistryConfigForOne(maid.m_20148_(), newData);
    }

    /** 读取指定女仆(而不是当前绑定女仆)的 filter data, 直接取其 TaskData. */
    public static MaidFilterData getDataForMaid(EntityMaid maid) {
        if (maid == null) return MaidFilterData.DEFAULT;
        MaidFilterData d = maid.getOrCreateData(
                SenjuLittleMaidExtension.TASK_FILTER_DATA_KEY, MaidFilterData.DEFAULT);
        return d == null ? MaidFilterData.DEFAULT : d;
    }

    public static boolean isFilterEnabled() { return currentData().enabled(); }
    /**
     * Each toggle reads the current data, persists the toggled copy, then rewrites the layout file
     * if it exists, because that file records filter_mode_default.
     */
    public static void toggleEnabled() { writeCurrentData(currentData().toggleEnabled()); saveFilterConfigIfFileExists(); }
    public static FilterMode getCurrentMode() { return currentData().isWhitelistMode() ? FilterMode.WHITELIST : FilterMode.BLACKLIST; }
    public static void toggleMode() { writeCurrentData(currentData().toggleMode()); saveFilterConfigIfFileExists(); }

    //自动丢弃开关 get/toggle(读写走 TaskData)
    public static boolean isAutoDiscardEnabled() { try { return currentData().autoDiscard(); } catch (Throwable t) { return false; } }
    public static void toggleAutoDiscardEnabled() { writeCurrentData(currentData().toggleAutoDiscard()); saveFilterConfigIfFileExists(); }

    /**
     * Slot capacity; with the default 3 columns and 6 rows this is 18.
     */
    public static int getMaxSlots() { return slotCols * slotRows; }

    public static ItemStack getSlot(int idx) {
        int cap = getMaxSlots();
        // Indices outside 0..cap-1 yield f_41583_ instead of reaching the data.
        if (idx < 0 || idx >= cap) return ItemStack.f_41583_;
        MaidFilterData d = currentData();
        // Whitelist and blacklist keep separate slot lists; only the list of the active mode is
        // read.
        return d.getSlot(d.isWhitelistMode(), idx, cap);
    }

    /** 槽位交互: 若 cursor 有物品, 放入副本(count=1); 否则若槽内有物品, 清空该槽. */
    public static boolean interactSlot(int slotIdx, ItemStack cursorStack) {
        int cap = getMaxSlots();
        if (slotIdx < 0 || slotIdx >= cap) return false;
        MaidFilterData d = currentData();
        boolean forWhitelist = d.isWhitelistMode();
        ItemStack existing = d.getSlot(forWhitelist, slotIdx, cap);
        boolean hasCursorItem = cursorStack != null && !cursorStack.m_41619_();
        boolean slotOccupied = existing != null && !existing.m_41619_();
        // A cursor item takes priority and replaces whatever the slot held; clearing happens only
        // with an empty cursor. True means the data was rewritten, false means nothing changed.
        if (hasCursorItem) {
            ItemStack ghost = cursorStack.m_41777_();
            // Only a single-count copy is stored, so the cursor stack itself is never kept in the
            // filter.
            ghost.m_41764_(1);
            writeCurrentData(d.writeSlot(forWhitelist, slotIdx, ghost));
            saveFilterConfigIfFileExists();
            return true;
        }
        if (slotOccupied) {
            writeCurrentData(d.writeSlot(forWhitelist, slotIdx, ItemStack.f_41583_));
            saveFilterConfigIfFileExists();
            return true;
        }
        return false;
    }

    public static boolean isListedInCurrentMode(ItemStack stack) {
        // Checks the list of the active mode, within the current capacity.
        return currentData().listedInCurrentMode(stack, getMaxSlots());
    }

    /** 女仆是否允许保留此物品: 白名单模式保留列表内, 黑名单模式保留列表外; 空物品放行. */
    public static boolean maidAllowedToKeep(ItemStack stack) {
        // Null or m_41619_ stacks are always allowed.
        if (stack == null || stack.m_41619_()) return true;
        MaidFilterData d = currentData();
        boolean listed = d.listedInCurrentMode(stack, getMaxSlots());
        // Whitelist mode: listed keeps, unlisted drops. Blacklist mode inverts it: listed drops,
        // unlisted keeps.
        return d.isWhitelistMode() ? listed : !listed;
    }

    /** 按指定女仆 UUID 查询(先查 FALLBACK_MEMORY, 再读 registry 文件). true/false 同 maidAllowedToKeep. */
    public static boolean maidAllowedToKeepForMaid(UUID maidUUID, ItemStack stack) {
        // Reads the cache or registry file rather than any maid's task data, so the answer
        // reflects the last saved or loaded registry entry.
        if (maidUUID == null || stack == null || stack.m_41619_()) return true;
        MaidFilterData d = FALLBACK_MEMORY.get(maidUUID);
        // Null means no file, no entry or a read failure; the maid is then judged by DEFAULT.
        if (d == null) d = loadMaidFromRegistryFile(maidUUID);
        if (d == null) d = MaidFilterData.DEFAULT;
        boolean listed = d.listedInCurrentMode(stack, getMaxSlots());
        return d.isWhitelistMode() ? listed : !listed;
    }

    /** 按 EntityMaid 实例查询(读其 TaskData). */
    public static boolean maidAllowedToKeepForMaid(EntityMaid maid, ItemStack stack) {
        if (maid == null || stack == null || stack.m_41619_()) return true;
        // Uses the maid's own task data without registry import, see getDataForMaid.
        MaidFilterData d = getDataForMaid(maid);
        boolean listed = d.listedInCurrentMode(stack, getMaxSlots());
        return d.isWhitelistMode() ? listed : !listed;
    }

    /** 按 UUID 缓存 registry 文件中的过滤数据. */
    private static final ConcurrentHashMap<UUID, MaidFilterData> FALLBACK_MEMORY = new ConcurrentHashMap<>();

    /** 登出时清理 fallback 缓存和当前绑定. */
    public static void clearFallbackMemoryOnLogout() {
        // Every failure is swallowed so logout proceeds.
        try {
            int sizeBefore = FALLBACK_MEMORY.size();
            FALLBACK_MEMORY.clear();
            LOGGER.info("[TLM_senju][FILTER_DATA] 客户端登出清理 FALLBACK_MEMORY: {} entries cleared", sizeBefore);
            currentMaidUUID = null;
            currentMaidRef = null;
            // Resetting this makes the next loadFilterConfig reapply layout defaults before
            // reading the layout file.
            firstLoadDone = false;
        } catch (Throwable t) { /* 不阻止登出 */ }
    }

    // ================= layout fields =================
    private static int toggleBtnOffsetX = 21;
    private static int toggleBtnOffsetY = 17;
    private static int toggleBtnUpdown = -13;
    private static int toggleBtnSize = 16;
    private static int slotAreaOffsetX = 3;
    private static int slotAreaOffsetY = 37;
    private static int slotAreaUpdown = -15;
    private static int slotSize = 17;
    private static int slotGap = 1;
    private static int slotCols = 3;
    private static int slotRows = 6;

    public static int getToggleBtnOffsetX() { return toggleBtnOffsetX; }
    public static int getToggleBtnOffsetY() { return toggleBtnOffsetY; }
    /**
     * With the defaults, 17 + -13 gives a final button Y of 4; the slot area works the same way,
     * 37 + -15 = 22.
     */
    public static int getToggleBtnFinalOffsetY() { return toggleBtnOffsetY + toggleBtnUpdown; }
    public static int getToggleBtnSize() { return toggleBtnSize; }
    public static int getSlotAreaOffsetX() { return slotAreaOffsetX; }
    public static int getSlotAreaOffsetY() { return slotAreaOffsetY; }
    public static int getSlotAreaFinalOffsetY() { return slotAreaOffsetY + slotAreaUpdown; }
    public static int getSlotSize() { return slotSize; }
    public static int getSlotGap() { return slotGap; }
    public static int getSlotCols() { return slotCols; }
    public static int getSlotRows() { return slotRows; }
    /**
     * Cells plus the gaps between them: 3*17 + 2*1 = 53 wide, and 6*17 + 5*1 = 107 high with the
     * defaults.
     */
    public static int getSlotAreaWidth() { return slotCols * slotSize + (slotCols - 1) * slotGap; }
    public static int getSlotAreaHeight() { return slotRows * slotSize + (slotRows - 1) * slotGap; }

    /**
     * False until the first loadFilterConfig after startup or logout.
     */
    private static volatile boolean firstLoadDone = false;

    // ================= 加载 / 保存(layout + registry) =================

    public static void loadFilterConfig(EntityMaid maid) {
        // Binding comes first so loadAllRegistryToFallback can assign a root-level registry entry
        // to this maid's UUID.
        bindToMaid(maid);
        if (!firstLoadDone) {
            // Defaults are applied only on the first load; later loads keep the previous values
            // wherever the layout file lacks a key.
            applyLayoutDefaults();
            firstLoadDone = true;
        }
        // 加载 layout json(文件存在时覆盖当前值)
        try {
            File cfg = new File(new File(FMLPaths.CONFIGDIR.get().toFile(), CONFIG_DIR_NAME), FILTER_CONFIG_FILE);
            if (cfg.isFile()) {
                try (Reader r = Files.newBufferedReader(cfg.toPath(), StandardCharsets.UTF_8)) {
                    // Each key is optional: a missing, non-primitive or non-numeric value keeps
                    // the current field through getInt. A root that is not an object throws and is
                    // caught below.
                    JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
                    toggleBtnOffsetX = getInt(o, "toggle_btn_offset_x", toggleBtnOffsetX);
                    toggleBtnOffsetY = getInt(o, "toggle_btn_offset_y", toggleBtnOffsetY);
                    toggleBtnUpdown  = getInt(o, "toggle_btn_updown", toggleBtnUpdown);
                    toggleBtnSize    = getInt(o, "toggle_btn_size", toggleBtnSize);
                    slotAreaOffsetX  = getInt(o, "slot_area_offset_x", slotAreaOffsetX);
                    slotAreaOffsetY  = getInt(o, "slot_area_offset_y", slotAreaOffsetY);
                    slotAreaUpdown   = getInt(o, "slot_area_updown", slotAreaUpdown);
                    slotSize         = getInt(o, "slot_size", slotSize);
                    slotGap          = getInt(o, "slot_gap", slotGap);
                    slotCols         = getInt(o, "slot_cols", slotCols);
                    slotRows         = getInt(o, "slot_rows", slotRows);
                }
                LOGGER.info("[TLM_senju][FILTER_CONFIG] LOADED existing layout cfg. file={}", cfg.getAbsolutePath());
            }
        } catch (Exception e) {
            // A failure after some fields were assigned leaves those fields changed; the rest keep
            // their old values.
            LOGGER.warn("[TLM_senju][FILTER_CONFIG] load layout fail: {}", e.toString());
        }
        // 一次性加载全部 uuid registry 到 FALLBACK_MEMORY, 让 maidAllowedToKeepForMaid 不用逐个读文件
        loadAllRegistryToFallback();
    }

    private static File registryFile() {
        return new File(new File(FMLPaths.CONFIGDIR.get().toFile(), CONFIG_DIR_NAME), REGISTRY_CONFIG_FILE);
    }

    /** 一次性加载 registry.json 里 全部 uuid 的 FilterData 到 FALLBACK_MEMORY. */
    private static void loadAllRegistryToFallback() {
        // A missing file leaves the cache as it is; a parse failure of the whole file is logged
        // and also leaves it unchanged.
        try {
            File cfg = registryFile();
            if (!cfg.isFile()) return;
            try (Reader r = Files.newBufferedReader(cfg.toPath(), StandardCharsets.UTF_8)) {
                JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
                JsonObject maidsObj = root.has("maids") ? root.getAsJsonObject("maids") : null;
                // Slot arrays are sized to the capacity at load time, so a later change to
                // slot_cols or slot_rows does not resize cached entries.
                int cap = getMaxSlots();
                if (maidsObj != null) {
                    for (Map.Entry<String, JsonElement> en : maidsObj.entrySet()) {
                        try {
                            // A bad UUID key or malformed entry is skipped on its own; the
                            // remaining entries still load.
                            UUID uuid = UUID.fromString(en.getKey());
                            JsonObject m = en.getValue().getAsJsonObject();
                            FALLBACK_MEMORY.put(uuid, parseMaidFilterDataFromJson(m, cap));
                        } catch (Throwable t) { /* 跳过损坏的 entry */ }
                    }
                }
                //兼容单 maid 直接存在 root 的格式: 没有 maids 但 root 有 whitelist_items 时, 归给 currentMaid
                if (maidsObj == null && currentMaidUUID != null && root.has("whitelist_items")) {
                    FALLBACK_MEMORY.put(currentMaidUUID, parseMaidFilterDataFromJson(root, cap));
                }
            }
        } catch (Throwable t) {
            LOGGER.warn("[TLM_senju][REGISTRY] loadAllRegistryToFallback fail: {}", t.toString());
        }
    }

    /** 按 uuid 加载文件里对应女仆的 FilterData. 返回 null = 没有. */
    private static MaidFilterData loadMaidFromRegistryFile(UUID uuid) {
        if (uuid == null) return null;
        // ConcurrentHashMap holds no null values, so containsKey alone marks a cache hit.
        if (FALLBACK_MEMORY.containsKey(uuid)) return FALLBACK_MEMORY.get(uuid);
        try {
            File cfg = registryFile();
            if (!cfg.isFile()) return null;
            try (Reader r = Files.newBufferedReader(cfg.toPath(), StandardCharsets.UTF_8)) {
                JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
                JsonObject maidsObj = root.has("maids") ? root.getAsJsonObject("maids") : null;
                int cap = getMaxSlots();
                if (maidsObj != null && maidsObj.has(uuid.toString())) {
                    MaidFilterData d = parseMaidFilterDataFromJson(maidsObj.getAsJsonObject(uuid.toString()), cap);
                    FALLBACK_MEMORY.put(uuid, d);
                    return d;
                }
                //没有 maids 节点, 但 root 直接有 whitelist_items
                if (maidsObj == null && root.has("whitelist_items")) {
                    // The root-level format is parsed but not cached, so every call rereads the
                    // file.
                    return parseMaidFilterDataFromJson(root, cap);
                }
            }
        } catch (Throwable t) { LOGGER.warn("[TLM_senju][REGISTRY] loadMaidFromRegistryFile fail: {}", t.toString()); }
        return null;
    }

    /** 把单个女仆的数据写入 registry.json (其它女仆的 key 保持不变). */
    private static void saveRegistryConfigForOne(UUID uuid, MaidFilterData d) {
        if (uuid == null || d == null) return;
        // The cache is updated before any file access, so lookups see the new data even if the
        // write below fails.
        FALLBACK_MEMORY.put(uuid, d);
        //同时写入 MaidFilterData 的服务端静态 fallback
        try { MaidFilterData.putServerFallback(uuid, d); } catch (Throwable ignore) {}
        try {
            File cfg = registryFile();
            File parent = cfg.getParentFile();
            // If the directory can't be created, returns without writing; the cache and server
            // fallback already hold the new data.
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                LOGGER.warn("[TLM_senju][REGISTRY] cannot mkdirs: {}", parent.getAbsolutePath()); return;
            }
            int cap = getMaxSlots();
            //先读 + 合并 maids 节点 + 本女仆, 再整体重写 per multi-maid 格式
            JsonObject maidsObj = new JsonObject();
            if (cfg.isFile()) {
                // If reading or parsing fails, the method returns without writing, so other maids'
                // entries are not overwritten.
                try (Reader r = Files.newBufferedReader(cfg.toPath(), StandardCharsets.UTF_8)) {
                    JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
                    // Only the "maids" object carries over: root-level data and other top-level
                    // keys are dropped when the file is rewritten.
                    if (root.has("maids")) maidsObj = root.getAsJsonObject("maids").deepCopy();
                } catch (Throwable t) {
                    /* 读取失败时不重写文件, 保留其它女仆的数据 */
                    LOGGER.warn("[TLM_senju][REGISTRY] registry unreadable, file left unchanged: {}", t.toString()); return;
                }
            }
            // Replaces or adds this UUID's entry, with slot arrays written at the current
            // capacity.
            maidsObj.add(uuid.toString(), serializeMaidFilterDataToJson(d, cap));
            JsonObject root = new JsonObject();
            root.add("maids", maidsObj);
            root.addProperty("_comment", "[EDIT ME] 所有女仆的物品过滤登记统一文件（同时也是玩家手动编辑/批量迁移入口）。每个女仆以 UUID 字符串为 key 存储： maids[uuid_str]={ mode:'whitelist|blacklist', whitelist_items:[...按索引...], blacklist_items:[...按索引...] }。【注意】此文件只是备份/迁移用，真正持久化权威来源是每个女仆的 TaskData（NBT 随世界保存，重上游戏不会丢）。修改本文件后，关闭女仆界面再重新打开才会把此文件里的名单导入到对应女仆的 NBT（仅当该女仆 NBT 中还没被设置过时才导入一次）。");
            // FileWriter truncates and rewrites the whole file on each save.
            try (FileWriter w = new FileWriter(cfg, StandardCharsets.UTF_8)) { GSON.toJson(root, w); }
        } catch (Throwable t) {
            LOGGER.warn("[TLM_senju][REGISTRY] saveRegistryConfigForOne fail: {}", t.toString());
        }
    }

    /** 重写 layout json; 只有配置文件已存在时才会写. */
    public static void saveFilterConfigIfFileExists() {
        try {
            File cfg = new File(new File(FMLPaths.CONFIGDIR.get().toFile(), CONFIG_DIR_NAME), FILTER_CONFIG_FILE);
            // The layout file is never created here; without it the method returns quietly.
            if (!cfg.isFile()) return;
            writeConfigToFile(cfg);
        } catch (Throwable t) {
            LOGGER.warn("[TLM_senju][FILTER_CONFIG] saveFilterConfigIfFileExists fail: {}", t.toString());
        }
    }

    /**
     * Writes the current layout fields plus filter_mode_default, which loadFilterConfig does not
     * read back.
     */
    private static void writeConfigToFile(File cfg) throws IOException {
        JsonObject root = new JsonObject();
        root.addProperty("toggle_btn_offset_x", toggleBtnOffsetX);
        root.addProperty("toggle_btn_offset_y", toggleBtnOffsetY);
        root.addProperty("toggle_btn_updown", toggleBtnUpdown);
        root.addProperty("toggle_btn_size", toggleBtnSize);
        root.addProperty("slot_area_offset_x", slotAreaOffsetX);
        root.addProperty("slot_area_offset_y", slotAreaOffsetY);
        root.addProperty("slot_area_updown", slotAreaUpdown);
        root.addProperty("slot_size", slotSize);
        root.addProperty("slot_gap", slotGap);
        root.addProperty("slot_cols", slotCols);
        root.addProperty("slot_rows", slotRows);
        // currentData can import from the registry as a side effect of this read.
        root.addProperty("filter_mode_default", currentData().isWhitelistMode() ? "whitelist" : "blacklist");
        root.addProperty("_comment", "[AUTO-GENERATE DISABLED] Only writes if file already exists. toggle_btn_updown / slot_area_updown: positive=MOVE_DOWN, negative=MOVE_UP. final_y = offset_y + updown.");
        try (FileWriter w = new FileWriter(cfg, StandardCharsets.UTF_8)) { GSON.toJson(root, w); }
    }

    /**
     * Called only on the first load after startup or logout, before the layout file overrides any
     * fields.
     */
    private static void applyLayoutDefaults() {
        toggleBtnOffsetX = 21; toggleBtnOffsetY = 17; toggleBtnUpdown = -13; toggleBtnSize = 16;
        slotAreaOffsetX  = 3; slotAreaOffsetY  = 37; slotAreaUpdown  = -15;
        slotSize = 17; slotGap = 1; slotCols = 3; slotRows = 6;
    }

    private static int getInt(JsonObject obj, String key, int fallback) {
        // A key that is present but non-numeric, such as "abc", makes getAsInt throw and the
        // fallback is returned.
        try { return (obj.has(key) && obj.get(key).isJsonPrimitive()) ? obj.get(key).getAsInt() : fallback; } catch (Throwable t) { return fallback; }
    }
    private static String getString(JsonObject obj, String key, String fallback) {
        // Non-string primitives come back as text, so a JSON true becomes "true".
        try { return (obj.has(key) && obj.get(key).isJsonPrimitive()) ? obj.get(key).getAsString() : fallback; } catch (Throwable t) { return fallback; }
    }

    /** registry 里每个 maid 的数据, json 格式:
     *  { "enabled": bool, "auto_discard": bool, "mode": "whitelist|blacklist",
     *    "whitelist_items": [ {item:[ns:id], count:N, damage:M} x cap(空槽 = empty) ],
     *    "blacklist_items": [ ... ] } */
    private static JsonObject serializeMaidFilterDataToJson(MaidFilterData d, int cap) {
        JsonObject o = new JsonObject();
        o.addProperty("enabled", d.enabled());
        o.addProperty("auto_discard", d.autoDiscard());
        o.addProperty("mode", d.isWhitelistMode() ? "whitelist" : "blacklist");
        ItemStack[] white = MaidFilterData.mapToArray(d.whitelist(), cap);
        JsonArray wa = new JsonArray();
        for (ItemStack s : white) { wa.add(toJsonObject(s == null ? ItemStack.f_41583_ : s)); }
        o.add("whitelist_items", wa);
        ItemStack[] black = MaidFilterData.mapToArray(d.blacklist(), cap);
        JsonArray ba = new JsonArray();
        for (ItemStack s : black) { ba.add(toJsonObject(s == null ? ItemStack.f_41583_ : s)); }
        o.add("blacklist_items", ba);
        return o;
    }

    private static MaidFilterData parseMaidFilterDataFromJson(JsonObject m, int cap) {
        // Accepts a JSON boolean or the string "true" in any case; a missing key or any other
        // value gives false.
        boolean enabled = m.has("enabled") && "true".equalsIgnoreCase(getString(m, "enabled", "false"));
        //auto_discard 为可选字段(没有则 false)
        boolean autoDiscard = m.has("auto_discard") && "true".equalsIgnoreCase(getString(m, "auto_discard", "false"));
        // The mode text is kept as written, without validation; it defaults to "blacklist" when
        // absent.
        String mode = getString(m, "mode", "blacklist");
        ItemStack[] wArr = new ItemStack[cap];
        ItemStack[] bArr = new ItemStack[cap];
        // Pre-filled so that arrays shorter than cap leave the remaining slots empty.
        Arrays.fill(wArr, ItemStack.f_41583_);
        Arrays.fill(bArr, ItemStack.f_41583_);
        if (m.has("whitelist_items")) readSlotArray(m.getAsJsonArray("whitelist_items"), wArr);
        if (m.has("blacklist_items")) readSlotArray(m.getAsJsonArray("blacklist_items"), bArr);
        // Both arrays are converted to maps via arrayToMap for the MaidFilterData constructor.
        return new MaidFilterData(enabled, autoDiscard, mode,
                MaidFilterData.arrayToMap(wArr), MaidFilterData.arrayToMap(bArr));
    }

    private static void readSlotArray(JsonArray arr, ItemStack[] target) {
        if (arr == null) return;
        int cap = target.length;
        // Entries past cap are ignored: with 20 entries and cap 18, only indices 0 to 17 are read.
        // A non-object entry leaves that slot f_41583_.
        for (int i = 0; i < arr.size() && i < cap; i++) {
            try { target[i] = parseItemStack(arr.get(i).getAsJsonObject()); }
            catch (Throwable ignore) { target[i] = ItemStack.f_41583_; }
        }
    }

    private static JsonObject toJsonObject(ItemStack stack) {
        JsonObject obj = new JsonObject();
        // Empty slots are stored as a marker object rather than an item id.
        if (stack == null || stack.m_41619_()) { obj.addProperty("empty", true); return obj; }
        ResourceLocation key = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        // A null registry key is written as "minecraft:air".
        obj.addProperty("item", key == null ? "minecraft:air" : key.toString());
        obj.addProperty("count", stack.m_41613_());
        // Damage is written only when nonzero; parseItemStack reads a missing key as 0.
        if (stack.m_41773_() != 0) obj.addProperty("damage", stack.m_41773_());
        return obj;
    }

    private static ItemStack parseItemStack(JsonObject obj) {
        try {
            // The empty marker short-circuits before the item id is read.
            if (obj.has("empty") && obj.get("empty").getAsBoolean()) return ItemStack.f_41583_;
            String itemId = obj.get("item").getAsString();
            int count = obj.has("count") ? obj.get("count").getAsInt() : 1;
            int damage = obj.has("damage") ? obj.get("damage").getAsInt() : 0;
            // An invalid id makes the ResourceLocation constructor throw, which the catch turns
            // into f_41583_.
            Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(itemId));
            if (item == null) return ItemStack.f_41583_;
            ItemStack s = new ItemStack(item, count);
            // Damage is applied only when positive, and the count is used as read, with no
            // clamping.
            if (damage > 0) s.m_41721_(damage);
            return s;
        } catch (Throwable ignore) { return ItemStack.f_41583_; }
    }
}
