// Stand-in: plain replacement for the host class the mod calls (not the real one).
package com.github.tartaricacid.touhoulittlemaid.entity.ai.brain.task;

public abstract class MaidCheckRateTask extends net.minecraft.world.entity.ai.behavior.Behavior<com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid> {
}
