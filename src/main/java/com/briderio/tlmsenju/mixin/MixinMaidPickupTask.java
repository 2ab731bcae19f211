package com.briderio.tlmsenju.mixin;

import com.github.tartaricacid.touhoulittlemaid.entity.ai.brain.task.MaidPickupEntitiesTask;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.briderio.tlmsenju.SenjuMod;
import com.briderio.tlmsenju.task.MaidFilterData;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * TASK-layer short-circuit for {@link MaidPickupEntitiesTask}.
 *
 * <p>We inject cancellable at HEAD of both start() and tick(): the task's
 * candidate list is read through {@code getItems(EntityMaid)}, and when every
 * candidate is a filtered item entity the call is cancelled.
 *
 * <p><b>Reflection strategy</b>: {@code getItems(EntityMaid)} is looked up once by
 * reflection and cached.
 */
@Mixin(value = MaidPickupEntitiesTask.class, remap = false)
public abstract class MixinMaidPickupTask {

    /** Cached reflective handle to getItems(EntityMaid); stays null while the lookup fails, so it is retried. */
    private static volatile Method _cachedGetItems;

    /**
     * The lock guards only the lookup itself; the volatile read before it lets later calls skip
     * locking once a handle is cached.
     */
    private static final Object _LOCK = new Object();

    @Inject(method = "start(Lnet/minecraft/server/level/ServerLevel;Lcom/github/tartaricacid/touhoulittlemaid/entity/passive/EntityMaid;J)V",
            at = @At("HEAD"), require = 0, cancellable = true)
    private void tlm_senju$taskStartHead(ServerLevel world, EntityMaid maid, long time, CallbackInfo ci) {
        tryFilterAndMaybeCancel(maid, ci, "START");
    }

    /**
     * The tick target takes a LivingEntity, so anything that is not a maid is skipped before
     * filtering.
     */
    @Inject(method = "m_6735_(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/entity/LivingEntity;J)V",
            at = @At("HEAD"), require = 0, cancellable = true)
    private void tlm_senju$taskTickHead(ServerLevel world, LivingEntity entity, long time, CallbackInfo ci) {
        if (!(entity instanceof EntityMaid maid)) return;
        tryFilterAndMaybeCancel(maid, ci, "TICK");
    }

    private void tryFilterAndMaybeCancel(EntityMaid maid, CallbackInfo ci, String phase) {
        if (maid == null) return;
        try {
            // Server side only
            if (maid.m_9236_() == null || maid.m_9236_().f_46443_) return;
            var getter = obtainGetItems();
            if (getter == null) return;  // lookup failed, skip filtering
            @SuppressWarnings("unchecked")
            List<Entity> list = (List<Entity>) getter.invoke(this, maid);
            if (list == null || list.isEmpty()) return;
            // Cancelling needs every candidate to be a filtered item. One allowed item or any
            // non-item entity keeps the call running, and a null or empty list never cancels.
            boolean allBlocked = true;
            int blocked = 0;
            for (Entity e : list) {
                if (e instanceof ItemEntity ie) {
                    ItemStack s = ie.m_32055_();
                    if (!MaidFilterData.allowedFor(maid, s)) {
                        blocked++;
                    } else {
                        allBlocked = false;
                    }
                } else {
                    allBlocked = false;  // Non-item entity, leaving it alone is safer
                }
            }
            // For example, 3 candidates with 2 filtered items log blockedCount=2 all=false, and
            // the task still proceeds.
            if (blocked > 0) {
                SenjuMod.LOGGER.info("[TLM_senju][TASK_{}_BLOCK] maidUUID={} blockedCount={} all={}",
                        phase, maid.m_20149_(), blocked, allBlocked);
            }
            if (allBlocked) {
                // All candidates are filtered: cancel this start/tick
                ci.cancel();
            }
        } catch (Throwable t) {
            // Any failure, including reflection errors, is logged, and the task runs unfiltered.
            SenjuMod.LOGGER.warn("[TLM_senju][TASK_BLOCK_ERR] phase={} err={}", phase, t.toString());
        }
    }

    /**
     * Double-checked lookup. A failed lookup caches nothing, so every later call retries and keeps
     * returning null until it succeeds.
     */
    private static Method obtainGetItems() {
        if (_cachedGetItems != null) return _cachedGetItems;
        synchronized (_LOCK) {
            if (_cachedGetItems != null) return _cachedGetItems;
            try {
                var m = MaidPickupEntitiesTask.class.getDeclaredMethod("getItems", EntityMaid.class);
                // Lets invoke reach getItems even when it is not public.
                m.setAccessible(true);
                _cachedGetItems = m;
                return m;
            } catch (Throwable ignore) {
                return null;
            }
        }
    }
}
