// Stand-in: plain replacement for the host class the mod calls (not the real one).
package com.github.tartaricacid.touhoulittlemaid.client.gui.entity.maid;

public abstract class AbstractMaidContainerGui<T extends com.github.tartaricacid.touhoulittlemaid.inventory.container.AbstractMaidContainer> extends net.minecraft.client.gui.screens.inventory.AbstractContainerScreen<T> {
}
