// Stand-in for Minecraft's Pose: the body pose an entity's size depends on (not the real class).
package net.minecraft.world.entity;

public enum Pose {
    STANDING
}
