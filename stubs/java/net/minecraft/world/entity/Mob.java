// Stand-in for Minecraft's Mob: server-side brain and navigation ticking, attack target, home restriction, item pickup (not the real class).
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private final PathNavigation navigation;
    private LivingEntity target;
    private BlockPos restrictCenter = BlockPos.f_121853_;
    private float restrictRadius = -1.0F;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        navigation = new PathNavigation(this);
    }

    public PathNavigation m_21573_() { // getNavigation
        return navigation;
    }

    public LivingEntity m_5448_() { // getTarget
        return target;
    }

    public void m_6710_(LivingEntity target) { // setTarget
        this.target = target;
    }

    /** Each server tick: the brain, then the navigation, then picking up items within reach. */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void serverAiStep() {
        if (!(m_9236_() instanceof ServerLevel level)) return;
        ((Brain) m_6274_()).tick(level, this);
        navigation.tick();
        if (canPickUpLoot() && m_6084_()) {
            for (ItemEntity item : level.m_45976_(ItemEntity.class, m_20191_().m_82377_(1.0, 0.0, 1.0))) {
                if (!item.isRemoved() && !item.m_32055_().m_41619_() && !item.hasPickUpDelay()) pickUp(item);
            }
        }
    }

    /** Whether this mob picks up items it touches (none do unless they override this). */
    protected boolean canPickUpLoot() {
        return false;
    }

    /** Every item pickup of a mob goes through here. */
    public void pickUp(Entity entity) {
        if (entity instanceof ItemEntity item) pickUpItem(item);
    }

    protected void pickUpItem(ItemEntity item) {
    }

    // ---- home restriction ----

    public boolean m_21536_() { // hasRestriction
        return restrictRadius != -1.0F;
    }

    public boolean m_21444_(BlockPos pos) { // isWithinRestriction
        return restrictRadius == -1.0F || restrictCenter.m_123331_(pos) < (double) (restrictRadius * restrictRadius);
    }

    public void m_21446_(BlockPos center, int radius) { // restrictTo
        restrictCenter = center;
        restrictRadius = radius;
    }

    public BlockPos m_21534_() { // getRestrictCenter
        return restrictCenter;
    }

    public float m_21535_() { // getRestrictRadius
        return restrictRadius;
    }

    public void clearRestriction() {
        restrictRadius = -1.0F;
    }
}
