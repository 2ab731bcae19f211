// Stand-in for Minecraft's TagKey: a named tag of one registry; its members come from a plain table (not the real class).
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    private static final Map<TagKey<?>, Set<Object>> MEMBERS = new HashMap<>();

    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) { // create
        return new TagKey<>(registry, location);
    }

    /** Adds values to this tag (the stand-ins' tag table, filled by Blocks and Fluids). */
    @SafeVarargs
    public final void add(T... values) {
        Set<Object> set = MEMBERS.computeIfAbsent(this, k -> Collections.newSetFromMap(new java.util.IdentityHashMap<>()));
        Collections.addAll(set, values);
    }

    public boolean contains(T value) {
        Set<Object> set = MEMBERS.get(this);
        return set != null && set.contains(value);
    }
}
