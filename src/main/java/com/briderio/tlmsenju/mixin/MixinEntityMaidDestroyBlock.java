/*
 * Hooks the maid's destroyBlock method at each of its return points with an empty handler, so
 * neither the block nor the returned result is changed.
 */
package com.briderio.tlmsenju.mixin;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * remap = false matches the method by the name as written, and require = 0 lets loading go on if
 * the method is not found.
 */
@Mixin(value = EntityMaid.class, remap = false)
public abstract class MixinEntityMaidDestroyBlock {

    // destroyBlock 的 RETURN 处空注入点
    @Inject(
            method = "destroyBlock(Lnet/minecraft/core/BlockPos;Z)Z",
            at = @At("RETURN"),
            cancellable = false,
            require = 0
    )
    private void tlm_senju$onDestroyBlockReturn(BlockPos pos, boolean dropBlock, CallbackInfoReturnable<Boolean> cir) {
    }
}
