// Stand-in: plain replacement for the host class the mod calls (not the real one).
package net.minecraft.world.entity.item;

public class ItemEntity extends net.minecraft.world.entity.Entity {
}
