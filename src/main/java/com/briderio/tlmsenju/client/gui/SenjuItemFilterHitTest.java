package com.briderio.tlmsenju.client.gui;

import com.github.tartaricacid.touhoulittlemaid.client.gui.entity.maid.AbstractMaidContainerGui;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;
import org.lwjgl.glfw.GLFW;

/**
 * Hit test helpers for the item filter panel.
 */
public final class SenjuItemFilterHitTest {

    private SenjuItemFilterHitTest() {
    }

    /**
     * Fixed 13-pixel square with exclusive right and bottom edges. With btnAbsX = 100, x from 100
     * to 112 hits.
     */
    static boolean isMouseOverButton(int mx, int my) {
        return mx >= SenjuItemFilterLayout.btnAbsX
                && mx < SenjuItemFilterLayout.btnAbsX + SenjuItemFilterLayout.BTN_W
                && my >= SenjuItemFilterLayout.btnAbsY
                && my < SenjuItemFilterLayout.btnAbsY + SenjuItemFilterLayout.BTN_H;
    }

    public static boolean isMouseOverSunflower(int mx, int my) {
        return mx >= SenjuItemFilterLayout.sunflowerAbsX
                && mx < SenjuItemFilterLayout.sunflowerAbsX + SenjuItemFilterLayout.sunflowerAbsSize
                && my >= SenjuItemFilterLayout.sunflowerAbsY
                && my < SenjuItemFilterLayout.sunflowerAbsY + SenjuItemFilterLayout.sunflowerAbsSize;
    }

    public static boolean isMouseOverDiscard(int mx, int my) {
        return mx >= SenjuItemFilterLayout.discardAbsX
                && mx < SenjuItemFilterLayout.discardAbsX + SenjuItemFilterLayout.discardSize
                && my >= SenjuItemFilterLayout.discardAbsY
                && my < SenjuItemFilterLayout.discardAbsY + SenjuItemFilterLayout.discardSize;
    }

    public static boolean isMouseOverToggleBtn(int mx, int my) {
        return mx >= SenjuItemFilterLayout.toggleBtnAbsX
                && mx < SenjuItemFilterLayout.toggleBtnAbsX + SenjuItemFilterLayout.toggleBtnSize
                && my >= SenjuItemFilterLayout.toggleBtnAbsY
                && my < SenjuItemFilterLayout.toggleBtnAbsY + SenjuItemFilterLayout.toggleBtnSize;
    }

    public static boolean isMouseOverSlotArea(int mx, int my) {
        int areaW = SenjuFilterData.getSlotAreaWidth();
        int areaH = SenjuFilterData.getSlotAreaHeight();
        return mx >= SenjuItemFilterLayout.slotAreaAbsX && mx < SenjuItemFilterLayout.slotAreaAbsX + areaW
                && my >= SenjuItemFilterLayout.slotAreaAbsY && my < SenjuItemFilterLayout.slotAreaAbsY + areaH;
    }

    /**
     * Maps a point to a row-major slot index, or -1. With slotSize 18 and slotGap 2 the pitch is
     * 20. An offset of 37 gives col 1 and hits (37 < 38). An offset of 39 falls in the gap and
     * returns -1.
     */
    public static int getSlotIndexAt(int mx, int my) {
        if (!isMouseOverSlotArea(mx, my)) return -1;
        int col = (mx - SenjuItemFilterLayout.slotAreaAbsX)
                / (SenjuItemFilterLayout.slotSize + SenjuItemFilterLayout.slotGap);
        int row = (my - SenjuItemFilterLayout.slotAreaAbsY)
                / (SenjuItemFilterLayout.slotSize + SenjuItemFilterLayout.slotGap);
        int slotX = SenjuItemFilterLayout.slotAreaAbsX + col * (SenjuItemFilterLayout.slotSize + SenjuItemFilterLayout.slotGap);
        int slotY = SenjuItemFilterLayout.slotAreaAbsY + row * (SenjuItemFilterLayout.slotSize + SenjuItemFilterLayout.slotGap);
        // Only the far edges need checking. The slot-area test guarantees non-negative offsets, so
        // the floored col and row already satisfy the near edges.
        if (mx < slotX + SenjuItemFilterLayout.slotSize && my < slotY + SenjuItemFilterLayout.slotSize) {
            return row * SenjuItemFilterLayout.slotCols + col;
        }
        return -1;
    }

    public static ItemStack getStackAtSlot(int slotIdx) {
        return SenjuFilterData.getSlot(slotIdx);
    }

