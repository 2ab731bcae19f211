// Stand-in for Minecraft's DiggerItem: a tool that mines the blocks of its mineable tag, if its tier is high enough (not the real class).
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class DiggerItem extends TieredItem {
    private final TagKey<Block> blocks;

    protected DiggerItem(float attackDamage, float attackSpeed, Tier tier, TagKey<Block> blocks, Properties properties) {
        super(tier, attackDamage + tier.m_6631_(), attackSpeed, properties);
        this.blocks = blocks;
    }

    @Override
    public boolean m_8096_(BlockState state) { // isCorrectToolForDrops
        int level = m_43314_().m_6604_();
        if (state.m_204336_(BlockTags.f_144284_) && level < 3) return false;
        if (state.m_204336_(BlockTags.f_144285_) && level < 2) return false;
        if (state.m_204336_(BlockTags.f_144286_) && level < 1) return false;
        return state.m_204336_(blocks);
    }
}
