/*
 * Sends one player's whole coordinate list from server to client and, on the client, rebuilds it
 * as a SenjuPlayerCoordData handed to SenjuCoordClientCache under the owner UUID. send flattens
 * the data into parallel name and position lists of the same length. encode writes the owner, the
 * count and then one name/x/y/z group per entry, and decode reads that layout back. handle builds
 * a fresh data object from the packet alone, so nothing from an earlier push is carried into it.
 */
package com.briderio.tlmsenju.network;

import com.briderio.tlmsenju.SenjuMod;
import com.briderio.tlmsenju.client.gui.SenjuCoordClientCache;
import com.briderio.tlmsenju.task.SenjuNamedPos;
import com.briderio.tlmsenju.task.SenjuPlayerCoordData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * S2C：服务端 → 客户端 同步指定玩家的坐标库列表。
 *
 * <p><b>玩家级：</b>payload 内含 owner UUID，客户端按 owner 写入 {@link com.briderio.tlmsenju.client.gui.SenjuCoordClientCache}。</p>
 *
 * <p>写入和读取是客户端 cache 的纯渲染数据，不触发服务端 NBT 写。</p>
 *
 * @param owner     所属玩家 UUID
 * @param count     坐标条数（用于 decode 循环）
 * @param names     每条坐标的名字
 * @param positions 每条坐标的 BlockPos（与 names 同下标）
 */
public record SenjuCoordS2CPacket(UUID owner, int count, List<String> names, List<BlockPos> positions) {

    /**
     * Only the first count entries are written, so both lists must hold at least count items. A
     * null name is written as the empty string and a null position as BlockPos.f_121853_.
     */
    public static void encode(SenjuCoordS2CPacket pkt, FriendlyByteBuf buf) {
        buf.m_130077_(pkt.owner());
        int count = pkt.count();
        buf.writeInt(count);
        for (int i = 0; i < count; i++) {
            buf.m_130072_(pkt.names().get(i) == null ? "" : pkt.names().get(i), 32);
            BlockPos pos = pkt.positions().get(i) == null ? BlockPos.f_121853_ : pkt.positions().get(i);
            // Each entry is the name followed by three ints in x, y, z order, which decode
            // mirrors.
            buf.writeInt(pos.m_123341_());
            buf.writeInt(pos.m_123342_());
            buf.writeInt(pos.m_123343_());
        }
    }

    public static SenjuCoordS2CPacket decode(FriendlyByteBuf buf) {
        // Read order must match encode: the owner, then the count, then each entry's name followed
        // by x, y, z.
        UUID owner = buf.m_130259_();
        int count = buf.readInt();
        List<String> names = new ArrayList<>(count);
        List<BlockPos> positions = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            names.add(buf.m_130136_(32));
            positions.add(new BlockPos(buf.readInt(), buf.readInt(), buf.readInt()));
        }
        return new SenjuCoordS2CPacket(owner, count, names, positions);
    }

    // ─────────── 服务端发送 ───────────

    public static void send(ServerPlayer player, SenjuPlayerCoordData data) {
        // Copies the entries into new lists at call time, so later additions to or removals from
        // data do not change this packet.
        int count = data.size();
        List<String> names = new ArrayList<>(count);
        List<BlockPos> positions = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            SenjuNamedPos n = data.get(i);
            names.add(n.name());
            positions.add(n.pos());
        }
        // The UUID sent is the data's owner field, not taken from player, so the client stores the
        // list under whatever owner the entry carries.
        SenjuCoordS2CPacket pkt = new SenjuCoordS2CPacket(data.owner, count, names, positions);
        try {
            // Goes only to this one player; a send failure is logged and swallowed, leaving that
            // client's cache as it was.
            SenjuNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), pkt);
        } catch (Throwable t) {
            SenjuMod.LOGGER.error("[COORD-S2C] send fail: {}", t.toString(), t);
        }
    }

    // ─────────── 客户端处理 ───────────

    public static void handle(SenjuCoordS2CPacket pkt, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        SenjuMod.LOGGER.info("[COORD-CLIENT] 收到 S2C 列表 size={}", pkt.count());
        // The rebuild runs on the client main thread through enqueueWork; the log line above runs
        // before it, on the thread that received the packet.
        ctx.enqueueWork(() -> {
            try {
                SenjuPlayerCoordData data = new SenjuPlayerCoordData(pkt.owner());
                for (int i = 0; i < pkt.count(); i++) {
                    data.add(new SenjuNamedPos(pkt.names().get(i), pkt.positions().get(i)));
                }
                SenjuCoordClientCache.set(pkt.owner(), data);
            } catch (Throwable t) {
                SenjuMod.LOGGER.error("[COORD-S2C] handle fail: {}", t.toString(), t);
            }
        });
        ctx.setPacketHandled(true);
    }
}
