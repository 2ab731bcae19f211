// Stand-in for TLM's EntitySit: an invisible seat entity belonging to a block (e.g. a board game) (not the real class).
package com.github.tartaricacid.touhoulittlemaid.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EntitySit extends net.minecraft.world.entity.Entity {
    public static final EntityType<EntitySit> TYPE = BuiltInRegistries.f_256780_.register(
            new ResourceLocation("touhou_little_maid", "sit"), new EntityType<>("touhou_little_maid:sit", 0.1F, 0.1F));
    private final BlockPos associatedBlockPos;

    public EntitySit(Level level, BlockPos associatedBlockPos) {
        super(TYPE, level);
        this.associatedBlockPos = associatedBlockPos;
        m_6034_(associatedBlockPos.m_123341_() + 0.5, associatedBlockPos.m_123342_(), associatedBlockPos.m_123343_() + 0.5);
    }

    public BlockPos getAssociatedBlockPos() {
        return associatedBlockPos;
    }
}
