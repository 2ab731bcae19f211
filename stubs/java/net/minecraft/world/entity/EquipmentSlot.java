// Stand-in for Minecraft's EquipmentSlot: the hand slots a living entity holds items in (not the real class).
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND, OFFHAND
}
