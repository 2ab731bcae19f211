// Stand-in: plain replacement for the host class the mod calls (not the real one).
package net.minecraft.client.multiplayer;

public class ClientLevel extends net.minecraft.world.level.Level {
}
