/*
 * Tests the AutoMiningTask against a stone wall built by maidBeforeWall. That helper lays a floor,
 * raises a 3-thick wall, moves the player and spawns a maid set directly to the mining task on the
 * ALL schedule. The first test checks that she mines nothing without a pickaxe. With one, she must
 * mine a visible three-block iron vein into slot 0, with one point of wear per block, and leave
 * ore enclosed in stone. The second checks that an ore beyond the owner's range does not stop a
 * nearer one from being mined. Each test restores the player's position in cleanUp.
 */
package com.briderio.tlmsenju.task.mining;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.tartaricacid.touhoulittlemaid.entity.ai.brain.MaidSchedule;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.loading.Main;

import org.junit.jupiter.api.Test;

/** A mining maid of Dev's before a stone wall at x 1100, in x 1080..1110 (z 0..20 and 30..55). */
class MiningTaskTest {
    private final Main.Game game = Main.boot();
    private final ServerLevel level = game.level();
    /**
     * The player's position at boot is kept so cleanUp can return him there after each test.
     */
    private final Vec3 playerPos = game.player().m_20182_();
    private final Block ironOre = block("iron_ore");

    @Test
    void withAPickaxeSheMinesTheVeinSheCanSee() {
        EntityMaid maid = maidBeforeWall(0, 1095.5, 12.5, 1096.5, 7.5);
        // (1101, 66, 10) sits inside the wall behind (1100, 66, 10) and only comes into view once
        // that block is mined.
        BlockPos[] vein = {new BlockPos(1100, 65, 10), new BlockPos(1100, 66, 10), new BlockPos(1101, 66, 10)};
        // The hidden ore is inside the wall with stone on its sides and above it, so no face of it
        // is open.
        BlockPos hidden = new BlockPos(1101, 65, 8);
        for (BlockPos p : vein) level.m_7731_(p, ironOre.m_49966_(), 3);
        level.m_7731_(hidden, ironOre.m_49966_(), 3);
        try {
            game.tick(40);
            // 40 ticks with an empty hand must leave the first vein block in place.
            assertEquals(ironOre, level.m_8055_(vein[0]).m_60734_(), "no pickaxe, no mining");
            ItemStack pickaxe = new ItemStack(Items.f_42385_);
            maid.m_21008_(InteractionHand.MAIN_HAND, pickaxe);
            game.tick(100);
            for (BlockPos p : vein) assertTrue(level.m_8055_(p).m_60795_(), "mined " + p);
            // All three blocks end up as a stack of iron ore items in slot 0.
            assertEquals(3, maid.getMaidInv().getStackInSlot(0).m_41613_());
            assertEquals(ironOre.m_5456_(), maid.getMaidInv().getStackInSlot(0).m_41720_());
            // Damage 3 matches the three blocks mined, one point each.
            assertEquals(3, pickaxe.m_41773_());
            assertEquals(ironOre, level.m_8055_(hidden).m_60734_(), "the ore behind stone stays");
        } finally {
            cleanUp(maid);
        }
    }

    @Test
    void anOreTooFarFromHerOwnerDoesNotHoldUpANearerOne() {
        // The wall ore is 10 blocks from Dev (a stand spot is within 8); the coal ore, further from her, is 7 from Dev.
        EntityMaid maid = maidBeforeWall(30, 1090.5, 43.5, 1094.5, 43.5);
        // From the maid at x 1094.5 this wall ore is about 5.5 blocks away, while the coal is
        // about 8.7.
        BlockPos far = new BlockPos(1100, 66, 43);
        BlockPos coal = new BlockPos(1090, 65, 36);
        level.m_7731_(far, ironOre.m_49966_(), 3);
        level.m_7731_(coal, block("coal_ore").m_49966_(), 3);
        maid.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42385_));
        try {
            game.tick(150);
            assertTrue(level.m_8055_(coal).m_60795_(), "she mines the coal ore");
            // The far iron ore must still be in place once the coal is mined.
            assertEquals(ironOre, level.m_8055_(far).m_60734_());
        } finally {
            cleanUp(maid);
        }
    }

    /** A floor of 31 x 26 from (1080, z0), a stone wall 3 thick at x 1100..1102 (z0+2..z0+18), Dev and the maid. */
    private EntityMaid maidBeforeWall(int z0, double playerX, double playerZ, double maidX, double maidZ) {
        for (int x = 1080; x <= 1110; x++) {
            for (int z = z0; z <= z0 + 25; z++) {
                level.m_7731_(new BlockPos(x, 63, z), Blocks.STONE.m_49966_(), 3);
                level.m_7731_(new BlockPos(x, 64, z), Blocks.f_50440_.m_49966_(), 3);
                // The loop only runs for columns inside the wall's x and z ranges, stacking stone
                // from y 65 to 70: 6 high, 3 thick and 17 long.
                for (int y = 65; y <= 70 && x >= 1100 && x <= 1102 && z >= z0 + 2 && z <= z0 + 18; y++) {
                    level.m_7731_(new BlockPos(x, y, z), Blocks.STONE.m_49966_(), 3);
                }
            }
        }
        game.player().m_6034_(playerX, 65, playerZ);
        EntityMaid maid = new EntityMaid(level);
        maid.setOwnerUUID(game.player().m_20148_());
        maid.m_6034_(maidX, 65, maidZ);
        level.m_7967_(maid);
        maid.setSchedule(MaidSchedule.ALL);
        maid.setTask(TaskManager.findTask(AutoMiningTask.UID).orElseThrow());
        return maid;
    }

    private void cleanUp(EntityMaid maid) {
        maid.m_146870_();
        game.player().m_6034_(playerPos.f_82479_, playerPos.f_82480_, playerPos.f_82481_);
    }

    private static Block block(String id) {
        // A one-part ResourceLocation falls in the minecraft namespace, so only vanilla ids
        // resolve here.
        return BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(id));
    }
}
