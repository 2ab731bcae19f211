// Stand-in for Minecraft's SimplePreparableReloadListener: prepare then apply, run by reload().
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    protected abstract T m_5944_(ResourceManager manager, ProfilerFiller profiler); // prepare

    protected abstract void m_5787_(T prepared, ResourceManager manager, ProfilerFiller profiler); // apply

    /** Host: one resource reload, both steps on this thread. */
    @Override
    public void reload(ResourceManager manager) {
        ProfilerFiller profiler = new ProfilerFiller() {};
        m_5787_(m_5944_(manager, profiler), manager, profiler);
    }
}
