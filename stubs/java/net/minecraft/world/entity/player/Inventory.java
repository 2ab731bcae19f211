// Stand-in for Minecraft's player Inventory: 36 slots (0-8 the hotbar) plus the off hand, and the selected hotbar slot (not the real class).
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int MAIN_SIZE = 36;
    public static final int OFFHAND_SLOT = 36;
    public final Player player;
    private final ItemStack[] items = new ItemStack[MAIN_SIZE + 1];
    public int selected;

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(items, ItemStack.f_41583_);
    }

    public int m_6643_() { // getContainerSize
        return items.length;
    }

    public ItemStack m_8020_(int slot) { // getItem
        return slot >= 0 && slot < items.length ? items[slot] : ItemStack.f_41583_;
    }

    public void m_6836_(int slot, ItemStack stack) { // setItem
        items[slot] = stack;
    }

    public ItemStack getSelected() {
        return items[selected];
    }

    /** Merges stack into matching stacks, then empty main slots; shrinks it; true when all of it fit. */
    public boolean m_36054_(ItemStack stack) { // add
        for (int i = 0; i < MAIN_SIZE && !stack.m_41619_(); i++) {
            ItemStack s = items[i];
            if (!s.m_41619_() && ItemStack.m_150942_(s, stack)) {
                int n = Math.min(stack.m_41613_(), s.m_41741_() - s.m_41613_());
                if (n > 0) {
                    s.m_41769_(n);
                    stack.m_41774_(n);
                }
            }
        }
        for (int i = 0; i < MAIN_SIZE && !stack.m_41619_(); i++) {
            if (items[i].m_41619_()) {
                int n = Math.min(stack.m_41613_(), stack.m_41741_());
                ItemStack put = stack.m_41777_();
                put.m_41764_(n);
                items[i] = put;
                stack.m_41774_(n);
            }
        }
        return stack.m_41619_();
    }
}
