// Stand-in for Minecraft's FlowerBlock: a flower (not the real class).
package net.minecraft.world.level.block;

public class FlowerBlock extends BushBlock {
    public FlowerBlock(Properties properties) {
        super(properties);
    }
}
