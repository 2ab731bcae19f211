/*
 * Replaces the maid's schedule activity: at the start of getScheduleDetail the result comes from
 * SenjuActivityDelegate.getActivity and the original method body is skipped.
 */
package com.briderio.tlmsenju.mixin;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.briderio.tlmsenju.task.SenjuActivityDelegate;

import net.minecraft.world.entity.schedule.Activity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EntityMaid.class)
public abstract class MixinEntityMaidScheduleDetail {

    @Inject(method = "getScheduleDetail()Lnet/minecraft/world/entity/schedule/Activity;",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void senju(CallbackInfoReturnable<Activity> cir) {
        EntityMaid self = (EntityMaid)(Object)this;
        // Setting a return value in a cancellable HEAD inject cancels the call, so the built-in
        // schedule lookup does not run.
        cir.setReturnValue(SenjuActivityDelegate.getActivity(self));
    }
}
