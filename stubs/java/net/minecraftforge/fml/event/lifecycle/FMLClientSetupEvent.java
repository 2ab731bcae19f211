// Stand-in for Forge's FMLClientSetupEvent: client setup step posted on each mod bus.
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
