// Stand-in: plain replacement for the host class the mod calls (not the real one).
package net.minecraftforge.network;

public class NetworkRegistry {
}
