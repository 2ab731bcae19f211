// Stand-in for Minecraft's BlockPosTracker: a fixed block as a position target (not the real class).
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class BlockPosTracker implements PositionTracker {
    private final BlockPos pos;

    public BlockPosTracker(BlockPos pos) {
        this.pos = pos.m_7949_();
    }

    @Override
    public Vec3 m_7024_() { // currentPosition
        return Vec3.m_82512_(pos);
    }

    @Override
    public BlockPos m_6675_() { // currentBlockPosition
        return pos;
    }

    @Override
    public String toString() {
        return "BlockPosTracker{" + pos + "}";
    }
}
