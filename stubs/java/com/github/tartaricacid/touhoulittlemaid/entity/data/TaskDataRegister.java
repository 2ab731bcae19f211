// Stand-in for TLM's TaskDataRegister: registers per-maid task data kinds (id + codec) (not the real class).
package com.github.tartaricacid.touhoulittlemaid.entity.data;

import com.github.tartaricacid.touhoulittlemaid.api.entity.data.TaskDataKey;
import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import org.apache.logging.log4j.LogManager;

public final class TaskDataRegister {
    private static final Map<ResourceLocation, TaskDataKey<?>> KEYS = new LinkedHashMap<>();

    public <T> TaskDataKey<T> register(ResourceLocation id, Codec<T> codec) {
        TaskDataKey<T> key = new TaskDataKey<>(id, codec);
        KEYS.put(id, key);
        LogManager.getLogger("TLM").info("Task data key {} registered ({} in all)", id, KEYS.size());
        return key;
    }

    /** The registered key with this id, or null. */
    public static TaskDataKey<?> getKey(ResourceLocation id) {
        return KEYS.get(id);
    }
}
