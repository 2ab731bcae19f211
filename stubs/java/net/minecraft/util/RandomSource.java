// Stand-in for Minecraft's RandomSource: a source of random numbers (not the real class).
package net.minecraft.util;

import java.util.Random;

@FunctionalInterface
public interface RandomSource {
    float m_188501_(); // nextFloat

    static RandomSource m_216327_() { // create
        Random random = new Random();
        return random::nextFloat;
    }
}
