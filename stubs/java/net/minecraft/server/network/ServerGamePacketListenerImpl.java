// Stand-in for Minecraft's ServerGamePacketListenerImpl: a server player's connection to its client (not the real class).
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;

public class ServerGamePacketListenerImpl {
    /** Client and server share the entity objects here, so a vanilla packet has nothing left to deliver. */
    public void m_9829_(Packet packet) { // send
    }
}
