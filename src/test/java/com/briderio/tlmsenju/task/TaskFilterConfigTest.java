/*
 * Drives the woodcutting task's filter page from start to finish in one test. It builds a floor in
 * x 1150..1170, z 80..100 and spawns a woodcutting maid owned by the test player. It then opens
 * her GUI, clicks through to the config tab, moves a pumpkin from the hotbar into the ghost slot
 * and presses Add. After Escape it checks three places the entry must reach: task_filter.json
 * under the config directory, the client cache held by SenjuFilterConfigS2CPacket, and the maid
 * herself, who must cut a placed pumpkin as a log. The finally block puts the woodcutting section
 * back to an empty list and restores the player's hotbar slot and position.
 */
package com.briderio.tlmsenju.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briderio.tlmsenju.client.gui.SenjuFilterConfigGui;
import com.briderio.tlmsenju.network.SenjuFilterConfigS2CPacket;
import com.briderio.tlmsenju.network.SenjuFilterConfigSaveC2SPacket;
import com.briderio.tlmsenju.task.woodcutting.WoodcuttingTask;
import com.github.tartaricacid.touhoulittlemaid.entity.ai.brain.MaidSchedule;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.fml.loading.Main;

import org.junit.jupiter.api.Test;

/** Dev adds a pumpkin to the woodcutting targets through the task's config page, in x 1150..1170, z 80..100. */
class TaskFilterConfigTest {
    @Test
    void aBlockPutInTheFilterScreenIsSavedSentAndCut() throws Exception {
        Main.Game game = Main.boot();
        ServerLevel level = game.level();
        ServerPlayer player = game.player();
        Minecraft mc = game.minecraft();
        // The player's start position is kept so the finally block can put him back after he is
        // moved beside the maid.
        Vec3 playerPos = player.m_20182_();
        for (int x = 1150; x <= 1170; x++) {
            for (int z = 80; z <= 100; z++) {
                level.m_7731_(new BlockPos(x, 63, z), Blocks.STONE.m_49966_(), 3);
                level.m_7731_(new BlockPos(x, 64, z), Blocks.f_50440_.m_49966_(), 3);
            }
        }
        player.m_6034_(1155.5, 65, 90.5);
        EntityMaid maid = new EntityMaid(level);
        maid.setOwnerUUID(player.m_20148_());
        maid.m_6034_(1157.5, 65, 90.5);
        level.m_7967_(maid);
        maid.setSchedule(MaidSchedule.ALL);
        // The task is set directly on the maid, with the ALL schedule, so no toggle message is
        // involved in this test.
        maid.setTask(TaskManager.findTask(WoodcuttingTask.UID).orElseThrow());
        maid.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42386_));
        // The pumpkin's item form goes into hotbar slot 0, the slot the first click on the filter
        // screen picks up from.
        Item pumpkin = Blocks.f_50133_.m_5456_();
        player.m_150109_().m_6836_(0, new ItemStack(pumpkin));
        try {
            maid.openMaidGui(player);
            AbstractContainerScreen<?> main = (AbstractContainerScreen<?>) mc.f_91080_;
            // The offset is from the main maid screen's top-left corner, and the click must
            // replace the current screen with a SenjuFilterConfigGui, which the next line asserts.
            mc.mouseClicked(main.getGuiLeft() + 260, main.getGuiTop() + 70, 0); // the task config tab
            SenjuFilterConfigGui screen = assertInstanceOf(SenjuFilterConfigGui.class, mc.f_91080_);
            // Later clicks are offsets from this screen's own origin, read once here, so they do
            // not depend on where the window places it.
            int left = screen.getGuiLeft();
            int top = screen.getGuiTop();
            List<String> drawn = mc.renderScreen().drawnText;
            // The section title, the replant option and its value must all be drawn, showing that
            // the page is the woodcutting section before anything is clicked.
            assertTrue(drawn.containsAll(List.of("Woodcutting targets", "Replant saplings", "Yes")), drawn.toString());

            mc.mouseClicked(left + 96, top + 240, 0); // picks up the pumpkin from the first hotbar slot
            mc.mouseClicked(left + 95, top + 43, 0); // puts it in the ghost slot
            // After the ghost-slot click the cursor must be empty and the pumpkin back in slot 0,
            // so the ghost slot only notes the item and never keeps the stack.
            assertTrue(screen.m_6262_().m_142621_().m_41619_());
            assertEquals(pumpkin, player.m_150109_().m_8020_(0).m_41720_(), "the pumpkin is back in Dev's inventory");
            game.tick();
            mc.mouseClicked(left + 210, top + 40, 0); // Add
            assertTrue(mc.renderScreen().drawnText.contains("minecraft:pumpkin"));
            // 256 is GLFW's Escape key; the screen must close completely, and the file and cache
            // checks only follow after that.
            mc.keyPressed(256);
            assertNull(mc.f_91080_);

            String json = Files.readString(FMLPaths.CONFIGDIR.get().resolve("tlm_senju/task_filter.json"));
            // The pumpkin must be element 0 of woodcuttingLogBlocks, which holds only if the list
            // was empty before Add; the finally blocks here and in the woodcutting test leave it
            // empty.
            assertEquals("minecraft:pumpkin", JsonParser.parseString(json).getAsJsonObject()
                    .getAsJsonArray("woodcuttingLogBlocks").get(0).getAsString());
            // The client cache must hold exactly that one id, not the pumpkin plus older entries.
            assertEquals(List.of("minecraft:pumpkin"), List.copyOf(SenjuFilterConfigS2CPacket.clientCache().logBlocks()));

            // A pumpkin is placed 3.5 blocks east of the maid (x 1161 against 1157.5) and at her
            // height.
            level.m_7731_(new BlockPos(1161, 65, 90), Blocks.f_50133_.m_49966_(), 3);
            game.tick(60);
            assertTrue(level.m_8055_(new BlockPos(1161, 65, 90)).m_60795_(), "she cuts the pumpkin as a log");
            // Her first inventory slot must then hold the pumpkin item, so the block was collected
            // and not just broken.
            assertEquals(pumpkin, maid.getMaidInv().getStackInSlot(0).m_41720_());
        } finally {
            // Closes any screen left open when an assertion failed partway through.
            mc.m_91152_(null);
            // Saves an empty woodcutting list with replant true, so the pumpkin entry does not
            // stay in the config for other tests.
            SenjuFilterConfigSaveC2SPacket.send(SenjuTaskFilterConfig.Section.WOODCUTTING, List.of(), true);
            maid.m_146870_();
            player.m_150109_().m_6836_(0, ItemStack.f_41583_);
            player.m_6034_(playerPos.f_82479_, playerPos.f_82480_, playerPos.f_82481_);
        }
    }
}
