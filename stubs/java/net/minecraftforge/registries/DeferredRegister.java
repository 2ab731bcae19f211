// Stand-in for Forge's DeferredRegister: entries listed early, put into the registry when the mod bus gets RegisterEvent.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Registers all entries on every RegisterEvent, not just the one for its own registry, and keeps a
 * repeated name that Forge would reject.
 */
public class DeferredRegister<T> {
    private final Registry<T> registry;
    private final String modId;
    private final Map<RegistryObject<? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();

    private DeferredRegister(Registry<T> registry, String modId) {
        this.registry = registry;
        this.modId = modId;
    }

    public static <B> DeferredRegister<B> create(Registry<B> registry, String modId) {
        return new DeferredRegister<>(registry, modId);
    }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        RegistryObject<I> obj = new RegistryObject<>(new ResourceLocation(modId, name));
        entries.put(obj, supplier);
        return obj;
    }

    public void register(IEventBus bus) {
        bus.addListener(EventPriority.NORMAL, false, RegisterEvent.class, e -> addEntries());
    }

    @SuppressWarnings("unchecked")
    private void addEntries() {
        entries.forEach((obj, supplier) ->
                ((RegistryObject<T>) obj).set(registry.register(obj.getId(), supplier.get())));
    }
}
