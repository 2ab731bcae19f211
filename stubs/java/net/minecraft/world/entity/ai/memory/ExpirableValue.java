// Stand-in for Minecraft's ExpirableValue: a memory value with an optional time to live in ticks (not the real class).
package net.minecraft.world.entity.ai.memory;

public class ExpirableValue<T> {
    private final T value;
    private long timeToLive;

    public ExpirableValue(T value, long timeToLive) {
        this.value = value;
        this.timeToLive = timeToLive;
    }

    public static <T> ExpirableValue<T> of(T value) {
        return new ExpirableValue<>(value, Long.MAX_VALUE);
    }

    public void tick() {
        if (timeToLive != Long.MAX_VALUE) timeToLive--;
    }

    public T getValue() {
        return value;
    }

    public boolean hasExpired() {
        return timeToLive <= 0;
    }
}
