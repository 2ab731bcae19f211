/*
 * Shows a popup panel that lists the owner's saved named positions, read from the client cache,
 * and lets the player pick one for a maid's schedule slot, delete one, or add one through a nested
 * manual-entry prompt. The constructor asks the server for the list. Each renderOverlay call runs
 * ensureLayout first, which sizes and places the panel and rebuilds the footer buttons only when
 * the viewport changes. Every input method offers the event to the open prompt first, then to the
 * footer buttons, then to the list rows. Selection, scroll offset and double-click timing live in
 * fields. Adding and deleting entries only sends packets, and the cached list is never edited
 * here.
 */
package com.briderio.tlmsenju.client.gui;

import com.briderio.tlmsenju.SenjuMod;
import com.briderio.tlmsenju.network.SenjuCoordC2SPacket;
import com.briderio.tlmsenju.network.SenjuNetwork;
import com.briderio.tlmsenju.task.SenjuNamedPos;
import com.briderio.tlmsenju.task.SenjuPlayerCoordData;
import com.briderio.tlmsenju.task.SenjuScheduleSlot;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * 【门神】任务槽坐标选择子面板（浮窗）。
 *
 * <p>作为 {@link TaskCoordScreen} 的 overlay 渲染，紧贴锚点图标右侧弹出。
 * 面板尺寸以 {@link #TARGET_PANEL_W}/{@link #TARGET_PANEL_H} 为上限，小视口时自动缩小。
 */
public final class TaskCoordOverlay {

    /**
     * Upper bounds only: ensureLayout shrinks the real PANEL_W/PANEL_H to fit a small viewport.
     */
    public static final int TARGET_PANEL_W = 100;
    public static final int TARGET_PANEL_H = 400;

    // 内部布局常量
    private static final int HEADER_H = 16;
    /**
     * The footer holds two 17 px buttons with 2 px gaps, so 2×17 + 2×2 = 38 of these 40 px are
     * used.
     */
    private static final int FOOTER_H = 40;    // 手动添加按钮 + 回到原页按钮
    private static final int FOOTER_BTN_H = 17;
    private static final int FOOTER_GAP = 2;
    private static final int ROW_H = 16;
    private static final int EDGE_PAD = 16;
    /**
     * The list bottom, the footer divider and both footer buttons all subtract this lift, so the
     * list always ends exactly at the divider.
     */
    private static final int FOOTER_LIFT = 10; // 底部按钮与分割线整体上提

    // 删除按钮：复用女仆任务栏贴图中的 ✕ 按钮（UV 127,0 13×13，悬停时 v=14）
    private static final ResourceLocation TEXTURE_ROW_X =
            new ResourceLocation("touhou_little_maid", "textures/gui/maid_gui_task.png");
    /**
     * The delete-button frame is cut from a 256×256 sheet. The hovered frame sits at v=14,
     * directly below the normal one.
     */
    private static final int ROW_BTN_W = 13;
    private static final int ROW_BTN_H = 13;
    private static final int ROW_BTN_TEX_U = 127;
    private static final int ROW_BTN_TEX_V = 0;  // normal
    private static final int ROW_BTN_TEX_V_HOVER = 14; // hovered

    // 每行坐标的边框贴图
    private static final ResourceLocation TEXTURE_ROW_FRAME =
            new ResourceLocation("tlm_senju", "textures/gui/task_frame_unobtained.png");

    // 配色
    private static final int COLOR_BG = 0xFFF3DBA5;
    private static final int COLOR_BORDER = 0xFF7A5434;
    private static final int COLOR_TEXT = 0xFF2E1E10;      // 标题文字
    private static final int COLOR_LINE = 0xFF3F3F3F;      // 分割线 / 坐标文字
    private static final int COLOR_ROW_SEL = 0x99808080;   // 选中行
    private static final int COLOR_ROW_HOV = 0x55999999;   // 悬停行

    private static final Component TITLE = Component.m_237115_("gui.tlm_senju.coord.panel_title");

    /**
     * maidId and slotIndex only identify the target slot in the apply packet. owner is the key for
     * the cached coordinate list.
     */
    private final int maidId;
    private final int slotIndex;
    private final UUID owner;

    /**
     * Screen position of the anchor icon. ensureLayout places the panel just to its right.
     */
    private final int anchorIconScreenX;
    private final int anchorIconScreenY;
    private final Runnable onClose;
    private final SenjuScheduleSlot targetSlot;

    /**
     * These are zero until the first ensureLayout call, and every click and scroll hit-test reads
     * them.
     */
    private int panelX, panelY;
    private int PANEL_W, PANEL_H;

    /**
     * -1 means no row is selected. lastClickNs and lastClickIndex hold the previous row click for
     * double-click detection.
     */
    private int selected = -1;
    private long lastClickNs = -1;
    private int lastClickIndex = -1;
    /**
     * Index of the list entry drawn in the first visible row.
     */
    private int scrollOffset = 0;

    private @Nullable Button btnAddManual;
    private @Nullable Button btnBack;
    private @Nullable ManualPrompt prompt;
    /** 手动输入 prompt 是否打开。 */
    public boolean hasPrompt() { return prompt != null; }

    /**
     * The -1 starting values force a layout on the first frame.
     */
    private int lastWidth = -1, lastHeight = -1;

    /**
     * A pull request is sent as soon as the overlay is built. Until data arrives, rendering shows
     * whatever the cache already holds.
     */
    public TaskCoordOverlay(int maidId, int slotIndex,
                            int anchorIconScreenX, int anchorIconScreenY,
                            UUID owner, SenjuScheduleSlot targetSlot,
                            Runnable onClose) {
        this.maidId = maidId;
        this.slotIndex = slotIndex;
        this.owner = owner;
        this.anchorIconScreenX = anchorIconScreenX;
        this.anchorIconScreenY = anchorIconScreenY;
        this.targetSlot = targetSlot;
        this.onClose = onClose;
        trySend(SenjuCoordC2SPacket.requestPull());
    }

    // ---------- 布局 ----------

    private void ensureLayout(int sw, int sh) {
        // 视口尺寸未变且按钮已建好时无需重排
        if (sw == lastWidth && sh == lastHeight && btnAddManual != null) return;
        // Example width: sw=180 gives min(100, max(72, 148)) = 100. sw=120 gives 88. sw=90 gives
        // 72, the floor, even though that exceeds the padded space.
        lastWidth = sw; lastHeight = sh;

        // 视口小时压缩版 + 极小视口兜底
        PANEL_W = Math.min(TARGET_PANEL_W, Math.max(72, sw - EDGE_PAD * 2));
        int minNeeded = 88;
        // Example height: sh=240 gives min(400, max(88, 208)) = 208.
        PANEL_H = Math.min(TARGET_PANEL_H, Math.max(minNeeded, sh - EDGE_PAD * 2));

        // 紧贴锚点图标右侧
        int px = anchorIconScreenX + 18;
        int py = anchorIconScreenY - 1;
        int xMax = Math.max(EDGE_PAD, sw - EDGE_PAD - PANEL_W);
        int yMax = Math.max(EDGE_PAD, sh - EDGE_PAD - PANEL_H);
        // xMax and yMax never drop below EDGE_PAD, so a panel too big for the padded space is
        // pinned at 16 rather than pushed off-screen.
        panelX = Math.max(EDGE_PAD, Math.min(xMax, px));
        panelY = Math.max(EDGE_PAD, Math.min(yMax, py));
        // 纵向再夹一次：上边至少 18，下边预留 EDGE_PAD + 2
        final int ABS_MIN_Y = 18;
        // ABS_MAX_Y is floored at 18, so when the bounds conflict the top limit wins. For sh=240
        // and PANEL_H=208, yMax is 16, ABS_MAX_Y is 18, and panelY ends at 18.
        int ABS_MAX_Y = Math.max(ABS_MIN_Y, sh - EDGE_PAD - PANEL_H - 2);
        if (panelY < ABS_MIN_Y) panelY = ABS_MIN_Y;
        if (panelY > ABS_MAX_Y) panelY = ABS_MAX_Y;

        // The buttons are positioned from panelX and panelY, so they must be rebuilt after every
        // re-placement.
        buildFooterWidgets();
    }

    /** 底部按钮上下堆叠（手动添加 / 回到原页），宽度为可用宽度的 70%，水平居中。 */
    private void buildFooterWidgets() {
        // With PANEL_W=100, fbW = 96*7/10 = 67 and fbX = panelX + 16. The first button's top is
        // panelY + PANEL_H - 48.
        int fbW = (PANEL_W - 4) * 7 / 10;
        int fbX = panelX + (PANEL_W - fbW) / 2;
        int baseY = panelY + PANEL_H - FOOTER_H + FOOTER_GAP - FOOTER_LIFT;
        btnAddManual = Button.m_253074_(Component.m_237115_("gui.tlm_senju.coord.btn_add"), this::onAddManual)
                .m_252987_(fbX, baseY, fbW, FOOTER_BTN_H).m_253136_();
        btnBack = Button.m_253074_(Component.m_237115_("gui.tlm_senju.coord.btn_back"), b -> close())
                .m_252987_(fbX, baseY + FOOTER_BTN_H + FOOTER_GAP, fbW, FOOTER_BTN_H).m_253136_();
    }

    // ---------- 渲染 / 交互 ----------

    public void renderOverlay(GuiGraphics g, int mx, int my, float pt) {
        Minecraft mc = Minecraft.m_91087_();
        int sw = mc.m_91268_().m_85445_();
        int sh = mc.m_91268_().m_85446_();
        // Layout is checked every frame, so a resized window re-places the panel before anything
        // is drawn.
        ensureLayout(sw, sh);
        Font font = mc.f_91062_;

        // Everything drawn up to the matching call at the end of this method, including the
        // prompt, is shifted 500 along z so it draws in front of the parent screen.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, 500f);
        // 全屏暗化
        g.m_280509_(0, 0, sw, sh, 0x90000000);

        // 面板
        TaskCoordScreen.drawNineSliceBackground(g, panelX, panelY, PANEL_W, PANEL_H);
        // 标题
        int tx = panelX + (PANEL_W - font.m_92852_(TITLE)) / 2;
        g.m_280614_(font, TITLE, tx, panelY + 5, COLOR_TEXT, false);

        // 标题分割线
        {
            int hy = panelY + HEADER_H - 1;
            g.m_280509_(panelX + 2, hy, panelX + PANEL_W - 2, hy + 1, COLOR_LINE);
        }

        // Only whole rows count. For PANEL_H=208, the list spans panelY+18 to panelY+158, and
        // 140/16 gives 8 visible rows.
        int lt = listTop(); int lb = listBot();
        int lx = panelX + 2; int lw = PANEL_W - 4;
        SenjuPlayerCoordData d = data();
        int shown = Math.max(0, (lb - lt) / ROW_H);
        for (int i = 0; i < shown; i++) {
            int idx = i + scrollOffset;
            int ry = lt + i * ROW_H;
            // Stops at the end of the data, so a short list leaves the remaining rows blank.
            if (idx >= d.size()) break;
            boolean sel = (idx == selected);
            boolean hov = (mx >= lx && mx < lx + lw && my >= ry && my < ry + ROW_H);
            // 行边框：整张 26×26 贴图拉伸到 lw×15
            {
                RenderSystem.enableBlend();
                RenderSystem.defaultBlendFunc();
                // The frame is stretched to 15 px on a 16 px row pitch, leaving a 1 px gap between
                // rows.
                g.m_280411_(TEXTURE_ROW_FRAME, lx, ry, lw, 15, 0f, 0f, 26, 26, 26, 26);
                RenderSystem.disableBlend();
            }
            // 选中行覆盖
            if (sel) g.m_280509_(lx, ry, lx + lw, ry + ROW_H, COLOR_ROW_SEL);
            // 鼠标悬停行高亮
            else if (hov) g.m_280509_(lx, ry, lx + lw, ry + ROW_H, COLOR_ROW_HOV);

            // 名字（0.85 缩放，超宽截断加 ".."）
            SenjuNamedPos item = d.get(idx);
            String n = item.name();
            float nameScale = 0.85f;
            // Reserves 4 px of padding plus 15 px for the delete button. The trim width is
            // converted back to unscaled pixels. For lw=96, 77/0.85 truncates to 90 px, minus the
            // width of "..".
            int nameMaxPx = lw - 4 - 15;
            if (font.m_92895_(n) * nameScale > nameMaxPx) {
                n = font.m_92834_(n, (int)(nameMaxPx / nameScale) - font.m_92895_("..")) + "..";
            }
            drawScaledText(g, font, n, lx + 14, ry + 2, nameScale, 0xFF000000);
            // 坐标 x,y,z（0.5 缩放，位于名字下方）
            BlockPos pos = item.pos();
            String cs = pos.m_123341_() + "," + pos.m_123342_() + "," + pos.m_123343_();
            float coordScale = 0.5f;
            int coordX2 = lx + 2 + 22;
            // This works out to lw − 41 scaled pixels, which is 55 for lw=96, or about 110
            // unscaled pixels of coordinate text.
            int coordMaxPx = lx + lw - 2 - 15 - coordX2;
            if (font.m_92895_(cs) * coordScale > coordMaxPx) {
                cs = font.m_92834_(cs, (int)(coordMaxPx / coordScale) - font.m_92895_("..")) + "..";
            }
            drawScaledText(g, font, cs, coordX2, ry + 9, coordScale, COLOR_LINE);
            // 删除按钮（normal/hover 切换）
            int bx = lx + lw - ROW_BTN_W - 1;
            int by = ry + 1;
            boolean xHov = mx >= bx && mx < bx + ROW_BTN_W && my >= by && my < by + ROW_BTN_H;
            g.m_280411_(TEXTURE_ROW_X, bx, by, ROW_BTN_W, ROW_BTN_H,
                    ROW_BTN_TEX_U, xHov ? ROW_BTN_TEX_V_HOVER : ROW_BTN_TEX_V,
                    ROW_BTN_W, ROW_BTN_H, 256, 256);
        }

        // Footer 分割线（与按钮同步上提 FOOTER_LIFT）
        {
            int fy = panelY + PANEL_H - FOOTER_H - FOOTER_LIFT;
            g.m_280509_(panelX + 2, fy, panelX + PANEL_W - 2, fy + 1, COLOR_LINE);
        }
        if (btnAddManual != null) btnAddManual.m_88315_(g, mx, my, pt);
        if (btnBack != null) btnBack.m_88315_(g, mx, my, pt);

        // The prompt is drawn last so it covers the panel and its buttons.
        if (prompt != null) prompt.render(g, mx, my, pt, font);
        g.m_280168_().m_85849_();
    }

    /**
     * The prompt is tried first. A click outside the prompt's frame falls through to the panel
     * below it.
     */
    public boolean mouseClicked(double mX, double mY, int btn) {
        if (prompt != null && prompt.mouseClicked(mX, mY, btn)) return true;
        if (btnAddManual != null && btnAddManual.m_6375_(mX, mY, btn)) return true;
        if (btnBack != null && btnBack.m_6375_(mX, mY, btn)) return true;

        int lx = panelX + 2; int lw = PANEL_W - 4;
        int lt = listTop(); int lb = listBot();
        if (mX >= lx && mX < lx + lw && mY >= lt && mY < lb) {
            // For lt=100 and mY=133.5, (133 − 100)/16 = 2, so the hit entry is scrollOffset + 2.
            int rel = ((int) mY - lt) / ROW_H;
            int idx = rel + scrollOffset;
            SenjuPlayerCoordData d = data();
            // Only rows the list draws count, not the pixels under the last drawn row.
            if (rel < (lb - lt) / ROW_H && idx >= 0 && idx < d.size()) {
                int ry = lt + rel * ROW_H;
                int bx = lx + lw - ROW_BTN_W - 1;
                int by = ry + 1;
                if (mX >= bx && mX < bx + ROW_BTN_W && mY >= by && mY < by + ROW_BTN_H) {
                    // Only the row index is sent for deletion; the cached list is not edited here.
                    // A selection on the deleted row is cleared, and one below it moves up with
                    // its row.
                    trySend(SenjuCoordC2SPacket.delete(idx));
                    if (selected == idx) selected = -1;
                    else if (selected > idx) selected--;
                    return true;
                }
                // 350ms 内再次点击同一行视为双击：应用并关闭
                long now = System.nanoTime();
                if (idx == lastClickIndex && now - lastClickNs < 350_000_000L) {
                    applyCoord(idx); close(); return true;
                }
                selected = idx; applyCoord(idx);
                lastClickNs = now; lastClickIndex = idx;
                return true;
            }
        }

        // Any click outside the panel closes it. Every other path still returns true, so no click
        // reaches the parent screen while the overlay is open.
        if (mX < panelX || mX >= panelX + PANEL_W || mY < panelY || mY >= panelY + PANEL_H) {
            close(); return true;
        }
        return true;
    }

    /**
     * Releases go to the footer buttons, but the overlay still reports them as unhandled unless
     * the prompt consumed the release.
     */
    public boolean mouseReleased(double mX, double mY, int btn) {
        if (prompt != null && prompt.mouseReleased(mX, mY, btn)) return true;
        if (btnAddManual != null) btnAddManual.m_6348_(mX, mY, btn);
        if (btnBack != null) btnBack.m_6348_(mX, mY, btn);
        return false;
    }

    /**
     * Scrolling is ignored while the prompt is open. Each notch moves one row, and positive delta
     * scrolls up. With 12 entries and 8 visible rows, the offset stays within 0..4.
     */
    public boolean mouseScrolled(double mX, double mY, double delta) {
        if (prompt != null) return false;
        SenjuPlayerCoordData d = data();
        int shown = Math.max(0, (listBot() - listTop()) / ROW_H);
        int maxOff = Math.max(0, d.size() - shown);
        int newOff = Math.max(0, Math.min(maxOff, scrollOffset + (delta > 0 ? -1 : 1)));
        if (newOff != scrollOffset) { scrollOffset = newOff; return true; }
        return false;
    }

    /**
     * Key 256 is the GLFW Escape code. Escape closes the overlay unless the open prompt consumed
     * it first.
     */
    public boolean keyPressed(int k, int s, int m) {
        if (prompt != null && prompt.keyPressed(k, s, m)) return true;
        if (k == 256) { close(); return true; }
        return false;
    }

    /**
     * Typed characters only matter when the prompt is open, because the panel itself has no text
     * input.
     */
    public boolean charTyped(char ch, int mods) {
        if (prompt != null) return prompt.charTyped(ch, mods);
        return false;
    }

    // ---------- 内部 ----------

    private int listTop() { return panelY + HEADER_H + 2; }
    private int listBot() { return panelY + PANEL_H - FOOTER_H - FOOTER_LIFT; }
    /**
     * The cache is looked up on every use rather than stored, so rendering and hit-tests follow
     * whatever the cache currently holds.
     */
    private SenjuPlayerCoordData data() { return SenjuCoordClientCache.get(owner); }

    /** 以 (x, y) 为原点按 scale 缩放绘制文字。 */
    private static void drawScaledText(GuiGraphics g, Font font, String text, float x, float y, float scale, int color) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0);
        g.m_280168_().m_85841_(scale, scale, 1f);
        g.m_280056_(font, text, 0, 0, color, false);
        g.m_280168_().m_85849_();
    }

    /**
     * Only notifies the owner through onClose. This class keeps its own state, and any exception
     * from the callback is swallowed.
     */
    private void close() {
        if (onClose != null) try { onClose.run(); } catch (Throwable ignored) {}
    }

    /**
     * The server gets the list index. The local slot is updated too, but only when the index is
     * inside the cached list, so an out-of-range index only sends the packet.
     */
    private void applyCoord(int idx) {
        trySend(SenjuCoordC2SPacket.applyToSlot(maidId, slotIndex, idx));
        if (targetSlot != null) {
            SenjuPlayerCoordData d = data();
            if (idx >= 0 && idx < d.size()) {
                SenjuNamedPos np = d.get(idx);
                targetSlot.setAnchor(np.name(), np.pos());
            }
        }
    }

    // ---------- 【手动添加】打开 prompt ----------

    /** 手动添加：以玩家当前位置作为默认绝对坐标。 */
    private void onAddManual(Button b) {
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        String dx = (p != null) ? String.valueOf(p.m_20183_().m_123341_()) : "0";
        String dy = (p != null) ? String.valueOf(p.m_20183_().m_123342_()) : "64";
        String dz = (p != null) ? String.valueOf(p.m_20183_().m_123343_()) : "0";
        // The callback clears the prompt before sending. A null result means cancel, and nothing
        // is sent.
        prompt = new ManualPrompt(I18n.m_118938_("gui.tlm_senju.coord.prompt_title_default"), I18n.m_118938_("gui.tlm_senju.coord.unnamed_note"), dx, dy, dz, res -> { prompt = null; if (res != null) trySend(SenjuCoordC2SPacket.addManual(res.name, res.x, res.y, res.z)); });
    }

    // ---------- 发包 ----------

    private static void trySend(SenjuCoordC2SPacket pkt) {
        try {
            SenjuMod.LOGGER.info("[COORD-OVERLAY] C2S op={} arg1={} name={}", pkt.op(), pkt.arg1(), pkt.name());
            SenjuNetwork.CHANNEL.sendToServer(pkt);
        } catch (Throwable t) {
            SenjuMod.LOGGER.error("[COORD-OVERLAY] fail op=" + pkt.op(), t);
            // 发送失败时在聊天栏给玩家一条提示
            try {
                MutableComponent msg =
                        Component.m_237115_("gui.tlm_senju.coord.send_failed")
                                .m_7220_(Component.m_237113_(String.valueOf(t.getMessage())))
                                .m_130938_(s -> s.m_178520_(0xFF5555));
                if (Minecraft.m_91087_().f_91074_ != null)
                    Minecraft.m_91087_().f_91074_.m_5661_(msg, false);
            } catch (Throwable ignored) {}
        }
    }

    // ---------- 内部 prompt（手动输入 NAME/x/y/z）----------

    private static final class PromptResult {
        final String name; final int x, y, z;
        PromptResult(String n, int x, int y, int z) {
            this.name = n; this.x = x; this.y = y; this.z = z;
        }
    }

    /**
     * A fixed 260×180 dialog centered on the viewport. It has no size clamp, so a smaller viewport
     * cuts it off.
     */
    private final class ManualPrompt {
        private final Consumer<@Nullable PromptResult> onDone;
        private final Component title;
        private final EditBox nameEdit, xEdit, yEdit, zEdit;
        private final Button okBtn, cancelBtn;
        private static final int W = 260, H = 180;

        ManualPrompt(String titleStr, String defName, String defX, String defY, String defZ, Consumer<@Nullable PromptResult> onDone) {
            // An empty or null title falls back to the default translated title.
            this.title = (titleStr == null || titleStr.isEmpty())
                    ? Component.m_237115_("gui.tlm_senju.coord.prompt_title_default")
                    : Component.m_237113_(titleStr);
            this.onDone = onDone;
            Minecraft mc = Minecraft.m_91087_();
            int sw = mc.m_91268_().m_85445_();
            int sh = mc.m_91268_().m_85446_();
            // Widget positions are fixed here, while render and mouseClicked recompute the frame's
            // position from the current viewport.
            int x = (sw - W) / 2, y = (sh - H) / 2;
            Font font = mc.f_91062_;
            nameEdit = makeEdit(font, x + 60, y + 25, 180, I18n.m_118938_("gui.tlm_senju.coord.hint_note"));
            xEdit = makeEdit(font, x + 60,  y + 55, 55, "X");
            yEdit = makeEdit(font, x + 130, y + 55, 55, "Y");
            zEdit = makeEdit(font, x + 200, y + 55, 50, "Z");
            // Null defaults fall back to the same 0/64/0 values that onAddManual uses.
            nameEdit.m_94144_(defName == null ? "" : defName);
            xEdit.m_94144_(defX == null ? "0" : defX);
            yEdit.m_94144_(defY == null ? "64" : defY);
            zEdit.m_94144_(defZ == null ? "0" : defZ);
            okBtn = Button.m_253074_(Component.m_237115_("gui.tlm_senju.common.btn_ok"), b -> submit()).m_252987_(x + 40, y + 120, 80, 20).m_253136_();
            cancelBtn = Button.m_253074_(Component.m_237115_("gui.tlm_senju.common.btn_cancel"), b -> cancel()).m_252987_(x + 140, y + 120, 80, 20).m_253136_();
            nameEdit.m_94190_(true); xEdit.m_94190_(true); yEdit.m_94190_(true); zEdit.m_94190_(true);
            // The name box starts with focus, so typing goes there first.
            nameEdit.m_93692_(true);
        }

        private EditBox makeEdit(Font font, int x, int y, int w, String hint) {
            EditBox e = new EditBox(font, x, y, w, 18, Component.m_237113_(hint));
            e.m_94199_(32); return e;
        }

        /**
         * Integer.parseInt fails on a blank, non-numeric or out-of-range value such as
         * 99999999999. Any failure logs, recolors the X box regardless of which field failed, and
         * keeps the prompt open. A blank name becomes the translated unnamed note.
         */
        private void submit() {
            try {
                int x = Integer.parseInt(xEdit.m_94155_().trim());
                int y = Integer.parseInt(yEdit.m_94155_().trim());
                int z = Integer.parseInt(zEdit.m_94155_().trim());
                String n = (nameEdit.m_94155_() == null) ? "" : nameEdit.m_94155_().trim();
                onDone.accept(new PromptResult(n.isEmpty() ? I18n.m_118938_("gui.tlm_senju.coord.unnamed_note") : n, x, y, z));
            } catch (Throwable t) {
                SenjuMod.LOGGER.warn("[COORD-MANUAL] parse fail: {}", t.toString());
                try { xEdit.m_94202_(0xFFFF5555); } catch (Throwable ignored) {}
            }
        }

        /**
         * Reports null, so the owner closes the prompt without sending anything.
         */
        private void cancel() { onDone.accept(null); }

        /**
         * Clears focus on all four boxes before setting it, so at most one box is focused. A null
         * target leaves none focused.
         */
        private void focusOnly(@Nullable EditBox target) {
            nameEdit.m_93692_(false); xEdit.m_93692_(false); yEdit.m_93692_(false); zEdit.m_93692_(false);
            if (target != null) target.m_93692_(true);
        }

        /**
         * Focus moves to the box under the cursor, or to none. The return value is true only
         * inside the frame plus a 2 px margin.
         */
        boolean mouseClicked(double mX, double mY, int btn) {
            EditBox hit = null;
            if (nameEdit.m_5953_(mX, mY)) hit = nameEdit;
            else if (xEdit.m_5953_(mX, mY)) hit = xEdit;
            else if (yEdit.m_5953_(mX, mY)) hit = yEdit;
            else if (zEdit.m_5953_(mX, mY)) hit = zEdit;
            focusOnly(hit);
            if (hit != null) hit.m_6375_(mX, mY, btn);
            if (okBtn.m_6375_(mX, mY, btn)) return true;
            if (cancelBtn.m_6375_(mX, mY, btn)) return true;
            Minecraft mc = Minecraft.m_91087_();
            int sw = mc.m_91268_().m_85445_(); int sh = mc.m_91268_().m_85446_();
            int px = (sw - W) / 2, py = (sh - H) / 2;
            return mX >= px - 2 && mX < px + W + 2 && mY >= py - 2 && mY < py + H + 2;
        }

        boolean mouseReleased(double mX, double mY, int btn) {
            okBtn.m_6348_(mX, mY, btn); cancelBtn.m_6348_(mX, mY, btn); return false;
        }

        /**
         * Escape cancels. Enter (257) and keypad Enter (335) submit. Other keys are offered to
         * each box in order until one consumes them.
         */
        boolean keyPressed(int k, int s, int m) {
            if (k == 256) { cancel(); return true; }
            if (k == 257 || k == 335) { submit(); return true; }
            if (nameEdit.m_7933_(k, s, m)) return true;
            if (xEdit.m_7933_(k, s, m)) return true;
            if (yEdit.m_7933_(k, s, m)) return true;
            if (zEdit.m_7933_(k, s, m)) return true;
            return false;
        }

        /**
         * Characters go only to the focused box. focusOnly keeps at most one box focused.
         */
        boolean charTyped(char ch, int mods) {
            if (nameEdit.m_93696_()) return nameEdit.m_5534_(ch, mods);
            if (xEdit.m_93696_()) return xEdit.m_5534_(ch, mods);
            if (yEdit.m_93696_()) return yEdit.m_5534_(ch, mods);
            if (zEdit.m_93696_()) return zEdit.m_5534_(ch, mods);
            return false;
        }

        /**
         * Recomputes the centered frame from the viewport each frame, then draws the labels, the
         * four boxes and both buttons over it.
         */
        void render(GuiGraphics g, int mx, int my, float pt, Font font) {
            Minecraft mc = Minecraft.m_91087_();
            int sw = mc.m_91268_().m_85445_();
            int sh = mc.m_91268_().m_85446_();
            int x = (sw - W) / 2, y = (sh - H) / 2;
            TaskCoordScreen.drawNineSliceBackground(g, x, y, W, H);
            g.m_280614_(font, title, x + (W - font.m_92852_(title)) / 2, y + 8, 0xFF221100, false);
            g.m_280056_(font, I18n.m_118938_("gui.tlm_senju.coord.label_note"), x + 8, y + 28, 0xFF221100, false);
            g.m_280056_(font, I18n.m_118938_("gui.tlm_senju.coord.label_xyz"), x + 8, y + 58, 0xFF221100, false);
            nameEdit.m_88315_(g, mx, my, pt); xEdit.m_88315_(g, mx, my, pt);
            yEdit.m_88315_(g, mx, my, pt); zEdit.m_88315_(g, mx, my, pt);
            okBtn.m_88315_(g, mx, my, pt); cancelBtn.m_88315_(g, mx, my, pt);
        }
    }

}
