// Stand-in for Minecraft's ShovelItem: a shovel, which mines dirt and sand (not the real class).
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;

public class ShovelItem extends DiggerItem {
    public ShovelItem(Tier tier, float attackDamage, float attackSpeed, Properties properties) {
        super(attackDamage, attackSpeed, tier, BlockTags.f_144283_, properties);
    }

    @Override
    public boolean canPerformAction(ItemStack stack, ToolAction action) { // Forge IForgeItem
        return action == ToolActions.SHOVEL_DIG;
    }
}
