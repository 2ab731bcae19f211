/*
 * Reads and changes Maid Restaurant's cook and serve requests through reflection, so none of that
 * mod's classes are referenced at compile time. ensureLoaded resolves the needed classes and
 * static accessors, and every public method except hasCookStoolInRange checks it first, falling
 * back to false, 0 or "yield" when it fails. Handlers are fetched per maid and world pools per
 * server level, and their request lists and public fields are then read by name; a missing field
 * or a wrong type maps to a neutral value (0, an empty list, null). tryClaimOwnServeRequests is
 * the only method that changes state: it moves requests from the world serve pool into the maid's
 * handler and registers the maid as a user of the target tables.
 */
package com.briderio.tlmsenju.task.compat;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.briderio.tlmsenju.task.SenjuSchedulerState;
import com.briderio.tlmsenju.task.SupportScanHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Maid Restaurant 联动。
 *
 * <p>本类通过反射访问 MR 的请求处理器（CookRequestHandler / ServeRequestHandler）
 * 与世界级请求池（WorldCookRequestPool / WorldServeRequestPool），用于判定女仆是否有
 * 待做的点菜、待送达的菜，以及从世界池中认领属于自己的上菜请求。
 *
 * <p>本类依赖的 MR 类与成员：
 * <pre>
 * request.CookRequestHandler / request.ServeRequestHandler
 *   static getOrCreate(EntityMaid)
 * api.request.RequestHandler
 *   getRequests() / add(IRequest) / remove(IRequest) / size()
 * request.world.WorldCookRequestPool / request.world.WorldServeRequestPool
 *   static get(ServerLevel)
 *   public field requests
 * request.ServeRequest
 *   public fields toServe / targets / provider
 * utils.BlockUsageManager
 *   static addUser(BlockPos, UUID)
 * </pre>
 */
public final class MaidRestaurantCompat {

    private MaidRestaurantCompat() {}

    /** 单个女仆 serve handler 最多持有的请求数，认领到此数量即停止。 */
    private static final int MAX_WAITER_CLAIM = 5;

    /** kaleidoscope_cookery 的 cook_stool 方块在 path 上都以此为前缀。 */
    private static final String COOK_STOOL_PATH_PREFIX = "cook_stool_";

    /**
     * Compared against the namespace of each block's registry id in hasCookStoolInRange; a stool
     * must match this namespace and also COOK_STOOL_PATH_PREFIX.
     */
    private static final String KALEIDOSCOPE_NS = "kaleidoscope_cookery";

    // 反射缓存（懒加载，首次调用填充；之后直接读）
    private static volatile Class<?> CLS_COOK_HANDLER;
    /**
     * Every cached class and method here is written only by ensureLoaded, and callers read them
     * only after ensureLoaded has returned true.
     */
    private static volatile Class<?> CLS_SERVE_HANDLER;
    /** {@code api.request.RequestHandler} —— 所有 handler 的公共父类。 */
    private static volatile Class<?> CLS_REQUEST_HANDLER;
    private static volatile Class<?> CLS_WORLD_COOK_POOL;
    private static volatile Class<?> CLS_WORLD_SERVE_POOL;
    /** MR 的 ServeRequest（public field toServe / targets / provider）。 */
    private static volatile Class<?> CLS_SERVE_REQUEST;
    /** MR 的 BlockUsageManager —— 标记桌子使用者时用。 */
    private static volatile Class<?> CLS_BLOCK_USAGE_MANAGER;
    /**
     * These four are static accessors, so they are always invoked with a null receiver.
     */
    private static volatile Method M_GET_COOK_HANDLER;
    private static volatile Method M_GET_SERVE_HANDLER;
    private static volatile Method M_GET_WORLD_COOK_POOL;
    private static volatile Method M_GET_WORLD_SERVE_POOL;