    /**
     * With no client or no player it returns ItemStack.f_41583_ rather than null.
     */
    public static ItemStack getCursorItem() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null && mc.f_91074_ != null) {
            return mc.f_91074_.f_36096_.m_142621_();
        }
        return ItemStack.f_41583_;
    }

    static boolean isInPanel(int mx, int my) {
        return mx >= SenjuItemFilterLayout.panelLeftAbsX
                && mx < SenjuItemFilterLayout.panelRightAbsX
                && my >= SenjuItemFilterLayout.panelTopAbsY
                && my < SenjuItemFilterLayout.panelBottomAbsY;
    }

    /**
     * Check if mouse is in the panel expanded by a tolerance margin.
     */
    public static boolean isInPanelWithTolerance(int mx, int my, int tol) {
        return mx >= SenjuItemFilterLayout.panelLeftAbsX - tol
                && mx < SenjuItemFilterLayout.panelRightAbsX + tol
                && my >= SenjuItemFilterLayout.panelTopAbsY - tol
                && my < SenjuItemFilterLayout.panelBottomAbsY + tol;
    }

    /**
     * Mouse clicked on main GUI.
     *
     * - Clicking the button opens/closes the panel
     * - If panel open, handles the sunflower, discard, mode toggle and filter slots
     * - If panel open, swallows clicks inside the panel
     */
    public static boolean onMouseClickedPre(@NotNull AbstractMaidContainerGui<?> gui, double mx, double my, int button) {
        // Returning false leaves the click to normal handling. True means the click was consumed.
        if (SenjuItemFilterLayout.boundGui != gui) return false;

        // Doubles are rounded to whole pixels (12.5 becomes 13) before any hit test.
        int ix = (int) Math.round(mx);
        int iy = (int) Math.round(my);

        // Toggle button: click to open/close
        if (isMouseOverButton(ix, iy)) {
            // Checked before the open test, so the button works whether the panel is open or
            // closed. The click is consumed either way.
            SenjuItemFilterLayout.panelOpen = !SenjuItemFilterLayout.panelOpen;
            return true;
        }

        // If panel not open, ignore clicks entirely.
        if (!SenjuItemFilterLayout.panelOpen) return false;

        // Sunflower toggle: click to enable/disable filter (works even when disabled → swallow)
        if (isMouseOverSunflower(ix, iy)) {
            // Checked before the enabled test so a disabled filter can be switched back on.
            SenjuFilterData.toggleEnabled();
            return true;
        }

        // When filter disabled, swallow clicks inside panel
        if (!SenjuFilterData.isFilterEnabled()) {
            // Clicks outside the panel still reach the container while the filter is disabled.
            return isInPanel(ix, iy);
        }

        // Discard button: toggle auto-discard (only when filter enabled)
        if (isMouseOverDiscard(ix, iy)) {
            SenjuFilterData.toggleAutoDiscardEnabled();
            return true;
        }

        // Mode toggle button
        if (isMouseOverToggleBtn(ix, iy)) {
            SenjuFilterData.toggleMode();
            return true;
        }

        // Slot clicks
        int slotIdx = getSlotIndexAt(ix, iy);
        // Any button over a slot is consumed, even ones handleSlotClick ignores.
        if (slotIdx >= 0) {
            handleSlotClick(slotIdx, button);
            return true;
        }

        // Inside panel background: swallow click
        return isInPanel(ix, iy);
    }

    private static void handleSlotClick(int slotIdx, int button) {
        // Only left (0) and right (1) clicks act on slots, both the same way
        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT && button != GLFW.GLFW_MOUSE_BUTTON_RIGHT) return;

        // Check if cursor carries an item
        ItemStack cursor = getCursorItem();
        // Guards against a null cursor as well as an empty one.
        boolean hasCursorItem = cursor != null && !cursor.m_41619_();

        if (hasCursorItem) {
            // Place or swap carried item into filter slot
            SenjuFilterData.interactSlot(slotIdx, cursor);
        } else {
            // No carried item: clicking a filled slot clears it
            ItemStack existing = SenjuFilterData.getSlot(slotIdx);
            if (existing != null && !existing.m_41619_()) {
                // An empty stack passed to interactSlot clears the slot.
                SenjuFilterData.interactSlot(slotIdx, ItemStack.f_41583_);
            }
            // Clicking an empty slot = no-op
        }
    }

    /**
     * Returns false for an unbound screen or a closed panel. The button square is excluded so the
     * click still reaches the open/close handling.
     */
    public static boolean consumeClickIfInsidePanel(@NotNull AbstractMaidContainerGui<?> gui, double mx, double my) {
        if (SenjuItemFilterLayout.boundGui != gui) return false;
        if (!SenjuItemFilterLayout.panelOpen) return false;
        // Don't consume clicks on the button itself
        if (isMouseOverButton((int) Math.round(mx), (int) Math.round(my))) return false;
        return isInPanel((int) Math.round(mx), (int) Math.round(my));
    }
}
