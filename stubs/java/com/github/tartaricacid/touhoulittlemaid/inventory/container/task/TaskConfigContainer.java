// Stand-in for TLM's TaskConfigContainer: base menu of a task's configuration screen (not the real class).
package com.github.tartaricacid.touhoulittlemaid.inventory.container.task;

import com.github.tartaricacid.touhoulittlemaid.inventory.container.AbstractMaidContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

public abstract class TaskConfigContainer extends AbstractMaidContainer {
    public TaskConfigContainer(MenuType<?> type, int id, Inventory inventory, int entityId) {
        super(type, id, inventory, entityId);
    }
}
