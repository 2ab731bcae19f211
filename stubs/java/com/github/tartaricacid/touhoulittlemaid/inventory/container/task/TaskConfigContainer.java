// Stand-in: plain replacement for the host class the mod calls (not the real one).
package com.github.tartaricacid.touhoulittlemaid.inventory.container.task;

public class TaskConfigContainer extends com.github.tartaricacid.touhoulittlemaid.inventory.container.AbstractMaidContainer {
}
