/*
 * Drives the mod's task list inside TLM's maid screen through real mouse and key input, then
 * checks the effect on the maid, her data and the saved world. Each test calls openTaskList with
 * its own z, so its maid stands on a separate stone strip. The static game and maid fields it sets
 * are read by the helpers widget, click, rows and drawn, which all act on whatever screen is
 * current. Because list state lives in static client classes, openTaskList resets the page index,
 * the slot toggles and the filter panel before opening, and closeScreen presses Escape after each
 * test.
 */
package com.briderio.tlmsenju.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briderio.tlmsenju.SenjuLittleMaidExtension;
import com.briderio.tlmsenju.client.gui.override.SenjuPreferredItemSlot;
import com.briderio.tlmsenju.client.gui.override.SenjuTaskButton;
import com.briderio.tlmsenju.network.SenjuNetwork;
import com.briderio.tlmsenju.network.ServerboundToggleDisabledTaskPacket;
import com.briderio.tlmsenju.task.DisabledTasksSavedData;
import com.briderio.tlmsenju.task.TaskPriorityData;
import com.github.tartaricacid.touhoulittlemaid.client.gui.entity.maid.AbstractMaidContainerGui;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.io.File;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.StreamSupport;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.fml.loading.Main;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The mod's task list in TLM's maid screen, driven through the client's mouse input as a player does. */
class MaidTaskListScreenTest {
    private static final ResourceLocation FARM = new ResourceLocation("touhou_little_maid", "farm");
    /**
     * Set by openTaskList and used by every helper, so each test must call openTaskList first.
     */
    private static Main.Game game;
    private static EntityMaid maid;

    /** Boots, spawns a maid of Dev in this test's strip of the world and opens her screen with the task list. */
    private static AbstractMaidContainerGui<?> openTaskList(int z) {
        game = Main.boot();
        for (int x = 2000; x < 2004; x++) game.level().m_7731_(new BlockPos(x, 63, z), Blocks.STONE.m_49966_(), 3);
        maid = new EntityMaid(game.level());
        maid.setOwnerUUID(game.player().m_20148_());
        maid.m_6034_(2001.5, 64, z + 0.5);
        game.level().m_7967_(maid);
        SenjuTaskListData.setPageIndexBounded(0);
        SenjuToggleButton.clearAllSlotOpenOnLogout();
        SenjuItemFilterLayout.panelOpen = false; // the pickup filter panel stays open across screens
        maid.openMaidGui(game.player());
        AbstractMaidContainerGui<?> gui = (AbstractMaidContainerGui<?>) game.minecraft().f_91080_;
        // The list may already be open, and the click at (10, 170) from the screen's corner
        // toggles it, so it is only clicked when the list is closed; the last test uses the same
        // click to close it.
        if (!gui.isTaskListOpen()) game.minecraft().mouseClicked(gui.getGuiLeft() + 10, gui.getGuiTop() + 170, 0);
        assertTrue(gui.isTaskListOpen());
        return gui;
    }

    @AfterEach
    void closeScreen() {
        // 256 is the Escape key code; the press closes the current screen so the next test's
        // openTaskList begins with no screen.
        if (game.minecraft().f_91080_ != null) game.minecraft().keyPressed(256);
    }

    /**
     * Only widgets whose f_93624_ flag is set are matched, the same flag rows() checks; it throws
     * when none matches.
     */
    private static <T extends AbstractWidget> T widget(Class<T> type, Predicate<T> which) {
        return game.minecraft().f_91080_.m_6702_().stream().filter(type::isInstance).map(type::cast)
                .filter(w -> w.f_93624_ && which.test(w)).findFirst().orElseThrow();
    }

    /**
     * Clicks the centre of the widget with the given mouse button, 0 for left and 1 for right.
     */
    private static void click(AbstractWidget w, int button) {
        game.minecraft().mouseClicked(w.m_252754_() + w.m_5711_() / 2.0, w.m_252907_() + w.m_93694_() / 2.0, button);
    }

    private static List<ResourceLocation> rows() {
        return game.minecraft().f_91080_.m_6702_().stream().filter(w -> w instanceof SenjuTaskButton b && b.f_93624_)
                .map(w -> ((SenjuTaskButton) w).taskUid).toList();
    }

    private static List<String> drawn() {
        return game.minecraft().renderScreen().drawnText;
    }

