/*
 * Clears client-side static caches when the player leaves a world, so state from one server does
 * not carry into the next. Both handlers run the same five reset calls; the logging-out handler
 * simply delegates with a null event, which the handler never reads.
 */
package com.briderio.tlmsenju.client.gui;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 玩家登出时通知缓存类清理静态字段。
 */
@Mod.EventBusSubscriber(modid = "tlm_senju", value = Dist.CLIENT)
public class ClientCacheResetListener {
    @SubscribeEvent
    public static void onClientLoggingOut(ClientPlayerNetworkEvent.LoggingOut e) {
        onPlayerLoggedOut(null);
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent e) {
        DisabledTasksClientCache.reset();
        SenjuFilterData.clearFallbackMemoryOnLogout();
        SenjuCoordClientCache.reset();
        SenjuToggleButton.clearAllSlotOpenOnLogout();
        TaskI18nHelper.invalidateCache();
    }
}
