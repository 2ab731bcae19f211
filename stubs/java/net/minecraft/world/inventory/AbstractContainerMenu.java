// Stand-in for Minecraft's AbstractContainerMenu: slots, the carried stack and real slot clicks (not the real class).
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the slots and the carried stack and carries out pickup, quick-move and throw clicks;
 * unlike Minecraft's menu, it keeps no data slots, listeners or client sync.
 */
public abstract class AbstractContainerMenu {
    public final List<Slot> f_38839_ = new ArrayList<>(); // slots
    public final int f_38840_; // containerId
    @Nullable
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.f_41583_;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.f_38840_ = containerId;
    }

    public MenuType<?> m_6772_() { return menuType; } // getType

    protected Slot m_38897_(Slot slot) { // addSlot
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }

    public ItemStack m_142621_() { return carried; } // getCarried

    public void m_142503_(ItemStack stack) { carried = stack; } // setCarried

    public abstract ItemStack m_7648_(Player player, int index); // quickMoveStack

    public abstract boolean m_6875_(Player player); // stillValid

    public void m_6877_(Player player) { // removed: the carried stack goes back to the player
        if (!carried.m_41619_() && !player.m_9236_().m_5776_() && !player.m_150109_().m_36054_(carried)) {
            player.m_36176_(carried, false);
        }
        carried = ItemStack.f_41583_;
    }

    public void m_150399_(int slotId, int button, ClickType clickType, Player player) { // clicked
        if (slotId == -999) { // outside the screen: drop the carried stack (all, or one with the right button)
            if ((clickType == ClickType.PICKUP || clickType == ClickType.THROW) && !carried.m_41619_()) {
                int n = button == 0 ? carried.m_41613_() : 1;
                if (!player.m_9236_().m_5776_()) player.m_36176_(carried.m_255036_(n), true); // only the server spawns drops
                shrinkCarried(n);
            }
            return;
        }
        if (slotId < 0 || slotId >= f_38839_.size()) return;
        Slot slot = f_38839_.get(slotId);
        switch (clickType) {
            case PICKUP -> pickup(slot, button, player);
            // Minecraft calls quickMoveStack again and again while it returns a non-empty stack
            // matching what is left in the slot, so one shift-click can move several stacks; this
            // stub calls it only once.
            case QUICK_MOVE -> m_7648_(player, slotId);
            case THROW -> {
                if (carried.m_41619_() && slot.m_6657_() && slot.m_8010_(player)) {
                    ItemStack thrown = slot.m_6201_(button == 0 ? 1 : slot.m_7993_().m_41613_());
                    if (!player.m_9236_().m_5776_()) player.m_36176_(thrown, true);
                }
            }
            // Swap, clone, drag and pickup-all clicks do nothing in this stub, whereas Minecraft
            // carries them out.
            default -> { }
        }
    }

    private void pickup(Slot slot, int button, Player player) {
        ItemStack inSlot = slot.m_7993_();
        if (inSlot.m_41619_()) {
            if (!carried.m_41619_() && slot.m_5857_(carried)) {
                int n = Math.min(button == 0 ? carried.m_41613_() : 1, slot.m_5866_(carried));
                slot.m_5852_(carried.m_255036_(n));
                shrinkCarried(n);
            }
        } else if (slot.m_8010_(player)) {
            if (carried.m_41619_()) {
                carried = slot.m_6201_(button == 0 ? inSlot.m_41613_() : (inSlot.m_41613_() + 1) / 2);
            } else if (slot.m_5857_(carried)) {
                if (ItemStack.m_150942_(inSlot, carried)) {
                    int room = slot.m_5866_(carried) - inSlot.m_41613_();
                    int n = Math.min(button == 0 ? carried.m_41613_() : 1, room);
                    if (n > 0) {
                        slot.m_5852_(inSlot.m_255036_(inSlot.m_41613_() + n));
                        shrinkCarried(n);
                    }
                } else if (carried.m_41613_() <= slot.m_5866_(carried)) {
                    ItemStack taken = inSlot.m_41777_();
                    slot.m_5852_(carried);
                    carried = taken;
                }
            } else if (ItemStack.m_150942_(inSlot, carried)) {
                int n = Math.min(inSlot.m_41613_(), carried.m_41741_() - carried.m_41613_());
                if (n > 0) carried = carried.m_255036_(carried.m_41613_() + slot.m_6201_(n).m_41613_());
            }
        }
    }

    private void shrinkCarried(int n) {
        ItemStack rest = carried.m_41777_();
        rest.m_41774_(n);
        carried = rest.m_41619_() ? ItemStack.f_41583_ : rest;
    }

    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) { // moveItemStackTo
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) { // first merge into equal stacks, then fill empty slots
            for (int k = 0; k < end - start && !stack.m_41619_(); k++) {
                Slot slot = f_38839_.get(reverse ? end - 1 - k : start + k);
                ItemStack inSlot = slot.m_7993_();
                if (pass == 0 && !inSlot.m_41619_() && ItemStack.m_150942_(stack, inSlot)) {
                    int n = Math.min(stack.m_41613_(), slot.m_5866_(stack) - inSlot.m_41613_());
                    if (n > 0) {
                        slot.m_5852_(inSlot.m_255036_(inSlot.m_41613_() + n));
                        stack.m_41774_(n);
                        moved = true;
                    }
                } else if (pass == 1 && inSlot.m_41619_() && slot.m_5857_(stack)) {
                    // Minecraft stops after filling one empty slot; this stub goes on filling
                    // empty slots until the stack is used up.
                    int n = Math.min(stack.m_41613_(), slot.m_5866_(stack));
                    slot.m_5852_(stack.m_255036_(n));
                    stack.m_41774_(n);
                    moved = true;
                }
            }
        }
        return moved;
    }
}
