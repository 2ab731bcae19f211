// Stand-in for TLM's EntityChair: a placed cushion with an owner; a maid walking into it sits down on it (not the real class).
package com.github.tartaricacid.touhoulittlemaid.entity.item;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public class EntityChair extends net.minecraft.world.entity.Entity {
    public static final EntityType<EntityChair> TYPE = BuiltInRegistries.f_256780_.register(
            new ResourceLocation("touhou_little_maid", "chair"), new EntityType<>("touhou_little_maid:chair", 0.875F, 0.5F));
    @Nullable
    private UUID owner;
    /** The cushion item this chair was placed from; given back when it is picked up. */
    private ItemStack killedStack = ItemStack.f_41583_;

    public EntityChair(Level level) {
        super(TYPE, level);
    }

    public Optional<UUID> getOwnerUUID() {
        return Optional.ofNullable(owner);
    }

    public void setOwnerUUID(@Nullable UUID owner) {
        this.owner = owner;
    }

    public ItemStack getKilledStack() {
        return killedStack.m_41777_();
    }

    public void setKilledStack(ItemStack stack) {
        this.killedStack = stack.m_255036_(1);
    }

    public boolean hasPassenger() {
        return !m_20197_().isEmpty();
    }

    /** While empty, seats a maid who walks up to it (within a block). */
    @Override
    public void tick() {
        super.tick();
        if (m_9236_().f_46443_ || hasPassenger()) {
            return;
        }
        for (EntityMaid maid : m_9236_().m_45976_(EntityMaid.class, m_20191_().m_82400_(1.0))) {
            if (maid.m_6084_() && !maid.m_20159_() && !maid.m_21573_().m_26571_() && maid.m_7998_(this, false)) {
                maid.m_21573_().m_26573_();
                return;
            }
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (owner != null) {
            tag.m_128362_("Owner", owner);
        }
        tag.m_128365_("KilledStack", killedStack.m_41739_(new CompoundTag()));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        killedStack = ItemStack.m_41712_(tag.m_128469_("KilledStack"));
    }
}
