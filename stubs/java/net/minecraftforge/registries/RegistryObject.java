// Stand-in for Forge's RegistryObject: a named entry whose value exists once its DeferredRegister has run.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private T value;

    RegistryObject(ResourceLocation id) { this.id = id; }

    @Override
    public T get() {
        if (value == null) throw new NullPointerException("Registry object not present yet: " + id);
        return value;
    }

    public ResourceLocation getId() { return id; }

    void set(T value) { this.value = value; }
}
