/*
 * Carries a player's request to disable or re-enable one task id from client to server, and
 * answers with that player's updated disabled-task set. decode must read the id and flag in the
 * same order encode writes them. handle queues the work, hands the change to
 * DisabledTasksSavedData.toggleDisabled, and sends a ClientboundSyncDisabledTasksPacket only to
 * the sender, only when the change is accepted. writeRLSet and readRLSet handle id sets prefixed
 * by an int count.
 */
package com.briderio.tlmsenju.network;

import java.util.Collections;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * C2S：切换某个任务的禁用状态，服务端处理后回传该玩家的禁用任务快照。
 */
public record ServerboundToggleDisabledTaskPacket(
        @NotNull ResourceLocation taskId,
        boolean disabled) {

    private static final Logger LOG_NET = LogManager.getLogger("TLM_senju_Network");

    // ---- 编解码 ----
    public static void encode(ServerboundToggleDisabledTaskPacket msg, FriendlyByteBuf buf) {
        buf.m_130085_(msg.taskId());
        buf.writeBoolean(msg.disabled());
    }

    public static ServerboundToggleDisabledTaskPacket decode(FriendlyByteBuf buf) {
        // Id first, then the boolean, mirroring encode; changing only one side would shift every
        // field after it.
        return new ServerboundToggleDisabledTaskPacket(buf.m_130281_(), buf.readBoolean());
    }

    // ---- 服务端处理 ----
    public static void handle(ServerboundToggleDisabledTaskPacket msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        // The queued lambda runs later on the main server thread, not on the network thread that
        // received the packet.
        ctx.enqueueWork(() -> {
            try {
                ServerPlayer sender = ctx.getSender();
                // The saved data is keyed by the sender's UUID, so without a server player the
                // request is only logged.
                if (sender == null) {
                    LOG_NET.warn("[TLM_senju][C2S][TOGGLE] non-server sender, task={} disabled={}", msg.taskId(), msg.disabled());
                    return;
                }

                java.util.UUID playerId = sender.m_20148_();

                // 复用 DisabledTasksSavedData.toggleDisabled（已含 idle 门禁、别名双写、按 path 清理、去重）
                java.util.Set<ResourceLocation> snapshot = com.briderio.tlmsenju.task
                        .DisabledTasksSavedData.toggleDisabled(
                                sender.f_8924_,
                                playerId,
                                msg.taskId(),
                                msg.disabled());
                // toggleDisabled returns null for a null id or an idle path, and then no sync is
                // sent.
                if (snapshot == null) {
                    return; // 被拒绝：如 idle
                }

                // 将快照同步回发送者
                ClientboundSyncDisabledTasksPacket syncPacket = new ClientboundSyncDisabledTasksPacket(snapshot, true);
                SenjuNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sender), syncPacket);

            } catch (Throwable t) {
                LOG_NET.error("[TLM_senju][C2S][TOGGLE] 处理失败", t);
            }
        });
        ctx.setPacketHandled(true);
    }

    // buf helpers（null 集合按长度 0 写出）

    static void writeRLSet(@NotNull FriendlyByteBuf buf, java.util.Set<ResourceLocation> set) {
        if (set == null) {
            buf.writeInt(0);
            return;
        }
        // Size and elements come from one copy, so the written count matches the ids that follow.
        java.util.Set<ResourceLocation> copy = new java.util.HashSet<>(set);
        buf.writeInt(copy.size());
        for (ResourceLocation rl : copy) {
            buf.m_130085_(rl);
        }
    }

    static java.util.Set<ResourceLocation> readRLSet(@NotNull FriendlyByteBuf buf) {
        int size = buf.readInt();
        // A zero or negative count returns the empty set without reading any ids.
        if (size <= 0) {
            return Collections.emptySet();
        }
        java.util.Set<ResourceLocation> s = new java.util.HashSet<>(Math.max(4, size));
        for (int i = 0; i < size; i++) {
            s.add(buf.m_130281_());
        }
        return Collections.unmodifiableSet(s);
    }

    @NotNull
    public ResourceLocation taskId() {
        return taskId;
    }
}
