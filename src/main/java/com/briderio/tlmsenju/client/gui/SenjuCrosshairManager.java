/*
 * Static, synchronized holder for the crosshair assignment mode: whether it is active, the bound
 * maid and task, and the maid's entity id captured on entry. enter() sets all four fields and
 * exit() resets them. The getters return null while inactive, and getBoundMaid also calls exit()
 * when m_6084_ reports false or the maid's id no longer matches the stored one. drawCrosshair uses
 * none of this state and draws a ring-and-cross cursor pixel by pixel.
 */
package com.briderio.tlmsenju.client.gui;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * 十字分配模式全局状态（纯内存，不持久化）。
 * <p>
 * 渲染：{@code SenjuCrosshairEvents} 在 Render.Post 中调用 {@link #drawCrosshair} 画十字。
 * </p>
 */
public final class SenjuCrosshairManager {

    private static boolean active = false;
    @Nullable private static EntityMaid boundMaid = null;
    @Nullable private static ResourceLocation boundTaskId = null;
    /** 进入时女仆 id；与当前实体 id 不符则退出。 */
    private static int boundMaidId = -1;

    private SenjuCrosshairManager() {}

    public static synchronized boolean isActive() { return active; }

    @Nullable public static synchronized ResourceLocation getBoundTaskId() {
        return active ? boundTaskId : null;
    }

    /** 绑定是否匹配给定 task + 女仆（用于判断点击位置是否属于可见本任务白名单格）。 */
    public static synchronized boolean isBound(ResourceLocation taskId, EntityMaid maid) {
        // Compares against the stored boundMaidId rather than the boundMaid reference, so a
        // different EntityMaid object with the same id still matches.
        return active && taskId != null && maid != null
            && taskId.equals(boundTaskId) && maid.m_19879_() == boundMaidId;
    }

    public static synchronized void enter(EntityMaid maid, ResourceLocation taskId) {
        active = true;
        boundMaid = maid;
        boundTaskId = taskId;
        // A null maid still makes the mode active; the first getBoundMaid call then exits it.
        boundMaidId = maid == null ? -1 : maid.m_19879_();
    }

    public static synchronized void exit() {
        active = false;
        boundMaid = null;
        boundTaskId = null;
        boundMaidId = -1;
    }

    @Nullable public static synchronized EntityMaid getBoundMaid() {
        if (!active) return null;
        // exit() runs while this thread already holds the class lock, which synchronized allows
        // because the lock is re-entrant.
        if (boundMaid == null || !boundMaid.m_6084_()) { exit(); return null; }
        if (boundMaid.m_19879_() != boundMaidId) { exit(); return null; }
        return boundMaid;
    }

    // ============ 渲染 ============
    /**
     * 以 (cx, cy) 为中心、在 z 层绘制圆环加十字准星；opacity 为整体透明度。
     */
    public static void drawCrosshair(GuiGraphics g, int cx, int cy, int z, float opacity) {
        // 主体透明度基值 179；灰锯齿透明度按 74/179、58/179 缩放
        int BASE_A = 179;
        // Alpha values are clamped to 0..255. With the 0.80 the render handler passes, aMain is
        // 204, aAOut is round(204*74/179) = 84 and aAIn is round(204*58/179) = 66.
        int aMain   = clamp(Math.round(opacity * 255f));
        int aAOut   = clamp(Math.round(aMain * 74f / BASE_A));
        int aAIn    = clamp(Math.round(aMain * 58f / BASE_A));
        // Alpha goes in the top byte of each ARGB colour.
        int BLACK = (aMain << 24) | 0x000000;
        int WHITE = (aMain << 24) | 0xFFFFFF;
        int AA_OUT_BLACK = (aAOut << 24) | 0x000000;
        int AA_IN_WHITE  = (aAIn  << 24) | 0xFFFFFF;

        // Push and translate so the z shift applies only to this drawing; the matching pop is at
        // the end.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, z);

        for (int dy = -5; dy <= 5; dy++) {
            for (int dx = -5; dx <= 5; dx++) {
                int d2 = dx * dx + dy * dy;
                // Rings are chosen by squared distance: 1 to 3 inner black, 4 to 8 white, 9 to 15
                // black, 16 to 21 faint black. The centre pixel (0) is never filled.
                if (d2 >= 9 && d2 < 16) {
                    // 黑色外描边
                    g.m_280509_(cx + dx, cy + dy, cx + dx + 1, cy + dy + 1, BLACK);
                } else if (d2 >= 4 && d2 < 9) {
                    // 白色圆环
                    g.m_280509_(cx + dx, cy + dy, cx + dx + 1, cy + dy + 1, WHITE);
                } else if (d2 >= 1 && d2 < 4) {
                    // 黑色内描边
                    g.m_280509_(cx + dx, cy + dy, cx + dx + 1, cy + dy + 1, BLACK);
                } else if (d2 >= 16 && d2 < 22) {
                    // 外层半透明黑色锯齿
                    g.m_280509_(cx + dx, cy + dy, cx + dx + 1, cy + dy + 1, AA_OUT_BLACK);
                } else if (d2 == 1) {
                    // 内层半透明白色（d2 == 1 已被上一分支覆盖）
                    g.m_280509_(cx + dx, cy + dy, cx + dx + 1, cy + dy + 1, AA_IN_WHITE);
                }
            }
        }

        // Horizontal arms run 3 rows thick from 2 to 5 px out on each side, with a white middle
        // row edged in black. They are drawn after the rings, so they overwrite ring pixels along
        // the axis.
        for (int dy = -1; dy <= 1; dy++) {
            int col = dy == 0 ? WHITE : BLACK;
            for (int dx = 2; dx <= 5; dx++) {
                g.m_280509_(cx + dx, cy + dy, cx + dx + 1, cy + dy + 1, col);
                g.m_280509_(cx - dx, cy + dy, cx - dx + 1, cy + dy + 1, col);
            }
        }
        // Vertical arms mirror the horizontal ones: a white centre column with black columns on
        // either side.
        for (int dx = -1; dx <= 1; dx++) {
            int col = dx == 0 ? WHITE : BLACK;
            for (int dy = 2; dy <= 5; dy++) {
                g.m_280509_(cx + dx, cy + dy, cx + dx + 1, cy + dy + 1, col);
                g.m_280509_(cx + dx, cy - dy, cx + dx + 1, cy - dy + 1, col);
            }
        }

        g.m_280168_().m_85849_();
    }

    /**
     * Keeps a computed alpha within the 8 bits it is shifted into.
     */
    private static int clamp(int v) { return v < 0 ? 0 : (Math.min(v, 255)); }
}
