// Stand-in for Minecraft's BehaviorControl: what a brain runs (not the real class).
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

public interface BehaviorControl<E extends LivingEntity> {
    Behavior.Status m_22536_(); // getStatus

    boolean m_22554_(ServerLevel level, E entity, long gameTime); // tryStart

    void m_22558_(ServerLevel level, E entity, long gameTime); // tickOrStop

    void m_22562_(ServerLevel level, E entity, long gameTime); // doStop
}
