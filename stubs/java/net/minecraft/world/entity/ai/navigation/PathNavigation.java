// Stand-in for Minecraft's PathNavigation: breadth-first paths over standable blocks, walked one node at a time; follows the brain's WALK_TARGET (not the real class).
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/**
 * Unlike Minecraft's abstract PathNavigation, which searches with its PathFinder (an A* search)
 * and steers through the mob's MoveControl, this stub searches breadth-first over standable blocks
 * and sets the mob's velocity itself.
 */
public class PathNavigation {
    /** Blocks per tick at speed modifier 1. */
    private static final double BASE_SPEED = 0.25;
    private static final int MAX_VISITED = 2048;
    private static final int MAX_RANGE = 48;
    private static final int STUCK_CHECK_TICKS = 60;
    private final Mob mob;
    private final NodeEvaluator nodeEvaluator;
    private Path path;
    private double speedModifier;
    private BlockPos targetPos;
    private BlockPos walkGoal;
    private Vec3 lastCheckPos;
    private int ticks;

    public PathNavigation(Mob mob) {
        this.mob = mob;
        this.nodeEvaluator = new NodeEvaluator(mob);
    }

    public NodeEvaluator m_26575_() { // getNodeEvaluator
        return nodeEvaluator;
    }

    public BlockPos m_26567_() { // getTargetPos (of the last path asked for)
        return targetPos;
    }

    public boolean m_26571_() { // isDone
        return path == null || path.m_77392_();
    }

    public void m_26573_() { // stop
        path = null;
    }

    public boolean m_26519_(double x, double y, double z, double speed) { // moveTo
        return moveTo(createPath(BlockPos.m_274446_(new Vec3(x, y, z)), 1), speed);
    }

    public boolean m_5624_(Entity entity, double speed) { // moveTo
        return moveTo(m_6570_(entity, 1), speed);
    }

    public Path m_6570_(Entity entity, int accuracy) { // createPath
        return createPath(entity.m_20183_(), accuracy);
    }

    public boolean moveTo(Path path, double speed) {
        this.path = path;
        this.speedModifier = speed;
        if (path == null) return false;
        if (!path.m_77392_() && path.getNode(0).equals(mob.m_20183_())) path.advance();
        lastCheckPos = mob.m_20182_();
        ticks = 0;
        return true;
    }

    /**
     * Shortest walk (by steps) from the mob's block toward target. When no node comes within
     * accuracy (Manhattan distance) of target, the path leads to the closest node and cannot reach.
     */
    public Path createPath(BlockPos target, int accuracy) {
        if (mob.m_9236_() == null) return null;
        targetPos = target;
        BlockPos start = mob.m_20183_();
        Map<BlockPos, BlockPos> parent = new HashMap<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        parent.put(start, start);
        queue.add(start);
        BlockPos best = start;
        int bestDist = manhattan(start, target);
        while (!queue.isEmpty() && bestDist > accuracy && parent.size() < MAX_VISITED) {
            BlockPos cur = queue.poll();
            for (BlockPos next : nodeEvaluator.neighbours(cur)) {
                if (parent.containsKey(next) || manhattan(next, start) > MAX_RANGE) continue;
                parent.put(next, cur);
                queue.add(next);
                int d = manhattan(next, target);
                if (d < bestDist) {
                    best = next;
                    bestDist = d;
                }
            }
        }
        List<BlockPos> nodes = new ArrayList<>();
        for (BlockPos p = best; ; p = parent.get(p)) {
            nodes.add(p);
            if (p.equals(start)) break;
        }
        Collections.reverse(nodes);
        return new Path(nodes, target, bestDist <= accuracy);
    }

    private static int manhattan(BlockPos a, BlockPos b) {
        return Math.abs(a.m_123341_() - b.m_123341_()) + Math.abs(a.m_123342_() - b.m_123342_())
                + Math.abs(a.m_123343_() - b.m_123343_());
    }

    /** Called by the mob each server tick. */
    public void tick() {
        // Minecraft's PathNavigation never reads the brain's WALK_TARGET; there a behaviour such
        // as MoveToTargetSink turns that memory into paths and erases it, whereas here navigation
        // does both on its own.
        followWalkTarget();
        if (m_26571_()) return;
        if (++ticks % STUCK_CHECK_TICKS == 0) {
            if (mob.m_20182_().m_82557_(lastCheckPos) < 0.25) {
                m_26573_();
                return;
            }
            lastCheckPos = mob.m_20182_();
        }
        BlockPos node = path.getNode(path.getNextNodeIndex());
        double hx = node.m_123341_() + 0.5 - mob.m_20185_();
        double hz = node.m_123343_() + 0.5 - mob.m_20189_();
        double dist = Math.sqrt(hx * hx + hz * hz);
        double rise = node.m_123342_() - mob.m_20186_();
        Vec3 d = mob.getDeltaMovement();
        if (dist < 0.3 && Math.abs(rise) < 1.0) {
            path.advance();
            if (path.m_77392_()) mob.m_20334_(0, d.f_82480_, 0);
            return;
        }
        if (dist > 1.0E-4) {
            double step = Math.min(BASE_SPEED * speedModifier, dist);
            mob.m_20334_(hx / dist * step, d.f_82480_, hz / dist * step);
        }
        if (rise > mob.m_274421_() && dist < 1.5) mob.jumpFromGround();
    }

    /** Walks to the brain's WALK_TARGET; erases it once reached or when no path reaches it. */
    private void followWalkTarget() {
        Optional<WalkTarget> memory = mob.m_6274_().m_21952_(MemoryModuleType.f_26370_);
        if (memory.isEmpty()) {
            if (walkGoal != null) {
                walkGoal = null;
                m_26573_();
            }
            return;
        }
        WalkTarget wt = memory.get();
        BlockPos goal = wt.m_26420_().m_6675_();
        if (manhattan(goal, mob.m_20183_()) <= wt.getCloseEnoughDist()) {
            mob.m_6274_().m_21936_(MemoryModuleType.f_26370_);
            walkGoal = null;
            m_26573_();
            return;
        }
        if (goal.equals(walkGoal) && !m_26571_()) return;
        Path p = createPath(goal, wt.getCloseEnoughDist());
        if (p == null || !p.m_77403_()) {
            mob.m_6274_().m_21936_(MemoryModuleType.f_26370_);
            walkGoal = null;
            m_26573_();
            return;
        }
        walkGoal = goal;
        moveTo(p, wt.getSpeedModifier());
    }
}
