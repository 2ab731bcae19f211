package com.briderio.tlmsenju.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.fml.loading.Main;

import org.junit.jupiter.api.Test;

/** MixinOptions (its test lives outside the mixin package, which Mixin keeps to itself): options.txt keeps one line for the mod's key even when its key mapping is registered twice. */
class OptionsKeyLineTest {
    @Test
    void savingTwiceRegisteredKeyWritesOneLine() throws Exception {
        Options options = Main.boot().minecraft().f_91066_;
        KeyMapping[] before = options.f_92059_;
        try {
            FMLJavaModLoadingContext.forMod("tlm_senju").getModEventBus().post(new RegisterKeyMappingsEvent(options));
            options.m_92169_();
            Path file = FMLPaths.CONFIGDIR.get().getParent().resolve("options.txt");
            assertEquals(1, Files.readAllLines(file).stream()
                    .filter(line -> line.startsWith("key_key.tlm_senju.open_maid_gui:")).count());
        } finally {
            options.f_92059_ = before;
        }
    }
}
