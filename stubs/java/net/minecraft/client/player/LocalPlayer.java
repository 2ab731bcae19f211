// Stand-in: plain replacement for the host class the mod calls (not the real one).
package net.minecraft.client.player;

public class LocalPlayer extends net.minecraft.world.entity.player.Player {
}
