// Stand-in for TLM's InitEntities: TLM's brain memory types and maid work schedules, as plain holders (not the real class).
package com.github.tartaricacid.touhoulittlemaid.init;

import com.google.common.base.Suppliers;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.behavior.PositionTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.entity.schedule.Schedule;

public final class InitEntities {
    /** A block a work task has locked on. */
    public static final Supplier<MemoryModuleType<PositionTracker>> TARGET_POS =
            Suppliers.ofInstance(new MemoryModuleType<>("touhou_little_maid:target_pos"));
    /** Item entities near the maid that she may pick up, nearest first. */
    public static final Supplier<MemoryModuleType<List<Entity>>> VISIBLE_PICKUP_ENTITIES =
            Suppliers.ofInstance(new MemoryModuleType<>("touhou_little_maid:visible_pickup_entities"));
    /** Works by day (day time 0-11999), rests by night. */
    public static final Supplier<Schedule> MAID_DAY_SHIFT_SCHEDULES = Suppliers.ofInstance(
            new Schedule().changeActivityAt(0, Activity.f_37980_).changeActivityAt(12000, Activity.f_37982_));
    /** Rests by day, works by night. */
    public static final Supplier<Schedule> MAID_NIGHT_SHIFT_SCHEDULES = Suppliers.ofInstance(
            new Schedule().changeActivityAt(0, Activity.f_37982_).changeActivityAt(12000, Activity.f_37980_));
    /** Works all day. */
    public static final Supplier<Schedule> MAID_ALL_DAY_SCHEDULES = Suppliers.ofInstance(
            new Schedule().changeActivityAt(0, Activity.f_37980_));

    private InitEntities() {
    }
}
