/*
 * Tests the WoodcuttingTask on a small oak that maidBesideTree builds at a given z offset, so each
 * test has its own plot. The first test resets the woodcutting filter, then checks several things.
 * She fells all four logs and replants the stump from her two saplings. The axe wears one point
 * per log. Her step height is raised while she works and restored when she goes idle. She picks up
 * and plants a dropped sapling. The other tests check that a log she is walking to, broken by
 * someone else, does not stop her, and that an out-of-reach log above her does not keep her from
 * the tree.
 */
package com.briderio.tlmsenju.task.woodcutting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briderio.tlmsenju.task.SenjuTaskFilterConfig;
import com.github.tartaricacid.touhoulittlemaid.entity.ai.brain.MaidSchedule;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.github.tartaricacid.touhoulittlemaid.init.InitEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.loading.Main;

import org.junit.jupiter.api.Test;

/** A woodcutting maid of Dev's beside a tree, in x 1000..1030 (z 0..20, 40..70 and 110..130). */
class WoodcuttingTaskTest {
    private final Main.Game game = Main.boot();
    private final ServerLevel level = game.level();
    private final Vec3 playerPos = game.player().m_20182_();

    @Test
    void maidFellsTheTreeReplantsAndPlantsDroppedSaplings() {
        // The woodcutting section is reset to an empty list with replant on, the same values the
        // filter test writes back, so a pumpkin left there cannot affect this test.
        SenjuTaskFilterConfig.updateSection(SenjuTaskFilterConfig.Section.WOODCUTTING, List.of(), true);
        EntityMaid maid = maidBesideTree(0);
        // Two saplings of the kind later found at the stump; planting one leaves the 1 the test
        // expects.
        maid.getMaidInv().setStackInSlot(0, new ItemStack(Blocks.f_50746_.m_5456_(), 2));
        // The axe stack reference is kept so its damage can be read after the tree is cut.
        ItemStack axe = maid.m_21205_();
        try {
            game.tick(100);
            assertEquals(4, count(maid, Blocks.f_49999_.m_5456_()), "the four logs are in her inventory");
            // The logs at y 66..68 must be gone, while y 65 is checked for a sapling instead of
            // air.
            for (int y = 66; y <= 68; y++) assertTrue(level.m_8055_(new BlockPos(1010, y, 10)).m_60795_());
            assertEquals(Blocks.f_50746_, level.m_8055_(new BlockPos(1010, 65, 10)).m_60734_(), "a sapling at the stump");
            assertEquals(1, count(maid, Blocks.f_50746_.m_5456_()));
            // Four logs give damage 4.
            assertEquals(4, axe.m_41773_(), "one point of wear per log");
            assertEquals(1.0F, maid.m_274421_(), "step height raised while cutting");

            // A sapling of a second kind is dropped at (1003.5, 65, 15.5); within 20 ticks it must
            // be picked up and planted on the block where it lay.
            ItemEntity drop = new ItemEntity(level, 1003.5, 65, 15.5, new ItemStack(Blocks.f_50748_.m_5456_()));
            level.m_7967_(drop);
            game.tick(20);
            assertTrue(drop.isRemoved());
            assertEquals(Blocks.f_50748_, level.m_8055_(new BlockPos(1003, 65, 15)).m_60734_(), "the dropped sapling is planted");

            // Switching her to the idle task must bring her step height back to 0.6.
            maid.setTask(TaskManager.getIdleTask());
            game.tick(20);
            assertEquals(0.6F, maid.m_274421_(), "step height back once she stops");
        } finally {
            cleanUp(maid);
        }
    }

