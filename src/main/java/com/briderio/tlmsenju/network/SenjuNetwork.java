/*
 * Holds the single SimpleChannel used by every senju packet and registers each packet type's
 * encoder, decoder and handler on it. The filter helpers give packets a shared wire format for
 * MaidFilterData. writeFilterData and readFilterData use the same fixed field order, and both
 * delegate the two slot maps to writeSlotMap and readSlotMap. On the read side, any failure yields
 * MaidFilterData.DEFAULT instead of an exception.
 */
package com.briderio.tlmsenju.network;

import com.briderio.tlmsenju.SenjuMod;
import com.briderio.tlmsenju.task.MaidFilterData;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * senju 网络通道单例 + 注册入口。
 * <p>
 * 协议版本："1"。客户端/服务端必须版本一致。
 * <p>
 * Forge SimpleChannel 按注册顺序分配 packet id，调整顺序会破坏兼容性。
 */
public final class SenjuNetwork {

    /**
     * Both version predicates below compare with equals, so a peer reporting any other string is
     * rejected.
     */
    private static final String PROTOCOL_VERSION = "1";

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("tlm_senju", "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    /** 防止实例化的私有构造。 */
    private SenjuNetwork() {}

    /**
     * 静态工具——序列化 MaidFilterData（含所有非空槽位物品）到 FriendlyByteBuf。
     * <p>格式：2 bool + 1 string + 白名单槽位表 + 黑名单槽位表。
     */
    public static void writeFilterData(FriendlyByteBuf buf, MaidFilterData data) {
        if (buf == null) return;
        // Null data is written as DEFAULT so the reader always finds the full field sequence.
        MaidFilterData d = (data == null) ? MaidFilterData.DEFAULT : data;
        buf.writeBoolean(d.enabled());
        buf.writeBoolean(d.autoDiscard());
        // A null mode is written as "blacklist", the same value readFilterData substitutes for a
        // blank one.
        buf.m_130070_(d.mode() == null ? "blacklist" : d.mode());
        // wl
        writeSlotMap(buf, d.whitelist());
        // bl
        writeSlotMap(buf, d.blacklist());
    }

    /**
     * 静态工具——从 FriendlyByteBuf 读取 MaidFilterData，读取失败时返回默认值。
     */
    public static MaidFilterData readFilterData(FriendlyByteBuf buf) {
        if (buf == null) return MaidFilterData.DEFAULT;
        try {
            boolean enabled = buf.readBoolean();
            boolean autoDiscard = buf.readBoolean();
            // Per the inline note, 64 is the maximum mode length; a read that throws falls through
            // to the catch.
            String mode = buf.m_130136_(64); // 最长 64 字符
            Map<Integer, ItemStack> wl = readSlotMap(buf);
            Map<Integer, ItemStack> bl = readSlotMap(buf);
            return new MaidFilterData(enabled, autoDiscard,
                    mode == null || mode.isBlank() ? "blacklist" : mode,
                    wl, bl);
        } catch (Throwable ignore) {
            // Any failure, including a truncated buffer, returns DEFAULT rather than a partial
            // record.
            return MaidFilterData.DEFAULT;
        }
    }

    private static void writeSlotMap(FriendlyByteBuf buf, Map<Integer, ItemStack> map) {
        // A null map is written as count 0, which readSlotMap turns back into an empty map.
        if (map == null) {
            buf.writeInt(0);
            return;
        }
        // 仅写入非空格子
        Map<Integer, ItemStack> nonNull = new HashMap<>(map.size());
        for (Map.Entry<Integer, ItemStack> en : map.entrySet()) {
            if (en.getKey() != null && en.getValue() != null && !en.getValue().m_41619_()) {
                nonNull.put(en.getKey(), en.getValue());
            }
        }
        buf.writeInt(nonNull.size());
        // Each pair is an int slot index then the stack; HashMap order is arbitrary, which does no
        // harm because the index travels with each stack.
        for (Map.Entry<Integer, ItemStack> en : nonNull.entrySet()) {
            buf.writeInt(en.getKey());
            buf.m_130055_(en.getValue());
        }
    }

    private static Map<Integer, ItemStack> readSlotMap(FriendlyByteBuf buf) {
        int n = buf.readInt();
        // Initial capacity is capped by the bytes still readable, so a huge count off the wire
        // does not preallocate a huge map. A negative count gives capacity 4: n = -1 gives max(4,
        // -1) = 4, and the loop runs zero times.
        Map<Integer, ItemStack> out = new HashMap<>(Math.max(4, Math.min(n, buf.readableBytes())));
        for (int i = 0; i < n; i++) {
            int idx = buf.readInt();
            ItemStack s = buf.m_130267_();
            // Null or m_41619_ stacks are skipped, mirroring writeSlotMap; a repeated index keeps
            // the last stack read.
            if (s != null && !s.m_41619_()) {
                out.put(idx, s);
            }
        }
        return out;
    }

    /**
     * 注册所有网络包，id 按注册顺序从 0 开始分配。
     *
     * <p>若新增包：在最后追加新一行 registerMessage，保持既有 id 不变。
     */
    public static void init() {
        // Ids follow call order from 0. SenjuItemPreferenceMessage is the fourth call and gets id
        // 3, and SenjuFilterConfigS2CPacket is last at 14.
        int idx = 0;
        CHANNEL.registerMessage(idx++, SenjuTaskToggleMessage.class,
                SenjuTaskToggleMessage::encode,
                SenjuTaskToggleMessage::decode,
                SenjuTaskToggleMessage::handle);
        CHANNEL.registerMessage(idx++, ServerboundToggleDisabledTaskPacket.class,
                ServerboundToggleDisabledTaskPacket::encode,
                ServerboundToggleDisabledTaskPacket::decode,
                ServerboundToggleDisabledTaskPacket::handle);
        CHANNEL.registerMessage(idx++, ClientboundRequestDisabledTasksPacket.class,
                ClientboundRequestDisabledTasksPacket::encode,
                ClientboundRequestDisabledTasksPacket::decode,
                ClientboundRequestDisabledTasksPacket::handle);
        CHANNEL.registerMessage(idx++, SenjuItemPreferenceMessage.class,
                SenjuItemPreferenceMessage::encode,
                SenjuItemPreferenceMessage::decode,
                SenjuItemPreferenceMessage::handle);
        CHANNEL.registerMessage(idx++, SenjuFilterSyncMessage.class,
                SenjuFilterSyncMessage::encode,
                SenjuFilterSyncMessage::decode,
                SenjuFilterSyncMessage::handle);
        CHANNEL.registerMessage(idx++, OpenSenjuConfigPageC2SPacket.class,
                OpenSenjuConfigPageC2SPacket::encode,
                OpenSenjuConfigPageC2SPacket::decode,
                OpenSenjuConfigPageC2SPacket::handle);
        CHANNEL.registerMessage(idx++, SenjuScheduleSyncPacket.class,
                SenjuScheduleSyncPacket::encode,
                SenjuScheduleSyncPacket::decode,
                SenjuScheduleSyncPacket::handle);
        CHANNEL.registerMessage(idx++, SenjuScheduleRequestPacket.class,
                SenjuScheduleRequestPacket::encode,
                SenjuScheduleRequestPacket::decode,
                SenjuScheduleRequestPacket::handle);
        CHANNEL.registerMessage(idx++, SenjuCoordC2SPacket.class,
                SenjuCoordC2SPacket::encode,
                SenjuCoordC2SPacket::decode,
                SenjuCoordC2SPacket::handle);
        CHANNEL.registerMessage(idx++, ClientboundSyncDisabledTasksPacket.class,
                ClientboundSyncDisabledTasksPacket::encode,
                ClientboundSyncDisabledTasksPacket::decode,
                ClientboundSyncDisabledTasksPacket::handle);
        // S→C：日程 + 协调器回传
        CHANNEL.registerMessage(idx++, SenjuScheduleS2CPacket.class,
                SenjuScheduleS2CPacket::encode,
                SenjuScheduleS2CPacket::decode,
                SenjuScheduleS2CPacket::handle);
        CHANNEL.registerMessage(idx++, SenjuCoordS2CPacket.class,
                SenjuCoordS2CPacket::encode,
                SenjuCoordS2CPacket::decode,
                SenjuCoordS2CPacket::handle);
        // 打开女仆 GUI
        CHANNEL.registerMessage(idx++, MaidGuiOpenC2SPacket.class,
                MaidGuiOpenC2SPacket::encode,
                MaidGuiOpenC2SPacket::decode,
                MaidGuiOpenC2SPacket::handle);
        // 白黑名单配置保存/回传通道
        CHANNEL.registerMessage(idx++, SenjuFilterConfigSaveC2SPacket.class,
                SenjuFilterConfigSaveC2SPacket::encode,
                SenjuFilterConfigSaveC2SPacket::decode,
                SenjuFilterConfigSaveC2SPacket::handle);
        CHANNEL.registerMessage(idx++, SenjuFilterConfigS2CPacket.class,
                SenjuFilterConfigS2CPacket::encode,
                SenjuFilterConfigS2CPacket::decode,
                SenjuFilterConfigS2CPacket::handle);
        // Fifteen registerMessage calls come before this line; the count in the message is literal
        // text, not derived from idx.
        SenjuMod.LOGGER.info("[{}] ✓ 网络包注册完成（15 条：11 C2S + 4 S2C）", "TLM senju");
    }
}
