// Stand-in: plain replacement for the host class the mod calls (not the real one).
package com.mojang.blaze3d.systems;

public class RenderSystem {
}
