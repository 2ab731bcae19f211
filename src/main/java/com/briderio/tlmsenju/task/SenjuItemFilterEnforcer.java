/*
 * Keeps a maid away from ground items that her filter forbids, running on each maid tick event and
 * returning early on the client. Each tick it reads the maid's filter data, falling back to a
 * default. When that data is the empty default blacklist, only the walk-target check runs;
 * otherwise items near her are pushed as well. Pushing only changes item velocity, while the
 * walk-target check clears her walk and look memories when the target resolves to a forbidden item
 * entity. Resolving a target may go through reflection, with the methods found cached per class in
 * a shared concurrent map.
 */
package com.briderio.tlmsenju.task;

import com.github.tartaricacid.touhoulittlemaid.api.event.MaidTickEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.briderio.tlmsenju.SenjuLittleMaidExtension;
import com.briderio.tlmsenju.SenjuMod;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 物品黑白名单的运行时强制执行：通过 {@link MaidTickEvent} 在服务端定期处理女仆附近
 * 不允许她拾取的物品。
 * <ol>
 *   <li>每 5 tick 检查 WALK_TARGET，若指向禁止的 ItemEntity，清空 WALK_TARGET + LOOK_TARGET。</li>
 *   <li>每 4 tick 扫描女仆周围的禁止 ItemEntity，给它们一个远离女仆的速度把它们推开。</li>
 * </ol>
 */
@Mod.EventBusSubscriber(modid = "tlm_senju")
public final class SenjuItemFilterEnforcer {

    /**
     * Horizontal speed given to a pushed item, in blocks per tick.
     */
    private static final double PUSH_SPEED = 0.05D;
    private SenjuItemFilterEnforcer() {}

