// Stand-in for Minecraft's SynchedEntityData: an entity's synced values by id, with dirty tracking (not the real class).
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SynchedEntityData {
    private final Map<Integer, Object> values = new TreeMap<>();
    private final Set<Integer> dirty = new HashSet<>();

    @SuppressWarnings("unchecked")
    public <T> T get(int id) {
        return (T) values.get(id);
    }

    public void set(int id, Object value) {
        values.put(id, value);
        dirty.add(id);
    }

    /** The values changed since the last call, or null when none changed. */
    public List<DataValue<?>> m_135378_() { // packDirty
        if (dirty.isEmpty()) return null;
        List<DataValue<?>> out = new ArrayList<>();
        for (Map.Entry<Integer, Object> e : values.entrySet()) {
            if (dirty.contains(e.getKey())) out.add(new DataValue<>(e.getKey(), e.getValue()));
        }
        dirty.clear();
        return out;
    }

    public record DataValue<T>(int id, T value) {
    }
}
