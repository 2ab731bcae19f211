// Stand-in for Minecraft's NodeEvaluator: which blocks a mob can stand in and step between (not the real class).
package net.minecraft.world.level.pathfinder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;

public class NodeEvaluator {
    private static final int[][] SIDES = {{0, -1}, {0, 1}, {-1, 0}, {1, 0}};
    private static final int MAX_DROP = 3;
    private final Mob mob;

    public NodeEvaluator(Mob mob) {
        this.mob = mob;
    }

    private int height() {
        return Math.max(1, (int) Math.ceil(mob.m_6972_(Pose.STANDING).height));
    }

    public boolean isPassable(BlockPos pos) {
        Level level = mob.m_9236_();
        return level.m_8055_(pos).m_60812_(level, pos).m_83281_();
    }

    /** Feet at pos: the block below has a collision shape, the blocks of the mob's height have none. */
    public boolean canStandAt(BlockPos pos) {
        if (isPassable(pos.m_7495_())) return false;
        for (int i = 0; i < height(); i++) {
            if (!isPassable(pos.m_6630_(i))) return false;
        }
        return true;
    }

    private boolean clearColumn(BlockPos pos) {
        for (int i = 0; i < height(); i++) {
            if (!isPassable(pos.m_6630_(i))) return false;
        }
        return true;
    }

    /** The stand positions one step away: level, one block up, or down a drop of up to 3 blocks. */
    public List<BlockPos> neighbours(BlockPos from) {
        List<BlockPos> out = new ArrayList<>(4);
        for (int[] s : SIDES) {
            BlockPos side = from.m_7918_(s[0], 0, s[1]);
            if (canStandAt(side)) {
                out.add(side);
            } else if (clearColumn(side)) {
                for (int k = 1; k <= MAX_DROP; k++) {
                    BlockPos down = side.m_6630_(-k);
                    if (!isPassable(down)) break;
                    if (canStandAt(down)) {
                        out.add(down);
                        break;
                    }
                }
            } else if (canStandAt(side.m_7494_()) && isPassable(from.m_6630_(height()))) {
                out.add(side.m_7494_());
            }
        }
        return out;
    }
}
