// Stand-in for Minecraft's CollisionContext: who asks for a collision shape (shapes here do not depend on it) (not the real class).
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    static CollisionContext m_82750_(Entity entity) { // of
        return new CollisionContext() {
        };
    }
}
