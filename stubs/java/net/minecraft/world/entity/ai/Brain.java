// Stand-in for Minecraft's Brain: memories with expiry, sensors, and behaviours grouped by activity and priority (not the real class).
package net.minecraft.world.entity.ai;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import com.mojang.datafixers.util.Pair;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.BehaviorControl;
import net.minecraft.world.entity.ai.memory.ExpirableValue;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.ai.sensing.Sensor;
import net.minecraft.world.entity.schedule.Activity;

/**
 * Each tick: expired memories are dropped, sensors run, every stopped behaviour of an active
 * activity (the core activities plus the current one) tries to start, lowest priority number
 * first, then every running behaviour is ticked or stopped.
 */
public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, ExpirableValue<?>> memories = new HashMap<>();
    private final List<Sensor<? super E>> sensors = new ArrayList<>();
    private final TreeMap<Integer, Map<Activity, Set<BehaviorControl<? super E>>>> behaviours = new TreeMap<>();
    private final Set<Activity> coreActivities = new LinkedHashSet<>(List.of(Activity.f_37978_));
    private Activity activity = Activity.f_37979_;

    // ---- memories ----

    @SuppressWarnings("unchecked")
    public <U> Optional<U> m_21952_(MemoryModuleType<U> type) { // getMemory
        ExpirableValue<?> v = memories.get(type);
        return v == null ? Optional.empty() : Optional.of((U) v.getValue());
    }

    public <U> void m_21879_(MemoryModuleType<U> type, U value) { // setMemory (null erases)
        if (value == null) memories.remove(type);
        else memories.put(type, ExpirableValue.of(value));
    }

    public <U> void m_21882_(MemoryModuleType<U> type, U value, long timeToLive) { // setMemoryWithExpiry
        memories.put(type, new ExpirableValue<>(value, timeToLive));
    }

    public <U> void m_21936_(MemoryModuleType<U> type) { // eraseMemory
        memories.remove(type);
    }

    public boolean m_21874_(MemoryModuleType<?> type) { // hasMemoryValue
        return memories.containsKey(type);
    }

    public boolean checkMemory(MemoryModuleType<?> type, MemoryStatus status) {
        return switch (status) {
            case VALUE_PRESENT -> memories.containsKey(type);
            case VALUE_ABSENT -> !memories.containsKey(type);
            case REGISTERED -> true;
        };
    }

    // ---- activities and behaviours ----

    public void m_21889_(Activity activity) { // setActiveActivityIfPossible
        this.activity = activity;
    }

    public Optional<Activity> m_147340_() { // getActiveNonCoreActivity
        return coreActivities.contains(activity) ? Optional.empty() : Optional.of(activity);
    }

    public boolean isActive(Activity activity) {
        return this.activity == activity || coreActivities.contains(activity);
    }

    /** Adds behaviours to an activity, each with its priority (lower runs first). */
    public void addActivity(Activity activity, List<? extends Pair<Integer, ? extends BehaviorControl<? super E>>> tasks) {
        for (Pair<Integer, ? extends BehaviorControl<? super E>> p : tasks) {
            behaviours.computeIfAbsent(p.getFirst(), k -> new LinkedHashMap<>())
                    .computeIfAbsent(activity, k -> new LinkedHashSet<>()).add(p.getSecond());
        }
    }

    /** Stops the activity's running behaviours (when level is given) and removes all its behaviours. */
    public void clearActivity(Activity activity, ServerLevel level, E entity) {
        for (Map<Activity, Set<BehaviorControl<? super E>>> byActivity : List.copyOf(behaviours.values())) {
            Set<BehaviorControl<? super E>> set = byActivity.remove(activity);
            if (set == null) continue;
            for (BehaviorControl<? super E> b : List.copyOf(set)) {
                if (level != null && b.m_22536_() == Behavior.Status.RUNNING) b.m_22562_(level, entity, level.m_46467_());
            }
            set.clear(); // a tick in progress must not start them any more
        }
    }

    public void addSensor(Sensor<? super E> sensor) {
        sensors.add(sensor);
    }

    /** All behaviours currently running, in priority order. */
    public List<BehaviorControl<? super E>> getRunningBehaviors() {
        List<BehaviorControl<? super E>> out = new ArrayList<>();
        for (Map<Activity, Set<BehaviorControl<? super E>>> byActivity : behaviours.values()) {
            for (Set<BehaviorControl<? super E>> set : byActivity.values()) {
                for (BehaviorControl<? super E> b : set) {
                    if (b.m_22536_() == Behavior.Status.RUNNING) out.add(b);
                }
            }
        }
        return out;
    }

    public void tick(ServerLevel level, E entity) {
        memories.values().removeIf(v -> {
            v.tick();
            return v.hasExpired();
        });
        for (Sensor<? super E> s : List.copyOf(sensors)) s.tick(level, entity);
        long time = level.m_46467_();
        for (Map<Activity, Set<BehaviorControl<? super E>>> byActivity : List.copyOf(behaviours.values())) {
            for (Map.Entry<Activity, Set<BehaviorControl<? super E>>> e : List.copyOf(byActivity.entrySet())) {
                for (BehaviorControl<? super E> b : List.copyOf(e.getValue())) {
                    // a behaviour started just before may have switched the activity or removed this one
                    if (isActive(e.getKey()) && e.getValue().contains(b) && b.m_22536_() == Behavior.Status.STOPPED) {
                        b.m_22554_(level, entity, time);
                    }
                }
            }
        }
        for (BehaviorControl<? super E> b : getRunningBehaviors()) {
            if (b.m_22536_() == Behavior.Status.RUNNING) b.m_22558_(level, entity, time);
        }
    }
}
