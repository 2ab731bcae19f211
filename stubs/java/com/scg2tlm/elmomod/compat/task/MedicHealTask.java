// Stand-in for scg2_maid_compat's MedicHealTask: finds whom a medic maid should heal (the nearest hurt player within 16 blocks).
package com.scg2tlm.elmomod.compat.task;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.Comparator;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class MedicHealTask {
    public static Optional<LivingEntity> findTarget(EntityMaid maid) {
        return maid.m_9236_().m_45976_(Player.class, maid.m_20191_().m_82400_(16)).stream()
                .filter(p -> p.m_6084_() && p.m_21223_() < p.m_21233_())
                .min(Comparator.comparingDouble(p -> p.m_20280_(maid)))
                .map(p -> (LivingEntity) p);
    }
}
