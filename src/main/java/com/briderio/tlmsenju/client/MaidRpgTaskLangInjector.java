/*
 * Overwrites a few translation entries in the live language table after each client resource
 * reload. The apply step calls inject, which picks the Chinese or English override map from the
 * selected language code. It then finds the first field typed Map<String, String> on the language
 * object's class chain and writes the entries into it, swapping in a mutable copy when the map
 * rejects writes. Any failure is logged and swallowed, so a reload never aborts here.
 */
package com.briderio.tlmsenju.client;

import com.briderio.tlmsenju.SenjuMod;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.locale.Language;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * maid_rpg_task 任务文案的语言补丁
 * <p>
 * 通过反射在当前 Language 实例（及其父类）中查找 String 到 String 的 Map 字段，
 * 把覆盖条目直接写入；当前语言为 zh_cn 时写入中文，否则写入英文。
 * 作为 {@link SimplePreparableReloadListener}，每次资源重载后都会重新注入。
 */
@OnlyIn(Dist.CLIENT)
public final class MaidRpgTaskLangInjector extends SimplePreparableReloadListener<Void> {

    private static final String ZH_CN = "zh_cn";

    /**
     * Map.of builds an immutable map and rejects duplicate keys when the class loads, so each key
     * may appear only once.
     */
    private static final Map<String, String> ZH_OVERRIDES = Map.of(
            "task.maid_rpg_task.mage_task", "法师",
            "task.maid_rpg_task.mage_task.desc", "女仆会使用御币施展元素魔法，拥有特殊能力，可造成高额单体或范围伤害，但自身生命值较低",
            "task.maid_rpg_task.mage_task.condition.has_gohei", "女仆持有御币"
    );

    /**
     * The two tank_task entries are absent from the Chinese map, so under zh_cn those keys keep
     * whatever the loaded language files supply.
     */
    private static final Map<String, String> EN_OVERRIDES = Map.of(
            "task.maid_rpg_task.mage_task", "Mage",
            "task.maid_rpg_task.mage_task.desc", "The maid wields a gohei to cast elemental magic. She has special abilities and can deal heavy single-target or area damage, but has low health.",
            "task.maid_rpg_task.mage_task.condition.has_gohei", "Maid wields a gohei",
            // tank_task 条件文案（仅英文）
            "task.maid_rpg_task.tank_task.condition.assault_weapon", "Maid wields a weapon",
            "task.maid_rpg_task.tank_task.condition.extinguisher", "Maid holds an extinguisher"
    );

    @Override
    protected Void m_5944_(ResourceManager manager, ProfilerFiller profiler) {
        return null;
    }

    @Override
    protected void m_5787_(Void data, ResourceManager manager, ProfilerFiller profiler) {
        inject();
    }

    public static void inject() {
        try {
            // Only zh_cn selects the Chinese map; every other code, including the en_us fallback,
            // selects English.
            Map<String, String> overrides = ZH_CN.equals(getSelectedLanguage()) ? ZH_OVERRIDES : EN_OVERRIDES;
            Language current = Language.m_128107_();

            Field storageField = findStringMapField(current.getClass());
            if (storageField == null) {
                SenjuMod.LOGGER.warn("[Senju] 未找到语言表 storage 字段（{}），跳过翻译注入", current.getClass().getName());
                return;
            }
            storageField.setAccessible(true);
            // Also stops on a null field value, because instanceof is false for null.
            if (!(storageField.get(current) instanceof Map<?, ?>)) {
                SenjuMod.LOGGER.warn("[Senju] 语言表 storage 不是 Map 类型，跳过翻译注入");
                return;
            }
            @SuppressWarnings("unchecked")
            Map<String, String> storage = (Map<String, String>) storageField.get(current);
            try {
                // Writing in place keeps the map object the language instance already holds, and
                // it overwrites any existing entries with these keys.
                storage.putAll(overrides);
            } catch (UnsupportedOperationException ignored) {
                // storage 为不可变 Map 时，复制后写回
                Map<String, String> mutable = new HashMap<>(storage);
                mutable.putAll(overrides);
                storageField.set(current, mutable);
            }
            SenjuMod.LOGGER.info("[Senju] 已强制注入 maid_rpg_task 翻译 {} 条（语言：{}）", overrides.size(), getSelectedLanguage());
        } catch (Exception e) {
            SenjuMod.LOGGER.error("[Senju] 翻译注入失败", e);
        }
    }

    private static String getSelectedLanguage() {
        try {
            // Any exception during the lookup yields en_us, which selects the English map.
            return Minecraft.m_91087_().m_91102_().m_264236_();
        } catch (Exception e) {
            return "en_us";
        }
    }

    private static Field findStringMapField(Class<?> type) {
        // Walks from the given class up through its superclasses and stops before Object.
        for (Class<?> current = type; current != null && current != Object.class; current = current.getSuperclass()) {
            for (Field field : current.getDeclaredFields()) {
                if (!Map.class.isAssignableFrom(field.getType())) continue;
                Type genericType = field.getGenericType();
                // Raw Map fields, and maps with other type arguments, are skipped; for example
                // Map<String, Object> fails the second argument check.
                if (genericType instanceof ParameterizedType parameterized) {
                    Type[] args = parameterized.getActualTypeArguments();
                    if (args.length == 2 && String.class.equals(args[0]) && String.class.equals(args[1])) {
                        return field;
                    }
                }
            }
        }
        return null;
    }
}
