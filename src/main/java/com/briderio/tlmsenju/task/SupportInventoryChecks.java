/*
 * Answers questions about what the maid carries by walking the slots of
 * maid.getAvailableInv(true), mostly returning at the first matching stack. Tool checks combine an
 * instanceof test with a substring test on the registry id, and getToolTier ranks matches so
 * findBestToolInInv can pick one; SupportJobDetectors uses that to pick the pickaxe it tests ores
 * with. The seed check serves the farm detectors. The fishing-rod methods chain:
 * maidHasUsableFishingRod filters rods, isFishingRodUsable applies the durability threshold, and
 * rodRemainingDurability and enchantCount supply the numbers.
 */
package com.briderio.tlmsenju.task;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.StemBlock;
import net.minecraftforge.items.IItemHandler;

/** 背包/物品静默检测：姿势分配不仅看地形，还要看 maid 实际带了什么 */
public final class SupportInventoryChecks {

    private SupportInventoryChecks() {}

    // ===== 通用：物品存在 / 注册名包含 / 三餐 =====

    public static boolean maidHasItem(EntityMaid maid, Item item) {
        // Returns at the first slot whose stack passes m_150930_ for the item; an inventory with
        // no slots gives false.
        IItemHandler inv = maid.getAvailableInv(true);
        for (int i = 0; i < inv.getSlots(); i++) {
            if (inv.getStackInSlot(i).m_150930_(item)) return true;
        }
        return false;
    }

