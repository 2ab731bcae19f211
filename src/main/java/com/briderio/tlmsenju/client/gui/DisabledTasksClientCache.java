/*
 * Keeps a client-side copy of the set of globally disabled task ids so lookups don't send a packet
 * on each query. The snapshot stays null until a server reply arrives through setLocal; queries
 * before that call ensureReadyOrRequest and treat every task as enabled. applyLocalToggle applies
 * an optimistic change at once and counts it in PENDING_WRITES; each confirming setLocal
 * decrements that count, and forceResync refuses to re-request while any remain. reset returns
 * every field to its starting state.
 */
package com.briderio.tlmsenju.client.gui;

import com.briderio.tlmsenju.network.ClientboundRequestDisabledTasksPacket;
import com.briderio.tlmsenju.network.SenjuNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.resources.ResourceLocation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 客户端缓存 TLM 全局禁用任务 Set，避免每帧发包。
 */
public final class DisabledTasksClientCache {
    private static final Logger LOG = LogManager.getLogger("TLM_senju_Cache");

    private DisabledTasksClientCache() {
    }

    /** 共享快照；null = 尚未同步 */
    private static volatile Set<ResourceLocation> SNAPSHOT = null;

    /** 是否已经发出过首次请求；防抖 */
    private static volatile boolean REQUESTED = false;

    /**
     * 单调递增版本号。每次 {@link #setLocal(Set, boolean)} / {@link #applyLocalToggle} 自增。
     *
     * <p>调用方可通过比较 version 检测快照变化。
     */
    private static volatile long SNAPSHOT_VERSION = 0L;

    /**
     * 在途的乐观本地写数量：每次本地 toggle 增 1；服务端确认回信到达时减 1。
     * {@link #forceResync()} 仅在 pending=0 时触发重发，避免用未确认的服务端
     * 快照覆盖用户连续点击累积的乐观本地更新。
     */
    private static final AtomicInteger PENDING_WRITES = new AtomicInteger(0);

    /**
     * reset() sets this back to 0, so version values seen before a logout can recur afterwards.
     */
    public static long snapshotVersion() {
        return SNAPSHOT_VERSION;
    }

    /**
     * 服务端快照到达时调用：用到达的快照替换缓存。
     * 当 {@code isToggleConfirm=true} 时视为一次 toggle 的确认，在途写计数减 1。
     */
    public static void setLocal(Set<ResourceLocation> fromServer, boolean isToggleConfirm) {
        // prev is captured before the swap so the diff below can compare old and new contents; it
        // is null on the first sync, in which case the diff is skipped and prevCount logs as -1.
        Set<ResourceLocation> prev = SNAPSHOT;
        // A null argument becomes an empty set, which still counts as synced; otherwise the input
        // is copied so later changes to the caller's set don't reach the cache.
        SNAPSHOT = fromServer == null ? Collections.emptySet() : Collections.unmodifiableSet(new HashSet<>(fromServer));
        SNAPSHOT_VERSION++;
        int pending;
        if (isToggleConfirm) {
            pending = PENDING_WRITES.decrementAndGet();
            // Clamps at zero so a surplus confirm, for example one arriving after reset(), can't
            // cancel the next toggle's increment and let forceResync run while that toggle is
            // still unconfirmed.
            if (pending < 0) { pending = 0; PENDING_WRITES.set(0); }
        } else {
            // Snapshots that aren't confirms leave the in-flight count untouched; it is only read
            // for the log.
            pending = PENDING_WRITES.get();
        }
        // diff log：值相同时也记录，方便追踪源头判断是否真正有变化。
        java.util.List<String> added = new java.util.ArrayList<>();
        java.util.List<String> removed = new java.util.ArrayList<>();
        if (prev != null) {
            Set<ResourceLocation> snap = SNAPSHOT;
            for (ResourceLocation r : snap) {
                if (r != null && !prev.contains(r)) added.add(r.toString());
            }
            for (ResourceLocation r : prev) {
                if (r != null && !snap.contains(r)) removed.add(r.toString());
            }
        }
        LOG.info("[TLM_senju][Cache][setLocal] confirm={} prevCount={} newCount={} ver={} pendingAfter={} added({})={} removed({})={}",
            isToggleConfirm,
            prev == null ? -1 : prev.size(),
            SNAPSHOT.size(),
            SNAPSHOT_VERSION,
            pending,
            added.size(), added,
            removed.size(), removed);
    }

    /**
     * 重置 {@code REQUESTED} + 立即重发请求，让缓存层拉一次真值。
     *
     * <p>注意：若在途存在服务端未回信的乐观写（{@link #PENDING_WRITES} &gt; 0），
     * 不能此时重发一次旧快照覆盖用户连续点击的效果——等服务端确认即可。
     */
    public static void forceResync() {
        // Example: two quick clicks push the count to 2; forceResync returns here until both
        // confirms arrive and bring it back to 0.
        int pending = PENDING_WRITES.get();
        if (pending > 0) {
            LOG.info("[TLM_senju][Cache][forceResync] SKIP: pendingWrites={} > 0, 等待服务器确认S2C避免覆盖乐观本地更新", pending);
            return;
        }
        // Clearing REQUESTED is what lets ensureReadyOrRequest send again, since it otherwise
        // sends only once; the current snapshot stays in place until the reply replaces it.
        REQUESTED = false;
        ensureReadyOrRequest();
        LOG.info("[TLM_senju][Cache][forceResync] cleared REQUESTED flag, fired new sync request (pending=0)");
    }

