/*
 * Detects bleeding (downed) players near a maid by calling Player Revive's server API through
 * reflection. isLoaded caches whether the mod is present, and ensureReflection resolves the two
 * API methods once, whether or not that succeeds. nearestBleedingDistanceSqr gathers the players
 * in a box around the maid and keeps the smallest squared distance among those reported as
 * bleeding. hasBleedingPlayerWithin simply tests that result against the -1 "none" value.
 */
package com.briderio.tlmsenju.task.compat;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fml.ModList;

/**
 * PlayerReviveCompat —— Player Revive（濒危玩家）联动。
 *
 * <h3>使用的接口</h3>
 * <ul>
 *   <li>{@code team.creative.playerrevive.server.PlayerReviveServer#getBleeding(Player)} → {@code IBleeding}</li>
 *   <li>{@code team.creative.playerrevive.api.IBleeding#isBleeding()} → boolean</li>
 * </ul>
 *
 * <h3>设计</h3>
 * 全部通过反射访问，仅在 ModList 命中 modId 时启用。
 *
 * <h3>用法</h3>
 * <pre>{@code
 * if (PlayerReviveCompat.hasBleedingPlayerWithin(maid, PlayerReviveCompat.REVIVE_SEARCH_RADIUS)) { ... }
 * }</pre>
 */
public final class PlayerReviveCompat {

    /** Forge 模组 ID。 */
    public static final String MOD_ID = "playerrevive";

    /** 女仆寻找濒危玩家的默认搜索半径（格）。 */
    public static final double REVIVE_SEARCH_RADIUS = 16.0D;

    /** 女仆进入治疗状态的距离阈值（格）。 */
    public static final double IN_REVIVE_REACH = 4.0D;

    /**
     * Null means "not yet checked"; once set, the answer is kept for the rest of the session,
     * including a FALSE caused by an exception.
     */
    private static volatile Boolean loadedCache;

    private PlayerReviveCompat() {
    }

    public static boolean isLoaded() {
        Boolean cached = loadedCache;
        if (cached == null) {
            synchronized (PlayerReviveCompat.class) {
                cached = loadedCache;
                if (cached == null) {
                    try {
                        cached = ModList.get() != null && ModList.get().isLoaded(MOD_ID);
                    } catch (Throwable t) {
                        cached = Boolean.FALSE;
                    }
                    loadedCache = cached;
                }
            }
        }
        return cached;
    }

    /**
     * Set to true even when the lookup fails, so a missing API is never retried. The method fields
     * are written inside the lock before this volatile write, which makes them visible to any
     * thread that later reads reflected as true.
     */
    private static volatile boolean reflected;
    private static java.lang.reflect.Method getBleedingMethod;
    private static java.lang.reflect.Method isBleedingMethod;

    private static void ensureReflection() {
        if (reflected) {
            return;
        }
        synchronized (PlayerReviveCompat.class) {
            if (reflected) {
                return;
            }
            try {
                Class<?> serverClass = Class.forName("team.creative.playerrevive.server.PlayerReviveServer");
                Class<?> bleedingInterface = Class.forName("team.creative.playerrevive.api.IBleeding");
                getBleedingMethod = serverClass.getMethod("getBleeding", net.minecraft.world.entity.player.Player.class);
                isBleedingMethod = bleedingInterface.getMethod("isBleeding");
            } catch (Throwable t) {
                getBleedingMethod = null;
                isBleedingMethod = null;
            }
            reflected = true;
        }
    }

    /**
     * 在女仆当前位置 {@code radius} 格范围内查找是否存在濒危玩家。
     *
     * <p>实现思路：先收集范围内的候选玩家，
     * 再对每个候选调用 {@code PlayerReviveServer.getBleeding(player).isBleeding()} 判定。
     *
     * @param maid   搜索中心的女仆
     * @param radius 搜索半径（格）
     * @return true 范围内存在至少一个濒危玩家；任一步反射或 API 异常均 fail-safe 返回 false
     */
    public static boolean hasBleedingPlayerWithin(EntityMaid maid, double radius) {
        // Uses >= 0 rather than > 0, so a bleeding player at distance 0 still counts.
        return nearestBleedingDistanceSqr(maid, radius) >= 0.0;
    }

    /**
     * 范围内最近的濒危玩家距离平方（负值表示无）。
     */
    public static double nearestBleedingDistanceSqr(EntityMaid maid, double radius) {
        if (!isLoaded() || !(maid.m_9236_() instanceof ServerLevel level)) {
            return -1.0;
        }
        ensureReflection();
        if (getBleedingMethod == null || isBleedingMethod == null) {
            return -1.0;
        }
        // The search area is the maid's bounding box grown by radius on every side, a box rather
        // than a sphere, so a corner player can be farther than radius away.
        AABB area = maid.m_20191_().m_82400_(radius);
        List<Player> players = level.m_45976_(Player.class, area);
        double nearest = -1.0;
        for (Player player : players) {
            try {
                // getBleeding is static (null receiver); a throw for one player skips only that
                // player.
                Object bleeding = getBleedingMethod.invoke(null, player);
                if (bleeding != null && Boolean.TRUE.equals(isBleedingMethod.invoke(bleeding))) {
                    double distanceSqr = player.m_20280_(maid);
                    // The negative starting value marks "none yet". Example: bleeding players at
                    // squared distances 25 and 9 give 9; if none are bleeding, the result stays
                    // -1.
                    if (nearest < 0.0 || distanceSqr < nearest) {
                        nearest = distanceSqr;
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        return nearest;
    }
}
