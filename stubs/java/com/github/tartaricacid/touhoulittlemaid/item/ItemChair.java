// Stand-in: plain replacement for the host class the mod calls (not the real one).
package com.github.tartaricacid.touhoulittlemaid.item;

public class ItemChair extends net.minecraft.world.item.Item {
}
