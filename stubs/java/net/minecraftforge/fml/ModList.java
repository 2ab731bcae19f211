// Stand-in for Forge's ModList: the ids of the mods the host has loaded.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.forgespi.language.IModInfo;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final List<IModInfo> mods = new ArrayList<>();

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) {
        return mods.stream().anyMatch(m -> m.getModId().equals(modId));
    }

    public List<IModInfo> getMods() { return List.copyOf(mods); }

    /** Host: records a loaded mod id (once). */
    public void addMod(String modId) {
        if (!isLoaded(modId)) mods.add(() -> modId);
    }
}
