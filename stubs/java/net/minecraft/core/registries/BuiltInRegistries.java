// Stand-in for Minecraft's BuiltInRegistries: the game's registries of items, blocks, entity types... (not the real class).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;

public class BuiltInRegistries {
    public static final Registry<Item> f_257033_ = new Registry<>("minecraft:air"); // ITEM
    public static final Registry<Item> ITEM = f_257033_;
    public static final Registry<Block> f_256975_ = new Registry<>("minecraft:air"); // BLOCK
    public static final Registry<EntityType<?>> f_256780_ = new Registry<>(null); // ENTITY_TYPE
    public static final Registry<Activity> f_256785_ = new Registry<>(null); // ACTIVITY
    public static final Registry<Enchantment> f_256876_ = new Registry<>(null); // ENCHANTMENT
    private static boolean bootstrapped;

    /** Loads the classes that fill the registries (Items loads Blocks), once, on the first lookup. */
    public static void bootstrap() {
        if (bootstrapped) return;
        bootstrapped = true;
        try {
            Class.forName(Items.class.getName());
            Class.forName(Enchantments.class.getName());
            Class.forName(Activity.class.getName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
