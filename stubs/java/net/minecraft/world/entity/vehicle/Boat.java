// Stand-in for Minecraft's Boat: a rideable entity of a wood type carrying up to two passengers (not the real class).
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Boat extends Entity {
    private Type variant = Type.OAK;

    public Boat(Level level, double x, double y, double z) {
        this(EntityType.BOAT, level, x, y, z);
    }

    protected Boat(EntityType<? extends Boat> type, Level level, double x, double y, double z) {
        super(type, level);
        m_6034_(x, y, z);
    }

    public void m_28464_(Type type) { // setVariant
        this.variant = type;
    }

    public Type getVariant() {
        return variant;
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        return m_20197_().size() < 2;
    }

    @Override
    public double getPassengersRidingOffset() {
        return -0.1;
    }

    public enum Type {
        OAK, SPRUCE, BIRCH, JUNGLE, ACACIA, CHERRY, DARK_OAK, MANGROVE, BAMBOO
    }
}
