// Stand-in for Minecraft's Direction: the six block faces with their axis, step and yaw (not the real class).
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

public enum Direction {
    DOWN(0, -1, 0, -1, Axis.Y), UP(0, 1, 0, -1, Axis.Y),
    NORTH(0, 0, -1, 2, Axis.Z), SOUTH(0, 0, 1, 0, Axis.Z),
    WEST(-1, 0, 0, 1, Axis.X), EAST(1, 0, 0, 3, Axis.X);

    private final int stepX, stepY, stepZ, data2d;
    private final Axis axis;

    Direction(int stepX, int stepY, int stepZ, int data2d, Axis axis) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
        this.data2d = data2d;
        this.axis = axis;
    }

    public int getStepX() {
        return stepX;
    }

    public int getStepY() {
        return stepY;
    }

    public int getStepZ() {
        return stepZ;
    }

    public static Direction m_122378_(int dx, int dy, int dz) { // fromDelta (null if not a unit step)
        for (Direction d : values()) if (d.stepX == dx && d.stepY == dy && d.stepZ == dz) return d;
        return null;
    }

    public Direction m_122424_() { // getOpposite
        return values()[ordinal() ^ 1];
    }

    public Axis m_122434_() { // getAxis
        return axis;
    }

    public float m_122435_() { // toYRot (south 0, west 90, north 180, east 270)
        return (data2d & 3) * 90.0F;
    }

    public enum Axis {
        X, Y, Z;

        public boolean m_122479_() { // isHorizontal
            return this != Y;
        }
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL;

        @Override
        public Iterator<Direction> iterator() {
            return List.of(NORTH, EAST, SOUTH, WEST).iterator();
        }
    }
}
