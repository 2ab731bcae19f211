/*
 * Carries a snapshot of the global filter library, four string sets plus the saplingReplant flag,
 * from server to client, and keeps the last one received in a static field for client code to
 * read. of copies a server Snapshot's fields into a packet. encode and decode write the four sets
 * in a fixed order followed by the flag, and handle swaps the cached snapshot on the main thread.
 * Until the first packet arrives, clientCache() returns SenjuTaskFilterConfig.defaultSnapshot().
 */
package com.briderio.tlmsenju.network;

import com.briderio.tlmsenju.task.SenjuTaskFilterConfig;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * 服务端 → 客户端：推送全局过滤库快照。
 *
 * <p>此处只有 packet 编解码与客户端 snapshot 缓存，不引用 GUI 类。</p>
 *
 * <p><b>C 端缓存语义：</b>本 packet 自身不持久化，handle 内把收到的 snapshot 替换到
 * 客户端缓存 {@link #clientCache()}。</p>
 */
public record SenjuFilterConfigS2CPacket(Set<String> oreTags, Set<String> oreBlocks, Set<String> logTags, Set<String> logBlocks, boolean saplingReplant) {

    /** 客户端缓存：最后一次 S2C 收到的 snapshot（初始为默认 snapshot） */
    private static volatile SenjuTaskFilterConfig.Snapshot clientCache = SenjuTaskFilterConfig.defaultSnapshot();

    /**
     * Returns the cached reference itself; because the field is volatile, a read on any thread
     * sees the snapshot most recently assigned by handle.
     */
    public static SenjuTaskFilterConfig.Snapshot clientCache() { return clientCache; }

    /** 便捷构造：把服务端 Snapshot 直接包成 packet */
    public static SenjuFilterConfigS2CPacket of(SenjuTaskFilterConfig.Snapshot snap) {
        return new SenjuFilterConfigS2CPacket(
                snap.oreTags(), snap.oreBlocks(),
                snap.logTags(), snap.logBlocks(),
                snap.saplingReplant());
    }

    // ── 编解码 ──
    public static void encode(SenjuFilterConfigS2CPacket pkt, FriendlyByteBuf buf) {
        // The order is oreTags, oreBlocks, logTags, logBlocks, then the flag; decode's four
        // readSet calls consume the sets in that same order.
        writeSet(buf, pkt.oreTags());
        writeSet(buf, pkt.oreBlocks());
        writeSet(buf, pkt.logTags());
        writeSet(buf, pkt.logBlocks());
        buf.writeBoolean(pkt.saplingReplant());
    }

    public static SenjuFilterConfigS2CPacket decode(FriendlyByteBuf buf) {
        return new SenjuFilterConfigS2CPacket(
                readSet(buf),
                readSet(buf),
                readSet(buf),
                readSet(buf),
                buf.readBoolean());
    }

    // ── handle：写客户端缓存 ──
    public static void handle(SenjuFilterConfigS2CPacket pkt, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        // Set.copyOf makes unmodifiable copies, so code reading clientCache cannot change the
        // cached sets.
        ctx.enqueueWork(() -> clientCache = new SenjuTaskFilterConfig.Snapshot(
                Set.copyOf(pkt.oreTags()),
                Set.copyOf(pkt.oreBlocks()),
                Set.copyOf(pkt.logTags()),
                Set.copyOf(pkt.logBlocks()),
                pkt.saplingReplant()));
        ctx.setPacketHandled(true);
    }

    private static void writeSet(FriendlyByteBuf buf, Set<String> set) {
        // A null set is written as size 0, so the reader gets an empty set for it.
        Set<String> s = set == null ? Set.of() : set;
        buf.m_130130_(s.size());
        for (String id : s) buf.m_130072_(id, 256);
    }

    private static Set<String> readSet(FriendlyByteBuf buf) {
        // A negative size is clamped to 0 and the initial capacity is at least 4; for example,
        // size 2 gives capacity 4 and size 10 gives capacity 10. LinkedHashSet keeps the order
        // received and drops duplicate ids.
        int size = Math.max(0, buf.m_130242_());
        Set<String> out = new LinkedHashSet<>(Math.max(4, size));
        for (int i = 0; i < size; i++) out.add(buf.m_130136_(256));
        return out;
    }
}
