package com.briderio.tlmsenju.client.gui;

import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.briderio.tlmsenju.network.SenjuNetwork;
import com.briderio.tlmsenju.network.ServerboundToggleDisabledTaskPacket;
import com.briderio.tlmsenju.task.TaskVisibility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.apache.logging.log4j.LogManager;
import org.jetbrains.annotations.NotNull;

/**
 * Client-side panel that lists the visible maid tasks as checkboxes (checked = disabled),
 * laid out column-major in several columns with vertical scrolling when needed.
 *
 * - A "Select All" master checkbox sits to the left of the "Usage" button.
 *   Toggling it sends a ServerboundToggleDisabledTaskPacket for every task whose state changes.
 * - The master checkbox is kept in sync with the per-task checkboxes when the client cache changes.
 */
public class TaskDisablePanelScreen extends Screen {

    /**
     * Columns shrink below this toward MIN_COL_W only when cols * COL_W plus gaps and 24px side
     * padding is wider than the allowed panel.
     */
    private static final int COL_W = 280; // base column width
    private static final int ROW_H = 20;
    private static final int COL_GAP = 11; // gap so names don't touch checkboxes

    private static final int CHECKBOX_H = 18;
    private static final int CHECKBOX_SIZE = 14;
    private static final int CHECKBOX_BORDER_THICK = 2;
    private static final int CHECKBOX_BORDER_COLOR = 0xFFC6C6C6;
    private static final int CHECKBOX_INNER_BG = 0xFF373737;
    private static final int CHECKBOX_TICK_COLOR = 0xFFFFFFFF; // white tick

    private static final int PANEL_PADDING_TOP = 40;
    private static final int PANEL_PADDING_BOTTOM = 50;
    private static final int MAX_ROWS_PER_COL = 13; // column-major: up to 13 rows per column
    private static final int MIN_COL_W = 110;

    // track checkboxes so packets can be sent and states synced per task
    private final Map<SenjuCheckbox, ResourceLocation> checkboxToId = new IdentityHashMap<>();

    // 用于检测外部(服务端)对缓存的变更
    private final Map<ResourceLocation, Boolean> lastSnapshot = new HashMap<>();

    private final Screen parent;
    private final List<ResourceLocation> visibleTasks;

    private int cols;
    private int rowsPerCol;
    private int panelWidth;
    private int panelHeight;

    // master select-all checkbox and snapshot
    private SenjuCheckbox selectAllCheckbox;
    private boolean lastSelectAllSnapshot = false;

    // remember button y
    private int backY = 0;

    // 快照版本感知，避免每帧O(n)比较
    private long lastSeenSnapshotVersion = -1L;

    // --- scrolling / clipping state ---
    private double scrollOffset = 0d; // positive values scroll down
    private int maxScrollOffset = 0;
    private int contentAreaTop = 0;
    private int contentAreaBottom = 0;
    // 记录每个任务 checkbox 的初始Y，以便滚动时调整
    private final Map<SenjuCheckbox, Integer> checkboxBaseY = new IdentityHashMap<>();

    /**
     * Only flips the widget flag and tolerates null. It sends no packet and leaves the cache
     * alone, so syncing from the cache never echoes a change back to the server.
     */
    private static void setCheckboxSelected(SenjuCheckbox cb, boolean v) {
        if (cb == null) return;
        cb.setSelected(v);
    }

    /**
     * Helper to construct a styled SenjuCheckbox instance.
     */
    private SenjuCheckbox createStyledCheckbox(int x, int y, int w, int h, Component message, boolean initialSelected) {
        return new SenjuCheckbox(x, y, w, h, message, initialSelected);
    }

    // fallback display names for task paths without a translation
    private record FallbackName(String en, String zh) {}
    /**
     * Used only when none of the translation keys resolve. It is keyed by path alone, so an entry
     * applies to that path in any namespace.
     */
    private static final Map<String, FallbackName> PATH_FALLBACK_MAP;
    static {
        Map<String, FallbackName> m = new HashMap<>();
        m.put("spell_combat_melee", new FallbackName("Spell Combat", "法术战斗"));
        PATH_FALLBACK_MAP = Collections.unmodifiableMap(m);
    }

