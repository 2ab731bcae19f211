/*
 * Answers yes/no and count questions that decide whether animal-related support tasks have work
 * near a maid. Owner feeding uses one shared TaskFeedOwner to test food and priority in the maid's
 * available inventory. Shearing, milking and animal feeding combine an inventory check from
 * SupportInventoryChecks with an entity scan. Every entity scan takes its radius through
 * SupportScanHelper.getEffectiveSearchRadius and skips the maid herself and dead entities.
 */
package com.briderio.tlmsenju.task;

import com.github.tartaricacid.touhoulittlemaid.api.task.IFeedTask;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskFeedOwner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.items.wrapper.CombinedInvWrapper;

import org.jetbrains.annotations.Nullable;

/**
 * 支援工作检测器（动物栏）：喂主人 / 剪羊毛 / 挤奶 / 喂养动物等工作判定。
 *
 * <p>扫描半径统一通过 {@link SupportScanHelper#getEffectiveSearchRadius} 取得。
 */
public final class SupportAnimalDetectors {

    /**
     * The shared instance is used here only for its isFood and getPriority checks.
     */
    @SuppressWarnings("deprecation")
    private static final TaskFeedOwner FEED_TASK = new TaskFeedOwner();

    private SupportAnimalDetectors() {}

    public static boolean hasFeedWork(EntityMaid maid, @Nullable Player owner) {
        if (owner == null || !owner.m_6084_()) return false;
        // Below half health counts as dying: 8 of 20 gives 0.4 and lets LOWEST-priority food count
        // as well, while 10 of 20 gives 0.5 and does not.
        boolean dying = owner.m_21223_() / owner.m_21233_() < 0.5f;
        CombinedInvWrapper inv = maid.getAvailableInv(true);
        for (int i = 0; i < inv.getSlots(); i++) {
            ItemStack s = inv.getStackInSlot(i);
            if (!s.m_41619_() && FEED_TASK.isFood(s, owner)) {
                var prio = FEED_TASK.getPriority(s, owner);
                // HIGH and LOW food counts in every case, LOWEST only while dying, and any other
                // priority never does.
                if (prio == IFeedTask.Priority.HIGH || prio == IFeedTask.Priority.LOW) return true;
                if (dying && prio == IFeedTask.Priority.LOWEST) return true;
            }
        }
        return false;
    }

    public static boolean hasFeedableFood(EntityMaid maid, @Nullable Player owner) {
        // Unlike hasFeedWork, this ignores priority and does not check that the owner is alive;
        // any stack that isFood accepts is enough.
        if (owner == null) return false;
        CombinedInvWrapper inv = maid.getAvailableInv(true);
        for (int i = 0; i < inv.getSlots(); i++) {
            ItemStack s = inv.getStackInSlot(i);
            if (!s.m_41619_() && FEED_TASK.isFood(s, owner)) return true;
        }
        return false;
    }

    /** 主人的饥饿值；owner=null 返回 -1 */
    public static int ownerFoodLevel(@Nullable Player owner) {
        return owner != null ? owner.m_36324_().m_38702_() : -1;
    }

    // ── 剪羊毛 / 挤奶 / 喂养动物 ─────────────────────────────

    public static boolean hasShearsWork(EntityMaid maid, int radius) {
        // Both conditions must hold; && checks the item first, so the entity scan is skipped when
        // the item is missing.
        return SupportInventoryChecks.maidHasItem(maid, Items.f_42574_)
               && hasEntityNearby(maid, e -> e instanceof Sheep, radius);
    }

    public static boolean hasMilkWork(EntityMaid maid, int radius) {
        return SupportInventoryChecks.maidHasItem(maid, Items.f_42446_)
               && hasEntityNearby(maid, e -> e instanceof Cow, radius);
    }

    public static boolean hasFeedAnimalWork(EntityMaid maid, int radius) {
        // Feeding animals is gated on SupportInventoryChecks.maidHasAttackWeapon before any animal
        // is counted.
        if (!SupportInventoryChecks.maidHasAttackWeapon(maid)) return false;
        return countFeedableAnimals(maid, radius) > 0;
    }

    /**
     * 统计半径内可喂养的动物只数：成年且可进入求爱状态的 Animal 按种类分组，
     * 组内数量 ≥ 2 且女仆背包里有该种类可吃的食物即计入整组数量。
     */
    public static int countFeedableAnimals(EntityMaid maid, int radius) {
        int searchRadius = SupportScanHelper.getEffectiveSearchRadius(maid, radius);
        List<Animal> animals = EntityLevelAccessor.getLevel(maid).m_45976_(Animal.class,
                maid.m_20191_().m_82400_(searchRadius)).stream()
                .filter(e -> e != maid && e.m_6084_() && e.m_146764_() == 0 && e.m_5957_())
                .toList();
        // Grouping is by exact runtime class. Example: with 3 cows, 1 pig and cow food in the
        // inventory the result is 3; the lone pig group is skipped because at least a pair is
        // needed.
        Map<Class<?>, List<Animal>> bySpecies = new HashMap<>();
        for (Animal a : animals) bySpecies.computeIfAbsent(a.getClass(), k -> new ArrayList<>()).add(a);
        int total = 0;
        CombinedInvWrapper inv = maid.getAvailableInv(true);
        for (List<Animal> group : bySpecies.values()) {
            if (group.size() < 2) continue;
            // Only the first animal in a group tests the food, and one matching stack is enough to
            // add the whole group.
            Animal sample = group.get(0);
            for (int i = 0; i < inv.getSlots(); i++) {
                ItemStack s = inv.getStackInSlot(i);
                if (!s.m_41619_() && sample.m_6898_(s)) {
                    total += group.size();
                    break;
                }
            }
        }
        return total;
    }

    // ── 通用辅助（外部其他检测器可直接用）────────

    /** 指定半径内是否存在满足 predicate 的存活 LivingEntity（排除女仆自身） */
    public static boolean hasEntityNearby(EntityMaid maid, Predicate<LivingEntity> pred, int radius) {
        // The box uses the radius returned by getEffectiveSearchRadius, not the raw argument.
        int searchRadius = SupportScanHelper.getEffectiveSearchRadius(maid, radius);
        return EntityLevelAccessor.getLevel(maid).m_45976_(LivingEntity.class,
                maid.m_20191_().m_82400_(searchRadius)).stream()
                .filter(e -> e != maid && e.m_6084_()).anyMatch(pred);
    }

    /** 指定半径内满足 predicate 的存活 LivingEntity 数量（排除女仆自身） */
    public static int countEntitiesAround(EntityMaid maid, Predicate<LivingEntity> pred, int radius) {
        int searchRadius = SupportScanHelper.getEffectiveSearchRadius(maid, radius);
        // The stream's long count is cast to int for the return value.
        return (int) EntityLevelAccessor.getLevel(maid).m_45976_(LivingEntity.class,
                maid.m_20191_().m_82400_(searchRadius)).stream()
                .filter(e -> e != maid && e.m_6084_()).filter(pred).count();
    }

}
