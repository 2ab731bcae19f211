// Stand-in for Minecraft's MultiPlayerGameMode: the client's menu clicks and closes, applied to the integrated server's menu too (not the real class).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * The client predicts the click on its menu (its own logic runs), the slots go back to what they were,
     * the server's menu applies the click, and the client takes the server's slots and carried stack
     * (as the container-click packet and the server's answer do).
     */
    public void m_171799_(int containerId, int slotId, int button, ClickType clickType, Player player) { // handleInventoryMouseClick
        AbstractContainerMenu menu = player.f_36096_;
        if (menu == null || menu.f_38840_ != containerId) return;
        List<ItemStack> before = new ArrayList<>();
        menu.f_38839_.forEach(slot -> before.add(slot.m_7993_().m_41777_()));
        menu.m_150399_(slotId, button, clickType, player);
        ServerPlayer serverPlayer = serverPlayer();
        AbstractContainerMenu serverMenu = serverPlayer == null ? null : serverPlayer.f_36096_;
        if (serverMenu == null || serverMenu.f_38840_ != containerId) return;
        for (int i = 0; i < before.size(); i++) menu.f_38839_.get(i).m_5852_(before.get(i));
        serverMenu.m_150399_(slotId, button, clickType, serverPlayer);
        syncMenu();
    }

    /** The server's menu contents sent to the client: slots and carried stack that differ are copied over. */
    public void syncMenu() {
        ServerPlayer serverPlayer = serverPlayer();
        AbstractContainerMenu menu = minecraft.f_91074_ == null ? null : minecraft.f_91074_.f_36096_;
        AbstractContainerMenu serverMenu = serverPlayer == null ? null : serverPlayer.f_36096_;
        if (menu == null || serverMenu == null || menu.f_38840_ != serverMenu.f_38840_) return;
        for (int i = 0; i < menu.f_38839_.size() && i < serverMenu.f_38839_.size(); i++) {
            ItemStack server = serverMenu.f_38839_.get(i).m_7993_();
            if (!same(menu.f_38839_.get(i).m_7993_(), server)) menu.f_38839_.get(i).m_5852_(server.m_41777_());
        }
        if (!same(menu.m_142621_(), serverMenu.m_142621_())) menu.m_142503_(serverMenu.m_142621_().m_41777_());
    }

    private static boolean same(ItemStack a, ItemStack b) {
        return a.m_41619_() ? b.m_41619_() : ItemStack.m_150942_(a, b) && a.m_41613_() == b.m_41613_();
    }

    /** Closes the open menu on the server (its carried stack goes back to the player) and on the client. */
    public void closeContainer(int containerId) {
        ServerPlayer serverPlayer = serverPlayer();
        if (serverPlayer != null && serverPlayer.f_36096_ != null && serverPlayer.f_36096_.f_38840_ == containerId) {
            serverPlayer.f_36096_.m_6877_(serverPlayer);
            serverPlayer.f_36096_ = null;
        }
        if (minecraft.f_91074_ != null) minecraft.f_91074_.f_36096_ = null;
    }

    /** The integrated server's player that this client plays, if a server runs. */
    @Nullable
    public ServerPlayer serverPlayer() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || minecraft.f_91074_ == null) return null;
        return server.m_6846_().m_11259_(minecraft.f_91074_.m_20148_());
    }
}
