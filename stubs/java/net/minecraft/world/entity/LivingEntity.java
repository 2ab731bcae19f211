// Stand-in for Minecraft's LivingEntity: health, hurt and fall damage, hand items, brain, gravity; posts LivingTickEvent each tick (not the real class).
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEvent;

/**
 * Adds health, hand items, the last attacker and a brain, with damage, attribute values and
 * movement much simpler than in Minecraft.
 */
public abstract class LivingEntity extends Entity {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Brain<?> brain = new Brain<>();
    private float health;
    private float maxHealth = 20.0F;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    public int f_20921_; // hurtTime (ticks left of the hurt flash)
    public InteractionHand swingingArm;

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        health = maxHealth;
        m_274367_(0.6F);
    }

    // ---- health and damage ----

    public float m_21223_() { // getHealth
        return health;
    }

    public float m_21233_() { // getMaxHealth
        return maxHealth;
    }

    public void setHealth(float health) {
        this.health = Math.max(0, Math.min(maxHealth, health));
    }

    /** Also sets health to the new maximum. */
    public void setMaxHealth(float maxHealth) {
        this.maxHealth = maxHealth;
        this.health = maxHealth;
    }

    @Override
    public boolean m_6084_() { // isAlive
        return !isRemoved() && health > 0;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) { // hurt
        // Refuses all damage while hurtTime is above zero; Minecraft instead lets a stronger hit
        // through during its invulnerability window and applies armour, knockback and Forge's hurt
        // events, none of which happen here.
        if (m_9236_() == null || m_9236_().f_46443_ || !m_6084_() || f_20921_ > 0) return false;
        setHealth(health - amount);
        f_20921_ = 10;
        f_19864_ = true;
        if (source.getEntity() instanceof LivingEntity attacker) {
            lastHurtByMob = attacker;
            lastHurtByMobTimestamp = f_19797_;
        }
        if (health <= 0) die(source);
        return true;
    }

    /** Dead entities other than players leave the level. */
    protected void die(DamageSource source) {
        // Removes the entity at once, with no death animation, loot drop or Forge death event as
        // in Minecraft.
        m_146870_();
    }

    @Override
    protected void causeFallDamage(float distance) {
        int damage = (int) Math.ceil(distance - 3.0F);
        if (damage > 0) m_6469_(m_269291_().fall(), damage);
    }

    public LivingEntity m_21188_() { // getLastHurtByMob
        return lastHurtByMob;
    }

    public int m_21213_() { // getLastHurtByMobTimestamp (tickCount when hurt)
        return lastHurtByMobTimestamp;
    }

    /** The attribute's value: a base of 1 plus the main-hand item's modifiers for it. */
    public double m_21133_(Attribute attribute) { // getAttributeValue
        double value = 1.0;
        for (Map.Entry<?, AttributeModifier> e : m_21205_().m_41638_(EquipmentSlot.MAINHAND).entries()) {
            // Every modifier is added to the value whatever its operation, unlike Minecraft, which
            // scales the value by multiplying modifiers.
            if (e.getKey() == attribute) value += e.getValue().m_22218_();
        }
        return value;
    }

    /** Hits target for the attack damage attribute: 1 + the main-hand item's attack damage. */
    public boolean m_7327_(Entity target) { // doHurtTarget
        return target.m_6469_(m_269291_().m_269333_(this), (float) m_21133_(Attributes.f_22281_));
    }

    public void m_6674_(InteractionHand hand) { // swing
        swingingArm = hand;
    }

    // ---- equipment ----

    public ItemStack m_6844_(EquipmentSlot slot) { // getItemBySlot
        return equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) { // setItemSlot
        equipment.put(slot, stack);
    }

    public ItemStack m_21205_() { // getMainHandItem
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    public ItemStack m_21206_() { // getOffhandItem
        return m_6844_(EquipmentSlot.OFFHAND);
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) { // setItemInHand
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    // ---- senses ----

    public Brain<?> m_6274_() { // getBrain
        return brain;
    }

    /** True when no block lies between the two entities' eyes (within 128 blocks). */
    public boolean m_142582_(Entity other) { // hasLineOfSight
        if (other.m_9236_() != m_9236_()) return false;
        Vec3 from = m_146892_();
        Vec3 to = other.m_146892_();
        if (from.m_82557_(to) > 128.0 * 128.0) return false;
        return m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .m_6662_() != HitResult.Type.BLOCK;
    }

    // ---- ticking ----

    @Override
    public void tick() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.tick();
        if (isRemoved()) return;
        if (f_20921_ > 0) f_20921_--;
        if (lastHurtByMob != null && f_19797_ - lastHurtByMobTimestamp > 100) lastHurtByMob = null;
        aiStep();
    }

    protected void aiStep() {
        if (!m_9236_().f_46443_) serverAiStep();
        if (!m_20159_()) travel();
    }

    protected void serverAiStep() {
    }

    /** Gravity, collision-stopped movement and friction. */
    protected void travel() {
        Vec3 d = getDeltaMovement();
        move(d.f_82479_, d.f_82480_, d.f_82481_);
        d = getDeltaMovement();
        double friction = m_20096_() ? 0.546 : 0.91;
        m_20334_(d.f_82479_ * friction, (d.f_82480_ - 0.08) * 0.98, d.f_82481_ * friction);
    }

    public void jumpFromGround() {
        if (!m_20096_()) return;
        Vec3 d = getDeltaMovement();
        m_20334_(d.f_82479_, 0.42, d.f_82481_);
    }
}
