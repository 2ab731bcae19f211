// Stand-in: plain replacement for the host class the mod calls (not the real one).
package net.minecraftforge.client.event;

public class RenderTooltipEvent extends net.minecraftforge.eventbus.api.Event {
}
