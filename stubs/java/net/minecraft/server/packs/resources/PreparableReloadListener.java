// Stand-in for Minecraft's PreparableReloadListener: a part of the game that reloads with the resources.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /** Host: one resource reload, on this thread. */
    void reload(ResourceManager manager);
}
