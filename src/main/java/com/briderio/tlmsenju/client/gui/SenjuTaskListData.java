/*
 * Builds the ordered, filtered list of maid task ids for a paged task picker and keeps the current
 * page number in static state. computeVisibleUidList reads the task registry, drops duplicate and
 * hidden tasks, and orders idle, the base mod's tasks, the two addon tasks, keyword-matched others
 * and the remaining others. The page-count and page-slice methods each rebuild that list, so every
 * call re-reads the registry and writes log lines. The page index is clamped by
 * setPageIndexBounded and reset to 0 by the list builder whenever it lies past the last page.
 */
package com.briderio.tlmsenju.client.gui;

import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.briderio.tlmsenju.task.TaskVisibility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class SenjuTaskListData {

    private SenjuTaskListData() { }

    private static final Logger LOG = LogManager.getLogger();

    public static final int TASKS_PER_PAGE = 12;

    /**
     * One page index shared by every caller of this class, read and written by the methods below.
     */
    private static final AtomicInteger SENJU_PAGE_INDEX = new AtomicInteger(0);

    private static final String NS_TLM    = "touhou_little_maid";
    private static final String NS_SENJU  = "tlm_senju";
    private static final String PATH_IDLE = "idle";

    private static final String PATH_WOOD = "woodcutting";
    private static final String PATH_MINE = "mining";

    /**
     * Each key claims at most one other-namespace task, the first in registry order whose path
     * contains it, and the key order sets the order of the claimed tasks.
     */
    private static final List<String> OTHER_SPECIFIED_ORDER_KEYS = Arrays.asList(
            "battle_mode",
            "epicfight_mode", "epic_fight",
            "slashblade", "blade_attack",
            "spell_attack", "magic_attack",
            "spell_combat",
            "ranged_spell", "spell_range", "ranged_magic"
    );

    /**
     * True for any uid whose path is idle, whatever its namespace; null gives false.
     */
    public static boolean isIdleUid(ResourceLocation uid) {
        if (uid == null) return false;
        if (NS_TLM.equals(uid.m_135827_()) && PATH_IDLE.equals(uid.m_135815_())) return true;
        return PATH_IDLE.equals(uid.m_135815_());
    }

    static int currentPageIndex() { return SENJU_PAGE_INDEX.get(); }

    /**
     * Clamps into 0..total-1; total is at least 1, so with 25 visible tasks (3 pages) a request of
     * 5 stores 2 and -1 stores 0.
     */
    static void setPageIndexBounded(int newIdx) {
        final int total = getTotalPagesCount();
        int bounded = Math.max(0, Math.min(newIdx, Math.max(0, total - 1)));
        SENJU_PAGE_INDEX.set(bounded);
    }

    /**
     * An empty list still counts as one page; 24 tasks give 2 pages and 25 give 3.
     */
    public static int getTotalPagesCount() {
        int sz = computeVisibleUidList().size();
        return sz == 0 ? 1 : (int) Math.ceil(sz / (double) TASKS_PER_PAGE);
    }

    public static List<ResourceLocation> computeCurrentPageUids(EntityMaid maid) {
        return computeVisiblePage(SENJU_PAGE_INDEX.get());
    }

    /**
     * A page starting past the end gives an empty list; otherwise a copy of at most 12 ids, e.g.
     * page 2 of 25 tasks holds only index 24.
     */
    public static List<ResourceLocation> computeVisiblePage(int pageIndex) {
        List<ResourceLocation> all = computeVisibleUidList();
        int from = pageIndex * TASKS_PER_PAGE;
        int to = Math.min(from + TASKS_PER_PAGE, all.size());
        if (from >= all.size()) return Collections.emptyList();
        return new ArrayList<>(all.subList(from, to));
    }

    /**
     * The idle task is exempt from the disabled-task cache.
     */
    private static boolean effectiveHidden(ResourceLocation uid) {
        if (isIdleUid(uid)) return false;

        if (DisabledTasksClientCache.effectiveDisabled(uid)) {
            return true;
        }
        return false;
    }

    public static List<ResourceLocation> computeVisibleUidList() {
        final Collection<IMaidTask> taskIndex = getAllTaskSafely();

        ResourceLocation idleUid = null;

        List<ResourceLocation> allTLM = new ArrayList<>();
        List<ResourceLocation> allOthers = new ArrayList<>();
        ResourceLocation senjuWoodcutting = null;
        ResourceLocation senjuMining = null;

        Set<ResourceLocation> seen = new HashSet<>();

        for (IMaidTask task : taskIndex) {
            if (task == null) continue;
            ResourceLocation uid = task.getUid();
            // The first task with a given uid wins; later duplicates are skipped before any
            // filtering.
            if (uid == null || seen.contains(uid)) continue;
            seen.add(uid);

            if (effectiveHidden(uid)) continue;

            // This runs before the idle test, so TaskVisibility can still remove the idle task
            // even though the disabled cache cannot.
            if (TaskVisibility.isHiddenFromSenjuUi(uid)) continue;

            // If several uids have the path idle, the last one seen is the one placed first.
            if (isIdleUid(uid)) {
                idleUid = uid;
                continue;
            }

            String ns = uid.m_135827_();
            String path = uid.m_135815_();

            // Only these two addon tasks get fixed positions; other ids in the addon namespace
            // fall through to the others group.
            if (NS_SENJU.equals(ns)) {
                if (PATH_WOOD.equals(path)) { senjuWoodcutting = uid; continue; }
                if (PATH_MINE.equals(path)) { senjuMining = uid; continue; }
            }

            if (NS_TLM.equals(ns)) {
                allTLM.add(uid);
            } else {
                allOthers.add(uid);
            }
        }

        List<ResourceLocation> specList = new ArrayList<>();
        List<ResourceLocation> tailList = new ArrayList<>();
        Set<ResourceLocation> done = new HashSet<>();
        for (int i = 0; i < OTHER_SPECIFIED_ORDER_KEYS.size(); i++) {
            String key = OTHER_SPECIFIED_ORDER_KEYS.get(i);
            for (ResourceLocation u : allOthers) {
                if (done.contains(u)) continue;
                if (u.m_135815_() != null && u.m_135815_().contains(key)) {
                    specList.add(u);
                    done.add(u);
                    break;
                }
            }
        }
        for (ResourceLocation u : allOthers) {
            if (!done.contains(u)) tailList.add(u);
        }

        // Final order: idle, base mod tasks in registry order, woodcutting, mining,
        // keyword-matched tasks in key order, then the rest in registry order.
        List<ResourceLocation> result = new ArrayList<>(1 + allTLM.size() + 2 + specList.size() + tailList.size());
        if (idleUid != null) result.add(idleUid);
        result.addAll(allTLM);
        if (senjuWoodcutting != null) result.add(senjuWoodcutting);
        if (senjuMining != null) result.add(senjuMining);
        result.addAll(specList);
        result.addAll(tailList);

        // 页码兜底
        int sz = result.size();
        int totalPages = sz == 0 ? 1 : (int) Math.ceil(sz / (double) TASKS_PER_PAGE);
        // A stored page index past the new last page is reset to 0, not moved to the last page.
        if (SENJU_PAGE_INDEX.get() >= totalPages) SENJU_PAGE_INDEX.set(0);

        // 列表调试
        StringBuilder sb = new StringBuilder(512);
        // Logged at info level on every rebuild, which every paging call triggers.
        for (int i = 0; i< result.size(); i++) {
            if (i > 0) sb.append(", ");
            sb.append('#').append(i).append('=').append(result.get(i));
        }
        LOG.info("[TLM_senju][OVERRIDE_UI_DATA_SEQUENCE] totalVisible={} totalPages={} pageNow={}\n  FULL_ORDER: {}",
                sz, totalPages, SENJU_PAGE_INDEX.get()+1, sb);

        LOG.info("[TLM_senju][OVERRIDE_UI_DATA] visibleTotal={} totalPages={} pageNow={} idle={} group1TLM={} senjuWood={} senjuMine={} otherSpec={} othersTail={}",
                sz, totalPages, SENJU_PAGE_INDEX.get()+1, (idleUid != null),
                allTLM.size(), (senjuWoodcutting != null), (senjuMining != null),
                specList.size(), tailList.size());

        return result;
    }

    /**
     * Gives the empty stack for a null uid, an unknown task, a null icon or an icon call that
     * throws, so callers never get null.
     */
    public static ItemStack getIconForTask(ResourceLocation uid) {
        if (uid == null) return ItemStack.f_41583_;
        Optional<IMaidTask> t = TaskManager.findTask(uid);
        if (t.isEmpty()) return ItemStack.f_41583_;
        try {
            ItemStack icon = t.get().getIcon();
            return icon == null ? ItemStack.f_41583_ : icon;
        } catch (Throwable e) {
            LOG.debug("[TLM_senju][OVERRIDE_UI] getIcon fail for uid={}: {}", uid, e.toString());
            return ItemStack.f_41583_;
        }
    }

    /**
     * Prefers the task index; if it throws, is null or is empty, falls back to the task map's
     * values, and gives an empty collection when neither source yields one.
     */
    private static Collection<IMaidTask> getAllTaskSafely() {
        Collection<IMaidTask> col = null;
        try {
            col = TaskManager.getTaskIndex();
        } catch (Throwable ignored) { }

        if (col == null || col.isEmpty()) {
            try {
                return TaskManager.getTaskMap().values();
            } catch (Throwable ignored2) { }
        }
        return col == null ? Collections.emptyList() : col;
    }
}
