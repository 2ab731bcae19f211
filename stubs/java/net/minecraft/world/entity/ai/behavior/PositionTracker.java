// Stand-in for Minecraft's PositionTracker: a position a brain looks or walks at (not the real class).
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public interface PositionTracker {
    Vec3 m_7024_(); // currentPosition

    BlockPos m_6675_(); // currentBlockPosition
}
