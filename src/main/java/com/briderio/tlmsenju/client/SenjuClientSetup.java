/*
 * Client-only setup on the mod bus. During client setup it binds each of three menu types to the
 * screen class that draws it. It also registers the language patcher as a reload listener, so its
 * entries are reapplied after every resource reload.
 */
package com.briderio.tlmsenju.client;

import com.briderio.tlmsenju.SenjuMod;
import com.briderio.tlmsenju.client.gui.SenjuConfigGui;
import com.briderio.tlmsenju.client.gui.SenjuFilterConfigGui;
import com.briderio.tlmsenju.init.SenjuMenuTypes;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * 【客户端初始化】把女仆相关的菜单类型与对应的 GUI 屏幕绑定
 * <p>
 * 每个 MenuScreens.register() 调用将 MenuType（服务端 Container）与 Screen（客户端 GUI）绑定，
 * 容器打开时客户端据此实例化对应的 Screen。
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "tlm_senju", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class SenjuClientSetup {

    private SenjuClientSetup() {}

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Screen binding is queued onto the main thread because client setup runs in parallel
        // across mods.
        event.enqueueWork(() -> {
            // The screen factory's menu type has to agree with the container that SenjuMenuTypes
            // registers for this menu.
            MenuScreens.m_96206_(
                SenjuMenuTypes.SENJU_CONFIG_MENU.get(),
                (menu, playerInv, title) -> new SenjuConfigGui(menu, playerInv, title)
            );

            // The mining and woodcutting filter menus open the same screen class; only the menu
            // instance passed in differs.
            MenuScreens.m_96206_(
                SenjuMenuTypes.SENJU_MINING_FILTER_MENU.get(),
                (menu, playerInv, title) -> new SenjuFilterConfigGui(menu, playerInv, title)
            );
            MenuScreens.m_96206_(
                SenjuMenuTypes.SENJU_WOODCUTTING_FILTER_MENU.get(),
                (menu, playerInv, title) -> new SenjuFilterConfigGui(menu, playerInv, title)
            );

            SenjuMod.LOGGER.info("[{}] 客户端初始化完成，MenuScreens 注册完成", SenjuMod.MOD_NAME);
        });
    }

    @SubscribeEvent
    public static void onRegisterReloadListeners(RegisterClientReloadListenersEvent event) {
        // The listener's apply step runs after each client resource reload, including the initial
        // load, so a language change reapplies the matching overrides.
        event.registerReloadListener(new MaidRpgTaskLangInjector());
    }
}