    @SubscribeEvent
    public static void onMaidTick(MaidTickEvent event) {
        // Every throwable is dropped, so a bad filter or entity only skips this tick's work.
        try {
            EntityMaid maid = event.getMaid();
            if (maid == null) return;
            Level level = maid.m_9236_();
            if (level == null || level.f_46443_) return;

            MaidFilterData data = readData(maid);
            if (isDefaultEmpty(data)) {
                // 空配置时仍定期检查 WALK_TARGET
                if (maid.f_19797_ % 5 == 0) cancelForbiddenWalkTarget(maid);
                return;
            }

            // 每 4 tick 推开附近的禁止物品，每 5 tick 检查导航目标
            if (maid.f_19797_ % 4 == 0) {
                pushAwayForbiddenItemEntities(maid);
            }
            if (maid.f_19797_ % 5 == 0) {
                cancelForbiddenWalkTarget(maid);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * 把女仆周围的禁止物品推开：
     * <ul>
     *   <li>沿女仆→物品连线的水平方向给 0.05 的速度，并给一点向上的初速；不删除物品。</li>
     *   <li>扫描范围是女仆碰撞箱水平扩 1.1 格、垂直扩 0.75 格。</li>
     *   <li>水平方向近似为零时改用随机方向；异常只记录日志，不向外抛。</li>
     * </ul>
     */
    private static void pushAwayForbiddenItemEntities(EntityMaid maid) {
        try {
            if (maid.m_9236_() == null) return;

            double r = 1.1D;
            List<ItemEntity> items = maid.m_9236_().m_45976_(ItemEntity.class, maid.m_20191_().m_82377_(r, 0.75D, r));
            if (items == null || items.isEmpty()) return;

            int denied = 0;
            for (ItemEntity ie : items) {
                if (ie == null) continue;
                ItemStack s = ie.m_32055_();
                if (s == null || s.m_41619_()) continue;
                // Items the filter allows are left untouched, and only denied ones add to the
                // denied count.
                if (MaidFilterData.allowedFor(maid, s)) continue;

                // The start line is logged once per call, before the first denied item, with the
                // total number of items found in the box.
                if (denied == 0) {
                    SenjuMod.LOGGER.info("[TLM_senju][GROUND_DENY_START] maidUUID={} nearbyBlocked={}",
                            maid.m_20149_(), items.size());
                }

                Vec3 diff = ie.m_20182_().m_82546_(maid.m_20182_()); // 物品 - 女仆
                // Only the horizontal part of the offset is used, so items above or below the maid
                // are pushed outward and upward, never down.
                double dxz = Math.sqrt(diff.f_82479_ * diff.f_82479_ + diff.f_82481_ * diff.f_82481_);
                // Below 0.001 the offset is too short to normalise, so a random angle picks the
                // direction, with a slightly larger upward push of 0.04.
                if (dxz < 1.0E-3D) {
                    double ang = Math.random() * 2.0D * Math.PI;
                    ie.m_20334_(Math.cos(ang) * PUSH_SPEED, 0.04D, Math.sin(ang) * PUSH_SPEED);
                } else {
                    // Example: an offset of (3, y, 4) gives length 5 and unit (0.6, 0.8), and so a
                    // velocity of (0.03, 0.03, 0.04).
                    double nx = diff.f_82479_ / dxz;
                    double nz = diff.f_82481_ / dxz;
                    ie.m_20334_(nx * PUSH_SPEED, 0.03D, nz * PUSH_SPEED);
                }
                ie.f_19864_ = true; // 标记速度已改变，需要同步

                denied++;
                SenjuMod.LOGGER.info("[TLM_senju][GROUND_DENY] item={} count={}",
                        BuiltInRegistries.f_257033_.m_7981_(s.m_41720_()),
                        s.m_41613_());
            }

        } catch (Throwable err) {
            // Logs only the error's string form, without its stack trace.
            SenjuMod.LOGGER.warn("[TLM_senju][GROUND_DENY_ERR] maidUUID={} err={}",
                    maid == null ? "null" : maid.m_20149_(), err.toString());
        }
    }

    /** 读取 data 层配置。安全兜底：异常返回 DEFAULT。 */
    private static MaidFilterData readData(EntityMaid maid) {
        try {
            // The default is passed as the value to create when nothing is stored; a null result
            // or any throwable also gives the default.
            MaidFilterData d = maid.getOrCreateData(SenjuLittleMaidExtension.TASK_FILTER_DATA_KEY, MaidFilterData.DEFAULT);
            return d == null ? MaidFilterData.DEFAULT : d;
        } catch (Throwable t) {
            return MaidFilterData.DEFAULT;
        }
    }

    private static boolean isDefaultEmpty(MaidFilterData data) {
        // Only blacklist mode with both lists null or empty counts as empty; a whitelist mode with
        // no entries returns false, so pushing still runs.
        if (data == null) return true;
        if (!"blacklist".equals(data.mode())) return false;
        boolean wl = data.whitelist() == null || data.whitelist().isEmpty();
        boolean bl = data.blacklist() == null || data.blacklist().isEmpty();
        return wl && bl;
    }

    /** 若当前 WALK_TARGET 指向禁止 ItemEntity，立即清空 WALK_TARGET 与 LOOK_TARGET。 */
    private static void cancelForbiddenWalkTarget(EntityMaid maid) {
        try {
            // Does nothing when no walk-target memory is present.
            maid.m_6274_().m_21952_(MemoryModuleType.f_26370_).ifPresent(wt -> {
                // 目标本身就是 Entity 时直接判断
                if (wt.m_26420_() instanceof Entity targetEntity) {
                    if (targetEntity instanceof ItemEntity ie
                            && !MaidFilterData.allowedFor(maid, ie.m_32055_())) {
                        maid.m_6274_().m_21936_(MemoryModuleType.f_26370_);
                        maid.m_6274_().m_21936_(MemoryModuleType.f_26371_);
                    }
                } else {
                    // 其他 PositionTracker 实现：通过缓存的反射调用 getEntity()/entity() 取实体
                    try {
                        // A target that resolves to no method or to an entity that is not an item,
                        // or that fails on invoke, is left in place.
                        Object tgt = wt.m_26420_();
                        if (tgt == null) return;
                        Method m = findGetEntity(tgt.getClass());
                        if (m == null) return;
                        Object entityObj = m.invoke(tgt);
                        if (!(entityObj instanceof ItemEntity ie)) return;
                        if (!MaidFilterData.allowedFor(maid, ie.m_32055_())) {
                            maid.m_6274_().m_21936_(MemoryModuleType.f_26370_);
                            maid.m_6274_().m_21936_(MemoryModuleType.f_26371_);
                        }
                    } catch (Throwable ignored) {
                    }
                }
            });
        } catch (Throwable ignored) {
        }
    }

    /**
     * Shared by all maids and threads, and it holds only classes for which a method was found.
     */
    private static final ConcurrentHashMap<Class<?>, Method> GET_ENTITY_CACHE =
            new ConcurrentHashMap<>();

    private static Method findGetEntity(Class<?> cls) {
        if (cls == null) return null;
        // The search is not run inside computeIfAbsent, because it calls findGetEntity again for
        // interfaces. No mapping is recorded for a null result, so classes without a match are
        // searched again on every call.
        Method cached = GET_ENTITY_CACHE.get(cls);
        if (cached != null) return cached;
        Method found = searchGetEntity(cls);
        if (found != null) GET_ENTITY_CACHE.put(cls, found);
        return found;
    }

    private static Method searchGetEntity(Class<?> c) {
        // Walks the class and its superclasses, stopping before Object; in each class the declared
        // methods are checked before its interfaces.
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Method m : k.getDeclaredMethods()) {
                String name = m.getName();
                // A match needs the name getEntity or entity, no parameters, and a return type
                // that is Entity or a subclass of it.
                if ((name.equals("getEntity") || name.equals("entity"))
                        && Entity.class.isAssignableFrom(m.getReturnType())
                        && m.getParameterCount() == 0) {
                    // Access is widened where possible; if that fails, the method is still
                    // returned, and a later invoke failure is caught by the caller.
                    try { m.setAccessible(true); } catch (Throwable ignored) {}
                    return m;
                }
            }
            for (Class<?> iface : k.getInterfaces()) {
                // Interfaces go back through findGetEntity, so a match found on one is also cached
                // under that interface.
                Method ifaceMethod = findGetEntity(iface);
                if (ifaceMethod != null) return ifaceMethod;
            }
        }
        return null;
    }
}
