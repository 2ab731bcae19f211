/*
 * Lets a client ask the server to open a given maid's GUI by entity id. The queued handler
 * resolves the id through the sender's m_284548_ and m_6815_. It rejects non-maids, senders
 * failing m_21830_, and senders beyond MAX_DISTANCE_SQ, logging each refusal. It then calls
 * openMaidGui and logs the boolean result.
 */
package com.briderio.tlmsenju.network;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.briderio.tlmsenju.SenjuMod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/**
 * 客户端请求服务端打开指定女仆的 GUI。
 *
 * 服务端安全校验：
 *   - maid 存在 + {@code m_21830_(sender)} 验主人归属；
 *   - 与玩家距离 ≤ 6 格。
 */
public record MaidGuiOpenC2SPacket(int maidId) {

    /**
     * Squared limit of 36: an m_20280_ result of 25 passes, while 49 is refused.
     */
    private static final double MAX_DISTANCE_SQ = 6.0 * 6.0;

    public static void encode(MaidGuiOpenC2SPacket msg, FriendlyByteBuf buf) {
        // m_130130_ here pairs with m_130242_ in decode, so the two must change together.
        buf.m_130130_(msg.maidId());
    }

    public static MaidGuiOpenC2SPacket decode(FriendlyByteBuf buf) {
        return new MaidGuiOpenC2SPacket(buf.m_130242_());
    }

    public static void handle(MaidGuiOpenC2SPacket msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            try {
                ServerPlayer sp = ctx.getSender();
                // A null sender or null level ends the work silently, before any entity lookup.
                if (sp == null || sp.m_284548_() == null) return;
                Entity entity = sp.m_284548_().m_6815_(msg.maidId());
                if (!(entity instanceof EntityMaid maid)) {
                    SenjuMod.LOGGER.warn("[TLM senju][KEY-OPEN] 服务端找不到实体 id={}", msg.maidId());
                    return;
                }
                if (!maid.m_21830_(sp)) {
                    SenjuMod.LOGGER.warn("[TLM senju][KEY-OPEN] 玩家 {} 非女仆 {} 主人，拒绝打开",
                            sp.m_7755_().getString(), maid.m_19879_());
                    return;
                }
                if (sp.m_20280_(maid) > MAX_DISTANCE_SQ) {
                    SenjuMod.LOGGER.warn("[TLM senju][KEY-OPEN] 距离过远 distSq={}，拒绝打开",
                            sp.m_20280_(maid));
                    return;
                }
                // Reached only after all three checks pass; the result is logged and not acted on.
                boolean ok = maid.openMaidGui(sp);
                SenjuMod.LOGGER.info("[TLM senju][KEY-OPEN] openMaidGui 返回 {}（maid id={}）",
                        ok, maid.m_19879_());
            } catch (Throwable t) {
                SenjuMod.LOGGER.error("[TLM senju] MaidGuiOpenC2SPacket 处理失败", t);
            }
        });
        ctx.setPacketHandled(true);
    }

    /**
     * Client-side helper; any exception from sending is swallowed, so a failed send leaves no
     * trace.
     */
    public static void send(int maidId) {
        try {
            SenjuNetwork.CHANNEL.sendToServer(new MaidGuiOpenC2SPacket(maidId));
        } catch (Throwable ignored) {}
    }
}
