/*
 * Carries a player's disabled task set and a confirmation flag from server to client, where handle
 * passes both to DisabledTasksClientCache.setLocal inside queued work. The set goes through the
 * writeRLSet and readRLSet helpers of ServerboundToggleDisabledTaskPacket, so both packets share
 * one set format.
 */
package com.briderio.tlmsenju.network;

import com.briderio.tlmsenju.SenjuMod;
import com.briderio.tlmsenju.client.gui.DisabledTasksClientCache;

import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;

import org.jetbrains.annotations.NotNull;

/**
 * 服务端把玩家的禁用任务集合推到客户端，客户端由
 * {@link com.briderio.tlmsenju.client.gui.DisabledTasksClientCache#setLocal} 接收。
 *
 * {@code isToggleConfirm} 标记这次推送是否为切换操作的确认。
 */
public record ClientboundSyncDisabledTasksPacket(@NotNull Set<ResourceLocation> disabledTasks,
                                                 boolean isToggleConfirm) {

    /** isToggleConfirm 默认 false。 */
    public ClientboundSyncDisabledTasksPacket(@NotNull Set<ResourceLocation> disabledTasks) {
        // Used for plain snapshots, such as the reply built by
        // ClientboundRequestDisabledTasksPacket, where the push is not a toggle confirmation.
        this(disabledTasks, false);
    }

    public static void encode(ClientboundSyncDisabledTasksPacket msg, FriendlyByteBuf buf) {
        // payload: [RL 集合] [bool isToggleConfirm]
        ServerboundToggleDisabledTaskPacket.writeRLSet(buf, msg.disabledTasks());
        buf.writeBoolean(msg.isToggleConfirm());
    }

    public static ClientboundSyncDisabledTasksPacket decode(FriendlyByteBuf buf) {
        java.util.Set<ResourceLocation> disabled = ServerboundToggleDisabledTaskPacket.readRLSet(buf);
        // Read order mirrors encode: the set, then the boolean; changing the order on one side
        // alone would misparse the payload.
        boolean confirm = buf.readBoolean();
        return new ClientboundSyncDisabledTasksPacket(disabled, confirm);
    }

    public static void handle(ClientboundSyncDisabledTasksPacket msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        // 先取出字段，再交给主线程处理
        java.util.Set<ResourceLocation> tasks = msg.disabledTasks();
        boolean confirm = msg.isToggleConfirm();
        // Errors thrown by setLocal inside the queued work are logged rather than propagated, and
        // the packet is marked handled either way.
        ctx.enqueueWork(() -> {
            try {
                DisabledTasksClientCache.setLocal(tasks, confirm);
            } catch (Throwable t) {
                SenjuMod.LOGGER.error("[TLM senju] ClientboundSyncDisabledTasksPacket 处理失败", t);
            }
        });
        ctx.setPacketHandled(true);
    }

    @NotNull
    public Set<ResourceLocation> disabledTasks() {
        return disabledTasks;
    }
}
