// Stand-in for TLM's MaidPickupEvent: posted before a maid takes an item entity; cancel or setCanPickup(false) refuses it (not the real class).
package com.github.tartaricacid.touhoulittlemaid.api.event;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraftforge.eventbus.api.Event;

public class MaidPickupEvent extends Event {
    private final EntityMaid maid;
    private final boolean simulate;

    protected MaidPickupEvent(EntityMaid maid, boolean simulate) {
        this.maid = maid;
        this.simulate = simulate;
    }

    public EntityMaid getMaid() {
        return maid;
    }

    public boolean isSimulate() {
        return simulate;
    }

    public static class ItemResultPre extends MaidPickupEvent {
        private final ItemEntity entityItem;
        private boolean canPickup = true;

        public ItemResultPre(EntityMaid maid, ItemEntity entityItem, boolean simulate) {
            super(maid, simulate);
            this.entityItem = entityItem;
        }

        public ItemEntity getEntityItem() {
            return entityItem;
        }

        public boolean isCanPickup() {
            return canPickup;
        }

        public void setCanPickup(boolean canPickup) {
            this.canPickup = canPickup;
        }
    }
}
