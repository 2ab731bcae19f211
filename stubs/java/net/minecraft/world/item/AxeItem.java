// Stand-in for Minecraft's AxeItem: a axe, which mines wood (not the real class).
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;

public class AxeItem extends DiggerItem {
    public AxeItem(Tier tier, float attackDamage, float attackSpeed, Properties properties) {
        super(attackDamage, attackSpeed, tier, BlockTags.f_144280_, properties);
    }

    @Override
    public boolean canPerformAction(ItemStack stack, ToolAction action) { // Forge IForgeItem
        return action == ToolActions.AXE_DIG;
    }
}
