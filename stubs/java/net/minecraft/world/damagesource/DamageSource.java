// Stand-in for Minecraft's DamageSource: a damage kind and the entity that caused it (not the real class).
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String msgId;
    private final Entity entity;

    public DamageSource(String msgId, Entity entity) {
        this.msgId = msgId;
        this.entity = entity;
    }


    /** The entity responsible, or null (fall damage). */
    public Entity getEntity() {
        return entity;
    }

    @Override
    public String toString() {
        return msgId;
    }
}
