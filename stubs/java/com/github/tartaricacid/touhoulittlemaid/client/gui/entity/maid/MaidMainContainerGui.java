// Stand-in for TLM's main maid screen: the maid's inventory menu in the shared maid frame (not the real class).
package com.github.tartaricacid.touhoulittlemaid.client.gui.entity.maid;

import com.github.tartaricacid.touhoulittlemaid.inventory.container.MaidMainContainer;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class MaidMainContainerGui extends AbstractMaidContainerGui<MaidMainContainer> {
    public MaidMainContainerGui(MaidMainContainer menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    /** TLM's client setup: binds the maid menu to this screen (the host start calls it at client setup). */
    public static void registerScreens() {
        MenuScreens.m_96206_(MaidMainContainer.TYPE, MaidMainContainerGui::new);
    }
}