    /**
     * CLS_COOK_HANDLER is both the first field assigned and the "loaded" flag, so a non-null value
     * alone short-circuits. The lookups are not locked, so two threads may both resolve the
     * classes; they store the same values.
     */
    private static boolean ensureLoaded() {
        if (CLS_COOK_HANDLER != null) {
            return true;
        }
        try {
            CLS_COOK_HANDLER = Class.forName("com.mastermarisa.maid_restaurant.request.CookRequestHandler");
            CLS_SERVE_HANDLER = Class.forName("com.mastermarisa.maid_restaurant.request.ServeRequestHandler");
            CLS_REQUEST_HANDLER = Class.forName("com.mastermarisa.maid_restaurant.api.request.RequestHandler");
            CLS_WORLD_COOK_POOL = Class.forName("com.mastermarisa.maid_restaurant.request.world.WorldCookRequestPool");
            CLS_WORLD_SERVE_POOL = Class.forName("com.mastermarisa.maid_restaurant.request.world.WorldServeRequestPool");
            CLS_SERVE_REQUEST = Class.forName("com.mastermarisa.maid_restaurant.request.ServeRequest");
            CLS_BLOCK_USAGE_MANAGER = Class.forName("com.mastermarisa.maid_restaurant.utils.BlockUsageManager");
            M_GET_COOK_HANDLER = CLS_COOK_HANDLER.getMethod("getOrCreate", EntityMaid.class);
            M_GET_SERVE_HANDLER = CLS_SERVE_HANDLER.getMethod("getOrCreate", EntityMaid.class);
            M_GET_WORLD_COOK_POOL = CLS_WORLD_COOK_POOL.getMethod("get", ServerLevel.class);
            M_GET_WORLD_SERVE_POOL = CLS_WORLD_SERVE_POOL.getMethod("get", ServerLevel.class);
            return true;
        } catch (Throwable t) {
            SenjuSchedulerState.LOGGER.debug("[TLM senju] MaidRestaurantCompat 反射初始化失败：{}",
                    t.toString());
            // Resetting only the flag leaves any fields already assigned in place, but the next
            // call repeats every lookup. When the mod is absent, each call therefore tries
            // Class.forName again and returns false.
            CLS_COOK_HANDLER = null;
            return false;
        }
    }

    // ========== 反射取 / 通用字段读取 ==========

    private static Object getCookHandler(EntityMaid maid) {
        try {
            // Any failure, including a throw inside getOrCreate, becomes null. Callers treat null
            // as "no handler", so a broken lookup reads as "no work".
            return M_GET_COOK_HANDLER.invoke(null, maid);
        } catch (Throwable t) {
            return null;
        }
    }

    private static Object getServeHandler(EntityMaid maid) {
        try {
            return M_GET_SERVE_HANDLER.invoke(null, maid);
        } catch (Throwable t) {
            return null;
        }
    }

    private static Object getWorldCookPool(Level level) {
        // A client-side or other non-server level yields null, which getPoolRequestList turns into
        // an empty list, so the world pool then contributes nothing.
        if (level instanceof ServerLevel sl) {
            try {
                return M_GET_WORLD_COOK_POOL.invoke(null, sl);
            } catch (Throwable t) {
                return null;
            }
        }
        return null;
    }

    private static Object getWorldServePool(Level level) {
        if (level instanceof ServerLevel sl) {
            try {
                return M_GET_WORLD_SERVE_POOL.invoke(null, sl);
            } catch (Throwable t) {
                return null;
            }
        }
        return null;
    }

    /** 取 handler 上的 LinkedList&lt;IRequest&gt; 列表；失败返 null。 */
    @SuppressWarnings("unchecked")
    private static LinkedList<Object> getRequestList(Object handler) {
        if (handler == null) {
            return null;
        }
        try {
            // The method is looked up on the runtime class, so a subclass handler works as long as
            // getRequests is public.
            java.lang.reflect.Method m = handler.getClass().getMethod("getRequests");
            Object raw = m.invoke(handler);
            // Only a LinkedList is accepted; any other collection type, or null, reads the same as
            // a missing handler.
            if (!(raw instanceof LinkedList<?>)) {
                return null;
            }
            return (LinkedList<Object>) raw;
        } catch (Throwable t) {
            return null;
        }
    }

