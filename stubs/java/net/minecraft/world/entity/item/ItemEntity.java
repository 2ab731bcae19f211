// Stand-in for Minecraft's ItemEntity: a dropped item stack that falls, waits out its pickup delay and despawns (not the real class).
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;
    private ItemStack item;
    private int pickupDelay;
    private int age;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(EntityType.ITEM, level);
        this.item = item;
        m_6034_(x, y, z);
    }

    public ItemStack m_32055_() { // getItem
        return item;
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    public void setPickUpDelay(int ticks) {
        pickupDelay = ticks;
    }

    public boolean hasPickUpDelay() {
        return pickupDelay > 0;
    }

    /**
     * Unlike Minecraft's ItemEntity, this tick never merges the stack with nearby dropped stacks
     * of the same item.
     */
    @Override
    public void tick() {
        super.tick();
        if (item.m_41619_() || ++age >= LIFETIME) {
            m_146870_();
            return;
        }
        if (pickupDelay > 0) pickupDelay--;
        Vec3 d = getDeltaMovement();
        move(d.f_82479_, d.f_82480_ - 0.04, d.f_82481_);
        d = getDeltaMovement();
        double friction = m_20096_() ? 0.54 : 0.98;
        m_20334_(d.f_82479_ * friction, (d.f_82480_ - 0.04) * 0.98, d.f_82481_ * friction);
    }
}
