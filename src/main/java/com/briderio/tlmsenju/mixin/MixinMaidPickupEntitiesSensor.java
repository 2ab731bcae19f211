package com.briderio.tlmsenju.mixin;

import com.github.tartaricacid.touhoulittlemaid.entity.ai.brain.sensor.MaidPickupEntitiesSensor;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.init.InitEntities;
import com.briderio.tlmsenju.task.MaidFilterData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Per-tick memory-layer defense in depth.
 *
 * <p><b>Why</b>: {@link MixinMaidPickupTask} cancels the pickup task, but TLM's
 * {@code MaidPickupEntitiesSensor} still writes the visible pickup entities into
 * the maid's brain memory. This inject removes filtered item entities from that
 * memory after each sensor tick.
 */
@Mixin(value = MaidPickupEntitiesSensor.class, remap = false)
public abstract class MixinMaidPickupEntitiesSensor {

    @Inject(method = "doTick(Lnet/minecraft/server/level/ServerLevel;Lcom/github/tartaricacid/touhoulittlemaid/entity/passive/EntityMaid;)V",
            at = @At("RETURN"), remap = false, require = 0)
    private void tlm_senju$sanitizeMemoryAfterTick(ServerLevel worldIn, EntityMaid maid, CallbackInfo ci) {
        // Runs after every sensor tick. Any failure is swallowed and leaves the memory as the
        // sensor wrote it.
        try {
            if (maid == null) return;
            // Only item entities whose stack fails the filter are removed. All other entities
            // stay, in their original order.
            MemoryModuleType<List<Entity>> memType = (MemoryModuleType) InitEntities.VISIBLE_PICKUP_ENTITIES.get();
            maid.m_6274_().m_21952_(memType).ifPresent(list -> {
                boolean changed = false;
                List<Entity> clean = new ArrayList<>(list.size());
                for (Entity e : list) {
                    if (e instanceof ItemEntity ie) {
                        if (!MaidFilterData.allowedFor(maid, ie.m_32055_())) {
                            changed = true;
                            continue;
                        }
                    }
                    clean.add(e);
                }
                // The memory is rewritten only when something was removed, so a tick with nothing
                // filtered leaves the sensor's list object in place.
                if (changed) {
                    maid.m_6274_().m_21879_(memType, clean);
                }
            });
        } catch (Throwable ignore) {
            // memory layer is optional, never throw
        }
    }
}
