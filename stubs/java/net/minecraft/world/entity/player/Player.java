// Stand-in: plain replacement for the host class the mod calls (not the real one).
package net.minecraft.world.entity.player;

public abstract class Player extends net.minecraft.world.entity.LivingEntity {
}
