/*
 * Sends one maid's MaidFilterData from client to server and stores it on that maid. On the client,
 * send skips null input and only sends when FMLEnvironment.dist is CLIENT. encode writes the
 * entity id and hands the data to SenjuNetwork.writeFilterData, and decode reads it back with
 * readFilterData in the same order. On the server, handle finds the entity by id and requires the
 * maid's m_21830_ check against the sender. It then writes the data under
 * SenjuLittleMaidExtension.TASK_FILTER_DATA_KEY and records it through
 * MaidFilterData.putServerFallback keyed by the maid's m_20148_().
 */
package com.briderio.tlmsenju.network;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.briderio.tlmsenju.SenjuLittleMaidExtension;
import com.briderio.tlmsenju.SenjuMod;
import com.briderio.tlmsenju.task.MaidFilterData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

import org.jetbrains.annotations.NotNull;

/**
 * 客户端 → 服务端：
 * 把 GUI 内编辑好的 {@link MaidFilterData} 同步给服务端对应女仆实体。
 *
 * <p>payload：女仆实体 id + MaidFilterData。服务端校验发送者是女仆主人后写入并同步女仆数据，
 * 同时更新服务端静态兜底。</p>
 */
public record SenjuFilterSyncMessage(int maidEntityId, @NotNull MaidFilterData data) {

    public static void encode(SenjuFilterSyncMessage msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.maidEntityId());
        SenjuNetwork.writeFilterData(buf, msg.data());
    }

    public static SenjuFilterSyncMessage decode(FriendlyByteBuf buf) {
        return new SenjuFilterSyncMessage(buf.readInt(), SenjuNetwork.readFilterData(buf));
    }

    public static void handle(SenjuFilterSyncMessage msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            try {
                ServerPlayer sender = ctx.getSender();
                if (sender == null) return;
                // Each early return leaves the maid untouched and, unlike the coordinate request,
                // sends nothing back to the client.
                if (sender.m_284548_() == null) return;
                Entity entity = sender.m_284548_().m_6815_(msg.maidEntityId());
                if (!(entity instanceof EntityMaid maid)) return;
                // 权限：必须是女仆的主人
                if (!maid.m_21830_(sender)) return;
                // A null payload is replaced with MaidFilterData.DEFAULT, so the maid is never
                // given null.
                MaidFilterData safe = msg.data() == null ? MaidFilterData.DEFAULT : msg.data();
                // 写女仆数据并同步
                maid.setAndSyncData(SenjuLittleMaidExtension.TASK_FILTER_DATA_KEY, safe);
                // 同步静态兜底
                try { MaidFilterData.putServerFallback(maid.m_20148_(), safe); } catch (Throwable ignored) {}
            } catch (Throwable t) {
                // The inner try keeps a failure in putServerFallback from undoing setAndSyncData
                // or from reaching this log; only failures before it are logged here.
                SenjuMod.LOGGER.error("[TLM senju] SenjuFilterSyncMessage 处理失败", t);
            }
        });
        ctx.setPacketHandled(true);
    }

    // ── 客户端发送 ──
    public static void send(EntityMaid maid, MaidFilterData data) {
        // Returns without sending when the maid or the data is null.
        if (maid == null || data == null) return;
        // Does nothing on any dist other than the client.
        if (FMLEnvironment.dist != Dist.CLIENT) return;
        // The maid is identified by m_19879_(), the int that handle resolves on the server.
        SenjuNetwork.CHANNEL.sendToServer(new SenjuFilterSyncMessage(maid.m_19879_(), data));
    }

    @NotNull
    public MaidFilterData data() {
        return data;
    }
}
