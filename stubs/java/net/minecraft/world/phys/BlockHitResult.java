// Stand-in: plain replacement for the host class the mod calls (not the real one).
package net.minecraft.world.phys;

public class BlockHitResult extends net.minecraft.world.phys.HitResult {
}
