// Stand-in for Minecraft's Block: a kind of block with its states, shape, sound, tool needs, survival rule and item (not the real class).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Block {
    public final Properties properties;
    private final Map<Property<?>, Comparable<?>> defaults = new LinkedHashMap<>();
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
    private Item item;

    public Block(Properties properties) {
        this.properties = properties;
    }

    /** Declares a state property with its default value (done in subclass constructors). */
    protected <T extends Comparable<T>> void addProperty(Property<T> property, T defaultValue) {
        defaults.put(property, defaultValue);
    }

    /** The one state object for these property values, so states compare by identity as in the game. */
    public BlockState stateOf(Map<Property<?>, Comparable<?>> values) {
        return states.computeIfAbsent(Map.copyOf(values), v -> new BlockState(this, v));
    }

    public BlockState m_49966_() { // defaultBlockState
        return stateOf(defaults);
    }

    public Item m_5456_() { // asItem (air when the block has no item)
        return item != null ? item : Items.f_41852_;
    }

    /** Links the block to its item (called by BlockItem). */
    public void setItem(Item item) {
        if (this.item == null) this.item = item;
    }

    public String m_7705_() { // getDescriptionId
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(this);
        return id == null ? "block.unregistered" : "block." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }

    public boolean m_7898_(BlockState state, Level level, BlockPos pos) { // canSurvive (always, unless overridden)
        return true;
    }

    public FluidState fluidState(BlockState state) {
        return (properties.fluid != null ? properties.fluid : Fluids.f_76191_).m_76145_();
    }

    /** The items the block drops when broken (its own item, if it has one; the tool is not checked here, as in the game). */
    public static List<ItemStack> m_49874_(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity,
                                           Entity entity, ItemStack tool) { // getDrops
        Item item = state.m_60734_().m_5456_();
        if (item == Items.f_41852_) return List.of();
        return List.of(new ItemStack(item));
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(this);
        return "Block{" + id + "}";
    }

    /** The block's behaviour settings (BlockBehaviour.Properties in the game). */
    public static class Properties {
        public VoxelShape shape = Shapes.m_83144_();
        public boolean collision = true;
        public boolean replaceable;
        public boolean requiresTool;
        public boolean air;
        public Fluid fluid;
        public SoundType sound = SoundType.STONE;
        public int light;

        public Properties shape(VoxelShape shape) {
            this.shape = shape;
            return this;
        }

        public Properties noCollision() {
            collision = false;
            return this;
        }

        public Properties replaceable() {
            replaceable = true;
            return this;
        }

        public Properties requiresTool() {
            requiresTool = true;
            return this;
        }

        public Properties sound(SoundType sound) {
            this.sound = sound;
            return this;
        }

        public Properties light(int level) {
            light = level;
            return this;
        }

        /** Air: no shape, replaceable. */
        public Properties air() {
            air = true;
            return shape(Shapes.m_83040_()).noCollision().replaceable();
        }

        /** A liquid block of this fluid: no shape, replaceable. */
        public Properties liquid(Fluid fluid) {
            this.fluid = fluid;
            return shape(Shapes.m_83040_()).noCollision().replaceable();
        }
    }
}
