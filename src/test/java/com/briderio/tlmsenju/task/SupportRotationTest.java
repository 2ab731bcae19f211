package com.briderio.tlmsenju.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.briderio.tlmsenju.network.SenjuNetwork;
import com.briderio.tlmsenju.network.SenjuTaskToggleMessage;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraftforge.fml.loading.Main;

import org.junit.jupiter.api.Test;

/** Farm set to support (yellow): the maid takes it while ripe crops are near and leaves it when the work is done or stalls. */
public class SupportRotationTest {
    public static final ResourceLocation FARM = new ResourceLocation("touhou_little_maid", "farm");
    public static final ResourceLocation IDLE = new ResourceLocation("touhou_little_maid", "idle");

    /** A stone floor around (x0+10, 64, 10) and a maid of Dev standing on it. */
    public static EntityMaid maidOn(Main.Game g, int x0) {
        for (int x = x0; x <= x0 + 20; x++) {
            for (int z = 0; z <= 20; z++) g.level().m_7731_(new BlockPos(x, 64, z), Blocks.STONE.m_49966_(), 3);
        }
        EntityMaid maid = new EntityMaid(g.level());
        maid.setOwnerUUID(g.player().m_20148_());
        maid.m_6034_(x0 + 10.5, 65, 10.5);
        g.level().m_7967_(maid);
        return maid;
    }

    /** Three wheat plants of the given age on farmland, a few blocks from the maid. */
    static void wheat(Main.Game g, int x0, int age) {
        for (int x = x0 + 13; x <= x0 + 15; x++) {
            g.level().m_7731_(new BlockPos(x, 64, 13), Blocks.f_50093_.m_49966_(), 3);
            g.level().m_7731_(new BlockPos(x, 65, 13), Blocks.WHEAT.m_49966_().m_61124_(CropBlock.f_52244_, age), 3);
        }
    }

    public static void toggle(EntityMaid maid, ResourceLocation task, int state) {
        SenjuNetwork.CHANNEL.sendToServer(new SenjuTaskToggleMessage(maid.m_19879_(), task, state));
    }

    /** Runs the game for the given ticks and counts those after which the maid is on the task. */
    public static int ticksOn(Main.Game g, EntityMaid maid, ResourceLocation task, int ticks) {
        int on = 0;
        for (int i = 0; i < ticks; i++) {
            g.tick();
            if (maid.getTask().getUid().equals(task)) on++;
        }
        return on;
    }

    /** Ticks until the condition holds (at most max ticks). */
    static void tickUntil(Main.Game g, int max, BooleanSupplier done) {
        for (int i = 0; i < max && !done.getAsBoolean(); i++) g.tick();
    }

    @Test
    void takesFarmWhileCropsAreRipeAndLeavesWhenHarvested() {
        Main.Game g = Main.boot();
        EntityMaid maid = maidOn(g, 5000);
        toggle(maid, FARM, 1);
        g.tick(40);
        assertEquals(IDLE, maid.getTask().getUid(), "nothing to farm yet");

        ItemStack hoe = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("iron_hoe")));
        hoe.m_41663_(Enchantments.f_44987_, 3);
        maid.getMaidInv().setStackInSlot(0, new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("stone_sword"))));
        maid.getMaidInv().setStackInSlot(5, hoe);
        wheat(g, 5000, 7);
        tickUntil(g, 100, () -> maid.getTask().getUid().equals(FARM));
        assertEquals(FARM, maid.getTask().getUid(), "ripe wheat near her: she farms");
        g.tick(10);
        assertSame(hoe.m_41720_(), maid.m_21205_().m_41720_(), "farming with the fortune hoe");

        wheat(g, 5000, 0); // harvested and replanted
        g.tick(40);
        assertEquals(IDLE, maid.getTask().getUid(), "none left: back to idle");
        g.tick(100);
        assertEquals(IDLE, maid.getTask().getUid());
        maid.m_146870_();
    }

    @Test
    void aSupportTaskWithoutProgressIsEnded() {
        Main.Game g = Main.boot();
        EntityMaid maid = maidOn(g, 5040);
        wheat(g, 5040, 7);
        toggle(maid, FARM, 1);
        assertEquals(FARM, maid.getTask().getUid());
        // TLM's farm work is not run here, so the ripe wheat stays as it is: the farm task stalls.
        tickUntil(g, 200, () -> !maid.getTask().getUid().equals(FARM));
        assertEquals(IDLE, maid.getTask().getUid(), "the stalled farm task was ended");
        maid.m_146870_();
    }
}
