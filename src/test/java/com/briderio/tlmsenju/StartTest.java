/*
 * Boots the game once and checks that the tlm_senju mod is loaded and that its registrations took
 * effect. The checks cover the network channel's message count, the config menu type, three maid
 * data keys, the woodcutting and mining tasks in TaskManager, the key binding in the client
 * options' key mapping array, and the schedule mixin's interface on the maid the boot provides.
 */
package com.briderio.tlmsenju;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briderio.tlmsenju.client.SenjuMaidGuiKeyBinding;
import com.briderio.tlmsenju.init.SenjuMenuTypes;
import com.briderio.tlmsenju.network.ISenjuScheduleHolder;
import com.briderio.tlmsenju.network.SenjuNetwork;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;

import java.util.Arrays;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.Main;

import org.junit.jupiter.api.Test;

/** The start loads the mod as Forge and TLM would: registrations happen through it, mixins apply. */
class StartTest {
    @Test
    void startLoadsTheMod() {
        Main.Game game = Main.boot();
        assertTrue(ModList.get().isLoaded("tlm_senju"));
        // The count is exact, so adding or removing a message registration on SenjuNetwork.CHANNEL
        // means changing this 15.
        assertEquals(15, SenjuNetwork.CHANNEL.messageCount());
        assertNotNull(SenjuMenuTypes.SENJU_CONFIG_MENU.get());
        assertNotNull(SenjuLittleMaidExtension.TASK_PRIORITY_DATA_KEY);
        assertNotNull(SenjuLittleMaidExtension.TASK_FILTER_DATA_KEY);
        assertNotNull(SenjuLittleMaidExtension.SENJU_ACTIVITY_DATA_KEY);
        assertTrue(TaskManager.findTask(new ResourceLocation("tlm_senju", "woodcutting")).isPresent());
        assertTrue(TaskManager.findTask(new ResourceLocation("tlm_senju", "mining")).isPresent());
        assertTrue(Arrays.asList(game.minecraft().f_91066_.f_92059_).contains(SenjuMaidGuiKeyBinding.OPEN_MAID_GUI));
        assertTrue(game.maid() instanceof ISenjuScheduleHolder, "the schedule mixin adds its interface to the maid");
    }
}
