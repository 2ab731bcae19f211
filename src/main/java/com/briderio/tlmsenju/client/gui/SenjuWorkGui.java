/*
 * Draws the backdrop for the maid's 6×6 inventory on the Senju screen, layered on the maid
 * container GUI base. renderAddition calls drawMaidInventoryGrid, which first paints two
 * horizontal separators and then one bevelled 18px cell per slot through drawSingleSlot, all
 * offset from leftPos/topPos. The grid origin (143, 48) and the 18px pitch match the slot
 * coordinates SenjuWorkContainer assigns, so each drawn cell sits under a real slot.
 */
package com.briderio.tlmsenju.client.gui;

import com.github.tartaricacid.touhoulittlemaid.client.gui.entity.maid.AbstractMaidContainerGui;
import com.briderio.tlmsenju.inventory.SenjuWorkContainer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import org.jetbrains.annotations.NotNull;

/**
 * 千手 GUI（基于女仆 GUI 基类 AbstractMaidContainerGui&lt;SenjuWorkContainer&gt;）。
 *
 * <p>
 *    - 仅绘制女仆库存 6×6 栅格（不补玩家背包）；
 *    - 每 2 行绘制一条轻量分隔；
 *    - 槽位采用“左浅上/右深下”的浅灰内凹风格；
 *    - 绘制过程包裹 try/catch，出错时静默；
 *    - 单人时不暂停游戏。</p>
 */
public class SenjuWorkGui extends AbstractMaidContainerGui<SenjuWorkContainer> {

    /** 女仆库存区域左上角（界面坐标） */
    private static final int INV_X = 143;
    private static final int INV_Y = 48;

    // ====== 女仆库存网格（仅 6×6）======
    private static final int COLS = 6;
    private static final int ROWS = 6;
    
    // ====== 槽位视觉参数 ======
    private static final int CELL = 18;     // 栅格单元 18px
    private static final int SLOT_INNER = 16; // 纯色块

    // “浅内凹”槽位风格配色（ARGB）
    private static final int C_SLOT_BG = 0xFF8B8B8B;   // 槽位底色（浅灰）
    private static final int C_SLOT_SHADOW = 0xFF373737; // 右/下阴影
    private static final int C_SLOT_HILITE = 0xFFFFFFFF; // 左/上高光

    // 分隔条（每两行画一个轻量分隔）
    private static final int C_GROUP_SEP_TOP = 0xFFB8B8B8;   // 上边浅缘
    private static final int C_GROUP_SEP_BOTTOM = 0xFF575757; // 下边阴影

    public SenjuWorkGui(SenjuWorkContainer menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    /** 不额外添加子控件。 */
    @Override
    protected void initAdditionWidgets() {
        // no-op
    }

    /**
     * 只绘制女仆库存栅格（不绘制玩家背包/动画等）。
     * 绘制调用使用 try/catch(Throwable) 吞掉可能的异常，避免客户端闪退。
     */
    @Override
    protected void renderAddition(@NotNull GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        try { drawMaidInventoryGrid(g); } catch (Throwable ignore) { /* 静默兜底 */ }
    }

    /** 轻量版女仆背包栅格 + “每两行一个分隔”。 */
    private void drawMaidInventoryGrid(@NotNull GuiGraphics g) {
        final int ox = this.leftPos;
        final int oy = this.topPos;

        // —— 分隔：第2行后、第4行后各画一次（第6行后不画）——
        for (int group = 1; group <= 2; group++) {
            // Separator y lands on a two-row boundary: group 1 gives oy+48+36 (between rows 2 and
            // 3) and group 2 gives oy+48+72; the light line sits one pixel above that boundary and
            // the dark line on it.
            int sepY = oy + INV_Y + group * 2 * CELL;
            // The span is the grid width 6*18=108 plus one pixel on each side; fill treats x2 as
            // exclusive.
            int sepX1 = ox + INV_X - 1;
            int sepX2 = ox + INV_X + COLS * CELL + 1;
            g.fill(sepX1, sepY - 1, sepX2, sepY, C_GROUP_SEP_TOP);       // 上缘高光
            g.fill(sepX1, sepY,     sepX2, sepY + 1, C_GROUP_SEP_BOTTOM); // 下缘阴影
        }

        // Cells are drawn after the separators, so they cover the separator lines wherever the two
        // overlap.
        for (int r = 0; r < ROWS; r++) {
            for (int c = 0; c < COLS; c++) {
                // Row-major cell origin, for example c=2, r=1 gives (ox+143+36, oy+48+18).
                int x = ox + INV_X + c * CELL;
                int y = oy + INV_Y + r * CELL;
                drawSingleSlot(g, x, y);
            }
        }
    }

    /**
     * Within the 18×18 cell, the 16×16 fill is inset by one pixel. The highlight covers the top
     * row x..x+16 and the left column y+1..y+16, and the shadow covers the bottom row x+1..x+17
     * and the right column y+1..y+16, so the top-right and bottom-left corner pixels stay
     * unpainted.
     */
    private static void drawSingleSlot(@NotNull GuiGraphics g, int x, int y) {
        // 填充
        g.fill(x + 1, y + 1, x + 1 + SLOT_INNER, y + 1 + SLOT_INNER, C_SLOT_BG);
        // 左/上高光
        g.fill(x, y, x + CELL - 1, y + 1, C_SLOT_HILITE);
        g.fill(x, y + 1, x + 1, y + CELL - 1, C_SLOT_HILITE);
        // 右/下阴影
        g.fill(x + 1, y + CELL - 1, x + CELL, y + CELL, C_SLOT_SHADOW);
        g.fill(x + CELL - 1, y + 1, x + CELL, y + CELL - 1, C_SLOT_SHADOW);
    }

    // 显式声明为“非暂停界面”
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
