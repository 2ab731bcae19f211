/*
 * Tests that a pending serve request owned by the maid keeps the Maid Restaurant waiter task
 * running on support. A ServeRequest with a dish and one block position, a few blocks east of her,
 * is added to the world pool, and the waiter task is toggled to support. When maid_restaurant is
 * loaded, every one of 300 ticks must find her on the waiter task; otherwise none may. Removing
 * the request from her handler must then return her to idle within 40 ticks.
 */
package com.briderio.tlmsenju.task.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.briderio.tlmsenju.task.SupportRotationTest;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.mastermarisa.maid_restaurant.request.ServeRequest;
import com.mastermarisa.maid_restaurant.request.ServeRequestHandler;
import com.mastermarisa.maid_restaurant.request.world.WorldServeRequestPool;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.Main;

import org.junit.jupiter.api.Test;

/** A dish of hers waiting to be served: with Maid Restaurant she claims it and works as waiter until it is served; without it she never does. */
class MaidRestaurantCompatTest {
    static final ResourceLocation WAITER = new ResourceLocation("maid_restaurant", "waiter");

    @Test
    void herPendingDishMakesHerWaiterOnlyWithMaidRestaurant() {
        Main.Game g = Main.boot();
        EntityMaid maid = SupportRotationTest.maidOn(g, 7200);
        g.player().m_6034_(7204.5, 65, 10.5);
        // The request carries her UUID, which ties the dish to her and not to another maid.
        ServeRequest dish = new ServeRequest(new ItemStack(Items.f_42406_), List.of(new BlockPos(7214, 65, 10)), maid.m_20148_());
        WorldServeRequestPool.get(g.level()).requests.add(dish);
        try {
            SupportRotationTest.toggle(maid, WAITER, 1);
            int ticksServing = SupportRotationTest.ticksOn(g, maid, WAITER, 300);
            // Requiring all 300 ticks means she holds the waiter task for the whole run, not just
            // at some point.
            assertEquals(ModList.get().isLoaded("maid_restaurant") ? 300 : 0, ticksServing);

            // Only her handler's copy is removed here; the world pool entry stays until the
            // finally block.
            ServeRequestHandler.getOrCreate(maid).remove(dish); // served
            g.tick(40);
            assertEquals(SupportRotationTest.IDLE, maid.getTask().getUid(), "nothing left to serve: she leaves the waiter task");
        } finally {
            // The request is taken out of the world pool so it does not stay in the shared level
            // for later tests.
            WorldServeRequestPool.get(g.level()).requests.remove(dish);
            maid.m_146870_();
        }
    }
}
