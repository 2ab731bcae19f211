// Stand-in: plain replacement for the host class the mod calls (not the real one).
package net.minecraft.world.level.block;

public class NetherWartBlock extends net.minecraft.world.level.block.Block {
}
