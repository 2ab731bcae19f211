// Stand-in for Minecraft's EntityType: an entity kind's name and size (not the real class).
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;

public class EntityType<T extends Entity> {
    public static final EntityType<Cow> COW = vanilla("minecraft:cow", 0.9F, 1.4F);
    public static final EntityType<Sheep> SHEEP = vanilla("minecraft:sheep", 0.9F, 1.3F);
    public static final EntityType<Monster> MONSTER = vanilla("minecraft:zombie", 0.6F, 1.95F); // a plain hostile
    public static final EntityType<ItemEntity> ITEM = vanilla("minecraft:item", 0.25F, 0.25F);
    public static final EntityType<Boat> BOAT = vanilla("minecraft:boat", 1.375F, 0.5625F);
    public static final EntityType<Boat> CHEST_BOAT = vanilla("minecraft:chest_boat", 1.375F, 0.5625F);
    public static final EntityType<Player> PLAYER = vanilla("minecraft:player", 0.6F, 1.8F);

    private final String id;
    private final EntityDimensions dimensions;

    /** A vanilla type, registered in BuiltInRegistries.f_256780_ under its id. */
    private static <T extends Entity> EntityType<T> vanilla(String id, float width, float height) {
        return BuiltInRegistries.f_256780_.register(new ResourceLocation(id), new EntityType<>(id, width, height));
    }

    /** id is "namespace:path", e.g. "touhou_little_maid:maid". */
    public EntityType(String id, float width, float height) {
        this.id = id;
        this.dimensions = new EntityDimensions(width, height);
    }

    public EntityDimensions m_20680_() { // getDimensions
        return dimensions;
    }

    /** "entity.namespace.path", the translation key of the type's name. */
    public String getDescriptionId() {
        return "entity." + id.replace(':', '.');
    }

    @Override
    public String toString() {
        return id;
    }
}