    @Test
    void logBrokenWhileSheWalksThereDoesNotStopHer() {
        EntityMaid maid = maidBesideTree(40);
        try {
            // Ticks until her brain holds a TARGET_POS memory, for at most 40 ticks, so the block
            // broken next is the one she is heading for.
            for (int i = 0; i < 40 && maid.m_6274_().m_21952_(InitEntities.TARGET_POS.get()).isEmpty(); i++) game.tick();
            BlockPos target = maid.m_6274_().m_21952_(InitEntities.TARGET_POS.get()).orElseThrow().m_6675_();
            level.m_46961_(target, false);
            game.tick(150);
            // The removed target log never reaches her, so the other three are all she can
            // collect.
            assertEquals(3, count(maid, Blocks.f_49999_.m_5456_()), "she cuts the rest of the tree");
        } finally {
            cleanUp(maid);
        }
    }

    @Test
    void aNearerLogOutOfHerReachDoesNotKeepHerFromTheTree() {
        EntityMaid maid = maidBesideTree(110);
        // She is moved to (998.5, 65, 120.5), 1.5 blocks from the point under the log at (998, 73,
        // 122), and 11.5 blocks from the trunk at x 1010.
        maid.m_6034_(998.5, 65, 120.5);
        BlockPos floating = new BlockPos(998, 73, 122);
        level.m_7731_(floating, Blocks.f_49999_.m_49966_(), 3);
        try {
            game.tick(150);
            assertEquals(4, count(maid, Blocks.f_49999_.m_5456_()), "she cuts the tree, not stuck on the log above her");
        } finally {
            // The floating log's block is overwritten before cleanUp so it does not stay in the
            // shared world.
            level.m_7731_(floating, Blocks.f_50016_.m_49966_(), 3);
            cleanUp(maid);
        }
    }

    /** A floor, an oak of four logs under leaves at (1010, z+10), Dev near, and the maid 6 blocks off with an axe. */
    private EntityMaid maidBesideTree(int z0) {
        // Floor: stone at y 63 with a second layer at 64 over x 995..1025 and z0..z0+20, so blocks
        // and entities at y 65 stand on it.
        for (int x = 995; x <= 1025; x++) {
            for (int z = z0; z <= z0 + 20; z++) {
                level.m_7731_(new BlockPos(x, 63, z), Blocks.STONE.m_49966_(), 3);
                level.m_7731_(new BlockPos(x, 64, z), Blocks.f_50440_.m_49966_(), 3);
            }
        }
        Block leaves = BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation("oak_leaves"));
        // A 3 x 3 leaf canopy two blocks high at y 68..69, centred on the trunk.
        for (int x = 1009; x <= 1011; x++) {
            for (int z = z0 + 9; z <= z0 + 11; z++) {
                for (int y = 68; y <= 69; y++) level.m_7731_(new BlockPos(x, y, z), leaves.m_49966_(), 3);
            }
        }
        // The trunk is placed after the leaves, so the log at y 68 replaces the centre leaf of the
        // lower layer.
        for (int y = 65; y <= 68; y++) level.m_7731_(new BlockPos(1010, y, z0 + 10), Blocks.f_49999_.m_49966_(), 3);
        // Dev stands 4 blocks north of where the maid spawns, both 5.5 blocks west of the trunk.
        game.player().m_6034_(1004.5, 65, z0 + 6.5);
        EntityMaid maid = new EntityMaid(level);
        maid.setOwnerUUID(game.player().m_20148_());
        maid.m_6034_(1004.5, 65, z0 + 10.5);
        level.m_7967_(maid);
        maid.setSchedule(MaidSchedule.ALL);
        maid.setTask(TaskManager.findTask(WoodcuttingTask.UID).orElseThrow());
        maid.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42386_));
        return maid;
    }

    private void cleanUp(EntityMaid maid) {
        maid.m_146870_();
        game.player().m_6034_(playerPos.f_82479_, playerPos.f_82480_, playerPos.f_82481_);
    }

    /**
     * Adds up the counts of every slot holding the same item instance, so logs split over several
     * stacks are all counted.
     */
    private static int count(EntityMaid maid, Item item) {
        int n = 0;
        for (int i = 0; i < maid.getMaidInv().getSlots(); i++) {
            ItemStack s = maid.getMaidInv().getStackInSlot(i);
            if (s.m_41720_() == item) n += s.m_41613_();
        }
        return n;
    }
}
