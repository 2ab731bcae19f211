// Stand-in for Forge's RenderTooltipEvent: an item tooltip about to be drawn at x/y.
package net.minecraftforge.client.event;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;

public class RenderTooltipEvent extends Event {
    private final ItemStack itemStack;
    private final int x;
    private final int y;

    public RenderTooltipEvent(ItemStack itemStack, int x, int y) {
        this.itemStack = itemStack;
        this.x = x;
        this.y = y;
    }

    public ItemStack getItemStack() { return itemStack; }

    public int getX() { return x; }

    public int getY() { return y; }

    /** Before drawing; cancelling skips the tooltip. */
    public static class Pre extends RenderTooltipEvent {
        public Pre(ItemStack itemStack, int x, int y) { super(itemStack, x, y); }
    }
}
