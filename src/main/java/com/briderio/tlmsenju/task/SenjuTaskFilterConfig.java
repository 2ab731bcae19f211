/*
 * Keeps the filters that decide which blocks count as extra ores for mining and as extra logs for
 * woodcutting, plus a sapling replant flag, stored in a pretty-printed JSON file under the Forge
 * config directory. A Snapshot holds the filters as strings. Data wraps a Snapshot with parsed tag
 * keys and block ids and is published through one volatile field, so the isExtra checks read a
 * whole filter without locking. The first read loads the file lazily with double-checked locking,
 * and writes defaults if the file is absent. updateSection rebuilds one section from user entries,
 * swaps in a new Data and writes the file back.
 */
package com.briderio.tlmsenju.task;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.briderio.tlmsenju.SenjuMod;

import java.io.File;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

public final class SenjuTaskFilterConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String CONFIG_DIR = "tlm_senju";
    private static final String FILE_NAME = "task_filter.json";
    private static final int FORMAT_VERSION = 1;

    /**
     * updateSection always re-adds these default tags and entriesFor hides them, so users never
     * see or remove them through an update.
     */
    private static final List<String> DEFAULT_ORE_TAGS = List.of("c:ores");
    private static final List<String> DEFAULT_LOG_TAGS = List.of("c:logs");

    public enum Section {
        MINING,
        WOODCUTTING,
    }

    /**
     * String view of the filter: tag ids without a leading '#', block ids as written; Data keeps
     * the same instance as source.
     */
    public static record Snapshot(
            Set<String> oreTags,
            Set<String> oreBlocks,
            Set<String> logTags,
            Set<String> logBlocks,
            boolean saplingReplant
    ) {
        /**
         * Tags come first with a '#' prefix and default tags skipped, then block ids follow in set
         * order. For example, oreTags {c:ores, example:gems} with oreBlocks {example:rock} gives
         * ["#example:gems", "example:rock"], which updateSection accepts as its input.
         */
        public List<String> entriesFor(Section section) {
            Set<String> tags = section == Section.MINING ? oreTags : logTags;
            Set<String> blocks = section == Section.MINING ? oreBlocks : logBlocks;
            List<String> defaults = section == Section.MINING ? DEFAULT_ORE_TAGS : DEFAULT_LOG_TAGS;
            List<String> out = new ArrayList<>(tags.size() + blocks.size());
            for (String t : tags) {
                if (defaults.contains(t)) continue;
                out.add("#" + t);
            }
            out.addAll(blocks);
            return out;
        }
    }

    /**
     * Parsed once per change so each block check tests tag keys and ids directly; strings for
     * which ResourceLocation.m_135820_ returns null are dropped here but stay in source.
     */
    private static final class Data {
        final Set<TagKey<Block>> oreTags;
        final Set<TagKey<Block>> logTags;
        final Set<ResourceLocation> oreBlocks;
        final Set<ResourceLocation> logBlocks;
        final Snapshot source;

        Data(Snapshot s) {
            this.oreTags = toTagKeys(s.oreTags());
            this.logTags = toTagKeys(s.logTags());
            this.oreBlocks = toLocations(s.oreBlocks());
            this.logBlocks = toLocations(s.logBlocks());
            this.source = s;
        }
    }

    /**
     * Replaced whole and never mutated; readers copy it to a local first, so the tag checks and
     * the block checks use the same Data even if an update lands in between.
     */
    private static volatile Data DATA = new Data(defaultSnapshot());

    /**
     * Also set by updateSection, after which ensureLoaded no longer reads the file.
     */
    private static volatile boolean loaded = false;

    private SenjuTaskFilterConfig() {
    }

    /**
     * Returns on the first matching tag; the block-id set is consulted only when no tag matched.
     */
    public static boolean isExtraOre(BlockState state) {
        ensureLoaded();
        Data d = DATA;
        for (TagKey<Block> tag : d.oreTags) {
            if (state.m_204336_(tag)) return true;
        }
        return matchesBlock(d.oreBlocks, state);
    }

    public static boolean isExtraLog(BlockState state) {
        ensureLoaded();
        Data d = DATA;
        for (TagKey<Block> tag : d.logTags) {
            if (state.m_204336_(tag)) return true;
        }
        return matchesBlock(d.logBlocks, state);
    }

    public static Snapshot snapshot() {
        ensureLoaded();
        return DATA.source;
    }

    public static boolean isSaplingReplantEnabled() {
        ensureLoaded();
        return DATA.source.saplingReplant();
    }

    public static Snapshot defaultSnapshot() {
        return new Snapshot(
                ordered(DEFAULT_ORE_TAGS),
                Set.of(),
                ordered(DEFAULT_LOG_TAGS),
                Set.of(),
                true
        );
    }

    /**
     * Entries are trimmed and blank or null ones are skipped. Entries starting with '#' become
     * tags and the rest become block ids, each kept only if isValidId accepts it, and duplicates
     * collapse. The section's default tag is then appended. MINING keeps the current sapling flag
     * and ignores the argument; WOODCUTTING takes it. For example, [" #c:ores ", "",
     * "example:rock"] for MINING yields tags {c:ores} and blocks {example:rock}.
     */
    public static synchronized void updateSection(Section section, List<String> entries, boolean saplingReplant) {
        Set<String> tags = new LinkedHashSet<>();
        Set<String> blocks = new LinkedHashSet<>();
        if (entries != null) {
            for (String raw : entries) {
                if (raw == null) continue;
                String v = raw.trim();
                if (v.isEmpty()) continue;
                if (v.startsWith("#")) {
                    if (isValidId(v.substring(1))) tags.add(v.substring(1));
                } else if (isValidId(v)) {
                    blocks.add(v);
                }
            }
        }
        tags.addAll(section == Section.MINING ? DEFAULT_ORE_TAGS : DEFAULT_LOG_TAGS);

        // Read without ensureLoaded, so before any load the untouched section comes from the
        // defaults.
        Snapshot cur = DATA.source;
        Snapshot next = switch (section) {
            case MINING -> new Snapshot(immutable(tags), immutable(blocks),
                    cur.logTags(), cur.logBlocks(), cur.saplingReplant());
            case WOODCUTTING -> new Snapshot(cur.oreTags(), cur.oreBlocks(),
                    immutable(tags), immutable(blocks), saplingReplant);
        };
        // The new Data is published before saving, so checks use the new filter even if the write
        // fails; save only logs its errors.
        DATA = new Data(next);
        loaded = true;
        save(next);
        SenjuMod.LOGGER.info("[{}] 任务过滤配置已更新 section={} tags={} blocks={}",
                "TLM senju", section, tags.size(), blocks.size());
    }

    /**
     * The volatile flag lets the common path skip the lock, and the second check stops two first
     * callers from both loading.
     */
    private static void ensureLoaded() {
        if (loaded) return;
        synchronized (SenjuTaskFilterConfig.class) {
            if (loaded) return;
            loadInternal();
            loaded = true;
        }
    }

    public static synchronized void load() {
        ensureLoaded();
    }

    /**
     * A missing file is created from the current Data. Otherwise a key that is missing or not an
     * array falls back on its own. A parse error or a non-object root keeps the previous Data,
     * logs a warning and is not retried, because ensureLoaded sets loaded regardless.
     */
    private static void loadInternal() {
        File file = file();
        if (!file.isFile()) {
            save(DATA.source);
            SenjuMod.LOGGER.info("[{}] 已生成默认任务过滤配置 {}", "TLM senju", file.getAbsolutePath());
            return;
        }
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            Snapshot snap = new Snapshot(
                    readSet(root, "miningOreTags", DEFAULT_ORE_TAGS),
                    readSet(root, "miningOreBlocks", List.of()),
                    readSet(root, "woodcuttingLogTags", DEFAULT_LOG_TAGS),
                    readSet(root, "woodcuttingLogBlocks", List.of()),
                    readBoolean(root, "woodcuttingSaplingReplant", true)
            );
            DATA = new Data(snap);
            SenjuMod.LOGGER.info("[{}] 任务过滤配置加载完成 oreTags={} oreBlocks={} logTags={} logBlocks={} saplingReplant={}",
                    "TLM senju",
                    snap.oreTags().size(), snap.oreBlocks().size(),
                    snap.logTags().size(), snap.logBlocks().size(),
                    snap.saplingReplant());
        } catch (Throwable t) {
            SenjuMod.LOGGER.warn("[{}] 任务过滤配置读取失败，沿用默认值: {}", "TLM senju", t.toString());
        }
    }

    /**
     * The version number is written but loadInternal never reads it; any failure is logged rather
     * than thrown.
     */
    private static synchronized void save(Snapshot snap) {
        try {
            File file = file();
            File parent = file.getParentFile();
            if (parent != null) parent.mkdirs();
            JsonObject root = new JsonObject();
            root.addProperty("version", FORMAT_VERSION);
            root.add("miningOreTags", toJsonArray(snap.oreTags()));
            root.add("miningOreBlocks", toJsonArray(snap.oreBlocks()));
            root.add("woodcuttingLogTags", toJsonArray(snap.logTags()));
            root.add("woodcuttingLogBlocks", toJsonArray(snap.logBlocks()));
            root.addProperty("woodcuttingSaplingReplant", snap.saplingReplant());
            try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
                GSON.toJson(root, writer);
            }
        } catch (Throwable t) {
            SenjuMod.LOGGER.warn("[{}] 任务过滤配置写入失败: {}", "TLM senju", t.toString());
        }
    }

    private static File file() {
        return new File(new File(FMLPaths.CONFIGDIR.get().toFile(), CONFIG_DIR), FILE_NAME);
    }

    /**
     * An empty id set returns before the registry lookup, and a block with no registry key never
     * matches.
     */
    private static boolean matchesBlock(Set<ResourceLocation> ids, BlockState state) {
        if (ids.isEmpty()) return false;
        ResourceLocation key = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        return key != null && ids.contains(key);
    }

    /**
     * The empty check also rejects a bare '#' passed to updateSection.
     */
    private static boolean isValidId(String id) {
        return !id.isEmpty() && ResourceLocation.m_135820_(id) != null;
    }

    private static Set<TagKey<Block>> toTagKeys(Set<String> ids) {
        Set<TagKey<Block>> out = new LinkedHashSet<>();
        for (String id : ids) {
            ResourceLocation rl = ResourceLocation.m_135820_(id);
            if (rl != null) out.add(TagKey.m_203882_(Registries.f_256747_, rl));
        }
        return Collections.unmodifiableSet(out);
    }

    private static Set<ResourceLocation> toLocations(Set<String> ids) {
        Set<ResourceLocation> out = new LinkedHashSet<>();
        for (String id : ids) {
            ResourceLocation rl = ResourceLocation.m_135820_(id);
            if (rl != null) out.add(rl);
        }
        return Collections.unmodifiableSet(out);
    }

    /**
     * An empty array gives an empty set, so the file can drop the default tags. Nested arrays and
     * objects are skipped, and values are trimmed with blanks dropped.
     */
    private static Set<String> readSet(JsonObject root, String key, List<String> fallback) {
        if (!root.has(key) || !root.get(key).isJsonArray()) return ordered(fallback);
        Set<String> out = new LinkedHashSet<>();
        JsonArray arr = root.getAsJsonArray(key);
        for (JsonElement el : arr) {
            if (el != null && el.isJsonPrimitive()) {
                String v = el.getAsString().trim();
                if (!v.isEmpty()) out.add(v);
            }
        }
        return immutable(out);
    }

    /**
     * A primitive goes through Gson's getAsBoolean, and the fallback is used if that throws.
     */
    private static boolean readBoolean(JsonObject root, String key, boolean fallback) {
        JsonElement el = root.get(key);
        if (el == null || !el.isJsonPrimitive()) return fallback;
        try {
            return el.getAsBoolean();
        } catch (Throwable t) {
            return fallback;
        }
    }

    private static JsonArray toJsonArray(Set<String> values) {
        JsonArray arr = new JsonArray();
        for (String v : values) arr.add(v);
        return arr;
    }

    private static Set<String> ordered(List<String> values) {
        return Collections.unmodifiableSet(new LinkedHashSet<>(values));
    }

    private static Set<String> immutable(Set<String> values) {
        return Collections.unmodifiableSet(new LinkedHashSet<>(values));
    }
}
