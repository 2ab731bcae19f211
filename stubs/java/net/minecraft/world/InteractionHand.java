// Stand-in for Minecraft's InteractionHand: the main or the off hand (not the real class).
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
