/*
 * Decides per task id whether the Senju UI hides a task and whether it offers a tri-state button;
 * hiding applies only to revive-dependent ids while PlayerRevive is absent.
 */
package com.briderio.tlmsenju.task;

import com.briderio.tlmsenju.task.compat.PlayerReviveCompat;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * 任务在 Senju 侧的可见性 / 交互能力。
 */
public final class TaskVisibility {

    private TaskVisibility() {}

    /** 需要 PlayerRevive 模组才能正常使用的任务 UID */
    private static final Set<String> REVIVE_DEPENDENT_UIDS = Set.of(
            "maid_useful_task:revive_player",
            "maid_rpg_task:support"
    );

    /**
     * Senju 侧 UI 是否隐藏某任务：依赖复活的任务在未加载 PlayerRevive 时隐藏。
     */
    public static boolean isHiddenFromSenjuUi(ResourceLocation uid) {
        if (uid == null) return false;
        // Matches on the full namespace:path string of the id.
        return REVIVE_DEPENDENT_UIDS.contains(uid.toString()) && !PlayerReviveCompat.isLoaded();
    }

    /** 判断此任务当前是否由 Senju 侧提供三态按钮 */
    public static boolean hasTriStateButton(ResourceLocation uid) {
        if (uid == null) return false;
        // Attack tasks get the button without a support config lookup.
        if (TaskClassifier.isAttack(uid)) return true;
        // Registration runs first so the config lookup below can find support tasks.
        SupportTaskActivation.ensureRegistered();
        return SupportTaskActivation.getConfig(uid) != null;
    }
}
