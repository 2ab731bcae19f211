// Stand-in: plain replacement for the host class the mod calls (not the real one).
package net.minecraftforge.event;

public class TickEvent extends net.minecraftforge.eventbus.api.Event {
}
