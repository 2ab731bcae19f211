// Stand-in for Minecraft's Sheep (not the real class).
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Sheep extends Animal {
    public Sheep(Level level) {
        super(EntityType.SHEEP, level);
        setMaxHealth(8.0F);
    }
}
