// Stand-in for Minecraft's SaplingBlock: a sapling, planted on soil (not the real class).
package net.minecraft.world.level.block;

public class SaplingBlock extends BushBlock {
    public SaplingBlock(Properties properties) {
        super(properties);
    }
}
