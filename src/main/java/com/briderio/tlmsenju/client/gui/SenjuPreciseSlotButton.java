/*
 * Draws one row of a maid schedule editor and routes clicks on its parts to callbacks supplied by
 * the owning screen. The row shows the slot's start and end hours as H:00 with minus and plus
 * arrows beside each, a coordinate icon that is colored when the slot has an anchor position, and
 * the task name. The draw override and the click override read the same offset constants below, so
 * drawing and hit testing stay aligned when one constant changes. The button only reads the slot
 * and reports the slot index plus the clicked part; applying the change is left to the callbacks.
 */
package com.briderio.tlmsenju.client.gui;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class SenjuPreciseSlotButton extends Button {
    public static final int BUTTON_W = 164;
    public static final int BUTTON_H = 13;

    /**
     * Screen x offsets of the colon in each time; the hour is right-aligned to this point and the
     * minutes start just after it.
     */
    public static final int START_COLON_X = 22;
    public static final int END_COLON_X   = 72;

    public static final float TIME_FONT_SCALE = 0.8f;

    private static final int SEPARATOR_X = 44;

    /**
     * Left edges of the four 5-pixel-wide adjust areas, tested with the same offsets in the click
     * override.
     */
    private static final int START_MINUS_X = 4;
    private static final int START_PLUS_X  = 36;
    private static final int END_MINUS_X   = 54;
    private static final int END_PLUS_X    = 86;

    private static final int ADJ_W = 5;
    private static final int ADJ_H = 9;
    private static final int ADJ_Y = 2;

    /**
     * The anchor area spans x 98..113 and the task area 109..163, so they overlap on 109..113;
     * clicks there go to the anchor because it is tested first.
     */
    public static final int ANCHOR_X = 98;
    private static final int ANCHOR_W = 16;
    public static final int TASK_X = 109;
    public static final int TASK_W = 55;

    private static final ResourceLocation MINUS_TEX =
            new ResourceLocation("tlm_senju","textures/gui/tab_adjust_minus.png");
    private static final ResourceLocation PLUS_TEX =
            new ResourceLocation("tlm_senju","textures/gui/tab_adjust_plus.png");

    /**
     * Source rectangles inside the 34x43 arrow textures; each 20x36 region is scaled down into the
     * 5x9 adjust area.
     */
    private static final int MINUS_SRC_U = 6, MINUS_SRC_V = 3, MINUS_SRC_W = 20, MINUS_SRC_H = 36;
    private static final int PLUS_SRC_U  = 7, PLUS_SRC_V  = 4, PLUS_SRC_W  = 20, PLUS_SRC_H  = 36;
    private static final int TEX_W = 34, TEX_H = 43;

    private static final int COLOR_TIME = 0xFF444444;
    private static final int COLOR_SEP  = 0xFF666666;

    private static final int COLOR_TASK_IDLE   = 0xFF3F3F3F;
    private static final int COLOR_TASK_NORMAL = 0xFF2E8B2E;
    private static final int COLOR_TASK_HOVER  = 0xFF0E658B;

    private final int slotIndex;
    private final com.briderio.tlmsenju.task.SenjuScheduleSlot slot;

    private final AdjustCallback adjustCb;
    private final AnchorCallback anchorCb;
    private final AnchorRightCallback anchorRightCb;

    private final TaskNameCallback taskCb;

    private boolean selected;

    @FunctionalInterface
    public interface AdjustCallback{ void onAdjust(int slotIndex,boolean isStart,int delta); }
    @FunctionalInterface
    public interface AnchorCallback{ void onAnchorClick(int slotIndex); }
    @FunctionalInterface
    public interface TaskNameCallback{ void onTaskNameClick(int slotIndex); }
    @FunctionalInterface
    public interface AnchorRightCallback{ void onAnchorRightClick(int slotIndex); }

    public SenjuPreciseSlotButton(int x,int y,int slotIndex,
                                  com.briderio.tlmsenju.task.SenjuScheduleSlot slot,
                                  AdjustCallback adjustCb,
                                  AnchorCallback anchorCb,
                                  AnchorRightCallback anchorRightCb,
                                  TaskNameCallback taskCb) {
        // An empty label and a no-op press action, so a click that no part test below claims
        // reaches the default handling without invoking any schedule callback.
        super(x,y,BUTTON_W,BUTTON_H, Component.m_237119_(), b->{}, Button.f_252438_);
        this.slotIndex = slotIndex;
        this.slot = slot;
        this.adjustCb = adjustCb;
        this.anchorCb = anchorCb;
        this.anchorRightCb = anchorRightCb;
        this.taskCb = taskCb;
        this.selected = false;
    }

    public void setSelected(boolean s){ this.selected = s; }
    public boolean isSelected(){ return this.selected; }

    @Override
    public void m_87963_(GuiGraphics graphics,int mouseX,int mouseY,float partialTick) {
        int x = m_252754_();
        int y = m_252907_();

        Font font = Minecraft.m_91087_().f_91062_;

        int startH = slot.startHour();
        int endH   = slot.endHour();
        // An end hour of 24 is shown as 0, so a slot ending at midnight reads 0:00 rather than
        // 24:00.
        if (endH == 24) endH = 0;

        // Minutes are passed as 0, so every time in this row ends in :00.
        drawColonTime(graphics, font, startH, 0, x + START_COLON_X, y + 3, COLOR_TIME);
        graphics.m_280056_(font, "-", x + SEPARATOR_X, y + 3, COLOR_SEP, false);
        drawColonTime(graphics, font, endH,   0, x + END_COLON_X,   y + 3, COLOR_TIME);

        drawAdjSymbol(graphics, x + START_MINUS_X, y + ADJ_Y, ADJ_W, ADJ_H, false);
        drawAdjSymbol(graphics, x + START_PLUS_X,  y + ADJ_Y, ADJ_W, ADJ_H, true);
        drawAdjSymbol(graphics, x + END_MINUS_X,   y + ADJ_Y, ADJ_W, ADJ_H, false);
        drawAdjSymbol(graphics, x + END_PLUS_X,    y + ADJ_Y, ADJ_W, ADJ_H, true);

        ResourceLocation coordTex = slot.hasAnchorPos() ? COORD_COLOR_TEX : COORD_GRAY_TEX;
        drawCoordIcon(graphics, x + ANCHOR_X, y + 1, ANCHOR_W, f_93619_ - 2, coordTex);

        String taskDisp = slot.isIdle()
                ? I18n.m_118938_("gui.tlm_senju.common.idle")
                : resolveTaskName(slot.taskUid());

        // Hovering the task area switches to the hover color even for idle slots; otherwise idle
        // is gray and a real task green.
        boolean taskHover = mouseIn(mouseX, mouseY, x + TASK_X, y, TASK_W, f_93619_);
        int col = taskHover ? COLOR_TASK_HOVER :
                (slot.isIdle() ? COLOR_TASK_IDLE : COLOR_TASK_NORMAL);

        // The name is trimmed against TASK_W at full font size, then drawn at 0.6 scale centered
        // in the task area.
        drawScaledCenteredStrIn(graphics, font, shrinkToWidth(font, taskDisp, TASK_W), x + TASK_X, TASK_W, y + 3, col, 0.6f);

        // 悬停提示（无锚点时固定两行标题 + 灰色说明）
        int ix = x + ANCHOR_X, iy = y + 1, iw = ANCHOR_W, ih = f_93619_ - 2;
        // Same rectangle as the anchor hit test; the tooltip lists the anchor name (or an unnamed
        // label) and its block coordinates when set, otherwise three fixed lines describing an
        // empty anchor.
        if (mouseX >= ix && mouseX < ix + iw && mouseY >= iy && mouseY < iy + ih) {
            java.util.List<net.minecraft.network.chat.Component> lines = new java.util.ArrayList<>();
            if (slot.hasAnchorPos()) {
                String nm = slot.anchorName();
                if (nm == null || nm.isEmpty()) {
                    nm = I18n.m_118938_("gui.tlm_senju.coord.unnamed");
                }
                lines.add(net.minecraft.network.chat.Component.m_237113_(nm));
                net.minecraft.core.BlockPos ap = slot.anchorPos();
                if (ap != null) {
                    lines.add(net.minecraft.network.chat.Component.m_237113_(
                            "(" + ap.m_123341_() + ", " + ap.m_123342_() + ", " + ap.m_123343_() + ")"));
                }
            } else {
                lines.add(net.minecraft.network.chat.Component.m_237115_("gui.tlm_senju.coord.tooltip.empty_title1")
                        .m_130938_(s -> s.m_178520_(0x00FFFF)));
                lines.add(net.minecraft.network.chat.Component.m_237115_("gui.tlm_senju.coord.tooltip.empty_title2")
                        .m_130938_(s -> s.m_178520_(0x00FFFF)));
                lines.add(net.minecraft.network.chat.Component.m_237115_("gui.tlm_senju.coord.tooltip.empty_desc")
                        .m_130938_(s -> s.m_178520_(0x808080)));
            }
            List<net.minecraft.util.FormattedCharSequence> charSeqLines = new java.util.ArrayList<>();
            for (net.minecraft.network.chat.Component comp : lines) {
                charSeqLines.addAll(font.m_92923_(comp, Integer.MAX_VALUE));
            }
            graphics.m_280245_(font, charSeqLines, mouseX, mouseY);
        }
    }

    /**
     * Draws hour:minute with the colon pinned at colonScreenX at 0.8 scale, so times with one- and
     * two-digit hours keep their colons in one column.
     */
    public static void drawColonTime(GuiGraphics g, net.minecraft.client.gui.Font font,
                                     int hour, int minute, int colonScreenX, int screenY, int color) {
        String h = String.valueOf(hour);
        String m = String.format("%02d", minute);

        final float S = TIME_FONT_SCALE; final float INV = 1f / S;

        // The pose is pushed before scaling and popped in the finally block, so a failing draw
        // cannot leave the 0.8 scale applied to later rendering.
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(S, S, 1f);

        try {
            // Screen coordinates are divided by the scale so that after scaling they land near the
            // requested pixel; e.g. a colon at x=122 becomes ceil(152.5)=153 in scaled space and
            // is drawn at about 122.4.
            int cx = (int)Math.ceil(colonScreenX * INV);
            int cy = (int)Math.ceil(screenY      * INV);

            int wHour = font.m_92895_(h);
            // Hour text ends exactly at the colon by subtracting its measured width.
            int hx = cx - wHour;
            g.m_280056_(font, h, hx, cy, color, false);

            int wCol = font.m_92895_(":");
            g.m_280056_(font, ":", cx, cy, color, false);

            int mx = cx + wCol;
            g.m_280056_(font, m, mx, cy, color, false);
        } finally {
            g.m_280168_().m_85849_();
        }
    }

    private static void drawAdjSymbol(GuiGraphics g,int x,int y,int w,int h,boolean isPlus){
        if(isPlus){
            g.m_280411_(PLUS_TEX,x,y,w,h, PLUS_SRC_U, PLUS_SRC_V, PLUS_SRC_W, PLUS_SRC_H, TEX_W, TEX_H);
        }else{
            g.m_280411_(MINUS_TEX,x,y,w,h, MINUS_SRC_U, MINUS_SRC_V, MINUS_SRC_W, MINUS_SRC_H, TEX_W, TEX_H);
        }
    }

    /**
     * Centers text in a rectangle at the given scale: the center is moved into scaled space and
     * half the unscaled text width is subtracted, e.g. rectX 109 and width 55 give center 136.5,
     * which at 0.6 becomes 227.5 minus half the width.
     */
    private static void drawScaledCenteredStrIn(GuiGraphics g, Font font, String text,
                                                int rectX, int rectW, int y, int color, float scale) {
        com.mojang.blaze3d.vertex.PoseStack ps = g.m_280168_();
        ps.m_85836_();

        float centerX = rectX + rectW * 0.5f;
        float drawX = centerX / scale - (font.m_92895_(text) * 0.5f);
        float drawY = y / scale;

        ps.m_85841_(scale, scale, 1.0f);
        g.m_280056_(font, text, Math.round(drawX), Math.round(drawY), color, false);
        ps.m_85849_();
    }

    /**
     * Drops trailing characters one at a time until the unscaled width fits maxW; it keeps at
     * least one character, so an empty string comes back unchanged and a single wide character may
     * still exceed maxW.
     */
    private static String shrinkToWidth(Font font, String text, int maxW) {
        while (text.length() > 1 && font.m_92895_(text) > maxW) {
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }

    /**
     * Null or empty gives the idle label; a uid found by the task manager gives that task's
     * display name; an unknown uid, or any exception while parsing or looking it up, gives the raw
     * string back.
     */
    private static String resolveTaskName(String taskUidStr){
        if(taskUidStr == null || taskUidStr.isEmpty()) return I18n.m_118938_("gui.tlm_senju.common.idle");
        try{
            net.minecraft.resources.ResourceLocation uid = new net.minecraft.resources.ResourceLocation(taskUidStr);
            java.util.Optional<com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask> opt =
                    com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager.findTask(uid);
            if(opt.isPresent()){
                return opt.get().getName().getString();
            }
            return taskUidStr;
        }catch (Throwable ignore){
            return taskUidStr;
        }
    }

    /**
     * Half-open test: left and top edges are inside, right and bottom edges are not.
     */
    private static boolean mouseIn(double mx,double my,int x,int y,int w,int h){
        return mx>=x && mx<x+w && my>=y && my<y+h;
    }
    private static boolean inX(double mx,int x,int w){ return mx>=x && mx<x+w; }

    /**
     * Press feedback through m_7435_, skipped when there is no client instance or its m_91106_
     * result is null.
     */
    private void playDown(){
        Minecraft mc = Minecraft.m_91087_();
        if(mc!=null && mc.m_91106_() != null){
            m_7435_(mc.m_91106_());
        }
    }

    @Override
    public boolean m_6375_(double mouseX,double mouseY,int button){
        // 允许左键/右键事件进入
        if(button != 0 && button != 1) return false;
        if(!m_5953_(mouseX,mouseY)) return false;

        int x = m_252754_();
        int y = m_252907_();

        // Adjust arrows respond only within y+2..y+10, the span they are drawn in, and only to the
        // left button.
        boolean inAdjY = (mouseY >= y+ADJ_Y && mouseY < y+ADJ_Y+ADJ_H);

        if(button == 0 && inAdjY){
            // Tested left to right; each hit plays the press feedback, reports -1 or +1 for the
            // start or end hour, and consumes the click.
            if (inX(mouseX, x + START_MINUS_X, ADJ_W)) { playDown(); adjustCb.onAdjust(slotIndex, true, -1); return true; }
            if (inX(mouseX, x + START_PLUS_X,  ADJ_W)) { playDown(); adjustCb.onAdjust(slotIndex, true,  1); return true; }
            if (inX(mouseX, x + END_MINUS_X,   ADJ_W)) { playDown(); adjustCb.onAdjust(slotIndex, false,-1); return true; }
            if (inX(mouseX, x + END_PLUS_X,    ADJ_W)) { playDown(); adjustCb.onAdjust(slotIndex, false, 1); return true; }
        }

        if(mouseIn(mouseX, mouseY, x+ANCHOR_X, y+1, ANCHOR_W, f_93619_-2)){
            playDown();
            if(button == 1){
                // A right click is forwarded only when a right-click callback was supplied; the
                // click is consumed either way.
                if(anchorRightCb != null) anchorRightCb.onAnchorRightClick(slotIndex);
            }else{
                anchorCb.onAnchorClick(slotIndex);
            }
            return true;
        }

        if(button == 0 && mouseIn(mouseX, mouseY, x+TASK_X, y, TASK_W, f_93619_)) {
            playDown(); taskCb.onTaskNameClick(slotIndex); return true;
        }

        // Clicks on the time text or the gaps between parts fall through to the default handling,
        // whose press action is empty.
        return super.m_6375_(mouseX,mouseY,button);
    }

    private static final net.minecraft.resources.ResourceLocation COORD_GRAY_TEX =
            new net.minecraft.resources.ResourceLocation("tlm_senju","textures/gui/coord_gray.png");
    private static final net.minecraft.resources.ResourceLocation COORD_COLOR_TEX =
            new net.minecraft.resources.ResourceLocation("tlm_senju","textures/gui/coord_color.png");
    private static final int COORD_TEX_W=16, COORD_TEX_H=16;

    /**
     * Centers a 14x14 icon in the given rect by integer division; with a 13-pixel-high button the
     * anchor rect is 16x11, so dx is rx+1 and dy is ry+(11-14)/2, i.e. ry-1, leaving the icon one
     * pixel above the rect.
     */
    private static void drawCoordIcon(GuiGraphics g,int rx,int ry,int rw,int rh,net.minecraft.resources.ResourceLocation tex){
        int drawW = 14, drawH = 14;
        int dx = rx + (rw - drawW)/2;
        int dy = ry + (rh - drawH)/2;
        g.m_280411_(tex,dx,dy,drawW,drawH,0,0,COORD_TEX_W,COORD_TEX_H,COORD_TEX_W,COORD_TEX_H);
    }
}
