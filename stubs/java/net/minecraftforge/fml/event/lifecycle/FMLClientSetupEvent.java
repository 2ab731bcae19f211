// Stand-in: plain replacement for the host class the mod calls (not the real one).
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends net.minecraftforge.eventbus.api.Event {
}
