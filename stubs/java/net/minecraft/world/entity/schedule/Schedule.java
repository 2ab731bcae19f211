// Stand-in for Minecraft's Schedule: which activity runs at which time of day (not the real class).
package net.minecraft.world.entity.schedule;

import java.util.Map;
import java.util.TreeMap;

public class Schedule {
    private final TreeMap<Integer, Activity> starts = new TreeMap<>();

    /** From dayTime (0-23999) on, until the next change, activity runs. */
    public Schedule changeActivityAt(int dayTime, Activity activity) {
        starts.put(dayTime, activity);
        return this;
    }

    /** The activity of the latest change at or before dayTime, wrapping round from the day's last one. */
    public Activity m_38019_(int dayTime) { // getActivityAt
        if (starts.isEmpty()) return Activity.f_37979_;
        Map.Entry<Integer, Activity> e = starts.floorEntry(dayTime);
        return (e != null ? e : starts.lastEntry()).getValue();
    }
}
