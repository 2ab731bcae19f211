// Stand-in for Minecraft's Container: a fixed number of item slots (not the real class).
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    int m_6643_(); // getContainerSize

    ItemStack m_8020_(int slot); // getItem

    void m_6836_(int slot, ItemStack stack); // setItem

    default ItemStack m_7407_(int slot, int count) { // removeItem
        ItemStack part = m_8020_(slot).m_41620_(count);
        m_6596_();
        return part;
    }

    default int m_6893_() { // getMaxStackSize
        return 64;
    }

    default void m_6596_() { // setChanged
    }
}
