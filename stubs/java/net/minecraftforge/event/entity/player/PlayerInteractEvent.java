// Stand-in: plain replacement for the host class the mod calls (not the real one).
package net.minecraftforge.event.entity.player;

public class PlayerInteractEvent extends net.minecraftforge.event.entity.player.PlayerEvent {
}
