// Stand-in for Minecraft's TallGrassBlock: short grass and ferns (not the real class).
package net.minecraft.world.level.block;

public class TallGrassBlock extends BushBlock {
    public TallGrassBlock(Properties properties) {
        super(properties);
    }
}
