/*
 * Registers the mod's three menu types in a deferred register under the tlm_senju namespace;
 * register must be hooked to the mod event bus before any container can resolve its type.
 */
package com.briderio.tlmsenju.init;

import com.briderio.tlmsenju.inventory.SenjuConfigContainer;
import com.briderio.tlmsenju.inventory.SenjuFilterConfigContainer;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * 森玖（Senju）扩展 GUI 的菜单类型注册。
 */
public final class SenjuMenuTypes {

    /**
     * Entries become usable only after register(bus) has run and the registry event has fired;
     * calling get() on a RegistryObject earlier fails.
     */
    private static final DeferredRegister<MenuType<?>> MENU_TYPES =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "tlm_senju");

    /**
     * IForgeMenuType.create picks the buffer constructor of SenjuConfigContainer, so the client
     * builds this menu from the entity id the server wrote.
     */
    public static final RegistryObject<MenuType<SenjuConfigContainer>> SENJU_CONFIG_MENU =
            MENU_TYPES.register("senju_config_menu",
                    () -> IForgeMenuType.create(SenjuConfigContainer::new));

    // 挖矿与砍树筛选菜单直接注册容器类中预先创建的 MenuType。
    public static final RegistryObject<MenuType<SenjuFilterConfigContainer>> SENJU_MINING_FILTER_MENU =
            MENU_TYPES.register("senju_mining_filter_config",
                    () -> SenjuFilterConfigContainer.MINING_TYPE);

    public static final RegistryObject<MenuType<SenjuFilterConfigContainer>> SENJU_WOODCUTTING_FILTER_MENU =
            MENU_TYPES.register("senju_woodcutting_filter_config",
                    () -> SenjuFilterConfigContainer.WOODCUTTING_TYPE);

    /**
     * 将 MENU_TYPES DeferredRegister 连接到 mod 事件总线。
     */
    public static void register(IEventBus bus) {
        MENU_TYPES.register(bus);
    }

    private SenjuMenuTypes() {
    }
}
