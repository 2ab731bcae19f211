// Stand-in for TLM's MaidPathFindingBFS: a breadth-first search over the positions a maid can walk to, within a radius of a centre (not the real class).
package com.github.tartaricacid.touhoulittlemaid.entity.passive;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.pathfinder.NodeEvaluator;

public class MaidPathFindingBFS {
    private final NodeEvaluator nodeEvaluator;
    private final BlockPos start;
    private final BlockPos center;
    private final float radius;
    private final int verticalRange;
    private Set<BlockPos> reachable;

    /** Walks from the maid's block with the evaluator's steps, staying within radius (horizontal) and verticalRange (up/down) of center. */
    public MaidPathFindingBFS(NodeEvaluator nodeEvaluator, ServerLevel level, EntityMaid maid, BlockPos center, float radius, int verticalRange) {
        this.nodeEvaluator = nodeEvaluator;
        this.start = maid.m_20183_();
        this.center = center;
        this.radius = radius;
        this.verticalRange = verticalRange;
    }

    public boolean canPathReach(BlockPos pos) {
        if (reachable == null) {
            reachable = search();
        }
        return reachable.contains(pos.m_7949_());
    }

    /** Drops the search result. */
    public void finish() {
        reachable = null;
    }

    private Set<BlockPos> search() {
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        seen.add(start);
        queue.add(start);
        while (!queue.isEmpty()) {
            for (BlockPos next : nodeEvaluator.neighbours(queue.poll())) {
                if (inRange(next) && seen.add(next)) {
                    queue.add(next);
                }
            }
        }
        return seen;
    }

    private boolean inRange(BlockPos pos) {
        double dx = pos.m_123341_() - center.m_123341_();
        double dz = pos.m_123343_() - center.m_123343_();
        return dx * dx + dz * dz <= radius * radius && Math.abs(pos.m_123342_() - center.m_123342_()) <= verticalRange;
    }
}
