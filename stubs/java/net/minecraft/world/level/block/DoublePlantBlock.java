// Stand-in for Minecraft's DoublePlantBlock: a two-block-tall plant (only its lower half is modelled) (not the real class).
package net.minecraft.world.level.block;

public class DoublePlantBlock extends BushBlock {
    public DoublePlantBlock(Properties properties) {
        super(properties);
    }
}
