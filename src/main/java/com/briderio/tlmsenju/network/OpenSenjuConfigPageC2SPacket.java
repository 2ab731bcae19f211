/*
 * Lets a client ask the server to open the senju config menu for a maid by entity id. The queued
 * handler looks the id up in the sender's m_9236_ level. It opens a screen through
 * NetworkHooks.openScreen only for an EntityMaid that passes m_21830_ and lies within
 * MAX_DISTANCE_SQ. Every other case returns without a log or a reply.
 */
package com.briderio.tlmsenju.network;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.briderio.tlmsenju.inventory.SenjuConfigContainer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;

public record OpenSenjuConfigPageC2SPacket(int maidId) {

    private static final double MAX_DISTANCE_SQ = 6.0 * 6.0;

    public static void encode(OpenSenjuConfigPageC2SPacket msg, FriendlyByteBuf buf) {
        // Written with writeInt and read with readInt, a fixed four-byte int, unlike the encoding
        // in MaidGuiOpenC2SPacket.
        buf.writeInt(msg.maidId());
    }

    public static OpenSenjuConfigPageC2SPacket decode(FriendlyByteBuf buf) {
        return new OpenSenjuConfigPageC2SPacket(buf.readInt());
    }

    public static void handle(OpenSenjuConfigPageC2SPacket pkt, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            if (sp == null) return;
            Entity entity = sp.m_9236_().m_6815_(pkt.maidId());
            if (entity instanceof EntityMaid maid) {
                if (!maid.m_21830_(sp)) return;
                if (sp.m_20280_(maid) > MAX_DISTANCE_SQ) return;
                // The anonymous MenuProvider builds a SenjuConfigContainer bound to this maid and
                // titles it with the tlm_senju.gui.config_title key. The last argument appends the
                // maid's m_19879_ value as an int to the open-screen data, and the client-side
                // menu factory must read it back in that form.
                NetworkHooks.openScreen(sp, new MenuProvider() {
                    @Override public Component m_5446_() {
                        return Component.m_237115_("tlm_senju.gui.config_title");
                    }

                    @Override
                    public AbstractContainerMenu m_7208_(int id, Inventory inv, Player player) {
                        return new SenjuConfigContainer(id, inv, maid);
                    }
                }, buf -> buf.writeInt(maid.m_19879_()));
            }
        });
        // Marked handled immediately, before the queued work runs.
        ctx.setPacketHandled(true);
    }
}
