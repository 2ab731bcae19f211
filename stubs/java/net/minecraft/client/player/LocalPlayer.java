// Stand-in for Minecraft's LocalPlayer: the client's own player; keeps the messages shown to it (not the real class).
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    /** Every message shown in chat or on the action bar, oldest first. */
    public final List<Component> shownMessages = new ArrayList<>();

    public LocalPlayer(ClientLevel level, UUID uuid, String name) {
        super(level, uuid, name);
    }

    @Override
    public void m_5661_(Component message, boolean overlay) { // displayClientMessage
        shownMessages.add(message);
    }
}
