package com.briderio.tlmsenju.mixin;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.briderio.tlmsenju.SenjuMod;
import com.briderio.tlmsenju.task.MaidFilterData;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Per-call fallback at {@code pickupItem(ItemEntity, boolean)} HEAD.
 *
 * <p>Acts as the last line of defense for any item-pickup vector that bypasses
 * the Task-layer cancel and the Sensor-layer memory sanitize. Returning false
 * here tells TLM's caller "I refused this stack".
 */
@Mixin(value = EntityMaid.class, remap = false)
public abstract class MixinEntityMaidPickup {

    /**
     * {@code require=0} so that if the target method is not found, injection
     * silently no-ops instead of crashing.
     * Task-layer cancel + Sensor-layer sanitize remain as defense in depth.
     */
    @Inject(method = "pickupItem(Lnet/minecraft/world/entity/item/ItemEntity;Z)Z",
            at = @At("HEAD"), cancellable = true, require = 0)
    private void tlm_senju$denyFilteredItemAtPickupItemHead(ItemEntity ie, boolean simulate,
            CallbackInfoReturnable<Boolean> cir) {
        // Any throwable is logged and swallowed. A failure here leaves the callback untouched, so
        // the original pickup runs unfiltered.
        try {
            if (ie == null) return;
            EntityMaid maid = (EntityMaid) (Object) this;
            if (maid.m_9236_() == null || maid.m_9236_().f_46443_) return;
            ItemStack stack = ie.m_32055_();
            if (stack == null || stack.m_41619_()) return;
            // Only a stack the filter rejects is refused. A null entity or a null or empty stack
            // falls through to the original method unchanged.
            if (!MaidFilterData.allowedFor(maid, stack)) {
                SenjuMod.LOGGER.info("[TLM_senju][PICKUP_METHOD_DENY] maidUUID={} item={} count={} simulate={}",
                        maid.m_20149_(),
                        BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()),
                        stack.m_41613_(), simulate);
                // Setting the return value also cancels the rest of the original method, whatever
                // the simulate flag is.
                cir.setReturnValue(false);
            }
        } catch (Throwable t) {
            SenjuMod.LOGGER.warn("[TLM_senju][PICKUP_METHOD_ERR] err={}", t.toString());
        }
    }
}
