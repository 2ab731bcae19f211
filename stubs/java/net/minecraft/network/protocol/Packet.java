// Stand-in for Minecraft's Packet: a message from one side to the other (not the real class).
package net.minecraft.network.protocol;

public interface Packet {
}