    /** 取世界池的公开字段 {@code requests}；失败返空列表。 */
    @SuppressWarnings("unchecked")
    private static List<Object> getPoolRequestList(Object pool) {
        if (pool == null) {
            return Collections.emptyList();
        }
        try {
            // getField finds public fields only, including inherited ones; a non-public requests
            // field falls into the catch and gives an empty list.
            Field f = pool.getClass().getField("requests");
            Object raw = f.get(pool);
            if (raw instanceof List<?>) {
                return (List<Object>) raw;
            }
            return Collections.emptyList();
        } catch (Throwable t) {
            return Collections.emptyList();
        }
    }

    /**
     * Returns 0 for a null object, a missing or non-public field, or a non-Integer value, so in
     * hasPendingCookRequest such an entry counts as already finished.
     */
    private static int readIntField(Object obj, String name) {
        if (obj == null) {
            return 0;
        }
        try {
            Field f = obj.getClass().getField(name);
            Object v = f.get(obj);
            if (!(v instanceof Integer)) {
                return 0;
            }
            return (Integer) v;
        } catch (Throwable t) {
            return 0;
        }
    }

    /**
     * Every failure path returns the same ItemStack constant, so callers can always call methods
     * on the result without a null check.
     */
    private static ItemStack readItemStackField(Object obj, String name) {
        if (obj == null) {
            return ItemStack.f_41583_;
        }
        try {
            Field f = obj.getClass().getField(name);
            Object v = f.get(obj);
            return v instanceof ItemStack is ? is : ItemStack.f_41583_;
        } catch (Throwable t) {
            return ItemStack.f_41583_;
        }
    }

