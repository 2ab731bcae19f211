/*
 * Stores each player's named block coordinates in one JSON file under the Forge config directory,
 * keyed by the player's UUID string so several players can share the file. loadFor reads only the
 * entry matching the owner. saveFor rewrites the file, keeping every other player's entry and
 * rebuilding the owner's from the given data. Both methods are synchronized on the class, so a
 * load never interleaves with a save made here. Both swallow errors: a failed load returns the
 * owner's object with whatever was read, and a failed save only logs.
 */
package com.briderio.tlmsenju.client.gui;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.briderio.tlmsenju.SenjuMod;
import com.briderio.tlmsenju.task.SenjuNamedPos;
import com.briderio.tlmsenju.task.SenjuPlayerCoordData;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * 玩家坐标客户端磁盘持久化（按 UUID 隔离）。
 *
 * <p>设计要点：
 * <ul>
 *   <li>每台设备独立存储到配置文件 {@code <configDir>/tlm_senju/player_coords.json}。</li>
 *   <li>多人世界靠 UUID 隔离：同一磁盘上多个玩家的坐标不会互相覆写。</li>
 *   <li>保存时写"合并式"：仅替换本 UUID 的存储段，其它玩家段原样保留。</li>
 *   <li>加载失败 / 缺文件 → 返回空 {@link SenjuPlayerCoordData} 哨兵（owner 仍为传入值）。</li>
 * </ul>
 *
 * <p>JSON 文件结构：
 * <pre>{
 *   "version": "1",
 *   "players": [
 *     { "uuid": "5ec7c...", "coords": [ {"name":"家","x":64,"y":72,"z":-128}, ... ] },
 *     { "uuid": "a3b1f...", "coords": [ ... ] }
 *   ]
 * }</pre>
 */
@OnlyIn(Dist.CLIENT)
public final class SenjuPlayerCoordPersister {

    private static final String CONFIG_DIR_NAME = "tlm_senju";

    private static final String FILE_NAME = "player_coords.json";

    /** 文件格式版本。 */
    private static final String FORMAT_VERSION = "1";

    /**
     * The path is resolved from FMLPaths.CONFIGDIR on every call; the directory itself is only
     * created by saveFor.
     */
    private static File file() {
        File dir = new File(FMLPaths.CONFIGDIR.get().toFile(), CONFIG_DIR_NAME);
        return new File(dir, FILE_NAME);
    }

    /* ========== 加载 ========== */

    /**
     * 加载指定 UUID 的坐标数据；缺文件或段缺失时返回带 owner 的空对象。
     *
     * @param owner 当前玩家 UUID
     * @return 坐标数据；永不返回 null，owner 始终等于参数
     */
    public static synchronized SenjuPlayerCoordData loadFor(UUID owner) {
        // def is returned on every exit path, so callers always get an object owned by the given
        // UUID, even on errors.
        SenjuPlayerCoordData def = new SenjuPlayerCoordData(owner);
        try {
            File cfg = file();
            // A missing file returns the empty object without logging.
            if (!cfg.isFile()) return def;

            JsonObject root;
            try (FileReader r = new FileReader(cfg, StandardCharsets.UTF_8)) {
                root = JsonParser.parseReader(r).getAsJsonObject();
            }
            if (!root.has("players") || !root.get("players").isJsonArray()) {
                return def;
            }
            JsonArray players = root.getAsJsonArray("players");
            String target = owner.toString();
            // Entries that are not objects or carry another uuid are skipped. Only the first
            // matching entry is read, and the method returns right after it.
            for (int i = 0; i < players.size(); i++) {
                if (!players.get(i).isJsonObject()) continue;
                JsonObject po = players.get(i).getAsJsonObject();
                String u = po.has("uuid") ? po.get("uuid").getAsString() : null;
                if (u == null || !u.equals(target)) continue;
                // A matching entry without a coords array returns the empty object.
                if (!po.has("coords") || !po.get("coords").isJsonArray()) return def;
                JsonArray arr = po.getAsJsonArray("coords");
                for (int j = 0; j < arr.size(); j++) {
                    if (!arr.get(j).isJsonObject()) continue;
                    JsonObject co = arr.get(j).getAsJsonObject();
                    // Missing fields default to an empty name and 0, so an object holding only a
                    // name loads at 0,0,0.
                    String n = co.has("name") ? co.get("name").getAsString() : "";
                    int x = co.has("x") ? co.get("x").getAsInt() : 0;
                    int y = co.has("y") ? co.get("y").getAsInt() : 0;
                    int z = co.has("z") ? co.get("z").getAsInt() : 0;
                    def.add(new SenjuNamedPos(n, new BlockPos(x, y, z)));
                }
                SenjuMod.LOGGER.info(
                        "[COORD-CONFIG] 加载成功: owner={} size={} file={}",
                        owner, def.size(), cfg.getAbsolutePath());
                return def;
            }
            return def;
        } catch (Throwable t) {
            // An exception partway through, such as a non-numeric x, returns def with the
            // coordinates added before it.
            SenjuMod.LOGGER.warn("[COORD-CONFIG] 加载失败 owner=" + owner, t);
            return def;
        }
    }

