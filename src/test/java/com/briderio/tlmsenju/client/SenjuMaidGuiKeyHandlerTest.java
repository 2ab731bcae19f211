/*
 * Checks the open-maid-screen key against a real maid spawned on a stone strip at x 7000 to 7007,
 * with the player three blocks away. The key is first pressed while the maid belongs to another
 * player, which must leave no screen open. It is pressed again after she is given back to the
 * player, which must open the maid container screen for that same maid. The finally block unbinds
 * the key, clears the client fields it set, moves the player back and removes the maid, so later
 * tests in the same booted game start clean.
 */
package com.briderio.tlmsenju.client;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.tartaricacid.touhoulittlemaid.client.gui.entity.maid.AbstractMaidContainerGui;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.mojang.blaze3d.platform.InputConstants;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.fml.loading.Main;

import org.junit.jupiter.api.Test;

/** With the key bound, pressing it while looking at one's maid opens her screen; at another player's maid it does nothing. */
class SenjuMaidGuiKeyHandlerTest {
    /**
     * Used both to bind OPEN_MAID_GUI and as the key code of the simulated presses, so the press
     * only reaches the binding if the two agree.
     */
    private static final int KEY_G = 71; // GLFW_KEY_G

    @Test
    void boundKeyOpensTheScreenOfTheMaidInTheCrosshair() {
        Main.Game g = Main.boot();
        ServerLevel level = g.level();
        for (int x = 7000; x < 7008; x++) level.m_7731_(new BlockPos(x, 64, 0), Blocks.STONE.m_49966_(), 3);
        EntityMaid maid = new EntityMaid(level);
        maid.setOwnerUUID(g.player().m_20148_());
        maid.m_6034_(7004.5, 65, 0.5);
        level.m_7967_(maid);
        g.player().m_6034_(7001.5, 65, 0.5);
        Minecraft mc = g.minecraft();
        SenjuMaidGuiKeyBinding.OPEN_MAID_GUI.m_90848_(InputConstants.Type.KEYSYM.m_84895_(KEY_G));
        try {
            mc.f_91076_ = maid;
            // A name-based UUID that differs from the player's, so the maid has an owner other
            // than the one pressing the key.
            maid.setOwnerUUID(UUID.nameUUIDFromBytes("OfflinePlayer:Other".getBytes(StandardCharsets.UTF_8)));
            mc.keyPressed(KEY_G);
            g.tick();
            mc.keyReleased(KEY_G);
            assertNull(mc.f_91080_, "another player's maid: no screen");

            maid.setOwnerUUID(g.player().m_20148_());
            mc.keyPressed(KEY_G);
            g.tick();
            assertTrue(mc.f_91080_ instanceof AbstractMaidContainerGui<?>, "the maid screen is open");
            assertSame(maid, ((AbstractMaidContainerGui<?>) mc.f_91080_).getMaid());
        } finally {
            SenjuMaidGuiKeyBinding.OPEN_MAID_GUI.m_90848_(InputConstants.f_84822_);
            mc.keyReleased(KEY_G);
            mc.f_91076_ = null;
            mc.m_91152_(null);
            g.player().m_6034_(0.5, 65, 0.5);
            maid.m_146870_();
        }
    }
}