    /**
     * Only a UUID value is returned; a null or differently typed provider yields null, and
     * tryClaimOwnServeRequests then skips that request.
     */
    private static UUID readUuidField(Object obj, String name) {
        if (obj == null) {
            return null;
        }
        try {
            Field f = obj.getClass().getField(name);
            Object v = f.get(obj);
            return v instanceof UUID u ? u : null;
        } catch (Throwable t) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static List<BlockPos> readBlockPosListField(Object obj, String name) {
        if (obj == null) {
            return Collections.emptyList();
        }
        try {
            Field f = obj.getClass().getField(name);
            Object v = f.get(obj);
            if (v instanceof List<?>) {
                return (List<BlockPos>) v;
            }
            return Collections.emptyList();
        } catch (Throwable t) {
            return Collections.emptyList();
        }
    }

    // ========== 自主认领 ServeRequest ==========

    /**
     * 从 {@code WorldServeRequestPool} 认领"provider == 自己"的 ServeRequest，
     * 放进自己的 ServeRequestHandler 队列，并从世界池中移除，同时把目标桌子登记为该女仆使用。
     *
     * <p>女仆 handler 持有数达到 {@link #MAX_WAITER_CLAIM} 时停止认领。
     *
     * @return claim 了几个 ServeRequest（可供调用方打日志）
     */
    @SuppressWarnings({"unchecked"})
    public static int tryClaimOwnServeRequests(EntityMaid maid) {
        // Both the reflection cache and a server level are required, because the world pool
        // accessor takes a ServerLevel.
        if (!ensureLoaded() || !(maid.m_9236_() instanceof ServerLevel)) {
            return 0;
        }
        try {
            Object worldPool = getWorldServePool(maid.m_9236_());
            List<Object> worldList = getPoolRequestList(worldPool);
            if (worldList.isEmpty()) {
                return 0;
            }
            Object maidHandler = getServeHandler(maid);
            if (maidHandler == null) {
                return 0;
            }
            Class<?> clsIRequest = Class.forName(
                "com.mastermarisa.maid_restaurant.api.request.IRequest");
            // The add, remove and size lookups are repeated on every call; if IRequest or any of
            // these methods is missing, the catch below logs a warning and returns 0.
            java.lang.reflect.Method addRaw = CLS_REQUEST_HANDLER.getMethod("add", clsIRequest);
            // 确认 handler 提供 remove(IRequest)，缺失时抛异常并放弃认领
            CLS_REQUEST_HANDLER.getMethod("remove", clsIRequest);
            java.lang.reflect.Method sizeMaid = CLS_REQUEST_HANDLER.getMethod("size");
            int claimed = 0;
            java.util.UUID self = maid.m_20148_();
            // Iterating a copy lets the loop remove entries from the pool list without a
            // ConcurrentModificationException.
            for (Object req : new ArrayList<>(worldList)) {
                // 过滤 ServeRequest 自身（WorldServeRequestPool 内部也可能有其他 IRequest）
                if (!CLS_SERVE_REQUEST.isInstance(req)) {
                    continue;
                }
                UUID provider = readUuidField(req, "provider");
                if (provider == null || !provider.equals(self)) {
                    continue;
                }
                // The handler's size is read again before each add, so the cap includes requests
                // claimed earlier in this loop. Example: a handler already holding 3 with 4
                // matching requests in the pool claims 2, then breaks on the third.
                int held = (Integer) sizeMaid.invoke(maidHandler);
                if (held >= MAX_WAITER_CLAIM) {
                    break;
                }
                // The request is added to the handler before it is removed from the pool; if a
                // later step throws, the catch returns 0 even though earlier requests were already
                // moved.
                addRaw.invoke(maidHandler, req);
                // 从世界池移除（避免其他女仆重复 claim）
                worldList.remove(req);
                claimed++;
                // Table registration runs after the count is incremented, and its failures are
                // swallowed, so a request still counts as claimed when addUser fails.
                markTableUsers(req, self);
                SenjuSchedulerState.LOGGER.info(
                    "[TLM senju][MR-Claim] 女仆 {} 自主认领导师菜 {}（世界池剩余 {}）",
                    self,
                    readItemStackField(req, "toServe"),
                    worldList.size());
            }
            return claimed;
        } catch (Throwable t) {
            SenjuSchedulerState.LOGGER.warn(
                "[TLM senju][MR-Claim] 自主认领导师菜失败：{}", t.toString());
            return 0;
        }
    }

    /** 通过 BlockUsageManager.addUser 把请求的目标桌子登记为该女仆使用。 */
    private static void markTableUsers(Object serveRequest, java.util.UUID maidId) {
        try {
            // addUser is static (null receiver) and is called once per position in the request's
            // targets list; an empty or unreadable list registers nothing.
            java.lang.reflect.Method addUser = CLS_BLOCK_USAGE_MANAGER.getMethod(
                "addUser", BlockPos.class, java.util.UUID.class);
            for (BlockPos table : readBlockPosListField(serveRequest, "targets")) {
                addUser.invoke(null, table, maidId);
            }
        } catch (Throwable ignored) {
        }
    }

    // ========== CookTask 用：是否有待做的点菜 ==========

    /**
     * 女仆自己队列里或世界池里是否存在"未被全部制作完成"的点菜请求。
     *
     * <p>{@code remain > 0} 表示尚未做完。
     */
    public static boolean hasPendingCookRequest(EntityMaid maid) {
        // Without the reflection cache this returns false, which makes shouldCookYield report a
        // yield.
        if (!ensureLoaded()) {
            return false;
        }
        Object handler = getCookHandler(maid);
        LinkedList<Object> maidList = (handler != null) ? getRequestList(handler) : null;
        // Any entry in the maid's own queue counts, whatever its remain value; only world pool
        // entries are filtered by remain.
        if (maidList != null && !maidList.isEmpty()) {
            return true;
        }
        Object worldPool = getWorldCookPool(maid.m_9236_());
        List<Object> worldList = getPoolRequestList(worldPool);
        for (Object req : worldList) {
            // An entry with no readable remain field reads as 0 and is skipped.
            if (readIntField(req, "remain") > 0) {
                return true;
            }
        }
        return false;
    }

    // ========== RestaurantTask 用：是否有待送达的菜 ==========

    /**
     * 女仆送达队列（ServeRequestHandler 的请求清单）里是否有"toServe 不为空"的条目。
     *
     * <p>{@code toServe} 为空的条目没有菜可交付，跳过。
     */
    public static boolean hasPendingServeRequest(EntityMaid maid) {
        if (!ensureLoaded()) {
            return false;
        }
        // A null handler makes getRequestList return null, so the check below covers both a failed
        // lookup and an empty queue.
        Object handler = getServeHandler(maid);
        LinkedList<Object> list = getRequestList(handler);
        if (list == null || list.isEmpty()) {
            return false;
        }
        for (Object req : list) {
            // Entries whose toServe is empty are skipped, so a queue that holds only such entries
            // reports no pending serve.
            if (!readItemStackField(req, "toServe").m_41619_()) {
                return true;
            }
        }
        return false;
    }

    // ========== 任务让出判定 ==========

    /**
     * 判定 {@code kaleidoscope_cookery:cook_stool_*} 方块是否在搜索范围内。
     *
     * <p>搜索中心与半径取自 {@link SupportScanHelper}（默认半径 12）；扫描抛异常时返回 false。
     */
    public static boolean hasCookStoolInRange(EntityMaid maid) {
        try {
            // This scan does not need the reflection cache: it looks only at block registry ids,
            // so it runs even when Maid Restaurant is absent.
            BlockPos center = SupportScanHelper.getEffectiveSearchCenter(maid);
            int radius = SupportScanHelper.getEffectiveSearchRadius(maid, 12);
            Level level = maid.m_9236_();
            int count = 0;
            // Visits every position in the cube between center minus radius and center plus radius
            // on each axis, so the work grows with the cube of the radius.
            for (BlockPos p : BlockPos.m_121940_(
                    center.m_7918_(-radius, -radius, -radius),
                    center.m_7918_(radius, radius, radius))) {
                BlockState state = level.m_8055_(p);
                Block block = state.m_60734_();
                ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(block);
                if (id == null) {
                    continue;
                }
                if (KALEIDOSCOPE_NS.equals(id.m_135827_())
                        && id.m_135815_().startsWith(COOK_STOOL_PATH_PREFIX)) {
                    count++;
                }
            }
            // count is only compared with zero, so one matching block is enough.
            return count > 0;
        } catch (Throwable t) {
            SenjuSchedulerState.LOGGER.warn(
                "[TLM senju][MR-Diag] hasCookStoolInRange 抛异常：{}", t.toString());
            return false;
        }
    }

    /**
     * 女仆是否应该让出做菜任务：
     * <ul>
     *   <li>无待做点菜请求 → 让出</li>
     *   <li>范围内无 cook_stool → 让出</li>
     * </ul>
     */
    public static boolean shouldCookYield(EntityMaid maid) {
        // The block scan runs only when a cook request is pending; with no request, the method
        // yields without scanning.
        if (!hasPendingCookRequest(maid)) {
            return true;
        }
        return !hasCookStoolInRange(maid);
    }

    /**
     * 女仆是否应该让出上菜任务：自身 ServeRequestHandler 队列为空时让出。
     */
    public static boolean shouldWaiterYield(EntityMaid maid) {
        // When the reflection cache is unavailable the maid always yields.
        if (!ensureLoaded()) {
            return true;
        }
        Object handler = getServeHandler(maid);
        LinkedList<Object> list = getRequestList(handler);
        // Unlike hasPendingServeRequest, entries with an empty toServe still count here, so a
        // queue holding only such entries keeps the maid from yielding.
        return list == null || list.isEmpty();
    }
}
