/*
 * Four world tests share the booted game and its ServerLevel through fields, and each builds its
 * own floor strip at a separate x range. The helpers lay a stone floor, spawn a maid owned by the
 * player, and send the same toggle message the task list sends. The tests check four things.
 * Fishing on support seats her in a boat from her inventory on the water. Fishing with no seat
 * gives way to woodcutting that has logs to cut. A sitting maid stands only when a hostile comes
 * near her owner. A fall with a water bucket costs her no health and gives the bucket back.
 */
package com.briderio.tlmsenju.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briderio.tlmsenju.network.SenjuNetwork;
import com.briderio.tlmsenju.network.SenjuTaskToggleMessage;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.fml.loading.Main;

import org.junit.jupiter.api.Test;

/** Fishing ride and its give-up, sitting and fall save, as the player sees them (area x 6000-6130, z 0-20). */
class WorldJobsTest {
    /**
     * JUnit creates a new test instance for each test method, so this boot call and the level read
     * from it run once per test.
     */
    private final Main.Game g = Main.boot();
    private final ServerLevel level = g.level();

    /** Stone floor with its top at y=64 over [x0,x1] x [0,20]. */
    private void floor(int x0, int x1) {
        // Stone goes at y 63, so the floor's top is at 64 and maids spawned at y 64 stand on it.
        for (int x = x0; x <= x1; x++) {
            for (int z = 0; z <= 20; z++) level.m_7731_(new BlockPos(x, 63, z), Blocks.STONE.m_49966_(), 3);
        }
    }

    private EntityMaid maidAt(double x, double y, double z) {
        EntityMaid m = new EntityMaid(level);
        m.setOwnerUUID(g.player().m_20148_());
        m.m_6034_(x, y, z);
        level.m_7967_(m);
        return m;
    }

    /** What the task list sends when the player sets a task to off (0), support (1) or main (2). */
    private static void toggle(EntityMaid maid, String task, int state) {
        SenjuNetwork.CHANNEL.sendToServer(new SenjuTaskToggleMessage(maid.m_19879_(),
                new ResourceLocation("touhou_little_maid", task), state));
    }

    @Test
    void fishingOnSupportPutsHerBoatOnTheWaterAndRidesIt() {
        floor(6000, 6020);
        for (int x = 6006; x <= 6009; x++) {
            // A 4 x 4 pool at x 6006..6009, z 5..8, flush with the floor; she starts at x 6003.5,
            // a few blocks west of it.
            for (int z = 5; z <= 8; z++) level.m_7731_(new BlockPos(x, 63, z), Blocks.f_49990_.m_49966_(), 3);
        }
        EntityMaid maid = maidAt(6003.5, 64, 6.5);
        maid.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42523_));
        // The boat sits in inventory slot 3, which the last assertion requires to be empty,
        // showing that the boat was taken from there.
        maid.getMaidInv().setStackInSlot(3, new ItemStack(Items.OAK_BOAT));
        g.player().m_6034_(6012.5, 64, 12.5);
        toggle(maid, "fishing", 1);
        g.tick(60);
        assertInstanceOf(Boat.class, maid.m_20202_(), "she sits in a boat");
        // The block at the boat's position must be water, so she placed the boat on the pool and
        // not on the stone beside it.
        assertTrue(level.m_8055_(maid.m_20202_().m_20183_()).m_60713_(Blocks.f_49990_), "on the water");
        assertTrue(maid.getMaidInv().getStackInSlot(3).m_41619_(), "the boat came from her inventory");
    }

    @Test
    void fishingWithNoSeatIsGivenUpForWoodcuttingThatHasWork() {
        floor(6100, 6130);
        // Only a 3-block strip of water and no boat anywhere in her inventory: the fishing task
        // has no seat.
        for (int x = 6102; x <= 6104; x++) level.m_7731_(new BlockPos(x, 63, 6), Blocks.f_49990_.m_49966_(), 3);
        // Two stacked logs at x 6113, 6.5 blocks east of her start, give the woodcutting support
        // task work to do.
        BlockPos[] logs = {new BlockPos(6113, 64, 6), new BlockPos(6113, 65, 6)};
        for (BlockPos p : logs) level.m_7731_(p, Blocks.f_49999_.m_49966_(), 3);
        EntityMaid maid = maidAt(6106.5, 64, 6.5);
        maid.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42523_));
        maid.getMaidInv().setStackInSlot(3, new ItemStack(Items.f_42386_));
        g.player().m_6034_(6108.5, 64, 10.5);
        // Woodcutting is enabled as support first and fishing second; fishing is current right
        // after its toggle, so the later cutting shows a move away from fishing.
        SupportRotationTest.toggle(maid, new ResourceLocation("tlm_senju", "woodcutting"), 1);
        toggle(maid, "fishing", 1);
        assertEquals("fishing", maid.getTask().getUid().m_135815_());
        // Waits up to 600 ticks for the lower log to disappear, then gives 60 more ticks so the
        // upper log can go too.
        SupportRotationTest.tickUntil(g, 600, () -> level.m_8055_(logs[0]).m_60795_());
        g.tick(60);
        for (BlockPos p : logs) assertTrue(level.m_8055_(p).m_60795_(), "she cut the log at " + p);
    }

    @Test
    void sittingMaidStaysSatUntilAReachableHostileThreatensTheOwner() {
        floor(6040, 6060);
        EntityMaid maid = maidAt(6045.5, 64, 5.5);
        maid.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("iron_sword"))));
        g.player().m_6034_(6050.5, 64, 5.5);
        // Attack is set as main (2) before she is made to sit.
        toggle(maid, "attack", 2);
        maid.m_21837_(true);
        // With no hostile anywhere, 100 ticks must leave her still in the sitting pose.
        g.tick(100);
        assertTrue(maid.isMaidInSittingPose(), "no threat: she stays sat");
        Monster zombie = new Monster(level);
        // The Monster spawns 4 blocks east of the owner at x 6054.5, on the far side from the maid
        // at 6045.5.
        zombie.m_6034_(6054.5, 64, 5.5);
        level.m_7967_(zombie);
        g.tick(20);
        // The hostile is removed before the assertion so it does not stay in the shared level if
        // the check fails.
        zombie.m_146870_();
        assertFalse(maid.isMaidInSittingPose(), "a hostile by the owner: she stands up");
    }

    @Test
    void fallingMaidWithAWaterBucketLandsUnharmedAndKeepsHerBucket() {
        floor(6080, 6090);
        // She spawns at y 84, 20 blocks above the floor top at 64, with the bucket in her main
        // hand.
        EntityMaid maid = maidAt(6085.5, 84, 5.5);
        maid.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42447_));
        g.tick(60);
        assertEquals(64.0, maid.m_20186_(), 1.0E-6, "she is down");
        // Health must still equal max health after the 20-block drop.
        assertEquals(maid.m_21233_(), maid.m_21223_(), "no fall damage");
        assertTrue(maid.m_21205_().m_150930_(Items.f_42447_), "her water bucket is back");
        // The landing block (6085, 64, 5) must be air again, so any water she placed there has
        // been picked back up.
        assertTrue(level.m_8055_(new BlockPos(6085, 64, 5)).m_60795_(), "the water is taken back");
    }
}
