// Stand-in for Minecraft's SwordItem: a melee weapon (not the real class).
package net.minecraft.world.item;

import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;

public class SwordItem extends TieredItem {
    public SwordItem(Tier tier, int attackDamage, float attackSpeed, Properties properties) {
        super(tier, attackDamage + tier.m_6631_(), attackSpeed, properties);
    }

    @Override
    public boolean canPerformAction(ItemStack stack, ToolAction action) { // Forge IForgeItem
        return action == ToolActions.SWORD_DIG;
    }
}
