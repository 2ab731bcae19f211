package com.briderio.tlmsenju.client.gui;

import com.briderio.tlmsenju.SenjuMod;
import com.briderio.tlmsenju.network.SenjuCoordC2SPacket;
import com.briderio.tlmsenju.network.SenjuNetwork;
import com.briderio.tlmsenju.task.SenjuNamedPos;
import com.briderio.tlmsenju.task.SenjuPlayerCoordData;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Coord selector screen: a small panel (at most {@code 100×400}) opened next to a
 * task slot's coord icon, listing the player's saved positions.
 */
public final class TaskCoordScreen extends Screen {

    public static final int TARGET_PANEL_W = 100;
    public static final int TARGET_PANEL_H = 400;
    private static final int HEADER_H = 16;
    private static final int FOOTER_H = 40;
    private static final int FOOTER_BTN_H = 17;
    private static final int FOOTER_GAP = 2;
    private static final int ROW_H = 16;
    /** Margin kept from panel to screen edge. */
    private static final int EDGE_PAD = 16;
    /**
     * The standard {@code demo_background.png} (248×166 inside a 256×256 texture) with an 8-pixel
     * outer border. It is drawn 9-sliced so the border keeps its size at any panel aspect ratio;
     * edges and centre are stretched to fit.
     */
    private static final ResourceLocation BG_TEXTURE =
            new ResourceLocation("minecraft", "textures/gui/demo_background.png");
    private static final int BG_EDGE = 8;
    /** Panel size is controlled dynamically in init (can grow with screen). */
    private int PANEL_W;
    private int PANEL_H;
    private static final int COLOR_BG = 0xFFF3DBA5;
    private static final int COLOR_BORDER = 0xFF7A5434;
    private static final int COLOR_TEXT = 0xFF2E1E10;
    private static final int COLOR_ROW_SEL = 0xCCBE9C74;
    private static final int COLOR_ROW_HOV = 0x77B4976E;

    private static final Component TITLE =
            Component.m_237115_("gui.tlm_senju.coord.panel_title");

    private final int maidId;
    private final int slotIndex;
    /** Screen to return to when this one closes. */
    private final Screen parent;
    private final UUID owner;
    /** Screen x/y of the coord icon this panel was opened from (for positioning). */
    private final int anchorIconScreenX;
    private final int anchorIconScreenY;

    private int panelX;
    private int panelY;
    /**
     * A value of -1 means no row is selected.
     */
    private int selected = -1;
    private long lastClickNs = -1L;
    /**
     * A value of -1 means no previous click, so the first click can never count as a double-click.
     */
    private int lastClickIndex = -1;
    private int scrollOffset = 0;

    @Nullable private Button btnAddManual;
    @Nullable private Button btnDelete;

    public TaskCoordScreen(Screen parent, int maidId, int slotIndex,
                           int anchorIconScreenX, int anchorIconScreenY,
                           UUID owner) {
        super(TITLE);
        this.maidId = maidId;
        this.slotIndex = slotIndex;
        this.parent = parent;
        this.owner = owner;
        this.anchorIconScreenX = anchorIconScreenX;
        this.anchorIconScreenY = anchorIconScreenY;
    }

