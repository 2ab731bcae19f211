// Stand-in for Minecraft's ResourceKey: the id of an entry (or of a registry) with the registry it belongs to (not the real class).
package net.minecraft.resources;

public final class ResourceKey<T> {
    private static final ResourceLocation ROOT = new ResourceLocation("minecraft", "root");
    private final ResourceLocation registry;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    public static <T> ResourceKey<T> m_135785_(ResourceKey<?> registryKey, ResourceLocation location) { // create
        return new ResourceKey<>(registryKey.location, location);
    }

    public static <T> ResourceKey<T> m_135788_(ResourceLocation registryName) { // createRegistryKey
        return new ResourceKey<>(ROOT, registryName);
    }

    public ResourceLocation m_135782_() { // location
        return location;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceKey<?> k && k.registry.equals(registry) && k.location.equals(location);
    }

    @Override
    public int hashCode() {
        return 31 * registry.hashCode() + location.hashCode();
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + location + "]";
    }
}
