// Stand-in for Minecraft's Items: the vanilla items the mod and its tests use, registered by id (not the real class).
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.block.Blocks;

/**
 * Unlike Minecraft's Items, registers only a few items, and most tools go into the registry from
 * the static block with no field of their own.
 */
public class Items {
    public static final Item f_41852_ = reg("air", new Item(new Item.Properties())); // AIR
    public static final Item f_41909_ = Blocks.f_50130_.m_5456_(); // SUGAR_CANE
    public static final Item f_42000_ = Blocks.f_50081_.m_5456_(); // TORCH
    public static final Item f_42206_ = Blocks.SUNFLOWER.m_5456_(); // SUNFLOWER
    /**
     * Minecraft makes cocoa beans, carrot and wheat seeds name-keeping block items that use their
     * own item description id; here they are plain BlockItems, so they report the planted block's
     * description id.
     */
    public static final Item f_42533_ = reg("cocoa_beans", new BlockItem(Blocks.COCOA, new Item.Properties())); // COCOA_BEANS
    public static final Item f_42619_ = reg("carrot", new BlockItem(Blocks.CARROTS, new Item.Properties().m_41489_(new FoodProperties(3)))); // CARROT
    public static final Item WHEAT_SEEDS = reg("wheat_seeds", new BlockItem(Blocks.WHEAT, new Item.Properties()));
    public static final Item f_42406_ = reg("bread", new Item(new Item.Properties().m_41489_(new FoodProperties(5)))); // BREAD
    public static final Item f_42410_ = reg("apple", new Item(new Item.Properties().m_41489_(new FoodProperties(4)))); // APPLE
    public static final Item f_42411_ = reg("bow", new Item(new Item.Properties().m_41503_(384))); // BOW
    public static final Item f_42717_ = reg("crossbow", new Item(new Item.Properties().m_41503_(465))); // CROSSBOW
    public static final Item f_42713_ = reg("trident", new Item(new Item.Properties().m_41503_(250))); // TRIDENT
    public static final Item f_42740_ = reg("shield", new Item(new Item.Properties().m_41503_(336))); // SHIELD
    public static final Item f_42416_ = reg("iron_ingot", new Item(new Item.Properties())); // IRON_INGOT
    public static final Item f_42418_ = reg("netherite_ingot", new Item(new Item.Properties())); // NETHERITE_INGOT
    public static final Item f_42446_ = reg("bucket", new Item(new Item.Properties().m_41487_(16))); // BUCKET
    public static final Item f_42447_ = reg("water_bucket", new Item(new Item.Properties().m_41487_(1))); // WATER_BUCKET
    public static final Item f_42523_ = reg("fishing_rod", new Item(new Item.Properties().m_41503_(64))); // FISHING_ROD
    public static final Item f_42524_ = reg("clock", new Item(new Item.Properties())); // CLOCK
    public static final Item f_42574_ = reg("shears", new Item(new Item.Properties().m_41503_(238))); // SHEARS
    public static final Item f_42590_ = reg("glass_bottle", new Item(new Item.Properties())); // GLASS_BOTTLE
    public static final Item OAK_BOAT = reg("oak_boat", new Item(new Item.Properties().m_41487_(1)));
    public static final Item OAK_CHEST_BOAT = reg("oak_chest_boat", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42385_ = reg("iron_pickaxe", new PickaxeItem(Tiers.IRON, 1, -2.8F, new Item.Properties())); // IRON_PICKAXE
    public static final Item f_42386_ = reg("iron_axe", new AxeItem(Tiers.IRON, 6.0F, -3.1F, new Item.Properties())); // IRON_AXE

    static {
        String[] names = {"wooden", "stone", "iron", "diamond", "golden", "netherite"};
        float[] axeDamage = {6, 7, 6, 5, 6, 5};
        float[] axeSpeed = {-3.2F, -3.2F, -3.1F, -3.0F, -3.0F, -3.0F};
        for (Tiers t : Tiers.values()) {
            String n = names[t.ordinal()] + "_";
            reg(n + "sword", new SwordItem(t, 3, -2.4F, new Item.Properties()));
            reg(n + "shovel", new ShovelItem(t, 1.5F, -3.0F, new Item.Properties()));
            reg(n + "hoe", new HoeItem(t, (int) -t.m_6631_(), Math.min(0, t.m_6631_() - 3.0F), new Item.Properties()));
            if (t == Tiers.IRON) continue;
            reg(n + "pickaxe", new PickaxeItem(t, 1, -2.8F, new Item.Properties()));
            reg(n + "axe", new AxeItem(t, axeDamage[t.ordinal()], axeSpeed[t.ordinal()], new Item.Properties()));
        }
    }

    private static <T extends Item> T reg(String id, T item) {
        return BuiltInRegistries.f_257033_.register(new ResourceLocation(id), item);
    }
}
