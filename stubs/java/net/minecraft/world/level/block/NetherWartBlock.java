// Stand-in for Minecraft's NetherWartBlock: nether wart (not the real class).
package net.minecraft.world.level.block;

public class NetherWartBlock extends BushBlock {
    public NetherWartBlock(Properties properties) {
        super(properties);
    }
}
