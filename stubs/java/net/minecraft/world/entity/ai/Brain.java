// Stand-in: plain replacement for the host class the mod calls (not the real one).
package net.minecraft.world.entity.ai;

public class Brain<E extends net.minecraft.world.entity.LivingEntity> {
}
