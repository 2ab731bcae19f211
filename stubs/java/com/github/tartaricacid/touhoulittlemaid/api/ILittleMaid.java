// Stand-in for TLM's ILittleMaid: an extension's hooks to register task data and tasks (not the real class).
package com.github.tartaricacid.touhoulittlemaid.api;

import com.github.tartaricacid.touhoulittlemaid.entity.data.TaskDataRegister;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;

public interface ILittleMaid {
    default void registerTaskData(TaskDataRegister register) {
    }

    default void addMaidTask(TaskManager manager) {
    }
}
