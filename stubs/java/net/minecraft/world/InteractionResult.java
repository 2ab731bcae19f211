// Stand-in for Minecraft's InteractionResult: the outcome of a use/interact action (not the real class).
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, PASS
}
