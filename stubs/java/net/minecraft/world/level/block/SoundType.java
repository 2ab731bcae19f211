// Stand-in for Minecraft's SoundType: the sounds of a block material (only the place sound is used) (not the real class).
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType WOOD = new SoundType("wood");
    public static final SoundType GRASS = new SoundType("grass");
    private final SoundEvent placeSound;

    public SoundType(String material) {
        this.placeSound = new SoundEvent(new ResourceLocation("block." + material + ".place"));
    }

    public SoundEvent m_56777_() { // getPlaceSound
        return placeSound;
    }
}
