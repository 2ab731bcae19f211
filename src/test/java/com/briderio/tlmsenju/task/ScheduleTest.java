/*
 * Sends a schedule of twelve two-hour slots, with woodcutting at 08-10 anchored at a named
 * position. It then sets the day time to check that her task, position, work position and brain
 * activity follow the hour, including on the next day. It also checks the schedule after her NBT
 * is saved and loaded into a new maid. The day time is restored at the end.
 */
package com.briderio.tlmsenju.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briderio.tlmsenju.network.SenjuScheduleSyncPacket;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.fml.loading.Main;

import org.junit.jupiter.api.Test;

/** The schedule page's packet sets a 08-10 woodcutting slot with an anchor; the hours then drive her task. */
class ScheduleTest {
    private static final ResourceLocation WOOD = new ResourceLocation("tlm_senju", "woodcutting");
    private static final ResourceLocation IDLE = new ResourceLocation("touhou_little_maid", "idle");

    @Test
    void scheduleDrivesHerTaskByTheHourAndSurvivesReload() {
        Main.Game g = Main.boot();
        ServerLevel level = g.level();
        long dayTimeBefore = level.m_46468_();
        for (int x = 4030; x <= 4070; x++) {
            for (int z = 30; z <= 70; z++) level.m_7731_(new BlockPos(x, 64, z), Blocks.STONE.m_49966_(), 3);
        }
        EntityMaid maid = new EntityMaid(level);
        maid.setOwnerUUID(g.player().m_20148_());
        maid.m_6034_(4045.5, 65, 50.5);
        level.m_7967_(maid);
        BlockPos anchor = new BlockPos(4055, 65, 52);
        List<SenjuScheduleSlot> slots = new ArrayList<>();
        // Twelve two-hour slots cover the day: slot i runs from 2i to 2i + 2, so slot 4 runs from
        // 8 to 10.
        for (int i = 0; i < 12; i++) slots.add(new SenjuScheduleSlot(2 * i, 2 * i + 2, null, null, null));
        slots.get(4).setTask(WOOD.toString(), "Woodcutting");
        slots.get(4).setAnchor("Grove", anchor);
        SenjuScheduleSyncPacket.send(maid.m_19879_(), true, slots);

        level.m_8615_(1990); // 07:59
        // Forty ticks after 1990 the time is past 2000, inside the 08-10 slot.
        g.tick(40);
        assertEquals(WOOD, maid.getTask().getUid());
        // She is expected to stand on the anchor block itself, not merely near it.
        assertEquals(anchor, maid.m_20183_());
        assertEquals(anchor, maid.getSchedulePos().getWorkPos());
        assertTrue(maid.isHomeModeEnable());
        level.m_8615_(3990); // 09:59
        g.tick(40);
        assertEquals(IDLE, maid.getTask().getUid());
        assertEquals(Optional.of(Activity.f_37979_), maid.m_6274_().m_147340_(), "her brain follows the free slot");
        level.m_8615_(24000 + 1990); // the next day, 07:59
        g.tick(40);
        assertEquals(WOOD, maid.getTask().getUid(), "the next day she works her slot again");

        // Her schedule must come back from this tag alone: the reloaded maid is a new entity
        // placed away from the anchor, so reaching it again shows that the slot and the anchor
        // survived.
        CompoundTag saved = maid.saveWithoutId(new CompoundTag());
        maid.m_146870_();
        g.tick(1);
        EntityMaid reloaded = new EntityMaid(level);
        reloaded.load(saved);
        level.m_7967_(reloaded);
        reloaded.m_6021_(4040.5, 65, 45.5);
        level.m_8615_(24000 + 3990);
        g.tick(40);
        assertEquals(IDLE, reloaded.getTask().getUid());
        level.m_8615_(48000 + 1990);
        g.tick(40);
        assertEquals(WOOD, reloaded.getTask().getUid());
        assertEquals(anchor, reloaded.m_20183_());

        reloaded.m_146870_();
        level.m_8615_(dayTimeBefore);
    }
}
