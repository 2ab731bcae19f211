// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod plays (not the real class).
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final Holder<SoundEvent> f_12490_ = Holder.m_205709_(new SoundEvent(new ResourceLocation("ui.button.click"))); // UI_BUTTON_CLICK
    public static final SoundEvent f_12639_ = new SoundEvent(new ResourceLocation("entity.item.pickup")); // sound of taking a chair back
}
