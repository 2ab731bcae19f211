// Stand-in for Forge's ClientPlayerNetworkEvent: the client's own login/logout events (posted on the client when it leaves a server).
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class ClientPlayerNetworkEvent extends Event {
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
