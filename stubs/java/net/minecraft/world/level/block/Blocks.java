// Stand-in for Minecraft's Blocks: the vanilla blocks the mod and its tests use, registered with their items and tags (not the real class).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Blocks {
    private static final TagKey<Block> C_ORES = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("c", "ores"));
    private static final TagKey<Block> C_LOGS = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("c", "logs"));
    /**
     * Every plant made by plant() shares this one shape, whereas in the game shapes differ by
     * plant and crop shapes grow with age.
     */
    private static final VoxelShape PLANT = Shapes.m_83048_(0.125, 0, 0.125, 0.875, 0.8125, 0.875);

    public static final Block f_50016_ = reg("air", new Block(new Block.Properties().air()), false); // AIR
    public static final Block f_49990_ = reg("water", new Block(new Block.Properties().liquid(Fluids.f_76193_)), false); // WATER
    public static final Block STONE = reg("stone", new Block(new Block.Properties().requiresTool()), true);
    public static final Block COBBLESTONE = reg("cobblestone", new Block(new Block.Properties().requiresTool()), true);
    public static final Block f_50493_ = soil("dirt", BlockTags.DIRT); // DIRT
    public static final Block f_50440_ = soil("grass_block", BlockTags.DIRT); // GRASS_BLOCK
    public static final Block f_50546_ = soil("coarse_dirt", BlockTags.DIRT); // COARSE_DIRT
    public static final Block f_50599_ = soil("podzol", BlockTags.DIRT); // PODZOL
    public static final Block f_50195_ = soil("mycelium", BlockTags.DIRT); // MYCELIUM
    public static final Block f_152549_ = soil("rooted_dirt", BlockTags.DIRT); // ROOTED_DIRT
    public static final Block f_152544_ = soil("moss_block", BlockTags.DIRT); // MOSS_BLOCK
    public static final Block f_49992_ = soil("sand", BlockTags.SAND); // SAND
    public static final Block f_49993_ = soil("red_sand", BlockTags.SAND); // RED_SAND
    public static final Block f_50093_ = soil("farmland", null); // FARMLAND

    public static final Block f_49999_ = log("oak_log"); // OAK_LOG
    public static final Block f_50000_ = log("spruce_log"); // SPRUCE_LOG
    public static final Block f_50001_ = log("birch_log"); // BIRCH_LOG
    public static final Block f_50002_ = log("jungle_log"); // JUNGLE_LOG
    public static final Block f_50003_ = log("acacia_log"); // ACACIA_LOG
    public static final Block f_50004_ = log("dark_oak_log"); // DARK_OAK_LOG
    public static final Block f_271170_ = log("cherry_log"); // CHERRY_LOG
    public static final Block f_220832_ = log("mangrove_log"); // MANGROVE_LOG
    public static final Block f_50011_ = log("oak_wood"); // OAK_WOOD
    public static final Block f_50012_ = log("spruce_wood"); // SPRUCE_WOOD
    public static final Block f_50013_ = log("birch_wood"); // BIRCH_WOOD
    public static final Block f_50014_ = log("jungle_wood"); // JUNGLE_WOOD
    public static final Block f_50015_ = log("acacia_wood"); // ACACIA_WOOD
    public static final Block f_50043_ = log("dark_oak_wood"); // DARK_OAK_WOOD
    public static final Block f_271348_ = log("cherry_wood"); // CHERRY_WOOD
    public static final Block f_220836_ = log("mangrove_wood"); // MANGROVE_WOOD
    public static final Block f_50010_ = log("stripped_oak_log"); // STRIPPED_OAK_LOG
    public static final Block f_50005_ = log("stripped_spruce_log"); // STRIPPED_SPRUCE_LOG
    public static final Block f_50006_ = log("stripped_birch_log"); // STRIPPED_BIRCH_LOG
    public static final Block f_50007_ = log("stripped_jungle_log"); // STRIPPED_JUNGLE_LOG
    public static final Block f_50008_ = log("stripped_acacia_log"); // STRIPPED_ACACIA_LOG
    public static final Block f_50009_ = log("stripped_dark_oak_log"); // STRIPPED_DARK_OAK_LOG
    public static final Block f_271326_ = log("stripped_cherry_log"); // STRIPPED_CHERRY_LOG
    public static final Block f_220835_ = log("stripped_mangrove_log"); // STRIPPED_MANGROVE_LOG
    public static final Block f_50044_ = log("stripped_oak_wood"); // STRIPPED_OAK_WOOD
    public static final Block f_50045_ = log("stripped_spruce_wood"); // STRIPPED_SPRUCE_WOOD
    public static final Block f_50046_ = log("stripped_birch_wood"); // STRIPPED_BIRCH_WOOD
    public static final Block f_50047_ = log("stripped_jungle_wood"); // STRIPPED_JUNGLE_WOOD
    public static final Block f_50048_ = log("stripped_acacia_wood"); // STRIPPED_ACACIA_WOOD
    public static final Block f_50049_ = log("stripped_dark_oak_wood"); // STRIPPED_DARK_OAK_WOOD
    public static final Block f_271145_ = log("stripped_cherry_wood"); // STRIPPED_CHERRY_WOOD
    public static final Block f_220837_ = log("stripped_mangrove_wood"); // STRIPPED_MANGROVE_WOOD

    public static final Block f_50746_ = sapling("oak_sapling"); // OAK_SAPLING
    public static final Block f_50747_ = sapling("spruce_sapling"); // SPRUCE_SAPLING
    public static final Block f_50748_ = sapling("birch_sapling"); // BIRCH_SAPLING
    public static final Block f_50749_ = sapling("jungle_sapling"); // JUNGLE_SAPLING
    public static final Block f_50750_ = sapling("acacia_sapling"); // ACACIA_SAPLING
    public static final Block f_50751_ = sapling("dark_oak_sapling"); // DARK_OAK_SAPLING
    public static final Block f_271334_ = sapling("cherry_sapling"); // CHERRY_SAPLING
    public static final Block f_220831_ = sapling("mangrove_propagule"); // MANGROVE_PROPAGULE

    public static final Block f_50722_ = ore("ancient_debris", null, BlockTags.f_144284_); // ANCIENT_DEBRIS
    public static final Block f_50186_ = wooden("melon", new Block(new Block.Properties().sound(SoundType.WOOD))); // MELON
    public static final Block f_50133_ = wooden("pumpkin", new Block(new Block.Properties().sound(SoundType.WOOD))); // PUMPKIN
    public static final Block BEEHIVE = wooden("beehive", new BeehiveBlock(new Block.Properties().sound(SoundType.WOOD)));
    /**
     * Cocoa, wheat and carrots get no item here, so their m_5456_ gives air and Block.m_49874_
     * gives no drops; in the game they drop through their loot tables.
     */
    public static final Block COCOA = reg("cocoa", new CocoaBlock(new Block.Properties().shape(Shapes.m_83048_(0.25, 0.25, 0.25, 0.75, 0.75, 0.75)).sound(SoundType.WOOD)), false);
    public static final Block WHEAT = reg("wheat", new CropBlock(plant()), false);
    public static final Block CARROTS = reg("carrots", new CropBlock(plant()), false);
    public static final Block GRASS = reg("grass", new TallGrassBlock(plant().replaceable()), true);
    public static final Block DANDELION = reg("dandelion", new FlowerBlock(plant()), true);
    public static final Block SUNFLOWER = reg("sunflower", new DoublePlantBlock(plant()), true);
    public static final Block SNOW = reg("snow", new Block(plant().shape(Shapes.m_83048_(0, 0, 0, 1, 0.125, 1)).replaceable()), true);
    public static final Block f_50083_ = reg("fire", new Block(plant().shape(Shapes.m_83040_()).replaceable().light(15)), false); // FIRE
    public static final Block f_50084_ = reg("soul_fire", new Block(plant().shape(Shapes.m_83040_()).replaceable().light(10)), false); // SOUL_FIRE
    /** Stands on a block with a sturdy top face. */
    public static final Block f_50081_ = reg("torch", new Block(plant().shape(Shapes.m_83048_(0.375, 0, 0.375, 0.625, 0.625, 0.625)).light(14)) { // TORCH
        @Override
        public boolean m_7898_(BlockState state, Level level, BlockPos pos) { // canSurvive
            // m_60783_ asks for a full sturdy top face, while the game's torch only needs the
            // centre of the face below, so there it also stands on a fence.
            return level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP);
        }
    }, true);
    /** Grows on sugar cane, or on soil or sand next to water. */
    public static final Block f_50130_ = reg("sugar_cane", new Block(plant()) { // SUGAR_CANE
        @Override
        public boolean m_7898_(BlockState state, Level level, BlockPos pos) { // canSurvive
            BlockState below = level.m_8055_(pos.m_7495_());
            if (below.m_60713_(this)) return true;
            if (!below.m_204336_(BlockTags.DIRT) && !below.m_204336_(BlockTags.SAND)) return false;
            for (Direction d : Direction.Plane.HORIZONTAL) {
                // Only the water block counts here; the game also accepts any water fluid, such as
                // a waterlogged block, and frosted ice.
                if (level.m_8055_(pos.m_7495_().m_121945_(d)).m_60713_(f_49990_)) return true;
            }
            return false;
        }
    }, true);

    static {
        String[] woods = {"oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "cherry", "mangrove"};
        // Leaves are registered and tagged here with no field of their own, unlike the game, which
        // keeps each in a Blocks field.
        for (String w : woods) BlockTags.f_144281_.add(reg(w + "_leaves", new Block(new Block.Properties().sound(SoundType.GRASS)), true));
        ore("coal_ore", BlockTags.f_144262_, null);
        ore("iron_ore", BlockTags.f_144258_, BlockTags.f_144286_);
        ore("copper_ore", BlockTags.f_144264_, BlockTags.f_144286_);
        ore("lapis_ore", BlockTags.f_144261_, BlockTags.f_144286_);
        ore("gold_ore", BlockTags.f_13043_, BlockTags.f_144285_);
        ore("redstone_ore", BlockTags.f_144260_, BlockTags.f_144285_);
        ore("emerald_ore", BlockTags.f_144263_, BlockTags.f_144285_);
        ore("diamond_ore", BlockTags.f_144259_, BlockTags.f_144285_);
        BlockTags.f_144282_.add(STONE);
        BlockTags.f_144282_.add(COBBLESTONE);
    }

    private static <T extends Block> T reg(String id, T block, boolean withItem) {
        ResourceLocation rl = new ResourceLocation(id);
        BuiltInRegistries.f_256975_.register(rl, block);
        if (withItem) BuiltInRegistries.f_257033_.register(rl, new BlockItem(block, new Item.Properties()));
        return block;
    }

    private static Block.Properties plant() {
        return new Block.Properties().shape(PLANT).noCollision().sound(SoundType.GRASS);
    }

    private static Block soil(String id, TagKey<Block> tag) {
        VoxelShape shape = id.equals("farmland") ? Shapes.m_83048_(0, 0, 0, 1, 0.9375, 1) : Shapes.m_83144_();
        Block b = reg(id, new Block(new Block.Properties().shape(shape).sound(SoundType.GRASS)), true);
        if (tag != null) tag.add(b);
        BlockTags.f_144283_.add(b);
        return b;
    }

    private static Block log(String id) {
        Block b = reg(id, new Block(new Block.Properties().sound(SoundType.WOOD)), true);
        BlockTags.f_13106_.add(b);
        C_LOGS.add(b);
        BlockTags.f_144280_.add(b);
        return b;
    }

    private static Block wooden(String id, Block block) {
        BlockTags.f_144280_.add(reg(id, block, true));
        return block;
    }

    private static Block sapling(String id) {
        return reg(id, new SaplingBlock(plant()), true);
    }

    private static Block ore(String id, TagKey<Block> oreTag, TagKey<Block> needsTool) {
        Block b = reg(id, new Block(new Block.Properties().requiresTool()), true);
        if (oreTag != null) oreTag.add(b);
        if (needsTool != null) needsTool.add(b);
        C_ORES.add(b);
        BlockTags.f_144282_.add(b);
        return b;
    }
}
