/*
 * Tests the hand-crank task, whose id is in the muhc namespace, in one test whose expected outcome
 * depends only on whether Create is loaded. It lays a stone floor and places a north-facing Create
 * hand crank only when Create is present. It then gives a maid two chairs in slot 0 and toggles
 * the task to support. After 200 ticks it expects, with Create, one chair one block north of the
 * crank and one chair left in the slot. Without Create it expects no chairs and both still in the
 * slot.
 */
package com.briderio.tlmsenju.task.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.briderio.tlmsenju.network.SenjuNetwork;
import com.briderio.tlmsenju.network.SenjuTaskToggleMessage;
import com.github.tartaricacid.touhoulittlemaid.entity.item.EntityChair;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.item.ItemChair;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.Main;

import org.junit.jupiter.api.Test;

/** With Create and muhc loaded, a maid on the hand-crank task by a crank puts a cushion down on the crank's worked side; without them she never does. */
class MaidHandCrankCompatTest {
    @Test
    void maidByACrankSetsHerCushionOnItsWorkedSideOnlyWithCreate() {
        Main.Game g = Main.boot();
        boolean loaded = ModList.get().isLoaded("create");
        ServerLevel level = g.level();
        for (int x = 7004; x <= 7016; x++) {
            for (int z = 4; z <= 18; z++) level.m_7731_(new BlockPos(x, 64, z), Blocks.STONE.m_49966_(), 3);
        }
        BlockPos crank = new BlockPos(7010, 65, 13);
        // The crank block is looked up by id only when Create is loaded; it faces NORTH, and the
        // expected chair at z 12 is the block north of the crank at z 13.
        if (loaded) level.m_7731_(crank, BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation("create", "hand_crank")).m_49966_()
                .m_61124_(BlockStateProperties.f_61372_, Direction.NORTH), 3);
        EntityMaid maid = new EntityMaid(level);
        maid.setOwnerUUID(g.player().m_20148_());
        maid.m_6034_(7010.5, 65, 10.5);
        level.m_7967_(maid);
        // Two chairs are stacked in slot 0, so one placement leaves exactly 1 and none leaves 2.
        maid.getMaidInv().setStackInSlot(0, new ItemStack(new ItemChair(new Item.Properties()), 2));

        SenjuNetwork.CHANNEL.sendToServer(new SenjuTaskToggleMessage(maid.m_19879_(), new ResourceLocation("muhc", "hand_crank_task"), 1));
        List<EntityChair> chairs = List.of();
        // The chair list is read again each tick, so after the loop it holds the chairs in the box
        // around the crank at tick 200, and the finally block removes those.
        for (int i = 0; i < 200; i++) {
            g.tick();
            chairs = level.m_45976_(EntityChair.class, new AABB(crank).m_82400_(4));
        }
        try {
            // Positions are compared as a whole list, so a second chair, or one in any other
            // block, fails the test.
            assertEquals(loaded ? List.of(new BlockPos(7010, 65, 12)) : List.of(), chairs.stream().map(EntityChair::m_20183_).toList());
            assertEquals(loaded ? 1 : 2, maid.getMaidInv().getStackInSlot(0).m_41613_());
        } finally {
            chairs.forEach(EntityChair::m_146870_);
            maid.m_146870_();
        }
    }
}
