// Stand-in for Forge's FMLJavaModLoadingContext: one mod bus per mod, get() answers for the mod being loaded.
package net.minecraftforge.fml.javafmlmod;

import java.util.HashMap;
import java.util.Map;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {
    private static final Map<String, FMLJavaModLoadingContext> CONTEXTS = new HashMap<>();
    private static FMLJavaModLoadingContext current;
    private final IEventBus modEventBus = new EventBus();

    public static FMLJavaModLoadingContext get() { return current; }

    public IEventBus getModEventBus() { return modEventBus; }

    /** Host: makes the given mod's context (created on first use) the one get() returns. */
    public static FMLJavaModLoadingContext forMod(String modId) {
        current = CONTEXTS.computeIfAbsent(modId, id -> new FMLJavaModLoadingContext());
        return current;
    }
}
