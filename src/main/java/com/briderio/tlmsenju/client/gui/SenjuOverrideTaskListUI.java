/*
 * Builds the replacement task-list widgets for one maid screen. An instance captures the maid, the
 * screen origin, and copies of the official task buttons and page-flip controls.
 * setOfficialPageFlipPos is meant to run before createAndRegisterAll, which reads the current page
 * from SenjuTaskListData. It then hands the registrar that page's task UIDs to create task
 * buttons, toggles and slots, the settings gear, and page-flip controls, in that order. Static
 * helpers cover button layout, the task-list hit area and wheel paging, where a page change is
 * followed by requestRedraw.
 */
package com.briderio.tlmsenju.client.gui;

import com.github.tartaricacid.touhoulittlemaid.api.event.client.MaidContainerGuiEvent;
import com.github.tartaricacid.touhoulittlemaid.client.gui.entity.maid.AbstractMaidContainerGui;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.resources.ResourceLocation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SenjuOverrideTaskListUI {
    private static final Logger LOG = LogManager.getLogger();

    public static final int BTN_W = 83;
    public static final int BTN_H = 19;
    public static final int BTN_X_OFFSET = -89;
    public static final int BTN_Y_OFFSET = 23;

    private final EntityMaid maid;

    private final int leftPos;
    private final int topPos;
    /**
     * Copied in the constructor, so later changes to the caller's map or list do not reach this
     * instance; a null argument becomes an empty collection.
     */
    private final Map<ResourceLocation, AbstractWidget> officialBtnByUid;

    private final List<AbstractWidget> originalPageFlipControls;

    /**
     * Null until setOfficialPageFlipPos runs; createAndRegisterAll passes it on as is.
     */
    private SenjuOverrideWidgetRegistrar.OfficialPageFlipPos flipPos;

    public SenjuOverrideTaskListUI(EntityMaid maid,
                                   int leftPos,
                                   int topPos,
                                   Map<ResourceLocation, AbstractWidget> officialBtnByUid,
                                   List<AbstractWidget> originalPageFlipControls) {
        this.maid = Objects.requireNonNull(maid, "maid cannot be null");
        this.leftPos = leftPos;
        this.topPos = topPos;
        this.officialBtnByUid = officialBtnByUid == null
                ? Collections.emptyMap()
                : new HashMap<>(officialBtnByUid);
        this.originalPageFlipControls = originalPageFlipControls == null
                ? Collections.emptyList()
                : new ArrayList<>(originalPageFlipControls);

        // Re-applies the stored page index through the bounded setter before any page list is
        // computed from it.
        SenjuTaskListData.setPageIndexBounded(SenjuTaskListData.currentPageIndex());
    }

    public void setOfficialPageFlipPos(int upX, int upY, int upW, int upH,
                                        int dnX, int dnY, int dnW, int dnH,
                                        int cxX, int cxY, int cxW, int cxH) {
        // Packs the given positions into one record that createPageFlipControls receives later.
        this.flipPos = new SenjuOverrideWidgetRegistrar.OfficialPageFlipPos(
                upX, upY, upW, upH, dnX, dnY, dnW, dnH, cxX, cxW);
    }

    public void createAndRegisterAll(MaidContainerGuiEvent.Init event) {
        // Page index, total and UID list are read once up front, so every registrar call below
        // works from the same values; the log shows the page 1-based.
        int pageNow = currentPageIndex();
        int totalPages = getTotalPages();
        List<ResourceLocation> pageUids = getCurrentPageUids();
        AbstractMaidContainerGui<?> gui = event.getGui();

        LOG.info("[TLM_senju][OVERRIDE_UI_REGISTER] page={}/{} rows={}",
                pageNow + 1, totalPages, pageUids.size());

        SenjuOverrideWidgetRegistrar.createTaskButtons(
                event, maid, pageUids, leftPos, topPos, officialBtnByUid);
        SenjuOverrideWidgetRegistrar.createTogglesAndSlots(
                event, maid, pageUids, leftPos, topPos);
        SenjuOverrideWidgetRegistrar.createSettingsGearOrHide(
                event, pageUids, gui, leftPos, topPos);

        SenjuOverrideWidgetRegistrar.createPageFlipControls(
                event, gui, totalPages, pageNow, leftPos, topPos, flipPos);
    }

    public int currentPageIndex() {
        return SenjuTaskListData.currentPageIndex();
    }

    public int getTotalPages() {
        return SenjuTaskListData.getTotalPagesCount();
    }

    public List<ResourceLocation> getCurrentPageUids() {
        return SenjuTaskListData.computeVisiblePage(currentPageIndex());
    }

    public EntityMaid getMaid() {
        return maid;
    }

    public int getLeftPos() {
        return leftPos;
    }

    public int getTopPos() {
        return topPos;
    }

    public static List<ResourceLocation> computeCurrentPageUids(EntityMaid maid) {
        return SenjuTaskListData.computeCurrentPageUids(maid);
    }

    /**
     * Returns {x, y, width, height}. With leftPos 100 and topPos 50 that is {11, 73, 83, 19}.
     */
    public static int[] getBtnLayout(int leftPos, int topPos, int rowsOnPage) {
        return new int[]{leftPos + BTN_X_OFFSET, topPos + BTN_Y_OFFSET, BTN_W, BTN_H};
    }

    /**
     * Bounds are inclusive on every side. leftPos 100 and topPos 50 give x from 11 to 102 and y
     * from 36 to 305.
     */
    public static boolean isMouseInTaskListArea(int mouseX, int mouseY, int leftPos, int topPos) {
        int areaX1 = leftPos + BTN_X_OFFSET;
        int areaX2 = leftPos + 2;
        int areaY1 = topPos - 14;
        int areaY2 = topPos + BTN_Y_OFFSET + 228 + 4;
        return mouseX >= areaX1 && mouseX <= areaX2 && mouseY >= areaY1 && mouseY <= areaY2;
    }

    public static void scrollPageByWheel(double delta,
                                         AbstractMaidContainerGui<?> gui) {
        // A zero delta never changes the page.
        if (gui == null || delta == 0) return;
        try {
            // total stays 1 when the maid is null or the page-count lookup throws, which pins the
            // page to index 0.
            int total = 1;
            try {
                if (gui.getMaid() != null) {
                    total = SenjuTaskListData.getTotalPagesCount();
                }
            } catch (Throwable ignored) {
            }

            int oldIdx = SenjuTaskListData.currentPageIndex();
            // A positive delta steps back one page and a negative one steps forward, clamped to 0
            // through total - 1. At index 2 of 3 pages, a negative delta gives min(3, 2) = 2, so
            // there is no change and no redraw.
            int newIdx = Math.max(0, Math.min(oldIdx + (delta > 0 ? -1 : 1), Math.max(0, total - 1)));
            if (newIdx != oldIdx) {
                SenjuTaskListData.setPageIndexBounded(newIdx);
                LOG.info("[TLM_senju][WHEEL_FLIP] delta={} oldPage={} newPage={}/{}",
                        delta, oldIdx + 1, newIdx + 1, total);
                requestRedraw(gui);
            }
        } catch (Throwable t) {
            LOG.warn("[TLM_senju][WHEEL_FLIP] fail: {}", t.toString());
        }
    }

    /**
     * Hands the same screen instance to m_91152_, logged as setScreen. Failures are logged, not
     * thrown.
     */
    public static void requestRedraw(AbstractMaidContainerGui<?> currentGui) {
        if (currentGui == null) return;
        try {

            Minecraft mc = Minecraft.m_91087_();
            if (mc != null) {
                mc.m_91152_(currentGui);
                LOG.debug("[TLM_senju][OVERRIDE_UI] requestRedraw via setScreen OK");
            }
        } catch (Throwable t) {
            LOG.warn("[TLM_senju][OVERRIDE_UI] requestRedraw fail: {}", t.toString());
        }
    }
}
