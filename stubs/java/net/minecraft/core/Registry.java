// Stand-in for Minecraft's Registry: a two-way map between ids and registered values (not the real class).
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class Registry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final ResourceLocation defaultId;

    /** defaultId: the entry get() falls back to for unknown ids (air for items and blocks), or null. */
    public Registry(String defaultId) {
        this.defaultId = defaultId == null ? null : new ResourceLocation(defaultId);
    }

    /** Plain registration used by the stand-ins (Blocks, Items, entity types, activities, menu types). */
    public <V extends T> V register(ResourceLocation id, V value) {
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    public ResourceLocation m_7981_(T value) { // getKey (null if unregistered)
        BuiltInRegistries.bootstrap();
        return byValue.get(value);
    }

    public T m_7745_(ResourceLocation id) { // get (the default entry, or null, if unknown)
        BuiltInRegistries.bootstrap();
        T v = id == null ? null : byId.get(id);
        return v != null || defaultId == null ? v : byId.get(defaultId);
    }

    public Optional<T> m_6612_(ResourceLocation id) { // getOptional
        BuiltInRegistries.bootstrap();
        return Optional.ofNullable(byId.get(id));
    }

    public ResourceLocation getKey(T value) { // Forge name of m_7981_
        return m_7981_(value);
    }

    public T getValue(ResourceLocation id) { // Forge name of m_7745_
        return m_7745_(id);
    }

    public Collection<T> getValues() { // Forge: every registered value, in registration order
        BuiltInRegistries.bootstrap();
        return byId.values();
    }
}
