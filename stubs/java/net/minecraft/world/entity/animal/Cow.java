// Stand-in for Minecraft's Cow (not the real class).
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Cow extends Animal {
    public Cow(Level level) {
        super(EntityType.COW, level);
        setMaxHealth(10.0F);
    }
}
