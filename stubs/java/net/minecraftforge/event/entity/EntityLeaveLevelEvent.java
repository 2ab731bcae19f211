// Stand-in: plain replacement for the host class the mod calls (not the real one).
package net.minecraftforge.event.entity;

public class EntityLeaveLevelEvent extends net.minecraftforge.eventbus.api.Event {
}
