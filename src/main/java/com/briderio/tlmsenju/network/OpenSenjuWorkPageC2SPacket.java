/*
 * Carries a maid entity id from client to server and, on the server thread, opens the work-page
 * menu for that maid. The menu opens only if the sender is a server player and the id resolves to
 * a living maid. That maid must also be carrying the player or be within reach, and be owned by
 * the player. The codec moves the id as one int, and the same id is appended to the menu-open data
 * sent back to the client. Exceptions thrown by the queued work are logged instead of propagating.
 */
package com.briderio.tlmsenju.network;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.briderio.tlmsenju.SenjuMod;
import com.briderio.tlmsenju.inventory.SenjuWorkContainer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

/**
 * 客户端 -> 服务端：请求打开千寿工作页菜单。
 */
public record OpenSenjuWorkPageC2SPacket(int maidId) implements CustomPacketPayload {

    public static final Type<OpenSenjuWorkPageC2SPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tlm_senju", "open_work_page"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenSenjuWorkPageC2SPacket> STREAM_CODEC =
            StreamCodec.of(OpenSenjuWorkPageC2SPacket::write, OpenSenjuWorkPageC2SPacket::read);

    /**
     * Must mirror read exactly: one int, so any new field has to be written here and read in the
     * same order there.
     */
    private static void write(RegistryFriendlyByteBuf buf, OpenSenjuWorkPageC2SPacket msg) {
        buf.writeInt(msg.maidId);
    }

    private static OpenSenjuWorkPageC2SPacket read(RegistryFriendlyByteBuf buf) {
        return new OpenSenjuWorkPageC2SPacket(buf.readInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(OpenSenjuWorkPageC2SPacket msg, IPayloadContext context) {
        // World and entity lookups are deferred to the main thread via enqueueWork rather than run
        // where the payload arrives.
        context.enqueueWork(() -> {
            Player player = context.player();
            if (!(player instanceof ServerPlayer sp)) return;
            // The id is the runtime entity id within the sender's current level, so a stale id or
            // one from another dimension gives null and the instanceof check rejects it.
            Entity e = sp.level().getEntity(msg.maidId);
            if (!(e instanceof EntityMaid maid)) return;
            if (!stillValid(sp, maid)) return;
            if (!maid.isOwnedBy(sp)) return;

            // The trailing writer appends the maid id to the data sent with the open-menu request.
            sp.openMenu(new MenuProvider() {
                @Override
                public @NotNull Component getDisplayName() {
                    return Component.translatable("gui.tlm_senju.work_page.title");
                }

                @Override
                public @NotNull AbstractContainerMenu createMenu(int containerId, @NotNull Inventory pInv, @NotNull Player pPlayer) {
                    return new SenjuWorkContainer(containerId, pInv, maid);
                }
            }, buf -> buf.writeInt(msg.maidId));
        }).exceptionally(e -> {
            // Returning null completes the future normally after logging, so the failure goes no
            // further.
            SenjuMod.LOGGER.error("[TLM senju] OpenSenjuWorkPageC2SPacket 处理失败", e);
            return null;
        });
    }

    /**
     * A rider is accepted at any distance; otherwise the squared distance must be at most 9, i.e.
     * within 3 blocks: 2.5 blocks gives 6.25 and passes, 3.1 gives 9.61 and fails.
     */
    private static boolean stillValid(Player player, EntityMaid maid) {
        if (!maid.isAlive()) return false;
        if (maid.getPassengers().contains(player)) return true;
        return player.distanceToSqr(maid) <= 9.0D;
    }
}
