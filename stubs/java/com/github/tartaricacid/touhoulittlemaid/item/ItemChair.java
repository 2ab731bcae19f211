// Stand-in for TLM's ItemChair: the cushion item that places an EntityChair (not the real class).
package com.github.tartaricacid.touhoulittlemaid.item;

import com.github.tartaricacid.touhoulittlemaid.entity.item.EntityChair;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public class ItemChair extends Item {
    public ItemChair(Properties properties) {
        super(properties);
    }

    /** A chair made from the cushion stack, owned by player, standing on pos (not yet added to the level; yaw is not kept). */
    public static EntityChair getSpawnChair(ServerLevel level, @Nullable Player player, ItemStack stack, BlockPos pos, float yaw) {
        EntityChair chair = new EntityChair(level);
        chair.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        chair.setOwnerUUID(player == null ? null : player.m_20148_());
        chair.setKilledStack(stack);
        return chair;
    }
}
