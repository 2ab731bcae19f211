/*
 * Gates Mob.pickUp for maids on the server: when a maid is about to pick up a non-empty item
 * entity, its filter data decides whether the pickup goes ahead. A denied item cancels only this
 * pickup and is logged. An allowed item is logged only when the maid has its own filter data with
 * a non-empty list or whitelist mode. Other mobs, other entities and client-side calls pass
 * through unchanged, and any exception is caught and logged without cancelling the pickup.
 */
package com.briderio.tlmsenju.mixin;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.briderio.tlmsenju.SenjuLittleMaidExtension;
import com.briderio.tlmsenju.SenjuMod;
import com.briderio.tlmsenju.task.MaidFilterData;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 让 Mob.pickUp(Entity) 检查：欲拾取物是 ItemEntity 且女仆与物品都有效，再门控
 */
@Mixin(value = Mob.class, remap = true)
public abstract class MixinMaidPickup {

    /**
     * require = 1 makes the mixin fail to apply if pickUp cannot be matched.
     */
    @Inject(
            method = "pickUp(Lnet/minecraft/world/entity/Entity;)V",
            at = @At("HEAD"),
            cancellable = true,
            remap = true,
            require = 1
    )
    private void tlm_senju$interceptMobPickupEntityHEAD(Entity pickedEntity, CallbackInfo ci) {
        try {
            // 仅当 this 是女仆时生效
            if (!( ((Object) this) instanceof EntityMaid maid)) return;

            // 只拦 ItemEntity
            if (!(pickedEntity instanceof ItemEntity itemEntity)) return;

            // 客户端不管
            if (maid.level() == null || maid.level().isClientSide()) return;

            ItemStack stack = itemEntity.getItem();
            if (stack == null || stack.isEmpty()) return;

            // 判定：白名单/黑名单
            boolean allowed = MaidFilterData.allowedFor(maid, stack);

            // Only this call is stopped; the item entity stays in the world and is checked again
            // on the next pickup attempt.
            if (!allowed) {
                // 拒绝，仅阻止这次拾取
                SenjuMod.LOGGER.info("[TLM_senju][PICKUP_GATE_DENY] maidUUID={} item={} count={} reason=filtered_by_list",
                        maid.getStringUUID(),
                        BuiltInRegistries.ITEM.getKey(stack.getItem()),
                        stack.getCount());
                ci.cancel(); // 取消 pickUp
                return;
            }

            // 名单非空或处于白名单模式时记录放行
            try {
                MaidFilterData data = (MaidFilterData) maid.getOrCreateData(SenjuLittleMaidExtension.TASK_FILTER_DATA_KEY, MaidFilterData.DEFAULT);
                // The identity check against DEFAULT skips logging while the maid still holds the
                // shared default object, and a null list counts as empty.
                if (data != null && data != MaidFilterData.DEFAULT) {
                    boolean wlEmpty = data.whitelist() == null || data.whitelist().isEmpty();
                    boolean blEmpty = data.blacklist() == null || data.blacklist().isEmpty();
                    if (!wlEmpty || !blEmpty || data.isWhitelistMode()) {
                        SenjuMod.LOGGER.info("[TLM_senju][PICKUP_GATE_OK] maidUUID={} item={} count={} mode={}",
                                maid.getStringUUID(),
                                BuiltInRegistries.ITEM.getKey(stack.getItem()),
                                stack.getCount(),
                                data.mode());
                    }
                }
            } catch (Throwable ignored) {}
        } catch (Throwable t) {
            SenjuMod.LOGGER.warn("[TLM_senju][PICKUP_GATE_ERR] err={}", t.toString());
        }
    }
}
