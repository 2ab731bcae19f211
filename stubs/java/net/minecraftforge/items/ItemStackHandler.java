// Stand-in: plain replacement for the host class the mod calls (not the real one).
package net.minecraftforge.items;

public class ItemStackHandler implements net.minecraftforge.items.IItemHandler {
}
