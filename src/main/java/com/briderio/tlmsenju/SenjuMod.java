/*
 * Mod entry point. The constructor registers menu types on the mod event bus and scans the loaded
 * mod list for Touhou Little Maid, logging an error but carrying on if it is absent. The static
 * common-setup listener defers network setup to the main-thread work queue.
 */
package com.briderio.tlmsenju;

import com.briderio.tlmsenju.init.SenjuMenuTypes;
import com.briderio.tlmsenju.network.SenjuNetwork;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 模组主类
 * 职责：注册菜单类型、检测 TLM 主模组是否已加载、在通用初始化阶段注册网络包
 */
@Mod(SenjuMod.MOD_ID)
@Mod.EventBusSubscriber(modid = SenjuMod.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD)
public class SenjuMod {

    public static final String MOD_ID   = "tlm_senju";
    public static final String MOD_NAME = "TLM senju";
    public static final Logger LOGGER   = LogManager.getLogger(MOD_NAME);
    public static final String TLM_MOD_ID = "touhou_little_maid"; // TLM 主模组 ID

    public SenjuMod() {
        LOGGER.info("[{}] 模组初始化开始...", MOD_NAME);

        // Menu types go onto the mod event bus during construction, so they exist before client
        // setup binds screens to them.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // 注册菜单类型
        SenjuMenuTypes.register(modBus);

        // 运行时确认 TLM 主模组已被 Forge 加载
        boolean tlmLoaded = ModList.get().getMods()
            .stream()
            .anyMatch(m -> TLM_MOD_ID.equals(m.getModId()));

        if (tlmLoaded) {
            LOGGER.info("[{}] ✓ 检测到 Touhou Little Maid 主模组，扩展接口准备就绪", MOD_NAME);
        } else {
            LOGGER.error("[{}] ✗ 未检测到 Touhou Little Maid 主模组！请检查 mods.toml", MOD_NAME);
        }

        LOGGER.info("[{}] 模组初始化完成", MOD_NAME);
    }

    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        LOGGER.info("[{}] ▶ FMLCommonSetupEvent 触发，开始注册网络包...", MOD_NAME);
        // Common setup runs in parallel across mods, so network setup is queued onto the main
        // thread rather than run inside the event.
        event.enqueueWork(() -> {
            SenjuNetwork.init();
        });
    }
}
