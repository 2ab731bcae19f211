// Stand-in: plain replacement for the host class the mod calls (not the real one).
package com.github.tartaricacid.touhoulittlemaid.client.gui.entity.maid.task;

public class MaidTaskConfigGui<T extends com.github.tartaricacid.touhoulittlemaid.inventory.container.task.TaskConfigContainer> extends com.github.tartaricacid.touhoulittlemaid.client.gui.entity.maid.AbstractMaidContainerGui<T> {
}
