/*
 * Listens on the Forge event bus: it forces the filter config to load when the server starts, and
 * on each login it sends that player the current filter snapshot.
 */
package com.briderio.tlmsenju.task;

import com.briderio.tlmsenju.network.SenjuFilterConfigS2CPacket;
import com.briderio.tlmsenju.network.SenjuNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "tlm_senju")
public final class SenjuTaskFilterEvents {

    private SenjuTaskFilterEvents() {
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        SenjuTaskFilterConfig.load();
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only ServerPlayer instances get the packet; snapshot() loads the config itself if that
        // has not happened yet.
        if (event.getEntity() instanceof ServerPlayer sp) {
            SenjuNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> sp),
                    SenjuFilterConfigS2CPacket.of(SenjuTaskFilterConfig.snapshot()));
        }
    }
}
