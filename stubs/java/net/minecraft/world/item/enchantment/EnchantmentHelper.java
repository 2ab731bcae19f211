// Stand-in for Minecraft's EnchantmentHelper: reads the enchantments stored in a stack's tag (not the real class).
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import java.util.LinkedHashMap;
import java.util.Map;

public class EnchantmentHelper {
    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) { // getEnchantments
        Map<Enchantment, Integer> out = new LinkedHashMap<>();
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return out;
        // Minecraft reads an enchanted book's StoredEnchantments instead; this stub always reads
        // Enchantments.
        ListTag list = tag.m_128437_("Enchantments", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.m_128728_(i);
            BuiltInRegistries.f_256876_.m_6612_(ResourceLocation.m_135820_(e.m_128461_("id")))
                    .ifPresent(ench -> out.put(ench, e.m_128451_("lvl")));
        }
        return out;
    }
}