    @Override
    protected void m_7856_() {
        int sw = this.f_96543_;
        int sh = this.f_96544_;
        // Panel width/height are scaled dynamically with the screen — width min(100, screen-32), min 72.
        PANEL_W = Math.min(TARGET_PANEL_W, Math.max(72, sw - 32));
        int minNeeded = 88;
        // The 88 minimum is the 16 header plus 2, one 16-px row, and the 40 footer, with a few
        // pixels to spare. For sh=240, min(400, max(88, 208)) = 208, so the list gets
        // (208-40-18)/16 = 9 rows.
        PANEL_H = Math.min(TARGET_PANEL_H, Math.max(minNeeded, sh - 32));
        // Open right next to the coord picker button, no overlap:
        int px = this.anchorIconScreenX + 18;   // icon 16 + 2 px gap
        int py = this.anchorIconScreenY - 1;
        // Right/bottom clamp:
        int xMax = sw - EDGE_PAD - PANEL_W;
        int yMax = sh - EDGE_PAD - PANEL_H;
        // When the panel is wider or taller than the screen minus both pads, the limit falls back
        // to EDGE_PAD. The panel then sits at the left or top pad instead of at a negative
        // position.
        if (xMax < EDGE_PAD) xMax = EDGE_PAD;
        if (yMax < EDGE_PAD) yMax = EDGE_PAD;
        this.panelX = Math.max(EDGE_PAD, Math.min(xMax, px));
        this.panelY = Math.max(EDGE_PAD, Math.min(yMax, py));
        // Final hard clamp: panel top never above y=18, bottom kept inside the edge pad
        // plus a small gap.
        int ABS_MIN_Y = 18;
        int ABS_MAX_Y = sh - EDGE_PAD - PANEL_H - FOOTER_GAP;
        if (ABS_MAX_Y < ABS_MIN_Y) ABS_MAX_Y = ABS_MIN_Y;
        if (this.panelY < ABS_MIN_Y) this.panelY = ABS_MIN_Y;
        // The maximum is applied last, so it wins when the screen is too short. ABS_MAX_Y is first
        // raised to 18, which pins the panel top at y=18 even if its bottom then runs past the
        // screen.
        if (this.panelY > ABS_MAX_Y) this.panelY = ABS_MAX_Y;
        SenjuMod.LOGGER.info("[COORD-SCREEN-INIT] sw={} sh={} pw={} ph={} pxIn={} pyIn={} -> panelX={} panelY={}",
                sw, sh, PANEL_W, PANEL_H, px, py, this.panelX, this.panelY);
        buildFooterWidgets();
        // Ask the server for the current coord list.
        trySend(SenjuCoordC2SPacket.requestPull());
    }

    private void buildFooterWidgets() {
        int fbX = panelX + 2;
        int fbW = PANEL_W - 4;
        // Footer layout: the first button starts 2 px below the footer line. The second starts at
        // baseY+19 and ends at baseY+36, 38 px into the 40-px footer.
        int baseY = panelY + PANEL_H - FOOTER_H + FOOTER_GAP;
        this.btnAddManual = Button.m_253074_(
                Component.m_237115_("gui.tlm_senju.coord.btn_add"),
                this::onAddManual
        ).m_252987_(fbX, baseY, fbW, FOOTER_BTN_H).m_253136_();
        this.btnDelete = Button.m_253074_(
                Component.m_237115_("gui.tlm_senju.coord.btn_delete"),
                this::onDelete
        ).m_252987_(fbX, baseY + FOOTER_BTN_H + FOOTER_GAP, fbW, FOOTER_BTN_H).m_253136_();
        m_142416_(this.btnAddManual);
        m_142416_(this.btnDelete);
    }

    /**
     * Safely send a packet (does not crash the screen when sending fails).
     * On failure the error is logged and the player is told in chat.
     */
    private static void trySend(SenjuCoordC2SPacket pkt) {
        // Every Throwable is caught, so a failed send is logged and reported in chat instead of
        // propagating out of init or a click handler.
        try {
            SenjuMod.LOGGER.info("[COORD-CLIENT] \u53d1\u9001 C2S op={} arg1={} name={}",
                    pkt.op(), pkt.arg1(), pkt.name());
            SenjuNetwork.CHANNEL.sendToServer(pkt);
        } catch (Throwable t) {
            SenjuMod.LOGGER.error("[COORD-CLIENT] \u53d1\u9001\u5931\u8d25 op=" + pkt.op(), t);
            try {
                net.minecraft.network.chat.MutableComponent msg =
                        Component.m_237115_("gui.tlm_senju.coord.send_failed")
                                .m_7220_(Component.m_237113_(t.getMessage()))
                                .m_130938_(s -> s.m_178520_(0xFF5555));
                // With no local player, the failure is only logged.
                if (net.minecraft.client.Minecraft.m_91087_().f_91074_ != null) {
                    net.minecraft.client.Minecraft.m_91087_().f_91074_.m_5661_(msg, false);
                }
            } catch (Throwable ignored2) { /* chat feedback is best effort */ }
        }
    }

