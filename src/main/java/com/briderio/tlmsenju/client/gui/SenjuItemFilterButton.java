/*
 * A static entry point that connects the filter panel to a maid main-container screen. On init,
 * tryCreateButton binds the panel to the screen if its menu is a MaidMainContainer. Render and
 * click calls then act only when they come from that bound screen, and unbindIfCurrent detaches
 * it. Shared state lives in static fields of SenjuItemFilterLayout, such as boundGui, panelOpen
 * and the absolute coordinates, so tryCreateButton must run before rendering or hit tests give
 * meaningful results.
 */
package com.briderio.tlmsenju.client.gui;

import com.github.tartaricacid.touhoulittlemaid.api.event.client.MaidContainerGuiEvent;
import com.github.tartaricacid.touhoulittlemaid.client.gui.entity.maid.AbstractMaidContainerGui;
import com.github.tartaricacid.touhoulittlemaid.inventory.container.MaidMainContainer;

import net.minecraft.client.gui.GuiGraphics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Entry point for the item filter button.
 *
 * Left-click opens/closes panel.
 *
 * Hit test + mouse click handled by SenjuItemFilterHitTest.
 * Rendering handled by SenjuItemFilterRenderer.
 * Data accessors and slot mutation are delegated to SenjuFilterData.
 */
public final class SenjuItemFilterButton {

    private SenjuItemFilterButton() {
    }

    /**
     * Screens whose menu is not a MaidMainContainer are skipped, and the panel is released if it
     * was bound to that screen. Otherwise every config loader, the panel layout and the maid's
     * filter config are re-run before binding, then the layout is bound to the event's leftPos and
     * topPos.
     */
    public static void tryCreateButton(@NotNull MaidContainerGuiEvent.Init event) {
        var gui = event.getGui();

        // These class names are used only in the log lines.
        String guiClsName = gui == null ? "null" : gui.getClass().getName();
        String menuClsName = "null";
        if (gui != null && gui.m_6262_() != null) {
            menuClsName = gui.m_6262_().getClass().getName();
        }

        if (!(gui.m_6262_() instanceof MaidMainContainer)) {
            SenjuItemFilterLayout.LOGGER.info("[TLM_senju][FILTER_BTN] SKIP: gui={}, menu={} (NOT instanceof MaidMainContainer)",
                    guiClsName, menuClsName);
            // This stops a screen that was bound earlier from keeping the panel after an init that
            // no longer qualifies.
            if (SenjuItemFilterLayout.boundGui == gui) {
                unbindIfCurrent(gui);
            }
            return;
        }

        SenjuItemFilterLayout.loadConfigFile();
        SenjuItemFilterLayout.loadPanelConfigFile();
        SenjuItemFilterLayout.loadSunflowerConfigFile();
        SenjuItemFilterLayout.loadToggleConfigFile();
        SenjuItemFilterLayout.loadSlotIconConfigFile();

        SenjuFilterPanelLayout.ensureExistsAndApply();
        SenjuFilterData.loadFilterConfig(gui.getMaid());

        SenjuItemFilterLayout.LOGGER.info("[TLM_senju][FILTER_BTN] BIND_MAIN_GUI: gui={}, menu={}, leftPos={}, topPos={}, "
                        + "runtimeOffX={}, runtimeOffY={}, panelBox=({},{},{},{}), sunflower=({},{},{}), toggle=({},{},{})",
                guiClsName, menuClsName, event.getLeftPos(), event.getTopPos(),
                SenjuItemFilterLayout.runtimeOffsetX, SenjuItemFilterLayout.runtimeOffsetY,
                SenjuItemFilterLayout.runtimePanelOffX, SenjuItemFilterLayout.runtimePanelOffY,
                SenjuItemFilterLayout.runtimePanelW, SenjuItemFilterLayout.runtimePanelH,
                SenjuItemFilterLayout.runtimeSunflowerOffX, SenjuItemFilterLayout.runtimeSunflowerOffY, SenjuItemFilterLayout.runtimeSunflowerZ,
                SenjuItemFilterLayout.runtimeToggleOffX, SenjuItemFilterLayout.runtimeToggleOffY, SenjuItemFilterLayout.runtimeToggleZ);

        // boundGui is set after bind, and later calls compare it by reference to decide whether
        // they act.
        SenjuItemFilterLayout.bind(event.getLeftPos(), event.getTopPos());
        SenjuItemFilterLayout.boundGui = gui;

        SenjuItemFilterLayout.LOGGER.info("[TLM_senju][FILTER_BTN] BIND_OK: btnAbs=({},{}), panel=({},{},{},{}), "
                        + "toggleBtn=({},{}), slotArea=({},{},{},{})",
                SenjuItemFilterLayout.btnAbsX, SenjuItemFilterLayout.btnAbsY,
                SenjuItemFilterLayout.panelLeftAbsX, SenjuItemFilterLayout.panelTopAbsY,
                SenjuItemFilterLayout.panelRightAbsX, SenjuItemFilterLayout.panelBottomAbsY,
                SenjuItemFilterLayout.toggleBtnAbsX, SenjuItemFilterLayout.toggleBtnAbsY,
                SenjuItemFilterLayout.slotAreaAbsX, SenjuItemFilterLayout.slotAreaAbsY,
                SenjuFilterData.getSlotAreaWidth(), SenjuFilterData.getSlotAreaHeight());
    }

