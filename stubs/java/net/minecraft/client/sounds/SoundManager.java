// Stand-in for Minecraft's SoundManager: there is no sound device, nothing is played (not the real class).
package net.minecraft.client.sounds;

public class SoundManager {
}
