// Stand-in: plain replacement for the host class the mod calls (not the real one).
package net.minecraft.world.level.block;

public class FlowerBlock extends net.minecraft.world.level.block.Block {
}