    @Test
    void pagesWithArrowAndWheelAndRowClickSwitchesTask() {
        AbstractMaidContainerGui<?> gui = openTaskList(0);
        assertEquals(12, rows().size());
        // The page count is the visible task count divided by 12 rows, rounded up: 25 tasks give
        // (25 + 11) / 12 = 3, so the first label reads 1/3.
        String pages = "/" + (SenjuTaskListData.computeVisibleUidList().size() + 11) / 12;
        assertTrue(drawn().contains("1" + pages));
        // Index 12 is the first task of page two, since each page holds 12 rows.
        ResourceLocation firstOfPage2 = SenjuTaskListData.computeVisibleUidList().get(12);

        click(widget(AbstractWidget.class, w -> w.m_6035_().getString().equals("▼")), 0);
        assertTrue(drawn().contains("2" + pages));
        assertEquals(firstOfPage2, rows().get(0));

        // One wheel step of +1 at a point 50 pixels left of the screen's left edge turns back from
        // page two to page one.
        game.minecraft().mouseScrolled(gui.getGuiLeft() - 50, gui.getGuiTop() + 100, 1.0);
        assertTrue(drawn().contains("1" + pages));

        click(widget(SenjuTaskButton.class, b -> b.taskUid.equals(FARM)), 0);
        assertEquals(FARM, maid.getTask().getUid());
    }

    private static TaskPriorityData priorities() {
        return maid.getOrCreateData(SenjuLittleMaidExtension.TASK_PRIORITY_DATA_KEY, TaskPriorityData.EMPTY);
    }

    @Test
    void toggleSetsSupport() {
        openTaskList(2);
        click(widget(SenjuToggleButton.class, t -> t.getTaskId().equals(FARM)), 0);
        // A left click on the toggle sets the task's state to 1 and also makes FARM her current
        // task.
        assertEquals(1, priorities().getState(FARM));
        assertEquals(FARM, maid.getTask().getUid());
    }

    @Test
    void itemDroppedOnPreferredSlotIsRecorded() {
        openTaskList(4);
        // A right click on the FARM toggle; the later lookups of the SenjuPreferredItemSlot for
        // FARM depend on it.
        click(widget(SenjuToggleButton.class, t -> t.getTaskId().equals(FARM)), 1);
        game.player().m_150109_().m_6836_(0, new ItemStack(Items.f_42386_));
        game.minecraft().tick();
        AbstractMaidContainerGui<?> gui = (AbstractMaidContainerGui<?>) game.minecraft().f_91080_;
        // Finds the menu slot holding the item just put into the player's inventory slot 0; the
        // client tick before this lets the screen see that change.
        Slot axe = gui.m_6262_().f_38839_.stream().filter(s -> s.m_7993_().m_150930_(Items.f_42386_)).findFirst().orElseThrow();
        // Clicking 8 pixels into the slot hits its middle and picks the stack up onto the cursor.
        game.minecraft().mouseClicked(gui.getGuiLeft() + axe.f_40220_ + 8, gui.getGuiTop() + axe.f_40221_ + 8, 0);
        assertTrue(game.player().f_36096_.m_142621_().m_150930_(Items.f_42386_));

        click(widget(SenjuPreferredItemSlot.class, s -> s.getTaskId().equals(FARM)), 0);
        assertTrue(priorities().getPreferredItem(FARM).m_150930_(Items.f_42386_));
        assertTrue(game.player().f_36096_.m_142621_().m_41619_());
        assertTrue(maid.getMaidInv().getStackInSlot(0).m_150930_(Items.f_42386_));
    }

