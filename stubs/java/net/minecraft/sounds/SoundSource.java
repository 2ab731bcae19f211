// Stand-in for Minecraft's SoundSource: the sound categories (not the real class).
package net.minecraft.sounds;

public enum SoundSource {
    BLOCKS, NEUTRAL, PLAYERS
}
