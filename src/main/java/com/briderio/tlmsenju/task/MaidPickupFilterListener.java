/*
 * Handles the maid pickup pre-check event and refuses pickups that MaidFilterData.allowedFor
 * rejects, logging each refusal. The handler returns early on a missing maid, item entity or
 * stack, on a null level, or when the level's f_46443_ flag is set. Any Throwable is caught and
 * logged as a warning so it does not escape the handler.
 */
package com.briderio.tlmsenju.task;

import com.github.tartaricacid.touhoulittlemaid.api.event.MaidPickupEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.briderio.tlmsenju.SenjuLittleMaidExtension;
import com.briderio.tlmsenju.SenjuMod;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tlm_senju")
public final class MaidPickupFilterListener {
    private MaidPickupFilterListener() {}

    @SubscribeEvent
    public static void onMaidPickupItemPre(MaidPickupEvent.ItemResultPre event) {
        try {
            if (event == null) return;
            EntityMaid maid = event.getMaid();
            ItemEntity ie = event.getEntityItem();
            if (maid == null || ie == null) return;
            if (maid.m_9236_() == null || maid.m_9236_().f_46443_) return;
            ItemStack stack = ie.m_32055_();
            if (stack == null || stack.m_41619_()) return;

            // Only a refusal changes the event; an allowed stack leaves its pickup flag as it was.
            boolean allowed = MaidFilterData.allowedFor(maid, stack);
            if (!allowed) {
                event.setCanPickup(false);
                SenjuMod.LOGGER.info("[TLM_senju][PICKUP_EVENT_DENY] maidUUID={} item={} count={} simulate={} mode={}",
                        maid.m_20149_(),
                        BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()),
                        stack.m_41613_(),
                        event.isSimulate(),
                        "-");
            } else {
                try {
                    MaidFilterData d = maid.getOrCreateData(SenjuLittleMaidExtension.TASK_FILTER_DATA_KEY, MaidFilterData.DEFAULT);
                    // Skips the OK log for the DEFAULT instance and for data with both lists empty
                    // in exact "blacklist" mode, which passes every item anyway.
                    if (d != null && d != MaidFilterData.DEFAULT) {
                        boolean wl = d.whitelist() == null || d.whitelist().isEmpty();
                        boolean bl = d.blacklist() == null || d.blacklist().isEmpty();
                        if (!(wl && bl && "blacklist".equals(d.mode()))) {
                            // Limits the OK log to ticks where f_19797_ is a multiple of 40, such
                            // as 0, 40 and 80.
                            if (maid.f_19797_ % 40 == 0) {
                                SenjuMod.LOGGER.info("[TLM_senju][PICKUP_EVENT_OK] maidUUID={} item={} simulate={} mode={}",
                                        maid.m_20149_(),
                                        BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()),
                                        event.isSimulate(),
                                        d.mode());
                            }
                        }
                    }
                } catch (Throwable ignore) {}
            }
        } catch (Throwable t) {
            // The inner catch above swallows logging errors on the allowed path, so only failures
            // in the main check reach this warning.
            SenjuMod.LOGGER.warn("[TLM_senju][PICKUP_EVENT_ERR] err={}", t.toString());
        }
    }
}
