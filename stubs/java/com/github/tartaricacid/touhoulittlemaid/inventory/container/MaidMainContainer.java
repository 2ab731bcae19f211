// Stand-in: plain replacement for the host class the mod calls (not the real one).
package com.github.tartaricacid.touhoulittlemaid.inventory.container;

public class MaidMainContainer extends com.github.tartaricacid.touhoulittlemaid.inventory.container.AbstractMaidContainer {
}