    /* ========== 保存 ========== */

    /**
     * 保存指定 UUID 的坐标数据。
     * <p>采用"保留其它段 + 覆写本段"策略，避免多人世界之间相互覆写。</p>
     *
     * @param owner 当前玩家 UUID
     * @param data  要保存的坐标数据
     */
    public static synchronized void saveFor(UUID owner, SenjuPlayerCoordData data) {
        try {
            File cfg = file();
            // Creates the config subfolder if needed. The return value is not checked; a write
            // failure is caught below instead.
            cfg.getParentFile().mkdirs();

            // The root is rebuilt from scratch, so version is always FORMAT_VERSION and other
            // top-level keys of the old file are not kept.
            JsonObject root = new JsonObject();
            root.addProperty("version", FORMAT_VERSION);
            JsonArray players = new JsonArray();

            // 保留旧文件中非本 UUID 的段
            try {
                if (cfg.isFile()) {
                    try (FileReader r = new FileReader(cfg, StandardCharsets.UTF_8)) {
                        JsonObject old = JsonParser.parseReader(r).getAsJsonObject();
                        if (old.has("players") && old.get("players").isJsonArray()) {
                            JsonArray oldArr = old.getAsJsonArray("players");
                            String target = owner.toString();
                            for (int i = 0; i < oldArr.size(); i++) {
                                if (!oldArr.get(i).isJsonObject()) continue;
                                JsonObject po = oldArr.get(i).getAsJsonObject();
                                String u = po.has("uuid") ? po.get("uuid").getAsString() : null;
                                // Entries without a uuid are dropped, along with the owner's old
                                // entry.
                                if (u != null && !u.equals(target)) players.add(po);
                            }
                        }
                    }
                }
            } catch (Throwable ignore) {
                // 旧文件解析失败 → 丢弃旧段，全部写到本 owner
            }

            // 写本 owner 段
            JsonObject me = new JsonObject();
            me.addProperty("uuid", owner.toString());
            JsonArray arr = new JsonArray();
            // Coordinates are written in the data's index order, which is the order in which
            // loadFor adds them back.
            for (int i = 0; i < data.size(); i++) {
                SenjuNamedPos p = data.get(i);
                JsonObject jo = new JsonObject();
                jo.addProperty("name", p.name());
                jo.addProperty("x", p.pos().m_123341_());
                jo.addProperty("y", p.pos().m_123342_());
                jo.addProperty("z", p.pos().m_123343_());
                arr.add(jo);
            }
            me.add("coords", arr);
            // The owner's entry is appended after the kept ones, so it ends up last in the file
            // after each save.
            players.add(me);

            root.add("players", players);

            // FileWriter truncates and rewrites the file in place; if this fails, the error log
            // below is the only report.
            try (Writer w = new FileWriter(cfg, StandardCharsets.UTF_8)) {
                new GsonBuilder().setPrettyPrinting().create().toJson(root, w);
            }
            SenjuMod.LOGGER.info(
                    "[COORD-CONFIG] 保存成功: owner={} size={} file={}",
                    owner, data.size(), cfg.getAbsolutePath());
        } catch (Throwable t) {
            SenjuMod.LOGGER.error("[COORD-CONFIG] 保存失败 owner=" + owner, t);
        }
    }
}
