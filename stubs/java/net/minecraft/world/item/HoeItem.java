// Stand-in for Minecraft's HoeItem: a hoe, which mines leaves (not the real class).
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;

public class HoeItem extends DiggerItem {
    public HoeItem(Tier tier, int attackDamage, float attackSpeed, Properties properties) {
        super(attackDamage, attackSpeed, tier, BlockTags.f_144281_, properties);
    }

    @Override
    public boolean canPerformAction(ItemStack stack, ToolAction action) { // Forge IForgeItem
        return action == ToolActions.HOE_DIG;
    }
}
