// Stand-in: plain replacement for the host class the mod calls (not the real one).
package net.minecraftforge.items.wrapper;

public class CombinedInvWrapper implements net.minecraftforge.items.IItemHandler {
}
