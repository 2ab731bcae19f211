// Stand-in for Minecraft's TamableAnimal: an animal with an owner's UUID and a sitting pose (not the real class).
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public abstract class TamableAnimal extends Animal {
    private UUID ownerUUID;
    private boolean inSittingPose;

    public TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    public UUID m_21805_() { // getOwnerUUID
        return ownerUUID;
    }

    public void setOwnerUUID(UUID ownerUUID) {
        this.ownerUUID = ownerUUID;
    }

    /** The owning player in this entity's level, or null when absent. */
    public LivingEntity m_269323_() { // getOwner
        if (ownerUUID == null || m_9236_() == null) return null;
        AABB everywhere = new AABB(-3.0E7, -1.0E4, -3.0E7, 3.0E7, 1.0E4, 3.0E7);
        for (Player p : m_9236_().m_45976_(Player.class, everywhere)) {
            if (ownerUUID.equals(p.m_20148_())) return p;
        }
        return null;
    }

    public boolean m_21830_(LivingEntity entity) { // isOwnedBy
        return entity != null && entity.m_20148_().equals(ownerUUID);
    }

    public boolean m_21825_() { // isInSittingPose
        return inSittingPose;
    }

    public void m_21837_(boolean sitting) { // setInSittingPose
        this.inSittingPose = sitting;
    }
}
