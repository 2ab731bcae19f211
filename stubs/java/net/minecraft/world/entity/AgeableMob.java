// Stand-in for Minecraft's AgeableMob: a mob with an age (negative while a baby) (not the real class).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
    private int age;

    public AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    public int m_146764_() { // getAge
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }
}
