// Stand-in for Minecraft's Tier: a tool material (not the real class).
package net.minecraft.world.item;

public interface Tier {
    int m_6609_(); // getUses

    float m_6624_(); // getSpeed

    float m_6631_(); // getAttackDamageBonus

    int m_6604_(); // getLevel
}
