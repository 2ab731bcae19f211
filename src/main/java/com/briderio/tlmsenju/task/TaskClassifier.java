/*
 * Sorts task uids into attack or support and, separately, into ranged or not. Each check first
 * tries an exact match on the uid's path, then a case-insensitive keyword substring search.
 * isSupport is the negation of isAttack, and isRanged does not consult the attack sets.
 */
package com.briderio.tlmsenju.task;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * 任务类型判断. 用 uid path 做精确匹配 + 关键词 fallback.
 */
public final class TaskClassifier {

    private static final Set<String> ATTACK_UIDS = Set.of(
            "attack",
            "bow_attack",
            "cross_bow_attack",
            "trident_attack",
            "danmaku_attack",
            "mage_task",
            "dps_task",
            "tank_task"
    );
    private static final Set<String> ATTACK_KEYWORDS = Set.of(
            "attack", "danmaku", "spell", "sword", "blade",
            "combat", "bow", "trident", "fight", "battle", "archer"
    );

    private static final Set<String> RANGED_UIDS = Set.of(
            "bow_attack",
            "crossbow_attack",
            "cross_bow_attack",
            "danmaku_attack"
    );
    /**
     * "archer" is also one of the attack keywords, so a path matched only by it is ranged
     * and counts as attack.
     */
    private static final Set<String> RANGED_KEYWORDS = Set.of(
            "bow", "crossbow", "danmaku", "archer", "ranged_attack"
    );

    private TaskClassifier() {}

    public static boolean isAttack(ResourceLocation uid) {
        if (uid == null) return false;
        String path = uid.m_135815_();
        // The exact check uses the path as given; each keyword is then searched for anywhere in
        // the lowercased path. For example, "crossbow_attack" is absent from ATTACK_UIDS but
        // contains "attack", while "dps_task" and "tank_task" match only through the exact set.
        if (ATTACK_UIDS.contains(path)) return true;
        String lower = path.toLowerCase();
        for (String kw : ATTACK_KEYWORDS) {
            if (lower.contains(kw)) return true;
        }
        return false;
    }

    /** 不是攻击任务就是支援任务. */
    public static boolean isSupport(ResourceLocation uid) {
        // A null uid is not attack, so isSupport(null) returns true.
        return !isAttack(uid);
    }

    public static boolean isRanged(ResourceLocation uid) {
        if (uid == null) return false;
        String path = uid.m_135815_();
        // For example, "danmaku_attack" hits the exact set, while "mage_task" matches no ranged
        // keyword, so it is attack but not ranged.
        if (RANGED_UIDS.contains(path)) return true;
        String lower = path.toLowerCase();
        for (String kw : RANGED_KEYWORDS) {
            if (lower.contains(kw)) return true;
        }
        return false;
    }
}
