// Stand-in for TLM's AbstractMaidContainer: a menu bound to one maid (found by entity id) with the player's inventory slots (not the real class).
package com.github.tartaricacid.touhoulittlemaid.inventory.container;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractMaidContainer extends AbstractContainerMenu {
    /** Player slots come first in every maid menu: main inventory (27), then hotbar (9). */
    public static final int PLAYER_SLOTS = 36;
    @Nullable
    protected final EntityMaid maid;

    public AbstractMaidContainer(MenuType<?> type, int id, Inventory inventory, int entityId) {
        super(type, id);
        this.maid = inventory.player.m_9236_().m_6815_(entityId) instanceof EntityMaid m ? m : null;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                m_38897_(new Slot(inventory, col + row * 9 + 9, 88 + col * 18, 174 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            m_38897_(new Slot(inventory, col, 88 + col * 18, 232));
        }
    }

    @Nullable
    public EntityMaid getMaid() {
        return maid;
    }

    /** Open while the maid lives and the player is within 8 blocks of her. */
    @Override
    public boolean m_6875_(Player player) { // stillValid
        return maid != null && maid.m_6084_() && player.m_20280_(maid) <= 64.0;
    }
}
