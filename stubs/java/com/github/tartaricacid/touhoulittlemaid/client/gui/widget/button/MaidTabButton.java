// Stand-in: plain replacement for the host class the mod calls (not the real one).
package com.github.tartaricacid.touhoulittlemaid.client.gui.widget.button;

public class MaidTabButton extends net.minecraft.client.gui.components.Button {
}
