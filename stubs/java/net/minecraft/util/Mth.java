// Stand-in for Minecraft's Mth: small math helpers (not the real class).
package net.minecraft.util;

public class Mth {
    public static int m_14045_(int value, int min, int max) { // clamp
        return Math.min(Math.max(value, min), max);
    }

    public static float m_14177_(float degrees) { // wrapDegrees (into [-180, 180))
        float d = degrees % 360.0F;
        if (d >= 180.0F) d -= 360.0F;
        if (d < -180.0F) d += 360.0F;
        return d;
    }
}
