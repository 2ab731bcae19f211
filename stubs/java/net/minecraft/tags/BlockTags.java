// Stand-in for Minecraft's BlockTags: the block tags the mod and the tools read; members are set in Blocks (not the real class).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class BlockTags {
    public static final TagKey<Block> f_13106_ = create("logs"); // LOGS
    public static final TagKey<Block> f_144262_ = create("coal_ores"); // COAL_ORES
    public static final TagKey<Block> f_144258_ = create("iron_ores"); // IRON_ORES
    public static final TagKey<Block> f_13043_ = create("gold_ores"); // GOLD_ORES
    public static final TagKey<Block> f_144259_ = create("diamond_ores"); // DIAMOND_ORES
    public static final TagKey<Block> f_144260_ = create("redstone_ores"); // REDSTONE_ORES
    public static final TagKey<Block> f_144261_ = create("lapis_ores"); // LAPIS_ORES
    public static final TagKey<Block> f_144263_ = create("emerald_ores"); // EMERALD_ORES
    public static final TagKey<Block> f_144264_ = create("copper_ores"); // COPPER_ORES
    public static final TagKey<Block> f_144280_ = create("mineable/axe"); // MINEABLE_WITH_AXE
    public static final TagKey<Block> f_144281_ = create("mineable/hoe"); // MINEABLE_WITH_HOE
    public static final TagKey<Block> f_144282_ = create("mineable/pickaxe"); // MINEABLE_WITH_PICKAXE
    public static final TagKey<Block> f_144283_ = create("mineable/shovel"); // MINEABLE_WITH_SHOVEL
    public static final TagKey<Block> f_144284_ = create("needs_diamond_tool"); // NEEDS_DIAMOND_TOOL
    public static final TagKey<Block> f_144285_ = create("needs_iron_tool"); // NEEDS_IRON_TOOL
    public static final TagKey<Block> f_144286_ = create("needs_stone_tool"); // NEEDS_STONE_TOOL
    public static final TagKey<Block> DIRT = create("dirt");
    public static final TagKey<Block> SAND = create("sand");

    private static TagKey<Block> create(String id) {
        return TagKey.m_203882_(Registries.f_256747_, new ResourceLocation(id));
    }
}
