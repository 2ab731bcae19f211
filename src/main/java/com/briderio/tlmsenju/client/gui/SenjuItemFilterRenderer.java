/*
 * Draws the item-filter overlay each frame, with renderAll as the single entry point. It reads the
 * open/closed state and positions from SenjuItemFilterLayout, the filter state from
 * SenjuFilterData, and hover checks from SenjuItemFilterHitTest. The panel background and
 * sunflower switch appear only while the panel is open, and the discard, mode-toggle and slot
 * widgets appear only when the filter is also enabled. The open/close button and at most one
 * tooltip are drawn on every call, and they are drawn last. Most widgets draw inside a catch-all
 * try block, so a failing element is skipped while the rest still render.
 */
package com.briderio.tlmsenju.client.gui;

import com.briderio.tlmsenju.client.gui.event.SenjuTooltipEvents;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.NotNull;

final class SenjuItemFilterRenderer {

    private SenjuItemFilterRenderer() {}

    /**
     * Tooltip text keys, looked up with Component.m_237115_ in drawTooltips. Each OPEN/CLOSE or
     * ON/OFF pair is picked by the current panel or filter state, and the discard pair yields a
     * title line plus a gray description line.
     */
    static final String KEY_TOOLTIP_OPEN  = "gui.tlm_senju.item_filter.btn.open";
    static final String KEY_TOOLTIP_CLOSE = "gui.tlm_senju.item_filter.btn.close";
    static final String KEY_TOGGLE_WHITELIST = "gui.tlm_senju.item_filter.toggle.whitelist";
    static final String KEY_TOGGLE_BLACKLIST = "gui.tlm_senju.item_filter.toggle.blacklist";

    static final String KEY_SUNFLOWER_OFF = "gui.tlm_senju.item_filter.sunflower.off";
    static final String KEY_SUNFLOWER_ON  = "gui.tlm_senju.item_filter.sunflower.on";

    static final String KEY_DISCARD_OFF_TITLE = "gui.tlm_senju.item_filter.discard.off.title";
    static final String KEY_DISCARD_OFF_DESC  = "gui.tlm_senju.item_filter.discard.off.desc";
    static final String KEY_DISCARD_ON_TITLE  = "gui.tlm_senju.item_filter.discard.on.title";
    static final String KEY_DISCARD_ON_DESC   = "gui.tlm_senju.item_filter.discard.on.desc";

    /**
     * Mouse coordinates must be in the same absolute space as the SenjuItemFilterLayout fields.
     * The panel is drawn before the widgets that sit on it, and the button and tooltips come last
     * so they land over everything already drawn.
     */
    static void renderAll(@NotNull GuiGraphics g, int mx, int my) {

        if (SenjuItemFilterLayout.panelOpen) {
            drawFilterPanel(g);
            drawSunflowerButton(g, mx, my);

            // Discard, toggle and slots are not drawn at all while the filter is off. drawTooltips
            // tests the same condition, so a hidden widget never shows a tooltip.
            if (SenjuFilterData.isFilterEnabled()) {
                drawDiscardButton(g);
                drawToggleButton(g);
                drawSlotArea(g, mx, my);
            }
        }

        drawButtonSelf(g, mx, my);
        drawTooltips(g, mx, my);
    }

