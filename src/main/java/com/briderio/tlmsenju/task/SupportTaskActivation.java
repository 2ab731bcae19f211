/*
 * Keeps a static table of activation rules for this mod's own maid tasks. Each rule pairs a task
 * path with a duration, a condition on the maid and an optional player, and optional equipment
 * requirements. The table is filled only by the first ensureRegistered call, so getConfig returns
 * null for every uid until that has run. getConfig looks up a rule by the string m_135815_ returns
 * for a task uid, and the caller then uses the rule's test method. The conditions delegate to
 * detector and compat classes.
 */
package com.briderio.tlmsenju.task;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.briderio.tlmsenju.task.compat.MaidHandCrankCompat;
import com.briderio.tlmsenju.task.compat.MaidRestaurantCompat;
import com.briderio.tlmsenju.task.compat.PlayerReviveCompat;
import com.briderio.tlmsenju.task.compat.Scg2Compat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/**
 * 辅助 tlmsenju 自有任务的激活规则表. 所有"该不该激活 + 激活参数"决策集中在这里.
 * 加新任务 = 在 registerAll 里加一行.
 */
public final class SupportTaskActivation {

    private SupportTaskActivation() {}

    /**
     * Each component is final. The three equipment components are independent and any may be null,
     * so a task can require a category, a specific item, a registry keyword, several of these, or
     * none.
     */
    public record Entry(
            String taskPath,
            int durationTicks,
            BiPredicate<EntityMaid, Player> condition,
            /** 任务所属的装备类别. null=此任务不要求装备类别. */
            @Nullable String equipCategory,
            /** 该任务要求的具体物品. null=此任务不要求具体物品. */
            @Nullable Item equipSpecific,
            /** 工具注册名关键字. null=无. */
            @Nullable String equipRegistryKeyword) {
        /**
         * Runs the stored predicate, and the player may be null. Every registered lambda ignores
         * the player; only the feed rule, a method reference, receives it.
         */
        public boolean test(EntityMaid m, @Nullable Player o) { return condition.test(m, o); }
        @Nullable public String equipCategory() { return equipCategory; }
        @Nullable public Item equipSpecific() { return equipSpecific; }
        @Nullable public String equipRegistryKeyword() { return equipRegistryKeyword; }
    }

    /**
     * Filled once by registerAll and only read after that. getConfig scans it in insertion order
     * and returns the first path match, and every path registered below is distinct.
     */
    private static final List<Entry> REGISTRY = new ArrayList<>();
    private static boolean registered = false;

    /**
     * This is the default scan radius for most rules. Sugar cane has its own constant with the
     * same value, 12, and torch uses 8.
     */
    public static final int SEARCH_RADIUS = 12;
    public static final int SUGARCANE_SEARCH_RADIUS = 12;
    public static final int TORCH_SEARCH_RADIUS = 8;
    public static final int TORCH_LIGHT_THRESHOLD = 9;

    /**
     * Durations are in ticks at 20 per second, so 20 * 30 = 600 and 20 * 60 = 1200.
     */
    public static final int DURATION_30S = 20 * 30;
    public static final int DURATION_60S = 20 * 60;
    /** 无限期 (2^30 - 1 tick). */
    public static final int DURATION_UNLIMITED = 1073741823;

    /** 幂等注册; 首次调用执行 registerAll. */
    public static synchronized void ensureRegistered() {
        if (registered) return;
        registered = true;
        registerAll();
    }

    @Nullable
    public static Entry getConfig(ResourceLocation uid) {
        // A null uid returns null before the scan. Otherwise the comparison is exact and
        // case-sensitive, so a path of "Farm" matches no rule.
        if (uid == null) return null;
        String path = uid.m_135815_();
        for (Entry e : REGISTRY) {
            if (path.equals(e.taskPath)) return e;
        }
        return null;
    }

