// Stand-in for Minecraft's Entity: level, id, UUID, position, motion with block collision, fall distance, riding (not the real class).
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps an entity's position, motion, riding links and saved fields in plain fields, with movement
 * checked only against block collision shapes in this stub; subclasses hook in through
 * causeFallDamage, baseTick and the save-data methods.
 */
public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private static final DamageSources DAMAGE_SOURCES = new DamageSources();

    private final EntityType<?> type;
    private final SynchedEntityData entityData = new SynchedEntityData();
    private final List<Entity> passengers = new ArrayList<>();
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private double dx, dy, dz;
    private boolean onGround;
    private boolean removed;
    private Entity vehicle;
    private float maxUpStep;
    public int f_19797_; // tickCount
    public float f_19789_; // fallDistance
    public float f_19787_; // walkDist
    public boolean f_19864_; // hurtMarked (motion changed, needs sending)

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    /** Called by the level when the entity is added to it. */
    public void setLevel(Level level) {
        this.level = level;
    }

    public Level m_9236_() { // level
        return level;
    }

    public Level level() {
        return level;
    }

    public int m_19879_() { // getId
        return id;
    }

    public int getId() {
        return id;
    }

    public UUID m_20148_() { // getUUID
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public String m_20149_() { // getStringUUID
        return uuid.toString();
    }

    public String getStringUUID() {
        return m_20149_();
    }

    public EntityType<?> m_6095_() { // getType
        return type;
    }

    public Component m_7755_() { // getName
        return Component.m_237115_(type.getDescriptionId());
    }

    public SynchedEntityData m_20088_() { // getEntityData
        return entityData;
    }

    public DamageSources m_269291_() { // damageSources
        return DAMAGE_SOURCES;
    }

    // ---- position ----

    public double m_20185_() { // getX
        return x;
    }

    public double m_20186_() { // getY
        return y;
    }

    public double m_20189_() { // getZ
        return z;
    }

    public Vec3 m_20182_() { // position
        return new Vec3(x, y, z);
    }

    public Vec3 position() {
        return m_20182_();
    }

    public BlockPos m_20183_() { // blockPosition
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public void m_6034_(double x, double y, double z) { // setPos
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_6021_(double x, double y, double z) { // teleportTo
        m_6034_(x, y, z);
        f_19789_ = 0;
    }

    public EntityDimensions m_6972_(Pose pose) { // getDimensions
        return type.m_20680_();
    }

    public float m_20192_() { // getEyeHeight
        return m_6972_(Pose.STANDING).height * 0.85F;
    }

    public Vec3 m_146892_() { // getEyePosition
        return new Vec3(x, y + m_20192_(), z);
    }

    public AABB m_20191_() { // getBoundingBox
        return m_6972_(Pose.STANDING).makeBoundingBox(x, y, z);
    }

    public double m_20280_(Entity other) { // distanceToSqr
        double ax = x - other.x, ay = y - other.y, az = z - other.z;
        return ax * ax + ay * ay + az * az;
    }

    public double m_20238_(Vec3 pos) { // distanceToSqr
        return m_20182_().m_82557_(pos);
    }

    public float m_20270_(Entity other) { // distanceTo
        return (float) Math.sqrt(m_20280_(other));
    }

    // ---- motion ----

    public void m_20334_(double dx, double dy, double dz) { // setDeltaMovement
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    public Vec3 getDeltaMovement() {
        return new Vec3(dx, dy, dz);
    }

    public boolean m_20096_() { // onGround
        return onGround;
    }

    public float m_274421_() { // maxUpStep
        return maxUpStep;
    }

    public void m_274367_(float height) { // setMaxUpStep
        this.maxUpStep = height;
    }

    /**
     * Looks up the fluid in the block at the feet on every call, whereas Minecraft returns a flag
     * that the entity tick updates from every fluid the bounding box touches.
     */
    public boolean isInWater() {
        return level != null && level.m_8055_(m_20183_()).m_60819_().m_205070_(FluidTags.f_13131_);
    }

    /**
     * Moves by (mx, my, mz), stopped by blocks (Y first, then X, Z); climbs up to maxUpStep when
     * walking into a block; sets onGround, stops motion on blocked axes, and tracks the fall.
     */
    public void move(double mx, double my, double mz) {
        // Only block shapes stop the box here; Minecraft's move also collides with other entities'
        // collision boxes and the world border.
        double startX = x, startZ = z;
        double movedY = clip(1, my);
        y += movedY;
        double movedX = clip(0, mx);
        x += movedX;
        double movedZ = clip(2, mz);
        z += movedZ;
        boolean grounded = my < 0 && movedY != my;
        if ((movedX != mx || movedZ != mz) && maxUpStep > 0 && my <= 0 && (onGround || grounded)) {
            double bx = x, by = y, bz = z;
            x = bx - movedX; // back to where the horizontal move started
            z = bz - movedZ;
            double up = clip(1, maxUpStep);
            y += up;
            double sx = clip(0, mx);
            x += sx;
            double sz = clip(2, mz);
            z += sz;
            y += clip(1, -up);
            if (sx * sx + sz * sz > movedX * movedX + movedZ * movedZ + 1.0E-7) {
                movedX = sx;
                movedZ = sz;
                grounded = true;
            } else {
                x = bx;
                y = by;
                z = bz;
            }
        }
        onGround = grounded;
        if (movedX != mx) dx = 0;
        if (movedY != my) dy = 0;
        if (movedZ != mz) dz = 0;
        if (isInWater()) f_19789_ = 0;
        if (onGround) {
            if (f_19789_ > 0) {
                causeFallDamage(f_19789_);
                f_19789_ = 0;
            }
            double hx = x - startX, hz = z - startZ;
            f_19787_ += (float) Math.sqrt(hx * hx + hz * hz) * 0.6F;
        } else if (movedY < 0) {
            f_19789_ -= (float) movedY;
        }
    }

    /**
     * How far the box can go along one axis (0 x, 1 y, 2 z) before touching a block's collision
     * box; boxes it already overlaps do not stop it.
     */
    private double clip(int axis, double d) {
        if (d == 0 || level == null) return d;
        AABB box = m_20191_();
        double[] lo = {box.f_82288_, box.f_82289_, box.f_82290_};
        double[] hi = {box.f_82291_, box.f_82292_, box.f_82293_};
        double[] from = lo.clone(), to = hi.clone();
        if (d > 0) to[axis] += d;
        else from[axis] += d;
        for (int bx = (int) Math.floor(from[0]); bx <= (int) Math.floor(to[0]); bx++) {
            for (int by = (int) Math.floor(from[1]); by <= (int) Math.floor(to[1]); by++) {
                for (int bz = (int) Math.floor(from[2]); bz <= (int) Math.floor(to[2]); bz++) {
                    BlockPos pos = new BlockPos(bx, by, bz);
                    for (AABB b : level.m_8055_(pos).m_60812_(level, pos).m_83299_()) {
                        double[] s = {b.f_82288_ + bx, b.f_82289_ + by, b.f_82290_ + bz};
                        double[] t = {b.f_82291_ + bx, b.f_82292_ + by, b.f_82293_ + bz};
                        boolean across = true;
                        for (int i = 0; i < 3; i++) {
                            if (i != axis && (t[i] <= lo[i] || s[i] >= hi[i])) across = false;
                        }
                        if (!across) continue;
                        if (d > 0 && s[axis] >= hi[axis] - 1.0E-7) d = Math.min(d, Math.max(0, s[axis] - hi[axis]));
                        else if (d < 0 && t[axis] <= lo[axis] + 1.0E-7) d = Math.max(d, Math.min(0, t[axis] - lo[axis]));
                    }
                }
            }
        }
        return d;
    }

    protected void causeFallDamage(float distance) {
    }

    // ---- ticking, life ----

    /** Called by the level once per tick. */
    public void tick() {
        baseTick();
    }

    protected void baseTick() {
        f_19797_++;
        if (level != null && y < level.m_141937_() - 64) {
            m_146870_(); // fell out of the world
            return;
        }
        if (vehicle != null) {
            if (vehicle.isRemoved()) {
                m_8127_();
            } else {
                m_6034_(vehicle.x, vehicle.y + vehicle.getPassengersRidingOffset(), vehicle.z);
                f_19789_ = 0;
            }
        }
    }

    /**
     * Always refuses damage and changes nothing; Minecraft's base version also returns false but
     * first marks the entity hurt unless it is invulnerable to the source.
     */
    public boolean m_6469_(DamageSource source, float amount) { // hurt
        return false;
    }

    public boolean m_6084_() { // isAlive
        return !removed;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void m_146870_() { // discard
        removed = true;
        m_8127_();
        for (Entity p : new ArrayList<>(passengers)) p.m_8127_();
    }

    public void m_5496_(SoundEvent sound, float volume, float pitch) { // playSound (no audio here)
    }

    public ItemEntity m_19983_(ItemStack stack) { // spawnAtLocation
        if (stack.m_41619_() || level == null || level.f_46443_) return null;
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        item.setPickUpDelay(10);
        level.m_7967_(item);
        return item;
    }

    // ---- riding ----

    public Entity m_20202_() { // getVehicle
        return vehicle;
    }

    public boolean m_20159_() { // isPassenger
        return vehicle != null;
    }

    public List<Entity> m_20197_() { // getPassengers
        return List.copyOf(passengers);
    }

    public boolean m_7998_(Entity target, boolean force) { // startRiding
        if (target == this || target == vehicle) return false;
        if (!force && !target.canAddPassenger(this)) return false;
        m_8127_();
        vehicle = target;
        target.passengers.add(this);
        return true;
    }

    /** Gets off onto the top of the vehicle. */
    public void m_8127_() { // stopRiding
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            m_6034_(vehicle.x, vehicle.m_20191_().f_82292_, vehicle.z);
            vehicle = null;
        }
    }

    protected boolean canAddPassenger(Entity passenger) {
        return passengers.isEmpty();
    }

    /** Height above this entity's feet where a passenger's feet go. */
    public double getPassengersRidingOffset() {
        return m_6972_(Pose.STANDING).height * 0.75;
    }

    // ---- saving ----

    /** Writes the entity's state (position, UUID and the subclass's own data) into tag. */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Position goes under separate "X", "Y" and "Z" keys, while Minecraft writes a "Pos" list
        // of three doubles along with motion, rotation and other fields this stub leaves out.
        tag.m_128347_("X", x);
        tag.m_128347_("Y", y);
        tag.m_128347_("Z", z);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128362_("UUID", uuid);
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        // Expects the "X", "Y" and "Z" keys that saveWithoutId writes, not Minecraft's "Pos" list.
        m_6034_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"));
        f_19789_ = tag.m_128457_("FallDistance");
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        readAdditionalSaveData(tag);
    }

    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }
}