    /**
     * Reference comparison means only the exact bound instance releases the panel. Resetting
     * panelOpen makes the next bound screen start with the panel closed.
     */
    public static void unbindIfCurrent(@Nullable Object gui) {
        if (SenjuItemFilterLayout.boundGui == gui) {
            SenjuItemFilterLayout.boundGui = null;
            SenjuItemFilterLayout.panelOpen = false;
        }
    }

    public static void renderTick(@NotNull AbstractMaidContainerGui<?> gui, @NotNull GuiGraphics g, int mx, int my) {
        // Any other screen instance draws nothing from this panel.
        if (SenjuItemFilterLayout.boundGui != gui) return;
        SenjuItemFilterRenderer.renderAll(g, mx, my);
    }

    /**
     * A true result means the click was handled by the filter UI.
     */
    public static boolean onMouseClickedPre(@NotNull AbstractMaidContainerGui<?> gui,
                                            double mx, double my, int button) {
        return SenjuItemFilterHitTest.onMouseClickedPre(gui, mx, my, button);
    }

    public static boolean consumeClickIfInsidePanel(@NotNull AbstractMaidContainerGui<?> gui,
                                                    double mx, double my) {
        return SenjuItemFilterHitTest.consumeClickIfInsidePanel(gui, mx, my);
    }

    /**
     * True only when the panel is open, bound and has positive size, and the point lies in the
     * half-open panel rectangle. For example, with left 100 and right 200, x=199 is blocked but
     * x=200 is not. Any Throwable yields false, so the overlay check never throws.
     */
    public static boolean shouldBlockItemCountOverlayAt(int screenAbsX, int screenAbsY) {
        try {
            if (!SenjuItemFilterLayout.panelOpen) {
                return false;
            }
            if (SenjuItemFilterLayout.boundGui == null) {
                return false;
            }
            // An unset or degenerate rectangle, such as all-zero coordinates before bind, blocks
            // nothing.
            if (SenjuItemFilterLayout.panelRightAbsX <= SenjuItemFilterLayout.panelLeftAbsX
                    || SenjuItemFilterLayout.panelBottomAbsY <= SenjuItemFilterLayout.panelTopAbsY) {
                return false;
            }
            return screenAbsX >= SenjuItemFilterLayout.panelLeftAbsX
                    && screenAbsX < SenjuItemFilterLayout.panelRightAbsX
                    && screenAbsY >= SenjuItemFilterLayout.panelTopAbsY
                    && screenAbsY < SenjuItemFilterLayout.panelBottomAbsY;
        } catch (Throwable ignore) {
            return false;
        }
    }

    /**
     * The open state is global, so it may still be true for a screen that is no longer bound until
     * unbindIfCurrent runs.
     */
    public static boolean isPanelOpen() {
        return SenjuItemFilterLayout.panelOpen;
    }

    public static boolean isMouseOverStatic(int mx, int my) {
        return SenjuItemFilterHitTest.isMouseOverButton(mx, my);
    }

    /**
     * Identity comparison, so an equal but different screen object returns false.
     */
    public static boolean isPanelBoundTo(Object gui) {
        return SenjuItemFilterLayout.boundGui == gui;
    }
}
