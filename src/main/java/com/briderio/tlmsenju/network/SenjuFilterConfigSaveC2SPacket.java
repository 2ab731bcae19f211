/*
 * Sends a full replacement list for one filter-library section, plus the sapling replant flag,
 * from client to server. send copies the caller's list before sending it. encode writes the
 * section, the entry count, each entry and then the flag. After writing the section through
 * updateSection, handle sends every connected client a SenjuFilterConfigS2CPacket built from the
 * updated snapshot, so each client cache follows each save.
 */
package com.briderio.tlmsenju.network;

import com.briderio.tlmsenju.SenjuMod;
import com.briderio.tlmsenju.task.SenjuTaskFilterConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * 客户端 → 服务端：写过滤库某分区。
 *
 * <p>payload：section + 写入后的条目列表（全量替换）+ saplingReplant 标志。
 * 服务端收到 → {@link SenjuTaskFilterConfig#updateSection} 写入 → 广播 S2C 包给所有在线玩家。</p>
 */
public record SenjuFilterConfigSaveC2SPacket(SenjuTaskFilterConfig.Section section, List<String> entries, boolean saplingReplant) {

    public static void encode(SenjuFilterConfigSaveC2SPacket pkt, FriendlyByteBuf buf) {
        buf.m_130068_(pkt.section());
        // A null list is sent as zero entries.
        List<String> list = pkt.entries() == null ? List.of() : pkt.entries();
        buf.m_130130_(list.size());
        for (String id : list) buf.m_130072_(id, 256);
        buf.writeBoolean(pkt.saplingReplant());
    }

    public static SenjuFilterConfigSaveC2SPacket decode(FriendlyByteBuf buf) {
        SenjuTaskFilterConfig.Section section = buf.m_130066_(SenjuTaskFilterConfig.Section.class);
        // A negative count is clamped to 0, and the initial capacity is capped at readableBytes.
        // For example, a claimed count of 1000 with 200 bytes left starts at capacity 200.
        int size = Math.max(0, buf.m_130242_());
        List<String> entries = new ArrayList<>(Math.min(size, buf.readableBytes()));
        for (int i = 0; i < size; i++) entries.add(buf.m_130136_(256));
        // The flag is read last, after every entry, matching encode.
        return new SenjuFilterConfigSaveC2SPacket(section, entries, buf.readBoolean());
    }

    public static void handle(SenjuFilterConfigSaveC2SPacket pkt, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            try {
                // 只处理来自玩家的包
                if (ctx.getSender() == null) return;
                // The snapshot below is taken after updateSection returns, so the broadcast
                // carries the new state of the section.
                SenjuTaskFilterConfig.updateSection(pkt.section(), pkt.entries(), pkt.saplingReplant());
                // 改完立刻推给所有在线玩家
                SenjuNetwork.CHANNEL.send(
                        PacketDistributor.ALL.noArg(),
                        SenjuFilterConfigS2CPacket.of(SenjuTaskFilterConfig.snapshot()));
            } catch (Throwable t) {
                SenjuMod.LOGGER.error("[TLM senju] SenjuFilterConfigSaveC2SPacket 处理失败", t);
            }
        });
        ctx.setPacketHandled(true);
    }

    // ── 客户端发送 ──
    public static void send(SenjuTaskFilterConfig.Section section, List<String> entries, boolean saplingReplant) {
        // The list is copied before sending, so later changes by the caller do not affect the
        // packet; a null list becomes empty.
        SenjuNetwork.CHANNEL.sendToServer(new SenjuFilterConfigSaveC2SPacket(section,
                entries == null ? List.of() : new ArrayList<>(entries),
                saplingReplant));
    }
}
