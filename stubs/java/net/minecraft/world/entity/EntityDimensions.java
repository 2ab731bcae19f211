// Stand-in for Minecraft's EntityDimensions: an entity's width and height (not the real class).
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class EntityDimensions {
    public final float width;
    public final float height;

    public EntityDimensions(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public AABB m_20393_(Vec3 pos) { // makeBoundingBox
        return makeBoundingBox(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    /** The box standing on (x, y, z), centred horizontally. */
    public AABB makeBoundingBox(double x, double y, double z) {
        double w = width / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + height, z + w);
    }
}
