// Stand-in for TLM's MaidSideTabButton: one of the tabs on the right side of the maid screen (not the real class).
package com.github.tartaricacid.touhoulittlemaid.client.gui.widget.button;

import net.minecraft.network.chat.Component;

public class MaidSideTabButton extends MaidTabButton {
    public MaidSideTabButton(int x, int y, Component tooltip, OnPress onPress) {
        super(x, y, 26, 24, tooltip, onPress);
    }
}
