/*
 * Declares one client key mapping with no default key and registers it on the mod bus, so it
 * appears in the controls screen. isKeyBound lets the input handlers check whether the player has
 * assigned a key to it.
 */
package com.briderio.tlmsenju.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 【按键注册】注册"打开女仆UI"按键
 * <p>
 * 使用 Forge 的 RegisterKeyMappingsEvent（MOD EventBus）注册，
 * 注册后可在控制设置中改键。
 */
@Mod.EventBusSubscriber(modid = "tlm_senju", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class SenjuMaidGuiKeyBinding {

    private static final String CATEGORY = "key.categories.tlm_senju";

    /**
     * "打开女仆UI"按键，默认未绑定（UNKNOWN）。
     * 用户在控制设置里手动绑定才启用本功能。
     * <p>
     * 当键位为 UNKNOWN 时，onClientTick 和 onEntityInteract 两处处理器
     * 都会跳过本键判定，保留原版右键行为。
     */
    public static final KeyMapping OPEN_MAID_GUI = new KeyMapping(
        "key.tlm_senju.open_maid_gui",
        InputConstants.Type.KEYSYM,
        InputConstants.f_84822_.m_84873_(), // UNKNOWN = 未绑定
        CATEGORY
    );

    private SenjuMaidGuiKeyBinding() {}

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_MAID_GUI);
    }

    /**
     * 判断"女仆UI"按键是否已由用户绑定。
     * 与 UNKNOWN 键（InputConstants.f_84822_）的 keyCode 比较以区分。
     */
    public static boolean isKeyBound() {
        // Compares the current key code against the unknown key's code. Any assignment, including
        // one made while the game runs, counts as bound, and resetting the binding makes this
        // false again.
        return OPEN_MAID_GUI.getKey().m_84873_() != InputConstants.f_84822_.m_84873_();
    }
}
