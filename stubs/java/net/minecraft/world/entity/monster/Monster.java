// Stand-in for Minecraft's Monster: a hostile mob (not the real class).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class Monster extends PathfinderMob {
    public Monster(Level level) {
        this(EntityType.MONSTER, level);
    }

    public Monster(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }
}
