/*
 * Walks the schedule page's coordinate book end to end. It opens the maid screen, clicks the
 * schedule tab, then clicks the anchor icon of the fifth schedule row. It then sends three
 * SenjuCoordC2SPacket messages in order: add, apply to slot 4, delete. Each step is checked where
 * it shows: in the book's rendered text, in the maid's schedule slot read through
 * ISenjuScheduleHolder, and in the reopened book.
 */
package com.briderio.tlmsenju.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briderio.tlmsenju.network.ISenjuScheduleHolder;
import com.briderio.tlmsenju.network.SenjuCoordC2SPacket;
import com.briderio.tlmsenju.network.SenjuNetwork;
import com.briderio.tlmsenju.task.SenjuScheduleSlot;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.loading.Main;

import org.junit.jupiter.api.Test;

/** The schedule page opens from the maid screen's tab; its coordinate book adds, applies and deletes. */
class CoordBookTest {
    @Test
    void coordinateAddedAppliedToSlotAndDeleted() {
        Main.Game g = Main.boot();
        Minecraft mc = g.minecraft();
        ServerLevel level = g.level();
        for (int x = 4140; x <= 4160; x++) {
            for (int z = 40; z <= 60; z++) level.m_7731_(new BlockPos(x, 64, z), Blocks.STONE.m_49966_(), 3);
        }
        UUID dev = g.player().m_20148_();
        EntityMaid maid = new EntityMaid(level);
        maid.setOwnerUUID(dev);
        maid.m_6034_(4150.5, 65, 50.5);
        level.m_7967_(maid);
        Vec3 playerWas = g.player().m_20182_();
        g.player().m_6034_(4152.5, 65, 50.5);
        // Both the server player and the client's local player are moved, so the two sides agree
        // on where the player stands.
        g.localPlayer().m_6034_(4152.5, 65, 50.5);

        maid.openMaidGui(g.player());
        AbstractWidget tab = widget(mc, SenjuConfigTabButton.class, 0);
        mc.mouseClicked(tab.m_252754_() + 10, tab.m_252907_() + 10, 0);
        assertInstanceOf(SenjuConfigGui.class, mc.f_91080_);
        AbstractWidget row = widget(mc, SenjuPreciseSlotButton.class, 4); // 08:00-10:00
        mc.mouseClicked(row.m_252754_() + SenjuPreciseSlotButton.ANCHOR_X + 4, row.m_252907_() + 5, 0);
        assertInstanceOf(FullScreenBlockerScreen.class, mc.f_91080_, "the anchor icon opens the coordinate book");
        // The new entry is expected at the end of the cached list, so its index is the size before
        // the add. With 2 entries cached, Grove is index 2, and applyToSlot and delete both refer
        // to it by that number.
        int index = SenjuCoordClientCache.get(dev).size();
        SenjuNetwork.CHANNEL.sendToServer(SenjuCoordC2SPacket.addManual("Grove", 4155, 65, 52));
        List<String> text = mc.renderScreen().drawnText;
        assertTrue(text.contains("Grove") && text.contains("4155,65,52"), text.toString());

        // Slot 4 is the 08:00-10:00 row clicked above, and the slot is then read straight from the
        // maid rather than from any screen.
        SenjuNetwork.CHANNEL.sendToServer(SenjuCoordC2SPacket.applyToSlot(maid.m_19879_(), 4, index));
        SenjuScheduleSlot slot = ((ISenjuScheduleHolder) maid).senju$getScheduleSlots()[4];
        assertEquals("Grove", slot.anchorName());
        assertEquals(new BlockPos(4155, 65, 52), slot.anchorPos());

        SenjuNetwork.CHANNEL.sendToServer(SenjuCoordC2SPacket.delete(index));
        // Closing the book returns to SenjuConfigGui, so row, found before the book first opened,
        // can be clicked again at the same place.
        mc.keyPressed(256); // Escape closes the book
        assertInstanceOf(SenjuConfigGui.class, mc.f_91080_);
        mc.mouseClicked(row.m_252754_() + SenjuPreciseSlotButton.ANCHOR_X + 4, row.m_252907_() + 5, 0);
        assertFalse(mc.renderScreen().drawnText.contains("Grove"), "the reopened book no longer lists it");

        mc.m_91152_(null);
        maid.m_146870_();
        g.player().m_6034_(playerWas.f_82479_, playerWas.f_82480_, playerWas.f_82481_);
        g.localPlayer().m_6034_(playerWas.f_82479_, playerWas.f_82480_, playerWas.f_82481_);
    }

    /**
     * Returns the nth widget of the given type on the current screen, counting from 0 in the
     * screen's child order, and throws if there are fewer.
     */
    private static AbstractWidget widget(Minecraft mc, Class<?> type, int nth) {
        return (AbstractWidget) mc.f_91080_.m_6702_().stream().filter(type::isInstance).skip(nth).findFirst().orElseThrow();
    }
}
