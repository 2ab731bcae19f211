// Stand-in for Minecraft's CommonComponents: shared GUI texts (not the real class).
package net.minecraft.network.chat;

public class CommonComponents {
    public static final Component f_130660_ = Component.m_237115_("gui.done"); // GUI_DONE
    public static final Component f_263701_ = Component.m_237119_(); // EMPTY (blank line)
}
