/*
 * Chooses the Activity a maid should perform now. getActivity first tries the activity name stored
 * under SENJU_ACTIVITY_DATA_KEY when m_5776_() holds. Next it uses SenjuScheduleDispatch for an
 * ISenjuScheduleHolder maid with its schedule enabled. Finally it falls back to vanillaActivity,
 * which reads the maid's day, night or all-day Schedule at the current time of day.
 */
package com.briderio.tlmsenju.task;

import com.github.tartaricacid.touhoulittlemaid.entity.ai.brain.MaidSchedule;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.init.InitEntities;
import com.briderio.tlmsenju.SenjuLittleMaidExtension;
import com.briderio.tlmsenju.network.ISenjuScheduleHolder;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.entity.schedule.Schedule;

public final class SenjuActivityDelegate {

    private SenjuActivityDelegate() {}

    /**
     * A nested holder, so the three registry lookups run once, on the first call to
     * vanillaActivity, rather than when SenjuActivityDelegate loads.
     */
    private static final class Holder {
        static final Schedule DAY = InitEntities.MAID_DAY_SHIFT_SCHEDULES.get();
        static final Schedule NIGHT = InitEntities.MAID_NIGHT_SHIFT_SCHEDULES.get();
        static final Schedule ALL = InitEntities.MAID_ALL_DAY_SCHEDULES.get();
    }

    public static Activity getActivity(EntityMaid maid) {
        // On the client, prefer the activity name synced from the server
        if (maid.m_9236_().m_5776_()) {
            try {
                SenjuActivityData data = maid.getOrCreateData(
                        SenjuLittleMaidExtension.SENJU_ACTIVITY_DATA_KEY,
                        SenjuActivityData.EMPTY);
                String name = data != null ? data.name() : "";
                // An empty or unresolvable name, or any exception, falls through to the checks
                // below instead of returning null.
                if (name != null && !name.isEmpty()) {
                    Optional<Activity> resolved = BuiltInRegistries.f_256785_
                            .m_6612_(new ResourceLocation(name));
                    if (resolved.isPresent()) return resolved.get();
                }
            } catch (Throwable ignore) {}
        }

        if (maid instanceof ISenjuScheduleHolder h && h.senju$getScheduleEnabled()) {
            return SenjuScheduleDispatch.computeActivityForMaid(maid);
        }

        return vanillaActivity(maid);
    }

    public static Activity vanillaActivity(EntityMaid maid) {
        MaidSchedule ms = maid.getSchedule();
        // A null schedule and any value other than NIGHT or ALL use the day schedule.
        Schedule sched = ms == null ? Holder.DAY : switch (ms) {
            case NIGHT -> Holder.NIGHT;
            case ALL -> Holder.ALL;
            default -> Holder.DAY;
        };
        // Reduces the total time to a position within one 24000-tick day before the lookup; for
        // example, 30500 gives 6500.
        int ticks = (int) (maid.m_9236_().m_46468_() % 24000L);
        return sched.m_38019_(ticks);
    }
}
