// Stand-in for Minecraft's MemoryStatus: what a behaviour requires of a memory (not the real class).
package net.minecraft.world.entity.ai.memory;

public enum MemoryStatus {
    VALUE_PRESENT, VALUE_ABSENT, REGISTERED
}
