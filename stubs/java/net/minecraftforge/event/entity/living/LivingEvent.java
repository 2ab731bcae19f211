// Stand-in: plain replacement for the host class the mod calls (not the real one).
package net.minecraftforge.event.entity.living;

public class LivingEvent extends net.minecraftforge.eventbus.api.Event {
}
