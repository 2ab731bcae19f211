/*
 * Tests the revive task in the maid_useful_task namespace, toggled to support. The owner is moved
 * close to the maid and set bleeding first. With PlayerRevive loaded she must stay on the task for
 * all 300 ticks; without it, for none. Once the owner is revived she must return to idle within 40
 * ticks.
 */
package com.briderio.tlmsenju.task.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.briderio.tlmsenju.task.SupportRotationTest;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.Main;

import org.junit.jupiter.api.Test;

import team.creative.playerrevive.server.PlayerReviveServer;

/** Revive work on support: with PlayerRevive loaded she revives her bleeding owner until he is up; without it she never takes the task. */
class PlayerReviveCompatTest {
    static final ResourceLocation REVIVE = new ResourceLocation("maid_useful_task", "revive_player");

    @Test
    void bleedingOwnerGetsReviveWorkOnlyWithPlayerRevive() {
        Main.Game g = Main.boot();
        EntityMaid maid = SupportRotationTest.maidOn(g, 7100);
        g.player().m_6034_(7108.5, 65, 10.5); // within her reach
        PlayerReviveServer.startBleeding(g.player());
        try {
            SupportRotationTest.toggle(maid, REVIVE, 1);
            int ticksReviving = SupportRotationTest.ticksOn(g, maid, REVIVE, 300);
            // All 300 ticks are required, so she must never drop the task while the owner still
            // bleeds.
            assertEquals(ModList.get().isLoaded("playerrevive") ? 300 : 0, ticksReviving);

            PlayerReviveServer.revive(g.player());
            g.tick(40);
            assertEquals(SupportRotationTest.IDLE, maid.getTask().getUid(), "nobody bleeds: she leaves the revive task");
        } finally {
            // The owner is revived again in the finally block so the shared player is not left
            // bleeding when an assertion fails earlier.
            PlayerReviveServer.revive(g.player());
            maid.m_146870_();
        }
    }
}
