// Stand-in for Minecraft's BlockState: a block with property values, and the block's shape, tags, fluid and rules (not the real class).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block m_60734_() { // getBlock
        return block;
    }

    public boolean m_60713_(Block other) { // is(Block)
        return block == other;
    }

    public boolean m_204336_(TagKey<Block> tag) { // is(TagKey)
        return tag.contains(block);
    }

    public boolean m_60795_() { // isAir
        return block.properties.air;
    }

    public boolean m_247087_() { // canBeReplaced
        return block.properties.replaceable;
    }

    public boolean m_278721_() { // liquid
        return block.properties.fluid != null;
    }

    public boolean m_280555_() { // blocksMotion
        return block.properties.collision && !m_278721_();
    }

    /**
     * Always false here; Minecraft answers true for blocks that have a block entity.
     */
    public boolean m_155947_() { // hasBlockEntity (no stand-in block has one)
        return false;
    }

    public boolean m_60710_(Level level, BlockPos pos) { // canSurvive
        return block.m_7898_(this, level, pos);
    }

    /**
     * One fixed shape per block, ignoring state and context; in Minecraft the block computes it
     * per state.
     */
    public VoxelShape m_60651_(Level level, BlockPos pos, CollisionContext context) { // getShape (outline)
        return block.properties.shape;
    }

    public VoxelShape m_60742_(Level level, BlockPos pos, CollisionContext context) { // getCollisionShape
        return block.properties.collision ? block.properties.shape : Shapes.m_83040_();
    }

    public VoxelShape m_60812_(Level level, BlockPos pos) { // getCollisionShape
        return m_60742_(level, pos, null);
    }

    /**
     * Identity test, so an equal-sized Shapes.m_83048_ box does not count; Minecraft compares the
     * geometry.
     */
    public boolean m_60838_(Level level, BlockPos pos) { // isCollisionShapeFullBlock
        return m_60812_(level, pos) == Shapes.m_83144_();
    }

    public boolean m_60783_(Level level, BlockPos pos, Direction face) { // isFaceSturdy (full cubes only)
        return m_60838_(level, pos);
    }

    public FluidState m_60819_() { // getFluidState
        return block.fluidState(this);
    }

    public SoundType m_60827_() { // getSoundType
        return block.properties.sound;
    }

    public boolean m_60834_() { // requiresCorrectToolForDrops
        return block.properties.requiresTool;
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) { // getValue
        T v = (T) values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return v;
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> Optional<T> m_61145_(Property<T> property) { // getOptionalValue
        return Optional.ofNullable((T) values.get(property));
    }

    /**
     * Accepts any value, such as age 9; Minecraft throws for values the property does not allow.
     */
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) { // setValue
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        Map<Property<?>, Comparable<?>> next = new HashMap<>(values);
        next.put(property, value);
        return block.stateOf(next);
    }

    @Override
    public String toString() {
        return block + (values.isEmpty() ? "" : values.toString());
    }
}
