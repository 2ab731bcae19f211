// Stand-in for Minecraft's BlockPos: the integer position of a block, with neighbours, offsets and box iteration (not the real class).
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class BlockPos extends Vec3i {
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0); // ZERO

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public BlockPos(Vec3i v) {
        this(v.m_123341_(), v.m_123342_(), v.m_123343_());
    }

    public static BlockPos m_274446_(Vec3 pos) { // containing
        return new BlockPos((int) Math.floor(pos.f_82479_), (int) Math.floor(pos.f_82480_), (int) Math.floor(pos.f_82481_));
    }

    public long m_121878_() { // asLong (26 bits x, 26 bits z, 12 bits y)
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (long) y & 0xFFFL;
    }

    public static BlockPos m_122022_(long packed) { // of(long)
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }

    public BlockPos m_7918_(int dx, int dy, int dz) { // offset
        return new BlockPos(x + dx, y + dy, z + dz);
    }

    public BlockPos m_121955_(Vec3i v) { // offset(Vec3i)
        return m_7918_(v.x, v.y, v.z);
    }

    public BlockPos m_121945_(Direction d) { // relative
        return m_7918_(d.getStepX(), d.getStepY(), d.getStepZ());
    }

    public BlockPos m_7494_() { // above
        return m_7918_(0, 1, 0);
    }

    public BlockPos m_6630_(int n) { // above(n)
        return m_7918_(0, n, 0);
    }

    public BlockPos m_7495_() { // below
        return m_7918_(0, -1, 0);
    }

    public BlockPos m_122012_() { // north
        return m_7918_(0, 0, -1);
    }

    public BlockPos m_122019_() { // south
        return m_7918_(0, 0, 1);
    }

    public BlockPos m_122024_() { // west
        return m_7918_(-1, 0, 0);
    }

    public BlockPos m_122029_() { // east
        return m_7918_(1, 0, 0);
    }

    public BlockPos m_7949_() { // immutable
        return this;
    }

    public Vec3 m_252807_() { // getCenter
        return Vec3.m_82512_(this);
    }

    /** Every position in the box between a and b (inclusive); the list is built up front. */
    public static Iterable<BlockPos> m_121940_(BlockPos a, BlockPos b) { // betweenClosed
        List<BlockPos> out = new ArrayList<>();
        for (int y = Math.min(a.y, b.y); y <= Math.max(a.y, b.y); y++)
            for (int z = Math.min(a.z, b.z); z <= Math.max(a.z, b.z); z++)
                for (int x = Math.min(a.x, b.x); x <= Math.max(a.x, b.x); x++) out.add(new BlockPos(x, y, z));
        return out;
    }

    public static Stream<BlockPos> m_121990_(BlockPos a, BlockPos b) { // betweenClosedStream
        return ((List<BlockPos>) m_121940_(a, b)).stream();
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            super(0, 0, 0);
        }

        public MutableBlockPos m_122178_(int x, int y, int z) { // set
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        @Override
        public BlockPos m_7949_() { // immutable
            return new BlockPos(x, y, z);
        }
    }
}
