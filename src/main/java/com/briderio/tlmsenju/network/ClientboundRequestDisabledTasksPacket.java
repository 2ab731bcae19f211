/*
 * Defines an empty-body request whose server handler reads the sender's disabled task set from
 * DisabledTasksSavedData. It pushes that set back to that player alone as a
 * ClientboundSyncDisabledTasksPacket. encode writes nothing and decode reads nothing, so both
 * sides agree on a zero-length payload.
 */
package com.briderio.tlmsenju.network;

import com.briderio.tlmsenju.SenjuMod;
import com.briderio.tlmsenju.task.DisabledTasksSavedData;

import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * 客户端请求服务端推送发送者当前的禁用任务快照。
 *
 * 包体为空，发送者由 {@code ctx.getSender()} 确定；服务端以
 * {@link ClientboundSyncDisabledTasksPacket} 回写给该玩家。
 */
public record ClientboundRequestDisabledTasksPacket() {

    public static void encode(ClientboundRequestDisabledTasksPacket msg, FriendlyByteBuf buf) {
        // 不需要携带任何数据，body 为空
    }

    public static ClientboundRequestDisabledTasksPacket decode(FriendlyByteBuf buf) {
        return new ClientboundRequestDisabledTasksPacket();
    }

    /**
     * Lookup and reply run inside enqueueWork; a null sender ends the work without a reply.
     */
    public static void handle(ClientboundRequestDisabledTasksPacket msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            try {
                ServerPlayer sender = ctx.getSender();
                if (sender == null) return;
                UUID id = sender.m_20148_();
                Set<ResourceLocation> snapshot = DisabledTasksSavedData.getDisabledTasks(sender.f_8924_, id);
                // Built with the one-argument constructor, so isToggleConfirm is false in this
                // reply.
                ClientboundSyncDisabledTasksPacket sync = new ClientboundSyncDisabledTasksPacket(snapshot);
                SenjuNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sender), sync);
            } catch (Throwable t) {
                SenjuMod.LOGGER.error("[TLM senju] ClientboundRequestDisabledTasksPacket 处理失败", t);
            }
        });
        // Marked handled right away, before the queued work runs; failures inside that work are
        // only logged.
        ctx.setPacketHandled(true);
    }
}
