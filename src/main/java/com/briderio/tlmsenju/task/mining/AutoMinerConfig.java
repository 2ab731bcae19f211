/*
 * Holds fixed integer and double tuning constants for the mining task, read statically by other
 * code.
 */
package com.briderio.tlmsenju.task.mining;

public final class AutoMinerConfig {
    public static final int SEARCH_RADIUS = 12;
    public static final int VERTICAL_SEARCH_RANGE = 5;
    public static final int SCAN_INTERVAL_TICKS = 40;
    public static final int MAX_VEIN_SIZE = 32;
    public static final int DURABILITY_RESERVE = 1;

    public static final int TICKS_PER_BLOCK = 5;
    public static final double MOVEMENT_SPEED = 0.9D;
    public static final double MINING_REACH = 4.0D;

    /**
     * The private constructor keeps this class from being instantiated, so its values are reached
     * only through the class.
     */
    private AutoMinerConfig() {
    }
}
