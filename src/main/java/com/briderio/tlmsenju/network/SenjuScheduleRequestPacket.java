/*
 * Client-to-server request for one maid's schedule, answered with a SenjuScheduleS2CPacket sent
 * only to the requesting player. The static send builds the request from an entity id, and encode
 * and decode carry just that int. handle runs on the server work queue. It reads the enabled flag
 * and slot array through ISenjuScheduleHolder, copies them into a list and replies.
 */
package com.briderio.tlmsenju.network;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.briderio.tlmsenju.SenjuMod;
import com.briderio.tlmsenju.task.SenjuScheduleSlot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * 客户端 → 服务端：请求指定 maid 的日程信息。
 */
public record SenjuScheduleRequestPacket(int maidId) {

    /** 编码器——仅 maidId(int)。 */
    public static void encode(SenjuScheduleRequestPacket p, FriendlyByteBuf buf) {
        buf.writeInt(p.maidId());
    }

    /** 解码器。 */
    public static SenjuScheduleRequestPacket decode(FriendlyByteBuf buf) {
        return new SenjuScheduleRequestPacket(buf.readInt());
    }

    /**
     * 服务端收到请求 → 读取该 maid 的日程数据 → 封装为 S2C 包回传客户端。
     */
    public static void handle(SenjuScheduleRequestPacket pkt, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        // Work is queued so the entity lookup runs on the server thread; setPacketHandled below
        // runs immediately.
        ctx.enqueueWork(() -> {
            try {
                ServerPlayer player = ctx.getSender();
                // Returns with no reply when there is no sender or when f_46443_ is true on the
                // sender's level.
                if (player == null || player.m_9236_().f_46443_) return;

                Entity entity = player.m_9236_().m_6815_(pkt.maidId());
                // An id that does not resolve to an EntityMaid gets no reply.
                if (!(entity instanceof EntityMaid maid)) return;

                // These defaults send enabled false with an empty list when the maid is not an
                // ISenjuScheduleHolder or its slot array is null, so the reply is always built.
                boolean enabled = false;
                List<SenjuScheduleSlot> slots = new ArrayList<>();
                if (maid instanceof ISenjuScheduleHolder holder) {
                    enabled = holder.senju$getScheduleEnabled();
                    SenjuScheduleSlot[] arr = holder.senju$getScheduleSlots();
                    if (arr != null) {
                        // Elements are copied one by one into a fresh list; null entries, if
                        // present, are copied as well.
                        for (SenjuScheduleSlot s : arr) slots.add(s);
                    }
                }

                // 封装 S2C 回传给请求的玩家
                SenjuNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                        new SenjuScheduleS2CPacket(pkt.maidId(), enabled, slots));

                SenjuMod.LOGGER.info("[TLM senju][REQUEST] responded maidId={} enabled={} slots={}",
                        pkt.maidId(), enabled, slots.size());
            } catch (Throwable t) {
                SenjuMod.LOGGER.error("[TLM senju][REQUEST] fail: {}", t.toString(), t);
            }
        });
        ctx.setPacketHandled(true);
    }

    /** 客户端便捷方法：拉取指定 maid 日程。 */
    public static void send(int maidId) {
        // sendToServer sends from the client, so this helper is for client-side callers.
        SenjuNetwork.CHANNEL.sendToServer(new SenjuScheduleRequestPacket(maidId));
    }
}
