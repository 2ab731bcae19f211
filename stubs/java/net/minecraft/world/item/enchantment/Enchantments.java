// Stand-in for Minecraft's Enchantments: the vanilla enchantments the mod reads (not the real class).
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Enchantments {
    public static final Enchantment f_44985_ = register("silk_touch"); // SILK_TOUCH
    public static final Enchantment f_44987_ = register("fortune"); // BLOCK_FORTUNE

    private static Enchantment register(String id) {
        return BuiltInRegistries.f_256876_.register(new ResourceLocation(id), new Enchantment());
    }
}
