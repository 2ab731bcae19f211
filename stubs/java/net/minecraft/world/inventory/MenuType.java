// Stand-in: plain replacement for the host class the mod calls (not the real one).
package net.minecraft.world.inventory;

public class MenuType<T extends net.minecraft.world.inventory.AbstractContainerMenu> {
}
