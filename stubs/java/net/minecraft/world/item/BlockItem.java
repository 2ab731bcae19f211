// Stand-in for Minecraft's BlockItem: the item that places a block (not the real class).
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        block.setItem(this);
    }

    public Block m_40614_() { // getBlock
        return block;
    }

    @Override
    public String m_5524_() { // getDescriptionId (the block's)
        return block.m_7705_();
    }
}
