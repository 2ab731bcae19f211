// Stand-in for Minecraft's MemoryModuleType: the key of one kind of brain memory (not the real class).
package net.minecraft.world.entity.ai.memory;

import net.minecraft.world.entity.ai.behavior.PositionTracker;

public class MemoryModuleType<U> {
    public static final MemoryModuleType<WalkTarget> f_26370_ = new MemoryModuleType<>("walk_target"); // WALK_TARGET
    public static final MemoryModuleType<PositionTracker> f_26371_ = new MemoryModuleType<>("look_target"); // LOOK_TARGET

    private final String name;

    public MemoryModuleType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
