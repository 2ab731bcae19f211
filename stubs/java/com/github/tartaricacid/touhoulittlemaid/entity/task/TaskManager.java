// Stand-in for TLM's TaskManager: the registered maid tasks, TLM's own plain ones plus the extensions' (not the real class).
package com.github.tartaricacid.touhoulittlemaid.entity.task;

import com.github.tartaricacid.touhoulittlemaid.api.ILittleMaid;
import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.entity.data.TaskDataRegister;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public final class TaskManager {
    private static final Map<ResourceLocation, IMaidTask> TASK_MAP = new LinkedHashMap<>();
    private static final List<IMaidTask> TASK_INDEX = new ArrayList<>();
    private static final IMaidTask IDLE = TaskSimple.tlm("idle");

    static {
        TaskManager manager = new TaskManager();
        manager.add(IDLE);
        TaskSimple.builtins().forEach(manager::add);
        manager.add(new TaskFeedOwner());
    }

    private TaskManager() {
    }

    /** Host start: lets each @LittleMaidExtension register its task data, then its tasks. */
    public static void loadExtensions(Collection<? extends ILittleMaid> extensions) {
        TaskDataRegister dataRegister = new TaskDataRegister();
        extensions.forEach(e -> e.registerTaskData(dataRegister));
        TaskManager manager = new TaskManager();
        extensions.forEach(e -> e.addMaidTask(manager));
    }

    /** Adds a task; one with the same uid replaces the old one in place. */
    public void add(IMaidTask task) {
        IMaidTask old = TASK_MAP.put(task.getUid(), task);
        if (old != null) {
            TASK_INDEX.set(TASK_INDEX.indexOf(old), task);
        } else {
            TASK_INDEX.add(task);
        }
    }

    public static Optional<IMaidTask> findTask(ResourceLocation uid) {
        return Optional.ofNullable(TASK_MAP.get(uid));
    }

    public static IMaidTask getIdleTask() {
        return IDLE;
    }

    public static List<IMaidTask> getTaskIndex() {
        return Collections.unmodifiableList(TASK_INDEX);
    }

    public static Map<ResourceLocation, IMaidTask> getTaskMap() {
        return Collections.unmodifiableMap(TASK_MAP);
    }
}