    /**
     * 用户点击切换后本地立刻应用，避免等 S2C 往返。
     *
     * <p>对称写入：除了主 id 外，对应 {@code touhou_little_maid↔touhoulittlemaid} namespace 的镜像 id
     * 也立刻添加/移除到本地 SNAPSHOT。
     */
    public static void applyLocalToggle(ResourceLocation id, boolean disabled) {
        if (id == null) return;
        // Ids with path idle are never added or removed, matching effectiveDisabled, which always
        // reports them enabled.
        if ("idle".equals(id.m_135815_())) return;
        Set<ResourceLocation> cur = SNAPSHOT;
        // Works on a copy and publishes it in one assignment, since the current set is
        // unmodifiable and readers may still hold it. Before the first sync this starts from an
        // empty set, and the toggle makes the cache count as synced.
        java.util.HashSet<ResourceLocation> next = cur == null ? new java.util.HashSet<>() : new java.util.HashSet<>(cur);

        String ns = id.m_135827_();
        String altNs;
        // Example: touhou_little_maid:attack also writes touhoulittlemaid:attack, and the reverse;
        // ids in any other namespace get no mirror.
        if ("touhou_little_maid".equals(ns)) altNs = "touhoulittlemaid";
        else if ("touhoulittlemaid".equals(ns)) altNs = "touhou_little_maid";
        else altNs = null;
        net.minecraft.resources.ResourceLocation altId = altNs == null
            ? null : new net.minecraft.resources.ResourceLocation(altNs, id.m_135815_());

        if (disabled) {
            next.add(id);
            if (altId != null) next.add(altId);
        } else {
            next.remove(id);
            if (altId != null) next.remove(altId);
        }
        SNAPSHOT = Collections.unmodifiableSet(next);
        SNAPSHOT_VERSION++;
        // One pending write is added even when the set did not change, so one confirming setLocal
        // is expected per toggle.
        PENDING_WRITES.incrementAndGet();
        LOG.info("[TLM_senju][Cache][applyLocalToggle] id={} disabled={} → size={} ver={} pendingWrites={}",
            id, disabled, next.size(), SNAPSHOT_VERSION, PENDING_WRITES.get());
    }

    /** idle 路径判断（idle 任务不参与禁用机制） */
    private static boolean isIdlePath(ResourceLocation uid) {
        return uid != null && "idle".equals(uid.m_135815_());
    }

    /**
     * 查询某任务 ID 是否被 TLM 全局禁用。
     *
     * <p><strong>路径匹配</strong>：快照中的 key 的 namespace 可能与查询 taskId 的 namespace 不同，
     * 精确匹配失败时改用 path 比对以绕过 namespace 差异。
     */
    public static boolean effectiveDisabled(ResourceLocation taskId) {
        if (taskId == null) return false;
        if (isIdlePath(taskId)) return false;
        Set<ResourceLocation> snap = SNAPSHOT;
        // Before the first sync this asks the server and reports the task as enabled.
        if (snap == null) {
            ensureReadyOrRequest();
            return false;
        }
        // 先 fastpath：精确匹配
        if (snap.contains(taskId)) return true;
        // 跨 namespace fallback：path 匹配
        String path = taskId.m_135815_();
        // Example: with touhoulittlemaid:farm in the snapshot, querying othermod:farm is also true
        // because only the path is compared; this linear scan runs only when the exact match
        // misses.
        for (ResourceLocation rl : snap) {
            if (rl != null && path.equals(rl.m_135815_())) return true;
        }
        return false;
    }

    /**
     * 查询入口别名。等价于 {@link #effectiveDisabled}。
     */
    public static boolean isDisabled(ResourceLocation taskId) {
        return effectiveDisabled(taskId);
    }

    /**
     * 返回当前共享快照；若尚未同步则返回空 Set。
     */
    public static Set<ResourceLocation> snapshotOrRequest() {
        // Callers get the shared set itself; the class never changes a published set, only
        // replaces the reference.
        Set<ResourceLocation> snap = SNAPSHOT;
        if (snap != null) return snap;
        ensureReadyOrRequest();
        // Before sync this empty set looks the same as a synced empty one; hasSynced tells them
        // apart.
        return Collections.emptySet();
    }

    /** 是否已与服务端同步 */
    public static boolean hasSynced() {
        return SNAPSHOT != null;
    }

    /**
     * 确保已请求过首次全量同步。
     */
    public static void ensureReadyOrRequest() {
        // REQUESTED is set before sending, so repeated calls from frequent queries send at most
        // one request until reset or forceResync clears it.
        if (REQUESTED) return;
        REQUESTED = true;
        try {
            // If sending throws, the catch clears the flag so the next query retries.
            SenjuNetwork.CHANNEL.sendToServer(new ClientboundRequestDisabledTasksPacket());
        } catch (Exception ignore) {
            // 网络未就绪时下次再试
            REQUESTED = false;
        }
    }

    /**
     * 玩家登出重置，防止跨世界遗留。
     */
    public static void reset() {
        // Nulling the snapshot makes the next query request fresh data for the new world.
        SNAPSHOT = null;
        REQUESTED = false;
        SNAPSHOT_VERSION = 0L;
        PENDING_WRITES.set(0);
    }
}
