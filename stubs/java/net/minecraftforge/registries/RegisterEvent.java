// Stand-in for Forge's RegisterEvent: the host posts it on each mod bus; DeferredRegisters register then.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
}
