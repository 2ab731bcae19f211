// Stand-in: plain replacement for the host class the mod calls (not the real one).
package net.minecraft.server.level;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
}
