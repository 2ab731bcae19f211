// Stand-in: plain replacement for the host class the mod calls (not the real one).
package net.minecraft.client.gui.components;

public abstract class AbstractButton extends net.minecraft.client.gui.components.AbstractWidget {
}
