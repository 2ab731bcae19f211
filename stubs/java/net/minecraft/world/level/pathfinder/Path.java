// Stand-in for Minecraft's Path: the block positions to walk through toward a target (not the real class).
package net.minecraft.world.level.pathfinder;

import java.util.List;

import net.minecraft.core.BlockPos;

public class Path {
    private final List<BlockPos> nodes;
    private final BlockPos target;
    private final boolean reached;
    private int nextNodeIndex;

    /** reached: the last node is within the asked accuracy of target. */
    public Path(List<BlockPos> nodes, BlockPos target, boolean reached) {
        this.nodes = List.copyOf(nodes);
        this.target = target;
        this.reached = reached;
    }

    public boolean m_77392_() { // isDone
        return nextNodeIndex >= nodes.size();
    }

    public int m_77398_() { // getNodeCount
        return nodes.size();
    }

    public boolean m_77403_() { // canReach
        return reached;
    }

    public BlockPos m_77406_() { // getTarget (the position asked for)
        return target;
    }

    public BlockPos getNode(int index) {
        return nodes.get(index);
    }

    public int getNextNodeIndex() {
        return nextNodeIndex;
    }

    public void advance() {
        nextNodeIndex++;
    }
}
