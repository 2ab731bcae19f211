/*
 * Menu for the configuration screen, tied to a maid by entity id, with shift-click item moving
 * turned off.
 */
package com.briderio.tlmsenju.inventory;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.inventory.container.AbstractMaidContainer;
import com.briderio.tlmsenju.init.SenjuMenuTypes;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

/**
 * 森玖配置 GUI 的 Container，同步 maid 实体 ID。
 */
public class SenjuConfigContainer extends AbstractMaidContainer {

    /**
     * Server side: passes the maid's id from m_19879_, the same int the client constructor later
     * reads.
     */
    public SenjuConfigContainer(int containerId, Inventory inventory, EntityMaid maid) {
        super(SenjuMenuTypes.SENJU_CONFIG_MENU.get(), containerId, inventory, maid.m_19879_());
    }

    /**
     * Client side: reads exactly one int as the entity id, so the opening side must write that int
     * first.
     */
    public SenjuConfigContainer(int containerId, Inventory inventory, FriendlyByteBuf buffer) {
        super(SenjuMenuTypes.SENJU_CONFIG_MENU.get(), containerId, inventory, buffer.readInt());
    }

    /**
     * shift+click 一律返回 EMPTY。
     */
    @Override
    public ItemStack m_7648_(Player pPlayer, int pIndex) {
        return ItemStack.f_41583_;
    }
}
