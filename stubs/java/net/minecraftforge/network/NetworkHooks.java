// Stand-in for Forge's NetworkHooks.openScreen: builds the server menu, then the client menu (from the extra data) and its screen.
package net.minecraftforge.network;

import java.util.function.Consumer;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;

/**
 * Opens the menu on both sides at once, with no packet, no open event and no size limit on the
 * extra data, unlike Forge.
 */
public class NetworkHooks {
    private static int containerCounter;

    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraDataWriter) {
        if (player.f_36096_ != null) player.f_36096_.m_6877_(player);
        // One counter is shared by all players, where vanilla keeps one for each player.
        containerCounter = containerCounter % 100 + 1;
        int id = containerCounter;
        AbstractContainerMenu menu = provider.m_7208_(id, player.m_150109_(), player);
        player.f_36096_ = menu;
        if (menu == null) return;
        FriendlyByteBuf extraData = new FriendlyByteBuf(Unpooled.buffer());
        extraDataWriter.accept(extraData);
        openOnClient(player, menu.m_6772_(), id, provider.m_5446_(), extraData);
    }

    /** The open-screen packet's client half, for the client that plays this server player. */
    @SuppressWarnings("unchecked")
    private static <T extends AbstractContainerMenu> void openOnClient(ServerPlayer player, MenuType<T> type, int id,
                                                                       Component title, FriendlyByteBuf extraData) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer local = mc == null ? null : mc.f_91074_;
        if (local == null || !local.m_20148_().equals(player.m_20148_())) return;
        T menu = type instanceof IForgeMenuType<?> forge
                ? (T) forge.create(id, local.m_150109_(), extraData)
                : type.m_39985_(id, local.m_150109_());
        MenuScreens.getScreenFactory(type, mc, id, title).ifPresent(factory -> {
            local.f_36096_ = menu;
            mc.m_91152_(factory.m_96214_(menu, local.m_150109_(), title));
        });
    }
}
