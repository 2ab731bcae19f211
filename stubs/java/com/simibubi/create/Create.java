// Stand-in for Create's mod class: declares the mod "create" and registers the one block the add-on looks up by id, create:hand_crank (a block facing the side it is worked from).
package com.simibubi.create;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraftforge.fml.common.Mod;

@Mod("create")
public class Create {
    public Create() {
        ResourceLocation id = new ResourceLocation("create", "hand_crank");
        Block crank = BuiltInRegistries.f_256975_.register(id, new Block(new Block.Properties()) {
            {
                addProperty(BlockStateProperties.f_61372_, Direction.NORTH);
            }
        });
        BuiltInRegistries.f_257033_.register(id, new BlockItem(crank, new Item.Properties()));
    }
}