    public TaskDisablePanelScreen(Screen parent) {
        super(Component.m_237115_("gui.tlm_senju.disable_panel.title"));
        this.parent = parent;

        List<ResourceLocation> all = new ArrayList<>();
        for (IMaidTask t : TaskManager.getTaskMap().values()) {
            if (t == null || t.getUid() == null) continue;
            // Matched on the path only, so a task whose path is "idle" is left out whatever its
            // namespace.
            if ("idle".equals(t.getUid().m_135815_())) continue;
            if (!TaskVisibility.isHiddenFromSenjuUi(t.getUid())) all.add(t.getUid());
        }
        // Namespace then path fixes each task's column-major slot, so the same task set always
        // lays out identically.
        all.sort(Comparator.comparing(ResourceLocation::m_135827_)
                .thenComparing(ResourceLocation::m_135815_));

        visibleTasks = Collections.unmodifiableList(all);

        // force one-shot resync when panel opens
        DisabledTasksClientCache.forceResync();
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Cleared first so a repeated call does not leave entries for widgets from an earlier
        // layout in the sync and click loops.
        checkboxToId.clear();
        lastSnapshot.clear();
        checkboxBaseY.clear();

        final int taskCount = visibleTasks.size();
        // The 200 and 150 floors keep the layout math positive on tiny screens, even though the
        // panel may then be larger than the screen.
        final int maxPanelW = Math.max(200, this.f_96543_ - 20);
        final int maxPanelH = Math.max(150, this.f_96544_ - 20);

        // available content widths/heights
        final int availContentW = maxPanelW - 24 * 2;
        final int availContentH = maxPanelH - PANEL_PADDING_TOP - PANEL_PADDING_BOTTOM;

        // compute max columns allowed by width (considering gaps) and by height (rows fit)
        int maxColsByWidth = Math.max(1, (availContentW + COL_GAP) / (COL_W + COL_GAP));
        int maxRowsByHeight = Math.max(1, availContentH / ROW_H);

        // ideal cols by alphabetical-column-major packing
        int idealCols = (taskCount + MAX_ROWS_PER_COL - 1) / MAX_ROWS_PER_COL;
        // enforce we don't exceed width/height constraints
        int colsNeededNoScroll = (taskCount + maxRowsByHeight - 1) / maxRowsByHeight;
        // For example, at 854x480 with 30 tasks: width allows 797/291 = 2 columns, and height
        // allows 370/20 = 18 rows. ideal 3 and no-scroll 2 give 3, capped by width to 2, so
        // rowsPerCol = 15.
        cols = Math.max(idealCols, colsNeededNoScroll);
        cols = Math.min(cols, maxColsByWidth); // limit exceeding width cols
        // cap at 4 to avoid ridiculous panels
        cols = Math.min(cols, 4);
        // With zero tasks both estimates are 0, so this floor keeps cols at 1. rowsPerCol becomes
        // 0 and the panel is just the 90px of padding.
        cols = Math.max(cols, 1);

        // recompute rowsPerCol preserving column-major distribution
        rowsPerCol = (taskCount + cols - 1) / cols;

        // compute desired/capped column width to try to fit width
        int rawPanelW = cols * COL_W + Math.max(0, cols - 1) * COL_GAP + 24 * 2;
        int colW = COL_W;
        // For example, a 200px panel with one column gives raw 328 > 200, so colW = max(110, 152)
        // = 152. panelWidth is capped below, but colW never goes under MIN_COL_W.
        if (rawPanelW > maxPanelW) {
            // compute per-column width that will fit
            colW = Math.max(MIN_COL_W, (maxPanelW - 24 * 2 - Math.max(0, cols - 1) * COL_GAP) / cols);
        }

        // recompute panel dims using rowsPerCol and finalized colW
        panelWidth = Math.min(rawPanelW, maxPanelW);
        panelHeight = Math.min(rowsPerCol * ROW_H + PANEL_PADDING_TOP + PANEL_PADDING_BOTTOM, maxPanelH);

        // Setup scrolling limits based on panel vs content
        contentAreaTop = (f_96544_ - panelHeight) / 2 + PANEL_PADDING_TOP;
        int contentAreaH = panelHeight - PANEL_PADDING_TOP - PANEL_PADDING_BOTTOM;
        contentAreaBottom = contentAreaTop + contentAreaH;
        int totalContentH = rowsPerCol * ROW_H;
        // Scrolling exists only when rows overflow the clamped panel height. For example, 40 rows
        // (800px) in a 370px area allow 430px of offset.
        maxScrollOffset = Math.max(0, totalContentH - contentAreaH);
        // clamp scrollOffset when layout changes
        scrollOffset = Math.min(scrollOffset, maxScrollOffset);

        int contentStartX = (f_96543_ - panelWidth) / 2 + 24;
        int contentStartY = contentAreaTop; // start below title with padding

        // back button & usage button
        int panelStartX = (f_96543_ - panelWidth) / 2;
        int panelInnerRight = panelStartX + panelWidth - 24;
        // Half the inner width minus a 10px gap, kept within 60 to 120. For example, a 619px panel
        // gives 280, so 120 is used.
        int btnWidth = Math.min(120, (panelWidth - 24*2 - 10) / 2);
        btnWidth = Math.max(60, btnWidth);
        int backX = panelInnerRight - btnWidth;
        int backYLocal = (f_96544_ - panelHeight) / 2 + panelHeight - 25;
        this.backY = backYLocal;
        this.m_142416_(Button.m_253074_(CommonComponents.f_130660_, b -> this.m_7379_())
                .m_252987_(backX, backYLocal, btnWidth, 20).m_253136_());

        int usageBtnX = backX - btnWidth - 10;
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.tlm_senju.disable_panel.btn_usage"),
                        b -> Minecraft.m_91087_().m_91152_(new FeatureDetailsScreen(this)))
                .m_252987_(usageBtnX, backYLocal, btnWidth, 20).m_253136_());

        // --------------------------
        // Add a compact "Select All" master checkbox positioned to the LEFT of the Usage button.
        // --------------------------
        Component selectAllLabel = Component.m_237115_("gui.tlm_senju.disable_panel.select_all");
        int labelW;
        // Any failure measuring the label still yields a usable checkbox 20px wide (box plus gap).
        try {
            labelW = Math.max(0, f_96547_.m_92852_(selectAllLabel));
        } catch (Throwable t) {
            labelW = 0;
        }
        // Box, 6px gap and label text make the widget's full width, so the label lies inside its
        // click area. The 6 matches the label offset in rendering.
        int fullWidth = CHECKBOX_SIZE + 6 + labelW;

        // place left of usageBtn with a gap
        int saX = usageBtnX - fullWidth - 10;
        int saY = backYLocal + 1;

        // If computed position would overlap panel left inner padding, clamp to panelStart + padding
        int panelContentLeft = panelStartX + 24;
        // Stops the master checkbox from being pushed past the panel's left padding when buttons
        // crowd a narrow panel.
        if (saX < panelContentLeft) saX = panelContentLeft;

        // initial selectAll state = true only if there are visible tasks and all of them are disabled
        boolean initAllSel = !visibleTasks.isEmpty();
        // Starts false when there are no tasks, so an empty list never shows as all selected.
        for (ResourceLocation id : visibleTasks) {
            if (!DisabledTasksClientCache.effectiveDisabled(id)) { initAllSel = false; break; }
        }

        // create select-all checkbox WITHOUT callback; we will apply logic in mouseClicked (consistent, predictable)
        selectAllCheckbox = createStyledCheckbox(saX, saY, fullWidth, CHECKBOX_H, selectAllLabel, initAllSel);
        lastSelectAllSnapshot = initAllSel;
        this.m_142416_(selectAllCheckbox);

        // Build checkboxes column-major (filled by column)
        // Respect actual panel x range (we may have reduced from COL_W)
        for (int visibleIndex = 0; visibleIndex < taskCount; visibleIndex++) {
            // Fills column by column. For example, with rowsPerCol = 15, index 17 lands in column
            // 1, row 2.
            int col = visibleIndex / rowsPerCol;
            int rowInCol = visibleIndex % rowsPerCol;

            ResourceLocation id = visibleTasks.get(visibleIndex);
            int x = contentStartX + col * (colW + COL_GAP);
            int y = contentStartY + rowInCol * ROW_H;

            // translation resolution
            String ns = id.m_135827_();
            String path = id.m_135815_();
            // Tried in order, and the first key with a translation wins.
            String[] candidates = new String[] {"task." + ns + "." + path, "tasks." + ns + "." + path, "task." + path};
            String displayName = null;
            for (String cand : candidates) {
                String s = Component.m_237115_(cand).getString();
                // getString returns the key unchanged when no translation exists, which is what
                // this comparison detects.
                if (!s.equals(cand)) { displayName = s; break; }
            }
            if (displayName == null) {
                FallbackName fb = PATH_FALLBACK_MAP.get(path);
                if (fb != null) {
                    String lang = Minecraft.m_91087_().m_91102_().m_264236_();
                    // Only the exact code "zh_cn" picks the Chinese name; every other language
                    // gets the English one.
                    displayName = "zh_cn".equals(lang) ? fb.zh() : fb.en();
                } else {
                    displayName = path;
                }
            }

            // set default text color to white for the label
            Component line = Component.m_237113_(displayName).m_130938_(s -> s.m_178520_(0xFFFFFFFF));

            boolean initialSel = DisabledTasksClientCache.effectiveDisabled(id);

            // created through the factory to keep all creation uniform; no per-checkbox callbacks
            SenjuCheckbox cb = createStyledCheckbox(x, y, colW, CHECKBOX_H, line, initialSel);

            // track mapping for sync logic (still used for side effects: sending packets / updating lastSnapshot)
            checkboxToId.put(cb, id);
            // Unscrolled position. applyScroll derives the on-screen Y from it on every scroll.
            checkboxBaseY.put(cb, y);
            lastSnapshot.put(id, initialSel);

            this.m_142416_(cb);
        }

        // apply initial scroll offset to widget positions & visibility
        applyScroll();
    }

    private void rebuild() {
        this.m_6575_(Minecraft.m_91087_(), this.f_96543_, this.f_96544_);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // The event is consumed only when content overflows; otherwise it goes to the default
        // handling.
        if (maxScrollOffset > 0) {
            // delta: scroll up -> positive (we will scroll content up when mouse wheel up)
            final double scrollSpeed = ROW_H * 2.0d;
            // Each wheel step moves 40px (two rows). A positive delta lowers the offset, moving
            // the content back toward the top. The result is clamped to 0..maxScrollOffset.
            scrollOffset = Math.max(0, Math.min(maxScrollOffset, scrollOffset - delta * scrollSpeed));
            applyScroll();
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    private void applyScroll() {
        for (var e : checkboxBaseY.entrySet()) {
            SenjuCheckbox cb = e.getKey();
            int base = e.getValue();
            int newY = (int) (base - scrollOffset);
            cb.m_253211_(newY);
            // A row stays visible while partly above the top edge (up to ROW_H) and is hidden once
            // its top reaches the bottom edge. For example, with top 100 a row at 85 is shown and
            // one at 79 is hidden.
            boolean visible = newY >= contentAreaTop - ROW_H && newY < contentAreaBottom;
            cb.f_93624_ = visible;
        }
    }

    /**
     * Override mouseClicked to:
     *  - record states (before)
     *  - call super to let the clicked widget toggle its selection
     *  - then apply the corresponding side-effects (send packet / update lastSnapshot)
     *  - if selectAll toggled, set all checkbox widgets to the new state and send per-task packets (one-by-one)
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // quick snapshot before click
        Map<ResourceLocation, Boolean> before = new HashMap<>();
        // Captured per task id, so the loop after the click can tell which boxes changed.
        for (var e : checkboxToId.entrySet()) {
            before.put(e.getValue(), e.getKey().selected());
        }
        boolean selectAllBefore = selectAllCheckbox != null && selectAllCheckbox.selected();

        // let default handling toggle the clicked checkbox (SenjuCheckbox.m_5691_ toggles its 'selected' field)
        boolean handled = super.m_6375_(mouseX, mouseY, button);

        // detect select-all toggle
        if (selectAllCheckbox != null) {
            boolean selectAllNow = selectAllCheckbox.selected();
            // The master box has no callback, so a toggle is detected only by comparing its state
            // before and after the click.
            if (selectAllNow != selectAllBefore) {
                LogManager.getLogger().info("[TLM_senju][Panel][SELECT_ALL] user toggled selectAll: {} → {}", selectAllBefore, selectAllNow);
                // apply new state to ALL checkboxes and send packets
                for (var e : checkboxToId.entrySet()) {
                    SenjuCheckbox cb = e.getKey();
                    ResourceLocation id = e.getValue();
                    if (cb == null || id == null) continue;
                    if (cb.selected() != selectAllNow) {
                        setCheckboxSelected(cb, selectAllNow);
                        lastSnapshot.put(id, selectAllNow);
                        SenjuNetwork.CHANNEL.sendToServer(new ServerboundToggleDisabledTaskPacket(id, selectAllNow));
                        DisabledTasksClientCache.applyLocalToggle(id, selectAllNow);
                    }
                }
                lastSelectAllSnapshot = selectAllNow;
            } else {
                // If selectAll state differs from lastSelectAllSnapshot but widget hasn't changed, update snapshot so UI stays in sync
                if (selectAllNow != lastSelectAllSnapshot) lastSelectAllSnapshot = selectAllNow;
            }
        }

        // 对每个已记录的 checkbox, 比较状态并下发 packet（后者能覆盖 selectAll 的情况）
        for (var e : checkboxToId.entrySet()) {
            SenjuCheckbox cb = e.getKey();
            ResourceLocation id = e.getValue();
            // An id missing from the before snapshot counts as not disabled.
            boolean was = Boolean.TRUE.equals(before.get(id));
            boolean now = cb.selected();
            // Only changed boxes produce a packet and a local cache update, so an untouched click
            // sends nothing.
            if (was != now) {
                lastSnapshot.put(id, now);
                SenjuNetwork.CHANNEL.sendToServer(new ServerboundToggleDisabledTaskPacket(id, now));
                DisabledTasksClientCache.applyLocalToggle(id, now);
                LogManager.getLogger().info("[TLM_senju][Panel][CLICK] checkbox toggled id={} disabled={}", id, now);
            }
        }

        return handled;
    }

    /** 如果缓存快照版本有变化，同步每个复选框到“有效禁用状态”；并同步 selectAll */
    private void syncCheckboxesIfCacheChanged() {
        long cur = DisabledTasksClientCache.snapshotVersion();
        // The initial -1 makes the first frame always sync. After that, work runs only when the
        // cache version moves.
        if (cur == lastSeenSnapshotVersion) return;
        lastSeenSnapshotVersion = cur;

        int syncCount = 0;
        // Starts false for an empty task list, matching the initial master state.
        boolean allDisabled = !visibleTasks.isEmpty();
        for (var e : checkboxToId.entrySet()) {
            SenjuCheckbox cb = e.getKey();
            ResourceLocation id = e.getValue();
            if (cb == null || id == null) continue;
            boolean expect = DisabledTasksClientCache.effectiveDisabled(id);
            if (!expect) allDisabled = false;
            if (cb.selected() != expect) {
                setCheckboxSelected(cb, expect); // 更新显示，不触发回调
                lastSnapshot.put(id, expect);
                syncCount++;
            }
        }
        // still keep selectAll in sync with derived truth
        if (selectAllCheckbox != null) {
            // The master box is set directly and sends no packets, unlike a user click on it.
            if (selectAllCheckbox.selected() != allDisabled) {
                setCheckboxSelected(selectAllCheckbox, allDisabled);
                lastSelectAllSnapshot = allDisabled;
                syncCount++;
            }
        }
        if (syncCount > 0) {
            LogManager.getLogger().info("[TLM_senju][Panel][SYNC] snapshotVersion changed to {}, auto-synced {} checkboxes to match cache", cur, syncCount);
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partial) {
        // 每帧检测快照版本是否变化；若变化，立即把所有复选框强制设置为快照结果（不触发回调）。
        syncCheckboxesIfCacheChanged();

        // First render base background (default vanilla render)
        this.m_280273_(guiGraphics);

        int boardTop = (f_96544_ - panelHeight) / 2;

        // The background is drawn first so the widgets drawn here appear on top. The title is
        // drawn last, over both.
        super.m_88315_(guiGraphics, mouseX, mouseY, partial);

        // 标题居中偏上
        guiGraphics.m_280653_(this.f_96547_,
                Component.m_237115_("gui.tlm_senju.disable_panel.title"),
                f_96543_ / 2, boardTop + 14, 0xFFFFFFFF);
    }

    @Override public boolean m_7043_() { return false; }

    /**
     * Throws NullPointerException if f_96541_ is unset, instead of silently staying on this
     * screen.
     */
    @Override public void m_7379_() { Objects.requireNonNull(this.f_96541_).m_91152_(this.parent); }

    // -------------------- 自定义复选框 --------------------
    private static final class SenjuCheckbox extends AbstractButton {
        private boolean selected;

        SenjuCheckbox(int x, int y, int w, int h, Component msg, boolean init) {
            super(x, y, w, h, msg);
            this.selected = init;
        }

        public boolean selected() { return selected; }

        public void setSelected(boolean v) { this.selected = v; }

        /**
         * Only flips the flag. The screen finds out by comparing states around the click.
         */
        @Override
        public void m_5691_() {
            selected = !selected;
        }

        @Override
        public void m_87963_(@NotNull GuiGraphics g, int mx, int my, float partial) {
            // --- draw checkbox square ---
            int bx = m_252754_();
            // With the 18px rows used here, the 14px box sits 2px below the widget top.
            int by = m_252907_();

            // center the checkbox vertically inside the row height (f_93619_ is row height)
            by += (f_93619_ - CHECKBOX_SIZE) / 2;

            final int size = CHECKBOX_SIZE;
            final int t = CHECKBOX_BORDER_THICK;

            // 外框
            g.m_280509_(bx, by, bx + size, by + size, CHECKBOX_BORDER_COLOR);
            // 内填充
            g.m_280509_(bx + t, by + t, bx + size - t, by + size - t, CHECKBOX_INNER_BG);

            if (selected) {
                // The inner area is 10px, the 14px box minus the 2px border on each side.
                int ix0 = bx + t;
                int iy0 = by + t;
                final String tick = "✓";
                Minecraft mcI = Minecraft.m_91087_();
                if (mcI != null && mcI.f_91062_ != null) {
                    int th = 9; // approx glyph height
                    int tw;
                    try {
                        tw = mcI.f_91062_.m_92895_(tick);
                        tw = Math.max(1, tw);
                    } catch (Throwable t0) {
                        tw = 7; // fallback
                    }

                    // center within inner region (10x10 inner size)
                    int inner = 10;
                    // For example, with tw 7 and th 9: offsetX = 1, and offsetY = 0 is raised to
                    // 1, so tX = bx+4 and tY = by+3. Then tY + 9 exceeds by+11, so tY is pulled
                    // back to by+2.
                    int offsetX = (inner - tw) / 2;
                    if (offsetX < 1) offsetX = 1;
                    int offsetY = (inner - th) / 2;
                    if (offsetY < 1) offsetY = 1;

                    int tX = ix0 + offsetX + 1;
                    int tY = iy0 + offsetY;

                    // Clamp to inner bounds
                    int maxX = ix0 + inner - 1;
                    int maxY = iy0 + inner - 1;
                    if (tX + tw > maxX) tX = maxX - tw;
                    if (tY + th > maxY) tY = maxY - th;

                    g.m_280056_(mcI.f_91062_, tick, tX, tY, CHECKBOX_TICK_COLOR, false);
                }
            }

            // --- label ---
            Minecraft mc = Minecraft.m_91087_();
            if (mc != null && mc.f_91062_ != null) {
                Component msg = m_6035_();
                if (msg != null) {
                    // Matches the 6px gap counted in the master checkbox width.
                    int tx = bx + CHECKBOX_SIZE + 6;
                    // center the label vertically relative to row, using the font's line height
                    int ty = m_252907_() + (f_93619_ - 9) / 2;
                    // label drawn in white
                    g.m_280614_(mc.f_91062_, msg, tx, ty, 0xFFFFFFFF, false);
                }
            }
        }

        @Override
        public void m_168797_(NarrationElementOutput n) {}
    }

    // unused helper
    private void unused_keep_rebuild_for_future() { rebuild(); }
}
