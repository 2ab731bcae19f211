// Stand-in for Minecraft's Slot: one position of a container shown in a menu (not the real class).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    public final Container f_40218_; // container
    private final int slot;
    public int f_40219_; // index in the menu
    public final int f_40220_; // x
    public final int f_40221_; // y

    public Slot(Container container, int slot, int x, int y) {
        this.f_40218_ = container;
        this.slot = slot;
        this.f_40220_ = x;
        this.f_40221_ = y;
    }

    public ItemStack m_7993_() { return f_40218_.m_8020_(slot); } // getItem

    public boolean m_6657_() { return !m_7993_().m_41619_(); } // hasItem

    public void m_5852_(ItemStack stack) { f_40218_.m_6836_(slot, stack); } // set

    public boolean m_5857_(ItemStack stack) { return true; } // mayPlace

    public boolean m_8010_(Player player) { return true; } // mayPickup

    public int m_6641_() { return 64; } // getMaxStackSize

    public int m_5866_(ItemStack stack) { return Math.min(m_6641_(), stack.m_41741_()); } // getMaxStackSize(stack)

    public ItemStack m_6201_(int amount) { // remove
        ItemStack current = m_7993_();
        ItemStack taken = current.m_255036_(Math.min(amount, current.m_41613_()));
        ItemStack rest = current.m_41777_();
        rest.m_41774_(taken.m_41613_());
        m_5852_(rest.m_41619_() ? ItemStack.f_41583_ : rest);
        return taken;
    }
}
