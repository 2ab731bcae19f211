// Stand-in for Minecraft's MenuProvider: a title plus a factory for a server-side menu (not the real class).
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public interface MenuProvider {
    Component m_5446_(); // getDisplayName

    AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player); // createMenu
}