    /** 注册名 path 包含某关键词（忽略大小写）就算有 */
    public static boolean maidHasItemByRegistryKeyword(EntityMaid maid, String keyword) {
        // Matches against id.m_135815_() only, not the full id, and lowercases both sides; empty
        // stacks are skipped before the registry lookup.
        IItemHandler inv = maid.getAvailableInv(true);
        for (int i = 0; i < inv.getSlots(); i++) {
            ItemStack stack = inv.getStackInSlot(i);
            if (stack.m_41619_()) continue;
            ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
            if (id != null && id.m_135815_().toLowerCase().contains(keyword.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True at the first stack that passes m_41614_; no other condition is checked.
     */
    public static boolean maidHasFood(EntityMaid maid) {
        IItemHandler inv = maid.getAvailableInv(true);
        for (int i = 0; i < inv.getSlots(); i++) {
            if (inv.getStackInSlot(i).m_41614_()) return true;
        }
        return false;
    }

    // ===== 工具检测 =====

    /** 女仆背包里是否带指定工种工具 */
    public static boolean maidHasToolCategory(EntityMaid maid, String category) {
        // An unknown category string makes isToolOfCategory return false for every stack, so the
        // result is then false.
        IItemHandler inv = maid.getAvailableInv(true);
        for (int i = 0; i < inv.getSlots(); i++) {
            ItemStack stack = inv.getStackInSlot(i);
            if (!stack.m_41619_() && isToolOfCategory(stack, category)) return true;
        }
        return false;
    }

    /** 通用工具类判定：继承 + 注册名关键词兜底 */
    public static boolean isToolOfCategory(ItemStack stack, String category) {
        Item item = stack.m_41720_();
        // The keyword tests below run on the full id string from toString, namespace included, not
        // just the path.
        String id = BuiltInRegistries.f_257033_.m_7981_(item).toString();
        return switch (category) {
            case "sword"   -> item instanceof SwordItem    || id.contains("sword");
            case "pickaxe" -> item instanceof PickaxeItem  || id.contains("pickaxe");
            // The "pickaxe" exclusion is needed because "pickaxe" contains "axe"; without it an id
            // like x:iron_pickaxe would also pass as an axe.
            case "axe"     -> item instanceof AxeItem      || (id.contains("axe") && !id.contains("pickaxe"));
            case "shovel"  -> item instanceof ShovelItem   || id.contains("shovel");
            case "hoe"     -> item instanceof HoeItem      || id.contains("hoe");
            default -> false;
        };
    }

    /** 工具等级——数值越大越强；非 Tiered 工具返回 -1 */
    public static int getToolTier(ItemStack stack) {
        // NETHERITE and DIAMOND both give 4 and WOOD and GOLD both give 1, so those pairs tie; any
        // other Tier also gives 4.
        Item item = stack.m_41720_();
        if (item instanceof TieredItem tiered) {
            Tier t = tiered.m_43314_();
            if (t == Tiers.NETHERITE) return 4;
            if (t == Tiers.DIAMOND) return 4;
            if (t == Tiers.IRON) return 3;
            if (t == Tiers.STONE) return 2;
            if (t == Tiers.WOOD || t == Tiers.GOLD) return 1;
            return 4; // 其他 modded tier 当作最高
        }
        return -1; // 非 Tiered -> 视为最低
    }

    /** 找背包中指定工种的最高档工具 */
    public static Optional<ItemStack> findBestToolInInv(IItemHandler inv, String category) {
        // Starting at Integer.MIN_VALUE means even a tool ranked -1 is picked when it is the only
        // match.
        ItemStack best = ItemStack.f_41583_;
        int bestTier = Integer.MIN_VALUE;
        for (int i = 0; i < inv.getSlots(); i++) {
            ItemStack s = inv.getStackInSlot(i);
            if (s.m_41619_() || !isToolOfCategory(s, category)) continue;
            int tier = getToolTier(s);
            // The strict > keeps the earliest slot on ties; with a diamond pickaxe before a
            // netherite one, both ranked 4, the diamond one is returned.
            if (tier > bestTier) { best = s; bestTier = tier; }
        }
        return best.m_41619_() ? Optional.empty() : Optional.of(best);
    }

    /** 女仆有战斗武器吗 */
    public static boolean maidHasAttackWeapon(EntityMaid maid) {
        // Weapon recognition is left entirely to SenjuWeaponManager.isWeapon.
        IItemHandler inv = maid.getAvailableInv(true);
        for (int i = 0; i < inv.getSlots(); i++) {
            if (SenjuWeaponManager.isWeapon(inv.getStackInSlot(i))) {
                return true;
            }
        }
        return false;
    }

    // ===== 农业：任意已知种子 =====

    /** 背包里有任何可种植物种子=BlockItem（CropBlock/StemBlock/NetherWart）或「种子类」注册名 */
    public static boolean hasAnyPlantableSeedInInv(EntityMaid maid) {
        IItemHandler inv = maid.getAvailableInv(true);
        for (int i = 0; i < inv.getSlots(); i++) {
            ItemStack s = inv.getStackInSlot(i);
            if (s.m_41619_()) continue;
            Item item = s.m_41720_();
            // A BlockItem whose block m_40614_ is not one of the three crop types still falls
            // through to the registry-name test below.
            if (item instanceof BlockItem bi) {
                Block blk = bi.m_40614_();
                if (blk instanceof CropBlock || blk instanceof StemBlock
                        || blk instanceof NetherWartBlock) return true;
            }
            ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(item);
            if (id != null) {
                String p = id.m_135815_();
                // Example paths: any path containing "seeds", "_seed" or "sweet_berry" passes,
                // while "carrot", "potato", "beetroot" and "nether_wart" must match exactly.
                if (p.contains("seeds") || p.contains("_seed")
                        || p.equals("carrot") || p.equals("potato")
                        || p.equals("beetroot") || p.contains("sweet_berry")
                        || p.equals("nether_wart")) return true;
            }
        }
        return false;
    }

    // ===== 钓鱼：详细钓竿检查 =====

    /** 有附魔的钓竿需保留的最低剩余耐久 */
    public static final int FISHING_ROD_MIN_DURABILITY = 3;

    /** 女仆是否有钓竿且可继续使用 */
    public static boolean maidHasUsableFishingRod(EntityMaid maid) {
        // Only stacks matching Items.f_42523_ are tested, and a worn-out rod in one slot does not
        // hide a usable rod in a later slot.
        IItemHandler inv = maid.getAvailableInv(true);
        for (int i = 0; i < inv.getSlots(); i++) {
            ItemStack s = inv.getStackInSlot(i);
            if (s.m_41619_() || !s.m_150930_(Items.f_42523_)) continue;
            if (isFishingRodUsable(s)) return true;
        }
        return false;
    }

    /** 钓竿是否还能继续用——有附魔需剩 FISHING_ROD_MIN_DURABILITY 耐久，否则至少 1 */
    public static boolean isFishingRodUsable(ItemStack s) {
        // Example: an enchanted rod with 2 uses left fails because 2 < 3, while an unenchanted rod
        // with 2 left passes the threshold of 1.
        int remaining = rodRemainingDurability(s);
        if (enchantCount(s) > 0) {
            return remaining >= FISHING_ROD_MIN_DURABILITY;
        }
        return remaining >= 1;
    }

    /** 不可破坏杆用 Integer.MAX_VALUE 顶替 */
    public static int rodRemainingDurability(ItemStack s) {
        // When m_41763_ holds and m_41776_ is above zero, the result is m_41776_ minus m_41773_,
        // so 64 and 60 give 4; otherwise Integer.MAX_VALUE is returned, which passes both
        // thresholds in isFishingRodUsable.
        return (s.m_41763_() && s.m_41776_() > 0)
                ? s.m_41776_() - s.m_41773_()
                : Integer.MAX_VALUE;
    }

    /** 等级大于 0 的附魔数量 */
    public static int enchantCount(ItemStack stack) {
        int count = 0;
        // Counts the entries from EnchantmentHelper.m_44831_ whose level is above zero.
        for (int lvl : EnchantmentHelper.m_44831_(stack).values()) {
            if (lvl > 0) count++;
        }
        return count;
    }
}