    @Test
    void withBothInventoriesFullTheOldAndNewPreferredItemsAreDroppedNotLost() {
        openTaskList(6);
        click(widget(SenjuToggleButton.class, t -> t.getTaskId().equals(FARM)), 1);
        // A preferred item is already set and held in her main hand, and both inventories are then
        // filled with 64-stacks of stone, so neither the old item nor the carried one has room
        // anywhere.
        maid.setAndSyncData(SenjuLittleMaidExtension.TASK_PRIORITY_DATA_KEY, priorities().withPreferredItem(FARM, new ItemStack(Items.f_42386_)));
        maid.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42386_));
        Inventory inv = game.player().m_150109_();
        for (int i = 0; i < maid.getMaidInv().getSlots(); i++) maid.getMaidInv().setStackInSlot(i, new ItemStack(Blocks.STONE.m_5456_(), 64));
        for (int i = 0; i < inv.m_6643_(); i++) inv.m_6836_(i, new ItemStack(Blocks.STONE.m_5456_(), 64));
        game.player().f_36096_.m_142503_(new ItemStack(Items.f_42385_));
        // The carried stack is set on both the server and the client player's menu so the click is
        // handled alike on both sides.
        game.localPlayer().f_36096_.m_142503_(new ItemStack(Items.f_42385_));
        try {
            click(widget(SenjuPreferredItemSlot.class, s -> s.getTaskId().equals(FARM)), 0);
            assertTrue(priorities().getPreferredItem(FARM).m_150930_(Items.f_42385_));
            // Collects the item entities in the level that are not removed; both the replaced and
            // the new preferred item must be among them.
            List<ItemEntity> drops = StreamSupport.stream(game.level().m_8583_().spliterator(), false)
                    .filter(e -> e instanceof ItemEntity && !e.isRemoved()).map(ItemEntity.class::cast).toList();
            for (Item item : List.of(Items.f_42386_, Items.f_42385_)) {
                assertTrue(drops.stream().anyMatch(d -> d.m_32055_().m_150930_(item)), item + " lies on the ground");
            }
            drops.forEach(ItemEntity::m_146870_);
        } finally {
            // Empties the player inventory filled above, since the booted game is shared with
            // later tests.
            for (int i = 0; i < inv.m_6643_(); i++) inv.m_6836_(i, ItemStack.f_41583_);
        }
    }

    @Test
    void tasksDisabledInThePanelLeaveTheListAndArePersisted() {
        ResourceLocation melon = new ResourceLocation("touhou_little_maid", "melon");
        ResourceLocation cocoa = new ResourceLocation("touhou_little_maid", "cocoa");
        ResourceLocation idle = new ResourceLocation("touhou_little_maid", "idle");
        openTaskList(6);
        assertTrue(rows().containsAll(List.of(melon, cocoa)));
        click(widget(SenjuGearButton.class, g -> true), 0);
        assertInstanceOf(TaskDisablePanelScreen.class, game.minecraft().f_91080_);
        List<String> panel = drawn();
        assertTrue(panel.containsAll(List.of("Disabled tasks", "Select all", "Usage", "Melon")));
        assertFalse(panel.contains("Idle"));
        try {
            click(widget(AbstractWidget.class, w -> w.m_6035_().getString().equals("Melon")), 0);
            click(widget(AbstractWidget.class, w -> w.m_6035_().getString().equals("Cocoa")), 0);
            // Idle is not offered in the panel, so it is disabled by sending the packet directly;
            // the checks below expect it to stay in the list and be absent from the save.
            SenjuNetwork.CHANNEL.sendToServer(new ServerboundToggleDisabledTaskPacket(idle, true));
            game.minecraft().keyPressed(256);
            assertInstanceOf(AbstractMaidContainerGui.class, game.minecraft().f_91080_);
            assertEquals(12, rows().size());
            assertFalse(rows().contains(melon) || rows().contains(cocoa));
            assertTrue(rows().contains(idle));

            game.server().saveAll();
            // Reads the data back into a fresh storage over the world's data folder, so the check
            // uses what saveAll wrote rather than the live object.
            DisabledTasksSavedData reread = new DimensionDataStorage(new File(game.level().getWorldDir(), "data"))
                    .m_164861_(DisabledTasksSavedData::load, DisabledTasksSavedData::new, DisabledTasksSavedData.DATA_NAME);
            String saved = reread.m_7176_(new CompoundTag()).m_128469_("players")
                    .m_128437_(game.player().m_20148_().toString(), 8).toString();
            assertTrue(saved.contains("touhou_little_maid:melon") && saved.contains("touhou_little_maid:cocoa"), saved);
            assertFalse(saved.contains("idle"), saved);
        } finally {
            // Re-enables both tasks and saves again so the shared world does not keep them
            // disabled for other tests.
            SenjuNetwork.CHANNEL.sendToServer(new ServerboundToggleDisabledTaskPacket(melon, false));
            SenjuNetwork.CHANNEL.sendToServer(new ServerboundToggleDisabledTaskPacket(cocoa, false));
            game.server().saveAll();
        }
    }

    @Test
    void hoveringTheGearOrARowOrTheScheduleTabShowsItsTooltip() {
        AbstractMaidContainerGui<?> gui = openTaskList(8);
        AbstractWidget gear = widget(SenjuGearButton.class, g -> true);
        game.minecraft().mouseMoved(gear.m_252754_() + 2, gear.m_252907_() + 2);
        assertTrue(drawn().containsAll(List.of("Task settings", "Choose the tasks to hide from this list")));

        // Pages down with the ▼ arrow until the woodcutting row is on the shown page.
        while (!rows().contains(new ResourceLocation("tlm_senju", "woodcutting"))) {
            click(widget(AbstractWidget.class, w -> w.m_6035_().getString().equals("▼")), 0);
        }
        AbstractWidget row = widget(SenjuTaskButton.class, b -> b.taskUid.m_135815_().equals("woodcutting"));
        game.minecraft().mouseMoved(row.m_252754_() + 2, row.m_252907_() + 2);
        assertTrue(drawn().containsAll(List.of("Description: ", "The maid finds nearby logs, walks to them and fells the whole tree "
                + "with the axe in her hand, then replants a sapling from her inventory.")));

        // The same (10, 170) click that opened the list in openTaskList closes it here, after
        // which a SenjuConfigTabButton must be found.
        game.minecraft().mouseClicked(gui.getGuiLeft() + 10, gui.getGuiTop() + 170, 0);
        assertFalse(gui.isTaskListOpen());
        AbstractWidget tab = widget(SenjuConfigTabButton.class, t -> true);
        game.minecraft().mouseMoved(tab.m_252754_() + 2, tab.m_252907_() + 2);
        assertTrue(drawn().containsAll(List.of("Schedule", " - A 24-hour work plan")), drawn().toString());
    }
}
