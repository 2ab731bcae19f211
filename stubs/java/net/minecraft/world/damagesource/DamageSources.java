// Stand-in for Minecraft's DamageSources: makes the damage sources entities use (not the real class).
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;

public class DamageSources {
    public DamageSource m_269333_(LivingEntity attacker) { // mobAttack
        return new DamageSource("mob", attacker);
    }

    public DamageSource fall() {
        return new DamageSource("fall", null);
    }
}
