/*
 * Puts a suitable item in a maid's main hand for a support task and reports whether the hand ends
 * up ready. A per-task preferred item from TaskPriorityData is tried first. Otherwise the task
 * path selects one selector, which scans the getAvailableInv(true) view for its best stack and
 * passes it to equipToMainHand. That helper moves the chosen stack from the off hand or the maid
 * inventory into the main hand by swapping. Only feed_animal can change hands without a chosen
 * stack, by unloading an excluded weapon.
 */
package com.briderio.tlmsenju.task;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.briderio.tlmsenju.SenjuLittleMaidExtension;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;

/**
 * 按辅助任务类型为女仆主手装备合适的工具或武器。
 */
public final class SenjuSupportEquipment {

    private SenjuSupportEquipment() {}

    /** @return true 表示主手已装备该任务合适的物品 */
    public static boolean equipForSupportTask(EntityMaid maid, ResourceLocation taskUid) {
        // A null uid returns false before any inventory is touched.
        if (taskUid == null) return false;
        // ★ 任务偏好物品优先：先尝试装备该任务配置的偏好物品
        if (SenjuWeaponManager.tryEquipPreferredItem(maid, taskUid)) {
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [偏好物品] support={} 已装备，跳过专属匹配",
                    maid.m_20148_(), taskUid.m_135815_());
            return true;
        }
        // ★ 主手已是偏好物品时视为装备完成，不再做专属匹配。
        ItemStack preferred = readPreferredItem(maid, taskUid);
        if (!preferred.m_41619_()) {
            ItemStack curMain = maid.m_6844_(EquipmentSlot.MAINHAND);
            if (SenjuWeaponManager.isPreferredMatch(curMain, preferred)) {
                SenjuSchedulerState.LOGGER.info("[TLM senju] {} [偏好物品] support={} 主手已是偏好物品，跳过专属匹配",
                        maid.m_20148_(), taskUid.m_135815_());
                return true;
            }
        }
        // Only the uid path is compared, so tasks that share a path but differ in namespace get
        // the same tool. Any other path returns false.
        return switch (taskUid.m_135815_()) {
            case "farm", "sugar_cane", "honey" -> equipFortuneTool(maid);   // 收获类：优先最高时运工具
            case "melon" -> equipMelonTool(maid);       // 西瓜：斧（优先精准采集，其次时运）
            case "shears" -> equipShears(maid);         // 剪刀
            case "feed_animal" -> equipFeedWeapon(maid);// 选一把非排除的武器
            case "fishing" -> equipFishingRod(maid);    // 可用钓鱼竿（耐久没完）
            case "extinguishing" -> equipExtinguisher(maid); // 灭火器
            default -> false;
        };
    }

    // ================= 各工具装备实现 =================

    /** 收获类 + 养蜂：挑最高时运工具装备。 */
    private static boolean equipFortuneTool(EntityMaid maid) {
        IItemHandler inv = maid.getAvailableInv(true);
        // Starting at -1 lets the first non-empty stack win even with Fortune 0. So when nothing
        // carries Fortune, the first stack in slot order is equipped, whether or not it is a tool.
        // Strict > keeps the earliest stack among equal levels.
        ItemStack best = ItemStack.f_41583_; int bestLevel = -1;
        Enchantment fortuneEnch = Enchantments.f_44987_;
        for (int i = 0; i < inv.getSlots(); i++) {
            ItemStack s = inv.getStackInSlot(i);
            if (s.m_41619_()) continue;
            int fortune = EnchantmentHelper.m_44831_(s)
                    .getOrDefault(fortuneEnch, 0);
            if (fortune > bestLevel) { best = s; bestLevel = fortune; }
        }
        if (best.m_41619_()) return false;
        return equipToMainHand(maid, best);
    }

    /** 西瓜采集：从斧中优先选精准采集；无精准则高时运。 */
    private static boolean equipMelonTool(EntityMaid maid) {
        IItemHandler inv = maid.getAvailableInv(true);
        ItemStack best = ItemStack.f_41583_; int bestPriority = -1;
        Enchantment silkEnch = Enchantments.f_44985_;
        Enchantment fortuneEnch = Enchantments.f_44987_;
        for (int i = 0; i < inv.getSlots(); i++) {
            ItemStack s = inv.getStackInSlot(i);
            if (s.m_41619_() || !SupportInventoryChecks.isToolOfCategory(s, "axe")) continue;
            int silk = EnchantmentHelper.m_44831_(s).getOrDefault(silkEnch, 0);
            int fortune = EnchantmentHelper.m_44831_(s).getOrDefault(fortuneEnch, 0);
            // Silk Touch always outranks Fortune. Fortune 3 scores 4 and an unenchanted axe scores
            // 0, so a plain axe is still chosen when it is the only axe.
            int priority = silk > 0 ? Integer.MAX_VALUE : (fortune > 0 ? 1 + fortune : 0);
            if (priority > bestPriority) { best = s; bestPriority = priority; }
        }
        if (best.m_41619_()) return false;
        return equipToMainHand(maid, best);
    }

    /** 剪刀：装备找到的第一把。 */
    private static boolean equipShears(EntityMaid maid) {
        IItemHandler inv = maid.getAvailableInv(true);
        for (int i = 0; i < inv.getSlots(); i++) {
            ItemStack s = inv.getStackInSlot(i);
            if (s.m_41619_()) continue;
            // Returns at the first matching stack in slot order; the method returns false only
            // when no stack matches.
            if (s.m_150930_(Items.f_42574_)) {
                return equipToMainHand(maid, s);
            }
        }
        return false;
    }

    /** 喂养：装备评分最高的非排除武器；若没有且主手是被排除的武器，则卸下或换成背包中的其他物品。 */
    private static boolean equipFeedWeapon(EntityMaid maid) {
        IItemHandler inv = maid.getAvailableInv(true);
        // 1) 可用物品中挑评分最高、且不被近战排除的武器
        ItemStack best = ItemStack.f_41583_; float bestScore = -1f;
        for (int i = 0; i < inv.getSlots(); i++) {
            ItemStack s = inv.getStackInSlot(i);
            if (s.m_41619_()) continue;
            if (!SenjuWeaponManager.isWeapon(s)) continue;
            if (SenjuWeaponManager.isExcludedForMelee(s)) continue; // 被排除的武器不放主手
            float score = SenjuWeaponManager.getWeaponScore(s);
            if (score > bestScore) { best = s; bestScore = score; }
        }
        // A weapon that passes both filters is equipped here; the fallback below runs only when
        // none does.
        if (!best.m_41619_()) return equipToMainHand(maid, best);
        // 2) 主手是被排除的武器：背包有空槽则卸下，否则与背包中第一个非排除物品交换
        ItemStack curMain = maid.m_6844_(EquipmentSlot.MAINHAND);
        if (!curMain.m_41619_() && SenjuWeaponManager.isExcludedForMelee(curMain)) {
            ItemStackHandler maidInv = maid.getMaidInv();
            // ★ 优先：背包有空槽 → 卸下，主手留空
            for (int i = 0; i < maidInv.getSlots(); i++) {
                if (maidInv.getStackInSlot(i).m_41619_()) {
                    maidInv.setStackInSlot(i, curMain);
                    maid.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
                    SenjuSchedulerState.LOGGER.info("[TLM senju] {} feed_animal 兜底: 无合格近战武器 → 卸下 {} 到背包[{}]（空手）",
                            maid.m_20148_(), BuiltInRegistries.f_257033_.m_7981_(curMain.m_41720_()), i);
                    // An empty main hand counts as success, so the caller treats feed_animal as
                    // ready.
                    return true; // 主手已空，视同装备完成
                }
            }
            // 背包满了，与一个非排除物品交换
            for (int i = 0; i < maidInv.getSlots(); i++) {
                ItemStack s = maidInv.getStackInSlot(i);
                if (s.m_41619_() || SenjuWeaponManager.isExcludedForMelee(s)) continue;
                maidInv.setStackInSlot(i, curMain);
                maid.m_8061_(EquipmentSlot.MAINHAND, s);
                SenjuSchedulerState.LOGGER.info("[TLM senju] {} feed_animal 兜底: 背包满 swap ↔ {}[{}]（拿下拔刀剑）",
                        maid.m_20148_(), BuiltInRegistries.f_257033_.m_7981_(s.m_41720_()), i);
                return true;
            }
            SenjuSchedulerState.LOGGER.warn("[TLM senju] {} feed_animal 兜底失败: 主手是被排除武器但背包找不到可替换槽位", maid.m_20148_());
        }
        // Also reached when the main hand is empty or holds a weapon that is not excluded; in that
        // case the hand is left unchanged.
        return false;
    }

    /** 钓鱼：佩戴可用钓鱼竿，优先附魔数最多的。 */
    private static boolean equipFishingRod(EntityMaid maid) {
        IItemHandler inv = maid.getAvailableInv(true);
        ItemStack bestRod = ItemStack.f_41583_; int bestEnchantCount = -1;
        for (int i = 0; i < inv.getSlots(); i++) {
            ItemStack s = inv.getStackInSlot(i);
            if (s.m_41619_() || !s.m_150930_(Items.f_42523_)) continue;
            // Rods that fail isFishingRodUsable are skipped. Strict > keeps the first rod among
            // equal enchantment counts: counts 0, 2, 2 in slot order pick the first rod with 2.
            if (!SupportInventoryChecks.isFishingRodUsable(s)) continue;
            int enchants = SupportInventoryChecks.enchantCount(s);
            if (enchants > bestEnchantCount) {
                bestRod = s;
                bestEnchantCount = enchants;
            }
        }
        if (bestRod.m_41619_()) return false;
        // This check runs only after some usable rod was found in the scan. It then keeps a usable
        // rod already in hand, even if the scanned best rod has more enchantments.
        ItemStack main = maid.m_6844_(EquipmentSlot.MAINHAND);
        if (main.m_150930_(Items.f_42523_) && SupportInventoryChecks.isFishingRodUsable(main)) {
            return true; // 已持有可用钓竿
        }
        return equipToMainHand(maid, bestRod);
    }

    /** 灭火器：物品 id 路径含 "extinguisher" 的第一件装备到主手。 */
    private static boolean equipExtinguisher(EntityMaid maid) {
        IItemHandler inv = maid.getAvailableInv(true);
        for (int i = 0; i < inv.getSlots(); i++) {
            ItemStack s = inv.getStackInSlot(i);
            if (s.m_41619_()) continue;
            ResourceLocation id =
                    BuiltInRegistries.f_257033_.m_7981_(s.m_41720_());
            // Matching uses only the lower-cased registry path and ignores the namespace; the
            // first hit in slot order is used.
            if (id != null && id.m_135815_().toLowerCase().contains("extinguisher")) {
                return equipToMainHand(maid, s);
            }
        }
        return false;
    }

    /**
     * Returns the preferred item stored for this task in the maid's TaskPriorityData, creating
     * that data from EMPTY if it is absent.
     */
    private static ItemStack readPreferredItem(EntityMaid maid, ResourceLocation taskId) {
        return maid.getOrCreateData(
                SenjuLittleMaidExtension.TASK_PRIORITY_DATA_KEY, TaskPriorityData.EMPTY).getPreferredItem(taskId);
    }

    /**
     * 把 target（位于主手/副手/背包）交换到主手。
     * @return 是否成功（主手最终就是 target）
     */
    private static boolean equipToMainHand(EntityMaid maid, ItemStack target) {
        EquipmentSlot main = EquipmentSlot.MAINHAND, off = EquipmentSlot.OFFHAND;
        ItemStack currentMain = maid.m_6844_(main), currentOff = maid.m_6844_(off);
        // Matching uses ItemStack.m_150942_ rather than identity, so an equal stack already in
        // hand counts as equipped and nothing moves.
        if (ItemStack.m_150942_(currentMain, target)) return true; // 已在主手
        if (ItemStack.m_150942_(currentOff, target)) {
            // The off-hand and main-hand stacks trade places through copies. The log then names
            // the item now in the main hand and the one moved to the off hand.
            ItemStack offStack = currentOff.m_41777_(), mainStack = currentMain.m_41777_();
            maid.m_8061_(off, mainStack);
            maid.m_8061_(main, offStack);
            ResourceLocation offId =
                    BuiltInRegistries.f_257033_.m_7981_(offStack.m_41720_());
            ResourceLocation mainId =
                    BuiltInRegistries.f_257033_.m_7981_(currentMain.m_41720_());
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} 辅助装备: {}(副) ⇄ {}(主) → 切到主手",
                    maid.m_20148_(), offId, mainId);
            return true;
        }
        // 背包中：找到后与主手 swap
        ItemStackHandler inv = maid.getMaidInv();
        for (int i = 0; i < inv.getSlots(); i++) {
            ItemStack slot = inv.getStackInSlot(i);
            if (slot.m_41619_()) continue;
            if (ItemStack.m_150942_(slot, target)) {
                // The old main stack goes into the found slot and a copy of that slot's stack goes
                // to the main hand, so the two trade places.
                inv.setStackInSlot(i, currentMain);
                maid.m_8061_(main, slot.m_41777_());
                ResourceLocation targetId =
                        BuiltInRegistries.f_257033_.m_7981_(target.m_41720_());
                ResourceLocation mainId =
                        BuiltInRegistries.f_257033_.m_7981_(currentMain.m_41720_());
                SenjuSchedulerState.LOGGER.info("[TLM senju] {} 辅助装备: {}[背包{}] ⇄ {}(主)",
                        maid.m_20148_(), targetId, i, mainId);
                return true;
            }
        }
        return false;
    }
}
