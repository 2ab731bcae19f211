// Stand-in for Minecraft's Enchantment: a kind of enchantment, known by its registry id (not the real class).
package net.minecraft.world.item.enchantment;

public class Enchantment {
}
