// Stand-in for Minecraft's Raider: a raid mob (not the real class).
package net.minecraft.world.entity.raid;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public abstract class Raider extends Monster {
    public Raider(EntityType<? extends Raider> type, Level level) {
        super(type, level);
    }
}
