// Stand-in for Forge's ForgeRegistries: the item, block and menu type registries under Forge's names (not the real class).
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class ForgeRegistries {
    public static final Registry<Item> ITEMS = BuiltInRegistries.f_257033_;
    public static final Registry<Block> BLOCKS = BuiltInRegistries.f_256975_;
    public static final Registry<MenuType<?>> MENU_TYPES = new Registry<>(null);
}