    private void onAddManual(Button b) {
        // Open a mini input dialog with 4 fields (name / x / y / z),
        // pre-filled with the player's current block position.
        net.minecraft.client.player.LocalPlayer p = getMinecraft().f_91074_;
        // Without a player, the fields default to 0, 64, 0, the same values the dialog uses for
        // null pre-fills.
        String dx = p != null ? String.valueOf(p.m_20183_().m_123341_()) : "0";
        String dy = p != null ? String.valueOf(p.m_20183_().m_123342_()) : "64";
        String dz = p != null ? String.valueOf(p.m_20183_().m_123343_()) : "0";
        getMinecraft().m_91152_(new ManualPromptScreen(
                this,
                net.minecraft.client.resources.language.I18n.m_118938_("gui.tlm_senju.coord.prompt_title_default"),
                net.minecraft.client.resources.language.I18n.m_118938_("gui.tlm_senju.coord.unnamed_note"),
                dx, dy, dz,
                (name, x, y, z) -> {
                    // Send the manual add packet to the server.
                    trySend(SenjuCoordC2SPacket.addManual(name, x, y, z));
                    // Return to this screen; the new entry appears once the server syncs it back.
                    getMinecraft().m_91152_(this);
                }
        ));
    }

    private void onDelete(Button b) {
        // With no row selected, Delete sends nothing.
        if (selected < 0) return;
        trySend(SenjuCoordC2SPacket.delete(selected));
        // The index is cleared because, once the server removes that entry, it no longer names the
        // same row.
        selected = -1;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // ESC returns to the parent screen rather than closing all screens.
        if (keyCode == 256 /* ESC */) {
            net.minecraft.client.Minecraft.m_91087_().m_91152_(parent);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_6050_(double mX, double mY, double delta) {
        SenjuPlayerCoordData coordData = data();
        int listH = listBot() - listTop();
        // This uses the same row count as the render loop, so scrolling never leaves blank rows
        // that drawing would not fill.
        int shown = Math.max(0, listH / ROW_H);
        int maxOff = Math.max(0, coordData.size() - shown);
        // Each wheel event moves exactly one row, whatever the delta size or pointer position.
        // With 12 entries and 9 shown rows, the offset stays within 0..3.
        scrollOffset = Math.max(0, Math.min(maxOff, scrollOffset + (delta > 0 ? -1 : 1)));
        return true;
    }

    @Override
    public boolean m_6375_(double mX, double mY, int btn) {
        // Widgets are asked first, so clicks on the footer buttons are not read as list clicks.
        if (super.m_6375_(mX, mY, btn)) return true;
        int lx = panelX + 2;
        int lw = PANEL_W - 4;
        int lt = listTop();
        int lb = listBot();
        if (mX >= lx && mX < lx + lw && mY >= lt && mY < lb) {
            int rel = ((int) mY - lt) / ROW_H;
            int idx = rel + scrollOffset;
            SenjuPlayerCoordData coordData = data();
            // A click on the empty rows below the last entry, or in the pixels under the last
            // drawn row, returns false without closing, because the outside-panel check further
            // down is never reached.
            if (rel >= (lb - lt) / ROW_H || idx < 0 || idx >= coordData.size()) return false;
            long now = System.nanoTime();
            // Double-click (within 350 ms on the same row) assigns and closes the window;
            // a single click selects the row.
            if (idx == lastClickIndex && (now - lastClickNs) < 350_000_000L) {
                applyCoord(idx);
                closeGui();
                return true;
            }
            this.selected = idx;
            // A single click assigns the coord right away as well.
            applyCoord(idx);
            lastClickNs = now;
            // Only a single click records the time and row. Time is measured with System.nanoTime,
            // so 350_000_000 ns is 350 ms.
            lastClickIndex = idx;
            return true;
        }
        // Click anywhere outside the panel closes it.
        if (mX < panelX || mX >= panelX + PANEL_W || mY < panelY || mY >= panelY + PANEL_H) {
            closeGui();
            return true;
        }
        return false;
    }

    private int listTop() {
        return panelY + HEADER_H + 2;
    }

    private int listBot() {
        // listTop and listBot are shared by the scroll, click and render code, so all three agree
        // on which row sits where.
        return panelY + PANEL_H - FOOTER_H;
    }

    private void applyCoord(int idx) {
        // Ask the server to assign coord idx to slot[slotIndex] of the maid.
        trySend(SenjuCoordC2SPacket.applyToSlot(maidId, slotIndex, idx));
    }

    /**
     * Return to the screen this panel was opened from.
     */
    private void closeGui() {
        net.minecraft.client.Minecraft.m_91087_().m_91152_(this.parent);
    }

    private SenjuPlayerCoordData data() {
        return SenjuCoordClientCache.get(owner);
    }

    @Override
    public void m_88315_(@NotNull GuiGraphics g, int mx, int my, float pt) {
        drawNineSliceBackground(g, panelX, panelY, PANEL_W, PANEL_H);
        int tx = panelX + (PANEL_W - this.f_96547_.m_92852_(TITLE)) / 2;
        g.m_280614_(this.f_96547_, TITLE, tx, panelY + 5, COLOR_TEXT, false);
        int hy = panelY + HEADER_H - 1;
        g.m_280509_(panelX + 2, hy, panelX + PANEL_W - 2, hy + 1, COLOR_BORDER);
        int lt = listTop();
        int lb = listBot();
        int lx = panelX + 2;
        int lw = PANEL_W - 4;
        SenjuPlayerCoordData coordData = data();
        int shown = Math.max(0, (lb - lt) / ROW_H);
        for (int i = 0; i < shown; i++) {
            int idx = i + scrollOffset;
            int ry = lt + i * ROW_H;
            if (idx >= coordData.size()) break;
            boolean sel = (idx == selected);
            boolean hov = mx >= lx && mx < lx + lw && my >= ry && my < ry + ROW_H;
            if (sel) g.m_280509_(lx, ry, lx + lw, ry + ROW_H, COLOR_ROW_SEL);
            else if (hov) g.m_280509_(lx, ry, lx + lw, ry + ROW_H, COLOR_ROW_HOV);
            // Name takes about 56% of the row on the left, coordinates about 44% flush right;
            // either is truncated with ".." when too long.
            SenjuNamedPos item = coordData.get(idx);
            String n = item.name();
            // For lw=96: nameW = (int)53.76 - 2 = 51 and cw = (int)42.24 = 42. Text that is too
            // long is cut to width-4 and "..", leaving room for the two dots.
            int nameW = Math.max(10, (int) (lw * 0.56) - 2);
            if (this.f_96547_.m_92895_(n) > nameW) {
                n = this.f_96547_.m_92834_(n, nameW - 4) + "..";
            }
            g.m_280056_(this.f_96547_, n, lx + 2, ry + 4, COLOR_TEXT, false);

            net.minecraft.core.BlockPos pos = item.pos();
            String coord = pos.m_123341_() + "," + pos.m_123342_() + "," + pos.m_123343_();
            int cw = Math.max(10, (int) (lw * 0.44));
            if (this.f_96547_.m_92895_(coord) > cw) {
                coord = this.f_96547_.m_92834_(coord, cw - 4) + "..";
            }
            // The coordinate text is right-aligned 2 px inside the list's right edge.
            int cx2 = lx + lw - this.f_96547_.m_92895_(coord) - 2;
            g.m_280056_(this.f_96547_, coord, cx2, ry + 4, 0xFF3F3F3F, false);
        }
        // Footer separator line.
        int fy = panelY + PANEL_H - FOOTER_H;
        g.m_280509_(panelX + 2, fy, panelX + PANEL_W - 2, fy + 1, COLOR_BORDER);
        // super runs after the panel is drawn, so the footer buttons appear on top of the
        // background.
        super.m_88315_(g, mx, my, pt);
    }

    /**
     * 9-slice the background texture into 9 regions: the corners keep their original 8-px size,
     * the edge strips and centre are stretched to fill the rest.
     */
    static void drawNineSliceBackground(GuiGraphics g, int x, int y, int w, int h) {
        final int edge = BG_EDGE;
        final int atlasX = 1;
        final int atlasY = 1;
        final int atlasW = 248;
        final int atlasH = 166;
        final int cx = x + edge;
        final int cy = y + edge;
        // Sizes are clamped at 0, so a panel smaller than two borders does not produce negative
        // stretch sizes.
        final int cw = Math.max(0, w - 2 * edge);
        final int ch = Math.max(0, h - 2 * edge);
        int tw = 256;
        int th = 256;

        // Four outer-edge corners (keep their original 8×8 size at their four corners)
        g.m_280411_(BG_TEXTURE, x, y, edge, edge,
                atlasX, atlasY, edge, edge, tw, th);
        g.m_280411_(BG_TEXTURE, x + w - edge, y, edge, edge,
                atlasX + atlasW - edge, atlasY, edge, edge, tw, th);
        g.m_280411_(BG_TEXTURE, x, y + h - edge, edge, edge,
                atlasX, atlasY + atlasH - edge, edge, edge, tw, th);
        g.m_280411_(BG_TEXTURE, x + w - edge, y + h - edge, edge, edge,
                atlasX + atlasW - edge, atlasY + atlasH - edge, edge, edge, tw, th);
        // Top/bottom edge strips, stretched horizontally.
        g.m_280411_(BG_TEXTURE,
                cx, y, cw, edge,
                atlasX + edge, atlasY, atlasW - 2 * edge, edge, tw, th);
        g.m_280411_(BG_TEXTURE,
                cx, y + h - edge, cw, edge,
                atlasX + edge, atlasY + atlasH - edge, atlasW - 2 * edge, edge, tw, th);
        // Left/right edge strips, stretched vertically.
        g.m_280411_(BG_TEXTURE,
                x, cy, edge, ch,
                atlasX, atlasY + edge, edge, atlasH - 2 * edge, tw, th);
        g.m_280411_(BG_TEXTURE,
                x + w - edge, cy, edge, ch,
                atlasX + atlasW - edge, atlasY + edge, edge, atlasH - 2 * edge, tw, th);
        // Inner fill, stretched over the interior.
        g.m_280411_(BG_TEXTURE,
                cx, cy, cw, ch,
                atlasX + edge, atlasY + edge, atlasW - 2 * edge, atlasH - 2 * edge, tw, th);
    }

    // ======================================================================
    // Manual-add input dialog
    // ======================================================================

    /**
     * Callback fired only after a successful parse. Does not double as a cancel callback — cancel is the
     * "back to parent" behavior of the ESC handler / Cancel button.
     */
    @FunctionalInterface
    public interface CoordConsumer {
        void accept(String name, int x, int y, int z);
    }

    /**
     * Manual coord add dialog with 4 fields:
     * <ul>
     *   <li>name — optional, empty means use "{@code gui.tlm_senju.coord.unnamed_note}";</li>
     *   <li>X / Y / Z — three separate {@code EditBox}es; non-integer or empty values keep the dialog
     *       open and turn the X field's text red.</li>
     * </ul>
     *
     * <p>Closed via OK / Cancel / ESC / Enter — clicking elsewhere does not close.
     */
    public static final class ManualPromptScreen extends Screen {
        private final Screen backTo;
        private final CoordConsumer onOk;
        private final String defaultName;
        private final String defaultX;
        private final String defaultY;
        private final String defaultZ;

        private EditBox nameEdit;
        private EditBox xEdit;
        private EditBox yEdit;
        private EditBox zEdit;

        /**
         * {@code defName / x / y / z} are initial field pre-fills; {@code null} falls back to
         * "" for the name, "0" for X/Z and "64" for Y.
         */
        public ManualPromptScreen(Screen parent, String title, String defName,
                                  String defX, String defY, String defZ,
                                  CoordConsumer onOk) {
            // A null or empty title falls back to the translated default title.
            super(title != null && !title.isEmpty()
                    ? Component.m_237113_(title)
                    : Component.m_237115_("gui.tlm_senju.coord.prompt_title_default"));
            this.backTo = parent;
            this.onOk = onOk;
            this.defaultName = defName == null ? "" : defName;
            this.defaultX = defX == null ? "0" : defX;
            this.defaultY = defY == null ? "64" : defY;
            this.defaultZ = defZ == null ? "0" : defZ;
        }

        @Override
        protected void m_7856_() {
            int w = 260;
            int h = 180;
            // The dialog is centred. The fields sit at fixed offsets inside the 260×180 box.
            int x = (this.f_96543_ - w) / 2;
            int y = (this.f_96544_ - h) / 2;
            this.nameEdit = addEdit(x + 60, y + 25, w - 80,
                    I18n.m_118938_("gui.tlm_senju.coord.hint_note"));
            this.xEdit = addEdit(x + 60, y + 55, 55, "X");
            this.yEdit = addEdit(x + 130, y + 55, 55, "Y");
            this.zEdit = addEdit(x + 200, y + 55, 50, "Z");
            this.nameEdit.m_94144_(this.defaultName);
            this.xEdit.m_94144_(this.defaultX);
            this.yEdit.m_94144_(this.defaultY);
            this.zEdit.m_94144_(this.defaultZ);
            Button ok = Button.m_253074_(Component.m_237115_("gui.tlm_senju.common.btn_ok"), b -> submit())
                    .m_252987_(x + 40, y + h - 60, 80, 20).m_253136_();
            Button cancel = Button.m_253074_(Component.m_237115_("gui.tlm_senju.common.btn_cancel"),
                            b -> this.f_96541_.m_91152_(this.backTo))
                    .m_252987_(x + 140, y + h - 60, 80, 20).m_253136_();
            m_142416_(ok);
            m_142416_(cancel);
        }

        private EditBox addEdit(int x, int y, int w, String hint) {
            EditBox e = new EditBox(this.f_96547_, x, y, w, 18, Component.m_237113_(hint));
            // Each field accepts at most 16 characters.
            e.m_94199_(16);
            m_142416_(e);
            return e;
        }

        private void submit() {
            try {
                // Integer.parseInt throws on empty text, non-digits or values outside the int
                // range, so onOk runs only when all three parse. A leading sign is accepted.
                int x = Integer.parseInt(this.xEdit.m_94155_().trim());
                int y = Integer.parseInt(this.yEdit.m_94155_().trim());
                int z = Integer.parseInt(this.zEdit.m_94155_().trim());
                String n = this.nameEdit.m_94155_() == null ? "" : this.nameEdit.m_94155_().trim();
                this.onOk.accept(n.isEmpty()
                        ? I18n.m_118938_("gui.tlm_senju.coord.unnamed_note")
                        : n, x, y, z);
            } catch (Throwable t) {
                SenjuMod.LOGGER.warn("[COORD-MANUAL] 解析失败: {}", t.toString());
                // Turn the X field's text light red to hint that the input is invalid.
                try {
                    // Only X turns red, even when Y or Z was the field that failed.
                    if (this.xEdit != null) this.xEdit.m_94202_(0xFFFF5555);
                } catch (Throwable ignored) {}
            }
        }

        @Override
        public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
            if (keyCode == 256) {
                this.f_96541_.m_91152_(this.backTo);
                return true;
            }
            // Key codes 256, 257 and 335 are the GLFW codes for Escape, Enter and keypad Enter.
            if (keyCode == 257 || keyCode == 335)  { // Enter / KP_Enter
                submit();
                return true;
            }
            return super.m_7933_(keyCode, scanCode, modifiers);
        }

        @Override
        public void m_88315_(@NotNull GuiGraphics g, int mx, int my, float pt) {
            // These must match m_7856_'s 260×180 centred layout, or the background will not line
            // up with the fields and buttons.
            int w = 260;
            int h = 180;
            int x = (this.f_96543_ - w) / 2;
            int y = (this.f_96544_ - h) / 2;
            drawNineSliceBackground(g, x, y, w, h);
            g.m_280614_(this.f_96547_, this.f_96539_, x + (w - this.f_96547_.m_92852_(this.f_96539_)) / 2, y + 8, 0xFF221100, false);
            g.m_280056_(this.f_96547_, I18n.m_118938_("gui.tlm_senju.coord.label_note"), x + 8, y + 28, 0xFF221100, false);
            g.m_280056_(this.f_96547_, I18n.m_118938_("gui.tlm_senju.coord.label_xyz"), x + 8, y + 58, 0xFF221100, false);
            super.m_88315_(g, mx, my, pt);
        }
    }
}
