/*
 * Loads a namespace's language JSON for one language code from the client resource manager on
 * first request, keeps its string entries in a shared cache keyed by "namespace:lang", and answers
 * later lookups from that cache. namesOf builds the task key "task.<ns>.<path>" and reads English
 * and Chinese text through getRaw, while getLocalizedTaskNameComponent uses the client's active
 * translation instead. invalidateCache empties the cache, so the next getRaw for each pair reads
 * the file again.
 */
package com.briderio.tlmsenju.client.gui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.GsonHelper;

import org.jetbrains.annotations.Nullable;

/**
 * 客户端读取指定命名空间与语言的语言JSON，并缓存为 key->text映射。
 * 每个 "命名空间:语言" 组合只加载一次，以提高从gui屏幕访问的性能。
 */
public final class TaskI18nHelper {
    private TaskI18nHelper() {}

    // cache: "namespace:langCode" -> (key -> text)
    private static final ConcurrentHashMap<String, ConcurrentHashMap<String, String>> LANG_CACHE =
            new ConcurrentHashMap<>();

    /** when reloading resource packs or on manual refresh */
    public static void invalidateCache() {
        LANG_CACHE.clear();
    }

    /**
     * @param namespace mod id (e.g. touhou_little_maid)
     * @param lang "en_us" or "zh_cn"
     * @param key lang key (e.g. task.touhou_little_maid.cooking)
     * @return raw text (not translated)，or null if missing
     */
    @Nullable
    public static String getRaw(String namespace, String lang, String key) {
        String cacheKey = namespace + ":" + lang;
        ConcurrentHashMap<String, String> map = LANG_CACHE.get(cacheKey);
        // Two callers that miss at the same moment may each load the file; the later put replaces
        // the earlier map.
        if (map == null) {
            map = new ConcurrentHashMap<>();
            // load once
            try {
                ResourceLocation rl = new ResourceLocation(namespace, "lang/" + lang + ".json");
                Optional<Resource> res = Minecraft.m_91087_()
                        .m_91098_()
                        .m_213713_(rl);
                if (res.isPresent()) {
                    try (InputStream is = res.get().m_215507_();
                         Reader rdr = new InputStreamReader(is, StandardCharsets.UTF_8)) {
                        JsonObject obj = GsonHelper.m_13859_(rdr); // parse JSON into JsonObject
                        for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                            // Only string values are kept; nested objects, arrays, numbers,
                            // booleans and nulls are skipped.
                            if (e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isString()) {
                                map.put(e.getKey(), e.getValue().getAsString());
                            }
                        }
                    }
                }
            } catch (Exception ignore) {
                // keep empty map on failure
            }
            // The map is stored even when the file is absent or parsing failed, so such a pair
            // keeps returning null without re-reading until invalidateCache runs.
            LANG_CACHE.put(cacheKey, map);
        }
        return map.get(key);
    }

    public record TaskNames(String english, String chinese) {}

    /**
     * 返回给定任务UID的英文和中文名称（英文缺失时回退到路径，中文缺失时回退到英文）。
     */
    public static TaskNames namesOf(ResourceLocation taskUid) {
        // 标准任务语言键：task.<uid ns>.<uid path>
        String key = "task." + taskUid.m_135827_() + "." + taskUid.m_135815_();
        String en = getRaw(taskUid.m_135827_(), "en_us", key);
        String cn = getRaw(taskUid.m_135827_(), "zh_cn", key);

        String fallback = taskUid.m_135815_();
        // Blank text counts as missing. For uid touhou_little_maid:cooking with no en_us entry, en
        // becomes "cooking"; with no zh_cn entry, cn then also becomes "cooking".
        if (en == null || en.isBlank()) en = fallback;
        if (cn == null || cn.isBlank()) cn = en; // 中文缺失 → 退到英文

        return new TaskNames(en, cn);
    }

    /** 返回与客户端当前语言相匹配的本地化 Component 以获取任务名称键。*/
    public static Component getLocalizedTaskNameComponent(ResourceLocation taskUid) {
        if (taskUid == null) return Component.m_237119_();
        String key = "task." + taskUid.m_135827_() + "." + taskUid.m_135815_();
        Component c = Component.m_237115_(key);
        // Component.getString() 在缺少翻译的情况下会返回键本身。
        String rendered = c.getString();
        // getString gives back the key itself when no translation exists, so matching the key
        // means no translation. A real translation whose text equals the key would also take this
        // path.
        if (rendered != null && rendered.equals(key)) {
            // 回退到任务路径（不返回原始键）
            return Component.m_237113_(taskUid.m_135815_());
        }
        return c;
    }
}
