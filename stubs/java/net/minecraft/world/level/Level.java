// Stand-in for Minecraft's Level: a map of block states, a list of entities, time, and the lookups and ray casts over them (not the real class).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public abstract class Level {
    private static final ResourceKey<?> DIMENSION = ResourceKey.m_135788_(new ResourceLocation("dimension"));
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(DIMENSION, new ResourceLocation("overworld")); // OVERWORLD
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(DIMENSION, new ResourceLocation("the_nether")); // NETHER
    private static final int MIN_Y = -64;
    private static final int MAX_Y = 320;

    public final boolean f_46443_; // isClientSide
    protected final World world;
    private final RandomSource random = RandomSource.m_216327_();

    /** What a server level and the client level mirroring it share: blocks, entities, time. */
    protected static final class World {
        public final Map<Long, BlockState> blocks = new HashMap<>();
        public final Map<Long, BlockEntity> blockEntities = new HashMap<>();
        public final Map<Long, Integer> lights = new HashMap<>();
        public final List<Entity> entities = new ArrayList<>();
        public final Level owner;
        int top = MIN_Y;
        public long gameTime;
        public long dayTime;

        World(Level owner) {
            this.owner = owner;
        }
    }

    /** mirror: the level whose blocks, entities and time this one shows (null for a level of its own). */
    protected Level(boolean clientSide, Level mirror) {
        this.f_46443_ = clientSide;
        this.world = mirror == null ? new World(this) : mirror.world;
    }

    public boolean m_5776_() { // isClientSide
        return f_46443_;
    }

    public boolean isClientSide() {
        return f_46443_;
    }

    public ResourceKey<Level> m_46472_() { // dimension
        // Always the overworld key here, whatever the level; in the game each level returns its
        // own dimension key, such as the nether key for a nether level.
        return f_46428_;
    }

    public int m_141937_() { // getMinBuildHeight
        return MIN_Y;
    }

    public boolean m_46749_(BlockPos pos) { // isLoaded (everything within the build height)
        // In the game a position must also lie in a loaded chunk; here every position from -64 up
        // to 319 counts as loaded.
        return pos.m_123342_() >= MIN_Y && pos.m_123342_() < MAX_Y;
    }

    public boolean m_46739_(BlockPos pos) { // hasChunkAt
        return m_46749_(pos);
    }

    public BlockState m_8055_(BlockPos pos) { // getBlockState (air where nothing is set)
        BlockState s = world.blocks.get(pos.m_121878_());
        return s != null ? s : Blocks.f_50016_.m_49966_();
    }

    public FluidState m_6425_(BlockPos pos) { // getFluidState
        return m_8055_(pos).m_60819_();
    }

    /** Sets the state (flags are not used); false outside the build height or if nothing changes. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) { // setBlock
        // With flags ignored, no neighbour updates or client sync follow a change, unlike the
        // game, where flags 1 and 2 trigger them.
        if (!m_46749_(pos) || m_8055_(pos) == state) return false;
        long key = pos.m_121878_();
        if (state.m_60795_()) world.blocks.remove(key);
        else world.blocks.put(key, state);
        world.top = Math.max(world.top, pos.m_123342_());
        int light = state.m_60734_().properties.light;
        if (light > 0) world.lights.put(key, light);
        else world.lights.remove(key);
        // Any change drops the block entity at this spot and none is made for the new state,
        // whereas the game creates one for blocks that have one.
        world.blockEntities.remove(key);
        return true;
    }

    public boolean m_46961_(BlockPos pos, boolean dropBlock) { // destroyBlock
        return m_46953_(pos, dropBlock, null);
    }

    /** Removes the block (a liquid stays); with dropBlock, its drops fall as item entities. */
    public boolean m_46953_(BlockPos pos, boolean dropBlock, Entity breaker) { // destroyBlock
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        if (dropBlock && this instanceof ServerLevel server) {
            for (ItemStack drop : Block.m_49874_(state, server, pos, m_7702_(pos), breaker, ItemStack.f_41583_)) {
                ItemEntity item = new ItemEntity(this, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, drop);
                item.setPickUpDelay(10);
                m_7967_(item);
            }
        }
        return m_7731_(pos, state.m_278721_() ? state : Blocks.f_50016_.m_49966_(), 3);
    }

    public BlockEntity m_7702_(BlockPos pos) { // getBlockEntity
        return world.blockEntities.get(pos.m_121878_());
    }

    public void m_151523_(BlockEntity blockEntity) { // setBlockEntity
        world.blockEntities.put(blockEntity.m_58899_().m_121878_(), blockEntity);
    }

    /** Sky light (15 by day, 4 at night) where nothing solid is above, or light from torches and fire fading by distance. */
    public int m_46803_(BlockPos pos) { // getMaxLocalRawBrightness
        int light = 0;
        for (Map.Entry<Long, Integer> e : world.lights.entrySet()) {
            BlockPos p = BlockPos.m_122022_(e.getKey());
            // Block light is the source level minus the Manhattan distance, so a torch (14) three
            // blocks away gives 11; unlike the game's light engine, solid blocks in between do not
            // stop it.
            int d = Math.abs(p.m_123341_() - pos.m_123341_()) + Math.abs(p.m_123342_() - pos.m_123342_()) + Math.abs(p.m_123343_() - pos.m_123343_());
            light = Math.max(light, e.getValue() - d);
        }
        for (int y = pos.m_123342_() + 1; y <= world.top; y++) {
            if (m_8055_(new BlockPos(pos.m_123341_(), y, pos.m_123343_())).m_280555_()) return light;
        }
        long t = m_46468_() % 24000L;
        return Math.max(light, t >= 13000 && t < 23000 ? 4 : 15);
    }

    public long m_46467_() { // getGameTime
        return world.gameTime;
    }

    public long m_46468_() { // getDayTime
        return world.dayTime;
    }

    public RandomSource m_213780_() { // getRandom
        return random;
    }

    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) { // playSound (no audio here)
    }

    /** Adds the entity (its level becomes the server level of this world); false if already there. */
    public boolean m_7967_(Entity entity) { // addFreshEntity
        if (world.entities.contains(entity)) return false;
        entity.setLevel(world.owner);
        world.entities.add(entity);
        return true;
    }

    public Entity m_6815_(int id) { // getEntity
        for (Entity e : world.entities) {
            if (e.m_19879_() == id && !e.isRemoved()) return e;
        }
        return null;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) { // getEntitiesOfClass
        List<T> out = new ArrayList<>();
        for (Entity e : world.entities) {
            if (type.isInstance(e) && !e.isRemoved() && e.m_20191_().m_82381_(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { // getEntitiesOfClass
        return m_6443_(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return m_45976_(type, box);
    }

    public List<Entity> m_45933_(Entity except, AABB box) { // getEntities
        return m_6443_(Entity.class, box, e -> e != except);
    }

    /** True if no block collision box overlaps box (entities do not block here). */
    public boolean m_45756_(Entity entity, AABB box) { // noCollision
        // The entity argument is ignored here, whereas the game uses it for the collision context
        // and also tests hard entity collisions and the world border.
        for (int x = (int) Math.floor(box.f_82288_); x <= (int) Math.floor(box.f_82291_); x++) {
            for (int y = (int) Math.floor(box.f_82289_); y <= (int) Math.floor(box.f_82292_); y++) {
                for (int z = (int) Math.floor(box.f_82290_); z <= (int) Math.floor(box.f_82293_); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    for (AABB b : m_8055_(pos).m_60812_(this, pos).m_83299_()) {
                        if (b.m_82386_(x, y, z).m_82381_(box)) return false;
                    }
                }
            }
        }
        return true;
    }

    public boolean m_45772_(AABB box) { // noCollision
        return m_45756_(null, box);
    }

    public boolean m_45786_(Entity entity) { // noCollision
        return m_45756_(entity, entity.m_20191_());
    }

    /** Walks the blocks along the ray and returns the first hit on a collision or outline shape (water counts with a fluid mode), else a miss at the end. */
    public BlockHitResult m_45547_(ClipContext ctx) { // clip
        Vec3 from = ctx.from;
        double dx = ctx.to.f_82479_ - from.f_82479_, dy = ctx.to.f_82480_ - from.f_82480_, dz = ctx.to.f_82481_ - from.f_82481_;
        int x = (int) Math.floor(from.f_82479_), y = (int) Math.floor(from.f_82480_), z = (int) Math.floor(from.f_82481_);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tx = boundary(from.f_82479_, dx, x), ty = boundary(from.f_82480_, dy, y), tz = boundary(from.f_82481_, dz, z);
        while (true) {
            BlockHitResult hit = clipBlock(ctx, new BlockPos(x, y, z), dx, dy, dz);
            if (hit != null) return hit;
            if (tx > 1 && ty > 1 && tz > 1) break;
            if (tx <= ty && tx <= tz) {
                x += sx;
                tx += Math.abs(1 / dx);
            } else if (ty <= tz) {
                y += sy;
                ty += Math.abs(1 / dy);
            } else {
                z += sz;
                tz += Math.abs(1 / dz);
            }
        }
        Direction dir = Math.abs(dx) >= Math.abs(dy) && Math.abs(dx) >= Math.abs(dz) ? (dx > 0 ? Direction.EAST : Direction.WEST)
                : Math.abs(dy) >= Math.abs(dz) ? (dy > 0 ? Direction.UP : Direction.DOWN) : (dz > 0 ? Direction.SOUTH : Direction.NORTH);
        return BlockHitResult.m_82426_(ctx.to, dir.m_122424_(), BlockPos.m_274446_(ctx.to));
    }

    /** Ray fraction at which the ray first leaves cell c along one axis (beyond 1 if never). */
    private static double boundary(double start, double d, int c) {
        if (d == 0) return Double.POSITIVE_INFINITY;
        return ((d > 0 ? c + 1 : c) - start) / d;
    }

    private BlockHitResult clipBlock(ClipContext ctx, BlockPos pos, double dx, double dy, double dz) {
        BlockState state = m_8055_(pos);
        // VISUAL is treated as OUTLINE here; the game uses each block's visual shape for it.
        VoxelShape shape = ctx.block == ClipContext.Block.COLLIDER ? state.m_60812_(this, pos) : state.m_60651_(this, pos, null);
        List<AABB> boxes = new ArrayList<>(shape.m_83299_());
        // Any fluid counts as a full cube for both SOURCE_ONLY and ANY, whereas the game uses the
        // fluid's own shape and skips flowing fluid with SOURCE_ONLY.
        if (ctx.fluid != ClipContext.Fluid.NONE && !state.m_60819_().m_76178_()) boxes.add(new AABB(0, 0, 0, 1, 1, 1));
        Vec3 from = ctx.from;
        double best = Double.POSITIVE_INFINITY;
        Direction face = null;
        for (AABB local : boxes) {
            AABB b = local.m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            double[] lo = {b.f_82288_ - from.f_82479_, b.f_82289_ - from.f_82480_, b.f_82290_ - from.f_82481_};
            double[] hi = {b.f_82291_ - from.f_82479_, b.f_82292_ - from.f_82480_, b.f_82293_ - from.f_82481_};
            double[] d = {dx, dy, dz};
            double enter = 0, exit = 1;
            int axis = -1;
            for (int i = 0; i < 3 && enter <= exit; i++) {
                if (d[i] == 0) {
                    if (lo[i] > 0 || hi[i] < 0) enter = 2;
                    continue;
                }
                double t1 = (d[i] > 0 ? lo[i] : hi[i]) / d[i], t2 = (d[i] > 0 ? hi[i] : lo[i]) / d[i];
                if (t1 > enter) {
                    enter = t1;
                    axis = i;
                }
                exit = Math.min(exit, t2);
            }
            if (enter <= exit && enter < best) {
                best = enter;
                face = axis < 0 ? null : axis == 0 ? (dx > 0 ? Direction.WEST : Direction.EAST)
                        : axis == 1 ? (dy > 0 ? Direction.DOWN : Direction.UP) : (dz > 0 ? Direction.NORTH : Direction.SOUTH);
            }
        }
        if (best == Double.POSITIVE_INFINITY) return null;
        Vec3 at = new Vec3(from.f_82479_ + dx * best, from.f_82480_ + dy * best, from.f_82481_ + dz * best);
        return new BlockHitResult(at, face == null ? Direction.UP : face, pos, face == null);
    }
}
