// Stand-in for Scorched Guns' GunItem: the class of every gun item.
package top.ribs.scguns.item;

import net.minecraft.world.item.Item;

public class GunItem extends Item {
    public GunItem(Properties properties) {
        super(properties);
    }
}
