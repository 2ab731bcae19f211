package com.briderio.tlmsenju.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.client.Minecraft;
import net.minecraft.locale.Language;
import net.minecraftforge.fml.loading.Main;

import org.junit.jupiter.api.Test;

/** The mod's client reload listener writes the maid_rpg_task lines into the language table. */
class MaidRpgTaskLangInjectorTest {
    @Test
    void overrideLinesAreWhatTheLanguageShows() {
        Minecraft mc = Main.boot().minecraft();
        assertEquals("Mage", Language.m_128107_().getOrDefault("task.maid_rpg_task.mage_task"));
        assertEquals("Maid holds an extinguisher",
                Language.m_128107_().getOrDefault("task.maid_rpg_task.tank_task.condition.extinguisher"));

        // The player picks Chinese: the game reloads its resources.
        mc.m_91102_().m_264110_("zh_cn");
        try {
            mc.reloadResources();
            assertEquals("法师", Language.m_128107_().getOrDefault("task.maid_rpg_task.mage_task"));
        } finally {
            mc.m_91102_().m_264110_("en_us");
            mc.reloadResources();
        }
    }
}