    private static void drawButtonSelf(GuiGraphics g, int mx, int my) {
        try {
            RenderSystem.setShader(GameRenderer::m_172817_);
            RenderSystem.enableBlend();
            // hovered only changes the picture in the open state; the closed funnel looks the same
            // either way.
            boolean hovered = SenjuItemFilterHitTest.isMouseOverButton(mx, my);

            if (!SenjuItemFilterLayout.panelOpen) {

                RenderSystem.setShaderTexture(0, SenjuItemFilterLayout.TEXTURE_FUNNEL);
                g.m_280168_().m_85836_();

                // Closed state: the whole funnel texture is drawn at the button position with z
                // 500 and a 0.25 factor on x and y.
                g.m_280168_().m_252880_(SenjuItemFilterLayout.btnAbsX, SenjuItemFilterLayout.btnAbsY, 500.0F);

                g.m_280168_().m_85841_(0.25F, 0.25F, 1.0F);

                g.m_280398_(SenjuItemFilterLayout.TEXTURE_FUNNEL,
                        /*dx*/0, /*dy*/0, /*zBlit*/0,
                        /*u*/0f, /*v*/0f, /*uWidth*/SenjuItemFilterLayout.FUNNEL_TEX_SIZE, /*vHeight*/SenjuItemFilterLayout.FUNNEL_TEX_SIZE,
                        /*textureW*/SenjuItemFilterLayout.FUNNEL_TEX_SIZE, /*textureH*/SenjuItemFilterLayout.FUNNEL_TEX_SIZE);

                g.m_280168_().m_85849_();
            } else {

                RenderSystem.setShaderTexture(0, SenjuItemFilterLayout.TEXTURE_TASK_GUI);

                // Open state: the v coordinate selects the hover or default region of the task GUI
                // texture, and a BTN_W by BTN_H area of it is drawn.
                int texV = hovered ? SenjuItemFilterLayout.BTN_TEX_V_HOVER : SenjuItemFilterLayout.BTN_TEX_V_DEFAULT;
                g.m_280398_(SenjuItemFilterLayout.TEXTURE_TASK_GUI,
                        SenjuItemFilterLayout.btnAbsX,
                        SenjuItemFilterLayout.btnAbsY,
                        /*zBlit*/500,
                        /*u*/SenjuItemFilterLayout.BTN_TEX_U, /*v*/texV,
                        /*uWidth*/SenjuItemFilterLayout.BTN_W, /*vHeight*/SenjuItemFilterLayout.BTN_H,
                        /*textureW*/SenjuItemFilterLayout.TEXTURE_WIDTH, /*textureH*/SenjuItemFilterLayout.TEXTURE_HEIGHT);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Three fills, each inset by 1 more on every side, form a layered border. For a panel from
     * (10,10) to (110,60), the inner fill covers (12,12) to (108,58). It uses runtimePanelZ, and
     * drawSlotArea uses runtimePanelZ + 1 so the slots land above it.
     */
    private static void drawFilterPanel(@NotNull GuiGraphics g) {
        try {
            int x1 = SenjuItemFilterLayout.panelLeftAbsX;
            int y1 = SenjuItemFilterLayout.panelTopAbsY;
            int x2 = SenjuItemFilterLayout.panelRightAbsX;
            int y2 = SenjuItemFilterLayout.panelBottomAbsY;

            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(0.0F, 0.0F, SenjuItemFilterLayout.runtimePanelZ);

            g.m_280509_(x1, y1, x2, y2, SenjuItemFilterLayout.runtimeColorOuter);
            g.m_280509_(x1 + 1, y1 + 1, x2 - 1, y2 - 1, SenjuItemFilterLayout.runtimeColorMid);
            g.m_280509_(x1 + 2, y1 + 2, x2 - 2, y2 - 2, SenjuItemFilterLayout.runtimeColorInner);

            g.m_280168_().m_85849_();
        } catch (Throwable ignored) {}
    }

    private static void drawSunflowerButton(@NotNull GuiGraphics g, int mx, int my) {
        try {
            g.m_280168_().m_85836_();

            g.m_280168_().m_252880_(0.0F, 0.0F, SenjuItemFilterLayout.runtimeSunflowerZ);

            boolean hovered = SenjuItemFilterHitTest.isMouseOverSunflower(mx, my);

            boolean enabled = SenjuFilterData.isFilterEnabled();
            // Color depends on both flags: enabled picks the green pair and disabled the gray
            // pair, and hovering picks the lighter color of each pair.
            int border = enabled
                    ? (hovered ? 0xFF54FA4A : 0xFF2FA914)    /* 开启：绿色系 */
                    : (hovered ? 0xFFB8B8B8 : 0xFF848484);

            g.m_280509_(SenjuItemFilterLayout.sunflowerAbsX,
                    SenjuItemFilterLayout.sunflowerAbsY,
                    SenjuItemFilterLayout.sunflowerAbsX + SenjuItemFilterLayout.sunflowerAbsSize,
                    SenjuItemFilterLayout.sunflowerAbsY + SenjuItemFilterLayout.sunflowerAbsSize,
                    border);

            ItemStack sunflower = new ItemStack(Items.f_42206_);
            // Centers the item in the square with offset (size - 16) / 2. Size 20 gives 2, and
            // size 17 gives 0 after integer division.
            int iconX = SenjuItemFilterLayout.sunflowerAbsX + (SenjuItemFilterLayout.sunflowerAbsSize - 16) / 2;
            int iconY = SenjuItemFilterLayout.sunflowerAbsY + (SenjuItemFilterLayout.sunflowerAbsSize - 16) / 2;
            g.m_280480_(sunflower, iconX, iconY);

            g.m_280168_().m_85849_();
        } catch (Throwable ignored) {}
    }

    private static void drawToggleButton(@NotNull GuiGraphics g) {
        try {
            g.m_280168_().m_85836_();

            g.m_280168_().m_252880_(0.0F, 0.0F, SenjuItemFilterLayout.runtimeToggleZ);

            ItemStack icon;
            // Any mode other than WHITELIST gets the second icon.
            if (SenjuFilterData.getCurrentMode() == SenjuFilterData.FilterMode.WHITELIST) {

                icon = new ItemStack(Items.f_42416_);
            } else {

                icon = new ItemStack(Items.f_42418_);
            }

            int iconX = SenjuItemFilterLayout.toggleBtnAbsX + (SenjuItemFilterLayout.toggleBtnSize - 16) / 2;
            int iconY = SenjuItemFilterLayout.toggleBtnAbsY + (SenjuItemFilterLayout.toggleBtnSize - 16) / 2;
            g.m_280480_(icon, iconX, iconY);

            g.m_280168_().m_85849_();
        } catch (Throwable ignored) {}
    }

    private static void drawDiscardButton(@NotNull GuiGraphics g) {
        // The texture is chosen before the try block, so this state lookup is not covered by the
        // catch.
        boolean on = SenjuFilterData.isAutoDiscardEnabled();
        ResourceLocation tex = on ? SenjuItemFilterLayout.TEXTURE_DISCARD_ON
                : SenjuItemFilterLayout.TEXTURE_DISCARD_OFF;
        try {
            g.m_280168_().m_85836_();

            g.m_280168_().m_252880_(0.0F, 0.0F, SenjuItemFilterLayout.runtimeDiscardZ);

            RenderSystem.setShader(GameRenderer::m_172817_);
            RenderSystem.setShaderTexture(0, tex);
            RenderSystem.enableBlend();
            g.m_280398_(
                    tex,
                    SenjuItemFilterLayout.discardAbsX,
                    SenjuItemFilterLayout.discardAbsY,
                    /*zBlit*/0,
                    /*u*/0.0F, /*v*/0.0F,
                    /*uWidth*/SenjuItemFilterLayout.discardSize,
                    /*vHeight*/SenjuItemFilterLayout.discardSize,
                    /*textureW*/16,
                    /*textureH*/16
            );

            g.m_280168_().m_85849_();
        } catch (Throwable ignored) {}
    }

    /**
     * Slots fill row by row: slot i sits in column i % slotCols and row i / slotCols. With 5
     * columns, slot 7 is column 2, row 1, and its x is slotAreaAbsX + 2 * (slotSize + slotGap).
     */
    private static void drawSlotArea(@NotNull GuiGraphics g, int mx, int my) {
        try {
            g.m_280168_().m_85836_();

            g.m_280168_().m_252880_(0.0F, 0.0F, SenjuItemFilterLayout.runtimePanelZ + 1);

            int maxSlots = SenjuFilterData.getMaxSlots();
            for (int i = 0; i < maxSlots; i++) {
                int col = i % SenjuItemFilterLayout.slotCols;
                int row = i / SenjuItemFilterLayout.slotCols;
                int slotX = SenjuItemFilterLayout.slotAreaAbsX + col * (SenjuItemFilterLayout.slotSize + SenjuItemFilterLayout.slotGap);
                int slotY = SenjuItemFilterLayout.slotAreaAbsY + row * (SenjuItemFilterLayout.slotSize + SenjuItemFilterLayout.slotGap);

                // Half-open bounds: mx equal to slotX counts as inside, while mx equal to slotX +
                // slotSize does not.
                boolean hovered = mx >= slotX && mx < slotX + SenjuItemFilterLayout.slotSize
                        && my >= slotY && my < slotY + SenjuItemFilterLayout.slotSize;
                int bgColor = hovered ? 0xFFFFFFFF : 0xFF8B8B8B;
                g.m_280509_(slotX, slotY, slotX + SenjuItemFilterLayout.slotSize, slotY + SenjuItemFilterLayout.slotSize, bgColor);
                // The second fill, inset by 1, leaves a 1-pixel frame in bgColor, which turns
                // white on hover.
                g.m_280509_(slotX + 1, slotY + 1, slotX + SenjuItemFilterLayout.slotSize - 1, slotY + SenjuItemFilterLayout.slotSize - 1, 0xFFC0C0C0);

                ItemStack stack = SenjuFilterData.getSlot(i);
                // A slot whose stack reports true from m_41619_ is left as a bare box.
                if (!stack.m_41619_()) {
                    int iconX = slotX + (SenjuItemFilterLayout.slotSize - 16) / 2 + SenjuItemFilterLayout.runtimeSlotIconOffX;
                    int iconY = slotY + (SenjuItemFilterLayout.slotSize - 16) / 2 + SenjuItemFilterLayout.runtimeSlotIconOffY;

                    // The extra icon z offset gets its own nested block only when it is non-zero;
                    // otherwise the item is drawn directly.
                    if (SenjuItemFilterLayout.runtimeSlotIconZ != 0) {
                        g.m_280168_().m_85836_();
                        g.m_280168_().m_252880_(0.0F, 0.0F, SenjuItemFilterLayout.runtimeSlotIconZ);
                        g.m_280480_(stack, iconX, iconY);
                        g.m_280168_().m_85849_();
                    } else {
                        g.m_280480_(stack, iconX, iconY);
                    }
                }
            }

            g.m_280168_().m_85849_();
        } catch (Throwable ignored) {}
    }

    /**
     * Shows at most one tooltip per call. The else-if chain checks the sunflower, then the
     * open/close button, then discard, toggle and slots, and the first hit wins, so overlapping
     * areas resolve in that order.
     */
    private static void drawTooltips(@NotNull GuiGraphics g, int mx, int my) {
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is drawn if the client or its f_91062_ field is null, since every tooltip helper
        // passes that field.
        if (mc == null || mc.f_91062_ == null) return;

        g.m_280168_().m_85836_();
        // z 2000 puts tooltips above the button, which is drawn at 500.
        g.m_280168_().m_252880_(0.0F, 0.0F, 2000.0F);

        try {

            // The sunflower and the later widgets are checked only while the panel is open,
            // matching what renderAll draws.
            if (SenjuItemFilterLayout.panelOpen && SenjuItemFilterHitTest.isMouseOverSunflower(mx, my)) {
                String key = SenjuFilterData.isFilterEnabled() ? KEY_SUNFLOWER_ON : KEY_SUNFLOWER_OFF;
                renderOwnTooltip(g, mc, Component.m_237115_(key), mx, my);
            }

            else if (SenjuItemFilterHitTest.isMouseOverButton(mx, my)) {
                String key = SenjuItemFilterLayout.panelOpen ? KEY_TOOLTIP_CLOSE : KEY_TOOLTIP_OPEN;
                renderOwnTooltip(g, mc, Component.m_237115_(key), mx, my);
            }

            else if (SenjuItemFilterLayout.panelOpen && SenjuFilterData.isFilterEnabled()
                    && SenjuItemFilterHitTest.isMouseOverDiscard(mx, my)) {

                // Title and description follow the same auto-discard state; the description is
                // tinted gray.
                String tKey = SenjuFilterData.isAutoDiscardEnabled()
                        ? KEY_DISCARD_ON_TITLE : KEY_DISCARD_OFF_TITLE;
                String dKey = SenjuFilterData.isAutoDiscardEnabled()
                        ? KEY_DISCARD_ON_DESC : KEY_DISCARD_OFF_DESC;

                java.util.List<Component> lines = new java.util.ArrayList<>(2);
                lines.add(Component.m_237115_(tKey));
                lines.add(Component.m_237115_(dKey).m_130940_(ChatFormatting.GRAY));
                renderOwnTooltipLines(g, mc, lines, mx, my);
            }

            else if (SenjuItemFilterLayout.panelOpen && SenjuFilterData.isFilterEnabled()
                    && SenjuItemFilterHitTest.isMouseOverToggleBtn(mx, my)) {
                String key = (SenjuFilterData.getCurrentMode() == SenjuFilterData.FilterMode.WHITELIST)
                        ? KEY_TOGGLE_WHITELIST : KEY_TOGGLE_BLACKLIST;
                renderOwnTooltip(g, mc, Component.m_237115_(key), mx, my);
            }

            else if (SenjuItemFilterLayout.panelOpen && SenjuFilterData.isFilterEnabled()
                    && SenjuItemFilterHitTest.isMouseOverSlotArea(mx, my)) {
                int slotIdx = SenjuItemFilterHitTest.getSlotIndexAt(mx, my);
                // Only non-negative indices are looked up, and an empty stack gets no tooltip.
                if (slotIdx >= 0) {
                    ItemStack stack = SenjuItemFilterHitTest.getStackAtSlot(slotIdx);
                    if (!stack.m_41619_()) {
                        renderOwnTooltipStack(g, mc, stack, mx, my);
                    }
                }
            }
        } finally {
            // This call sits in finally so the block opened before try is closed even when a
            // branch throws.
            g.m_280168_().m_85849_();
        }
    }

    /**
     * OWN_TOOLTIP_DRAWING is true only while the tooltip draws. The finally reset keeps a thrown
     * error from leaving it set, and errors are swallowed so a bad tooltip does not end the frame.
     */
    private static void renderOwnTooltip(GuiGraphics g, Minecraft mc, Component text, int mx, int my) {
        SenjuTooltipEvents.OWN_TOOLTIP_DRAWING.set(true);
        try {
            g.m_280557_(mc.f_91062_, text, mx, my);
        } catch (Throwable ignored) {
        } finally {
            SenjuTooltipEvents.OWN_TOOLTIP_DRAWING.set(false);
        }
    }

    /**
     * Same flag handling as renderOwnTooltip, for several lines of text.
     */
    private static void renderOwnTooltipLines(GuiGraphics g, Minecraft mc,
                                              java.util.List<Component> lines, int mx, int my) {
        SenjuTooltipEvents.OWN_TOOLTIP_DRAWING.set(true);
        try {
            g.m_280677_(mc.f_91062_, lines, java.util.Optional.empty(), mx, my);
        } catch (Throwable ignored) {
        } finally {
            SenjuTooltipEvents.OWN_TOOLTIP_DRAWING.set(false);
        }
    }

    /**
     * Same flag handling as renderOwnTooltip, for an item stack's tooltip.
     */
    private static void renderOwnTooltipStack(GuiGraphics g, Minecraft mc, ItemStack stack, int mx, int my) {
        SenjuTooltipEvents.OWN_TOOLTIP_DRAWING.set(true);
        try {
            g.m_280153_(mc.f_91062_, stack, mx, my);
        } catch (Throwable ignored) {
        } finally {
            SenjuTooltipEvents.OWN_TOOLTIP_DRAWING.set(false);
        }
    }
}
