// Stand-in for Minecraft's Animal: an ageable mob that eats wheat (not the real class).
package net.minecraft.world.entity.animal;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Animal extends AgeableMob {
    public Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    public boolean m_6898_(ItemStack stack) { // isFood
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        return id != null && "minecraft".equals(id.m_135827_()) && "wheat".equals(id.m_135815_());
    }

    /** No breeding here, so an animal is never already in love. */
    public boolean m_5957_() { // canFallInLove
        return true;
    }
}
