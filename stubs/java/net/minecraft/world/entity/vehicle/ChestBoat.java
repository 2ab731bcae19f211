// Stand-in for Minecraft's ChestBoat: a boat with a chest (not the real class).
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ChestBoat extends Boat {
    public ChestBoat(Level level, double x, double y, double z) {
        super(EntityType.CHEST_BOAT, level, x, y, z);
    }
}