    private static void registerAll() {
        // 条件满足即激活.
        // 注意: register 调用参数是 (taskPath, durationTicks, condition, equipCategory?, equipSpecific?, equipRegistryKeyword?).
        register("farm", DURATION_UNLIMITED,
                (m, o) -> SupportFarmDetectors.hasFarmWork(m, SEARCH_RADIUS),
                null, null);
        register("sugar_cane", DURATION_UNLIMITED,
                (m, o) -> SupportFarmDetectors.hasSugarCaneWork(m, SUGARCANE_SEARCH_RADIUS),
                null, null);
        register("melon", DURATION_UNLIMITED,
                (m, o) -> SupportFarmDetectors.hasMelonOrPumpkinFruit(m, SEARCH_RADIUS),
                null, null);
        register("cocoa", DURATION_UNLIMITED,
                (m, o) -> SupportFarmDetectors.hasCocoaWork(m, SEARCH_RADIUS),
                null, null);
        // Honey and snow name an equipment category, "hoe" and "shovel", as woodcutting and mining
        // do with "axe" and "pickaxe". The condition itself does not check for the tool.
        register("honey", DURATION_UNLIMITED,
                (m, o) -> SupportChoreDetectors.hasHoneyWork(m, SEARCH_RADIUS),
                "hoe", null);
        register("grass", DURATION_UNLIMITED,
                (m, o) -> SupportChoreDetectors.hasGrassWork(m, SEARCH_RADIUS),
                null, null);
        register("snow", DURATION_UNLIMITED,
                (m, o) -> SupportChoreDetectors.hasSnowWork(m, SEARCH_RADIUS),
                "shovel", null);
        // Feed is the only rule given as a method reference, so hasFeedWork receives both the maid
        // and the player, and no radius is passed from here.
        register("feed", DURATION_UNLIMITED,
                SupportAnimalDetectors::hasFeedWork,
                null, null);
        register("shears", DURATION_UNLIMITED,
                (m, o) -> SupportAnimalDetectors.hasShearsWork(m, SEARCH_RADIUS),
                null, Items.f_42574_);
        register("milk", DURATION_UNLIMITED,
                (m, o) -> SupportAnimalDetectors.hasMilkWork(m, SEARCH_RADIUS),
                null, null);
        register("torch", DURATION_UNLIMITED,
                (m, o) -> SupportChoreDetectors.hasTorchWork(m, TORCH_SEARCH_RADIUS),
                null, null);
        register("feed_animal", DURATION_UNLIMITED,
                (m, o) -> SupportAnimalDetectors.hasFeedAnimalWork(m, SEARCH_RADIUS),
                null, null);
        // fishing: 附近有水且女仆有可用鱼竿.
        register("fishing", DURATION_UNLIMITED,
                (m, o) -> SupportScanHelper.hasBlockWithin(m, b -> b.m_7705_().contains("water"), SEARCH_RADIUS)
                        && SupportInventoryChecks.maidHasUsableFishingRod(m),
                null, Items.f_42523_);
        register("board_games", DURATION_UNLIMITED,
                (m, o) -> SupportJobDetectors.hasFreeBoardGame(m, SEARCH_RADIUS),
                null, null);
        // Only extinguishing uses the six-argument overload, giving the registry keyword
        // "extinguisher" with no category or item.
        register("extinguishing", DURATION_UNLIMITED,
                (m, o) -> SupportChoreDetectors.hasExtinguishingWork(m, SEARCH_RADIUS),
                null, null, "extinguisher");
        register("woodcutting", DURATION_UNLIMITED,
                (m, o) -> SupportJobDetectors.hasChoppableLogWithin(m, SEARCH_RADIUS),
                "axe", null);
        register("mining", DURATION_UNLIMITED,
                (m, o) -> SupportJobDetectors.hasMinableOreWithin(m, SEARCH_RADIUS),
                "pickaxe", null);

        // revive_player / support: 16 格内有濒死玩家时激活.
        register("revive_player", DURATION_UNLIMITED,
                (m, o) -> PlayerReviveCompat.hasBleedingPlayerWithin(m, PlayerReviveCompat.REVIVE_SEARCH_RADIUS),
                null, null);
        // This rule has the same condition as revive_player. It uses the 16-block revive radius
        // instead of SEARCH_RADIUS.
        register("support", DURATION_UNLIMITED,
                (m, o) -> PlayerReviveCompat.hasBleedingPlayerWithin(m, PlayerReviveCompat.REVIVE_SEARCH_RADIUS),
                null, null);

        // hand_crank_task: 范围内存在 hand_crank 时激活.
        register("hand_crank_task", DURATION_UNLIMITED,
                (m, o) -> MaidHandCrankCompat.hasHandCrankWithin(m, SEARCH_RADIUS),
                null, null);

        // cook: 有待做的饭、范围内有厨凳, 且没有待送的餐时激活.
        register("cook", DURATION_UNLIMITED,
                (m, o) -> MaidRestaurantCompat.hasPendingCookRequest(m)
                        && MaidRestaurantCompat.hasCookStoolInRange(m)
                        && !MaidRestaurantCompat.hasPendingServeRequest(m),
                null, null);

        // waiter: 先认领自己的送餐请求, 有待送的餐时激活.
        register("waiter", DURATION_UNLIMITED,
                (m, o) -> {
                    // The claim call runs every time this condition is tested, before the pending
                    // check, so evaluating the waiter rule is not free of side effects.
                    MaidRestaurantCompat.tryClaimOwnServeRequests(m);
                    return MaidRestaurantCompat.hasPendingServeRequest(m);
                },
                null, null);

        // medic_heal: 持有医疗物品且附近有受伤的友方时激活.
        register("medic_heal", DURATION_UNLIMITED,
                (m, o) -> Scg2Compat.hasMedicItem(m) && Scg2Compat.hasWoundedFriendly(m),
                null, null);
    }

    /**
     * Every rule except extinguishing uses this five-argument form, which stores null as the
     * registry keyword.
     */
    private static void register(String taskPath, int duration,
                                 BiPredicate<EntityMaid, Player> condition,
                                 @Nullable String equipCategory,
                                 @Nullable Item equipSpecific) {
        REGISTRY.add(new Entry(taskPath, duration, condition, equipCategory, equipSpecific, null));
    }

    /** 重载: 额外带 equipRegistryKeyword. 用不上时用上面的 5 参版本. */
    private static void register(String taskPath, int duration,
                                 BiPredicate<EntityMaid, Player> condition,
                                 @Nullable String equipCategory,
                                 @Nullable Item equipSpecific,
                                 @Nullable String equipRegistryKeyword) {
        REGISTRY.add(new Entry(taskPath, duration, condition, equipCategory, equipSpecific, equipRegistryKeyword));
    }

}
