/*
 * Sets up the pickup filter as a player would, by clicking the panel in the maid screen at fixed
 * offsets from its corner. It then runs the game to see which dropped items the maid takes, leaves
 * on the ground or throws out. Each test builds its own floor at a separate x, so drops from one
 * test lie far from another's maid. The field g is booted per test instance, and
 * openPanelOfNewMaid sets gui, which the click helpers need.
 */
package com.briderio.tlmsenju.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.tartaricacid.touhoulittlemaid.client.gui.entity.maid.AbstractMaidContainerGui;
import com.github.tartaricacid.touhoulittlemaid.entity.ai.brain.MaidSchedule;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.briderio.tlmsenju.client.gui.SenjuItemFilterButton;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.fml.loading.Main;
import net.minecraftforge.items.IItemHandler;

import org.junit.jupiter.api.Test;

/** The pickup filter panel in the maid screen, as a player sets it up, and what the maid then picks up or drops. */
class PickupFilterTest {
    private static final Item COBBLE = Blocks.COBBLESTONE.m_5456_();
    private static final Item DIRT = Blocks.f_50493_.m_5456_();
    private final Main.Game g = Main.boot();
    private AbstractMaidContainerGui<?> gui;

    @Test
    void blacklistRefusesAndWhitelistAdmits() {
        EntityMaid maid = openPanelOfNewMaid(3010);
        click(85 + 8, 34 + 8); // sunflower: filter on
        clickSlot(0, new ItemStack(COBBLE, 5)); // blacklist mode: cobblestone listed
        ItemEntity cobble = drop(COBBLE, 3012.5);
        drop(DIRT, 3008.5);
        g.tick(200);
        // The maid stands at x + 0.5, with dirt two blocks to one side and cobblestone two to the
        // other; 200 ticks give her time to reach both.
        assertEquals(1, count(maid, DIRT));
        assertEquals(0, count(maid, COBBLE));
        assertTrue(cobble.m_6084_(), "the cobblestone stays on the ground");

        click(122 + 8, 34 + 8); // mode: whitelist
        clickSlot(0, new ItemStack(DIRT)); // whitelist: only dirt
        drop(DIRT, 3012.5);
        ItemEntity apple = drop(Items.f_42410_, 3008.5);
        g.tick(200);
        // The count is 2 because the dirt from the first round is still in her inventory.
        assertEquals(2, count(maid, DIRT));
        assertEquals(0, count(maid, COBBLE) + count(maid, Items.f_42410_));
        assertTrue(cobble.m_6084_() && apple.m_6084_(), "unlisted items stay on the ground");
    }

    @Test
    void autoDiscardDropsARefusedItemSheHolds() {
        EntityMaid maid = openPanelOfNewMaid(3050);
        maid.getMaidInv().setStackInSlot(3, new ItemStack(COBBLE, 4));
        click(85 + 8, 34 + 8); // filter on
        clickSlot(0, new ItemStack(COBBLE));
        g.tick(20);
        assertEquals(4, count(maid, COBBLE), "without auto-discard she keeps it");

        click(101 + 8, 34 + 8); // auto-discard on
        g.tick(200);
        assertEquals(0, count(maid, COBBLE));
        // Looks for item entities within 3 blocks sideways and 2 up or down of her bounding box.
        List<ItemEntity> atHerFeet = g.level().m_45976_(ItemEntity.class, maid.m_20191_().m_82377_(3, 2, 3));
        assertEquals(1, atHerFeet.size(), "dropped once and not taken back");
        assertEquals(COBBLE, atHerFeet.get(0).m_32055_().m_41720_());
        assertEquals(4, atHerFeet.get(0).m_32055_().m_41613_());
    }

    /** A floor and a maid (working all day) at (x, 10), the player beside her with her screen and its filter panel open. */
    private EntityMaid openPanelOfNewMaid(int x) {
        for (int bx = x - 10; bx <= x + 10; bx++) {
            for (int bz = 0; bz <= 20; bz++) g.level().m_7731_(new BlockPos(bx, 64, bz), Blocks.STONE.m_49966_(), 3);
        }
        EntityMaid maid = new EntityMaid(g.level());
        maid.setOwnerUUID(g.player().m_20148_());
        maid.setSchedule(MaidSchedule.ALL);
        maid.m_6034_(x + 0.5, 65, 10.5);
        g.level().m_7967_(maid);
        g.player().m_6034_(x - 3.5, 65, 10.5);
        g.localPlayer().m_6034_(x - 3.5, 65, 10.5);
        maid.openMaidGui(g.player());
        gui = (AbstractMaidContainerGui<?>) g.minecraft().f_91080_;
        // The panel's open state carries over between screens, so the toggle at (87, 21) is only
        // clicked when the panel is closed.
        if (!SenjuItemFilterButton.isPanelOpen()) click(81 + 6, 15 + 6);
        return maid;
    }

    /** A left click at (dx, dy) from the screen's top-left corner. */
    private void click(int dx, int dy) {
        g.minecraft().mouseClicked(gui.getGuiLeft() + dx, gui.getGuiTop() + dy, 0);
    }

    /** Clicks a filter slot while carrying the stack. */
    private void clickSlot(int slot, ItemStack carried) {
        g.localPlayer().f_36096_.m_142503_(carried);
        // Filter slots form a grid three wide with 18-pixel spacing from (85, 53); slot 4 lands at
        // 85 + 18 + 8 = 111 and 53 + 18 + 8 = 79, the +8 aiming at the slot's middle.
        click(85 + slot % 3 * 18 + 8, 53 + slot / 3 * 18 + 8);
        // The carried stack is cleared afterwards so the next click is made with an empty cursor.
        g.localPlayer().f_36096_.m_142503_(ItemStack.f_41583_);
    }

    private ItemEntity drop(Item item, double x) {
        ItemEntity e = new ItemEntity(g.level(), x, 65, 10.5, new ItemStack(item));
        g.level().m_7967_(e);
        return e;
    }

    private static int count(EntityMaid maid, Item item) {
        // Sums the stack sizes of matching items over getAvailableInv(true), so a single stack of
        // 4 counts as 4.
        IItemHandler inv = maid.getAvailableInv(true);
        int n = 0;
        for (int i = 0; i < inv.getSlots(); i++) {
            if (inv.getStackInSlot(i).m_41720_() == item) n += inv.getStackInSlot(i).m_41613_();
        }
        return n;
    }
}
