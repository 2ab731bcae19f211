// Stand-in for Minecraft's Attributes: the attribute constants (not the real class).
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    public static final Attribute f_22281_ = new Attribute("generic.attack_damage"); // ATTACK_DAMAGE
    public static final Attribute f_22283_ = new Attribute("generic.attack_speed"); // ATTACK_SPEED

    private Attributes() {
    }
}
