// Stand-in for Kaleidoscope Cookery's mod class (package and class name are the stand-in's own): declares the mod "kaleidoscope_cookery" and registers the block Maid Restaurant's cooks sit on, kaleidoscope_cookery:cook_stool_oak.
package com.github.ysbbbbbb.kaleidoscopecookery;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.fml.common.Mod;

@Mod("kaleidoscope_cookery")
public class KaleidoscopeCookery {
    public KaleidoscopeCookery() {
        ResourceLocation id = new ResourceLocation("kaleidoscope_cookery", "cook_stool_oak");
        Block stool = BuiltInRegistries.f_256975_.register(id, new Block(new Block.Properties()));
        BuiltInRegistries.f_257033_.register(id, new BlockItem(stool, new Item.Properties()));
    }
}
