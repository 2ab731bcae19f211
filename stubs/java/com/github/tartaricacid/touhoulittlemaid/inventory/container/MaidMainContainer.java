// Stand-in for TLM's MaidMainContainer: the maid screen's menu, the player's slots plus the maid's inventory and hands (not the real class).
package com.github.tartaricacid.touhoulittlemaid.inventory.container;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.items.IItemHandlerModifiable;

public class MaidMainContainer extends AbstractMaidContainer {
    /** The client reads the maid's entity id from the extra data. */
    public static final MenuType<MaidMainContainer> TYPE = IForgeMenuType.create((id, inv, buf) -> new MaidMainContainer(id, inv, buf.readInt()));

    public MaidMainContainer(int id, Inventory inventory, int entityId) {
        super(TYPE, id, inventory, entityId);
        if (maid == null) {
            return;
        }
        IItemHandlerModifiable inv = maid.getAvailableInv(true);
        int backpack = maid.getMaidInv().getSlots();
        for (int i = 0; i < inv.getSlots(); i++) {
            boolean hand = i >= backpack;
            m_38897_(new BackpackSlot(inv, i, hand ? 8 + (i - backpack) * 18 : 143 + i % 6 * 18, hand ? 120 : 57 + i / 6 * 18));
        }
    }

    /** Shift-click: player slots go to the maid, maid slots go back to the player. */
    @Override
    public ItemStack m_7648_(Player player, int index) { // quickMoveStack
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = slot.m_7993_().m_41777_();
        ItemStack original = stack.m_41777_();
        boolean moved = index < PLAYER_SLOTS
                ? m_38903_(stack, PLAYER_SLOTS, f_38839_.size(), false)
                : m_38903_(stack, 0, PLAYER_SLOTS, true);
        if (!moved) {
            return ItemStack.f_41583_;
        }
        slot.m_5852_(stack.m_41619_() ? ItemStack.f_41583_ : stack);
        return original;
    }

    /** A slot showing one slot of the maid's item handler. */
    public static class BackpackSlot extends Slot {
        private final IItemHandlerModifiable handler;
        private final int index;

        public BackpackSlot(IItemHandlerModifiable handler, int index, int x, int y) {
            super(new SimpleContainer(0), index, x, y);
            this.handler = handler;
            this.index = index;
        }

        @Override
        public ItemStack m_7993_() { // getItem
            return handler.getStackInSlot(index);
        }

        @Override
        public void m_5852_(ItemStack stack) { // set
            handler.setStackInSlot(index, stack);
        }

        @Override
        public boolean m_5857_(ItemStack stack) { // mayPlace
            return handler.isItemValid(index, stack);
        }

        @Override
        public int m_6641_() { // getMaxStackSize
            return handler.getSlotLimit(index);
        }
    }
}
