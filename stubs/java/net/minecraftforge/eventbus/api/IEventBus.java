// Stand-in for Forge's IEventBus.
package net.minecraftforge.eventbus.api;

public interface IEventBus {
    /** Posts the event to the listeners by priority; returns true when it was cancelled. */
    boolean post(Event event);
}
