// Stand-in for TLM's InitItems: TLM's items the mod meets, registered under their ids (not the real class).
package com.github.tartaricacid.touhoulittlemaid.init;

import com.github.tartaricacid.touhoulittlemaid.item.ItemChair;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class InitItems {
    /** The cushion: places a chair. */
    public static final ItemChair CHAIR = BuiltInRegistries.f_257033_.register(
            new ResourceLocation("touhou_little_maid", "chair"), new ItemChair(new Item.Properties()));

    private InitItems() {
    }
}
