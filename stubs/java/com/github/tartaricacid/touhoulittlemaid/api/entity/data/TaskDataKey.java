// Stand-in for TLM's TaskDataKey: id + codec of one kind of per-maid task data (not the real class).
package com.github.tartaricacid.touhoulittlemaid.api.entity.data;

import com.mojang.serialization.Codec;
import net.minecraft.resources.ResourceLocation;

/** Keys are equal when their ids are, so a key registered again still finds a maid's stored data. */
public record TaskDataKey<T>(ResourceLocation getKey, Codec<T> getCodec) {
    @Override
    public boolean equals(Object o) {
        return o instanceof TaskDataKey<?> k && k.getKey.equals(getKey);
    }

    @Override
    public int hashCode() {
        return getKey.hashCode();
    }

    @Override
    public String toString() {
        return getKey.toString();
    }
}
