// Stand-in for Minecraft's DimensionDataStorage: named SavedData objects, loaded from and saved to <world>/data/<name>.dat (not the real class).
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

public class DimensionDataStorage {
    private final File dataFolder;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(File dataFolder) {
        this.dataFolder = dataFolder;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) { // computeIfAbsent
        return (T) cache.computeIfAbsent(name, n -> {
            File file = file(n);
            if (!file.isFile()) return create.get();
            // A read failure throws here and leaves no cache entry, unlike Minecraft, which logs
            // it and falls back to create.
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                return load.apply(NbtIo.m_128928_(in).m_128469_("data"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    public void m_78151_() { // save (every dirty entry)
        cache.forEach((name, data) -> data.save(file(name)));
    }

    private File file(String name) {
        return new File(dataFolder, name + ".dat");
    }
}
