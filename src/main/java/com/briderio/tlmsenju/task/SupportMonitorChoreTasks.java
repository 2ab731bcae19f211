/*
 * Watches a maid's active support chore, with one static method per chore kind (grass, torch,
 * snow, feeding the owner, shearing, milking, feeding animals, extinguishing), and every method
 * follows the same pattern. Each method looks up the SupportTaskActivation entry for the active id
 * and tests it against the maid and owner. When the test fails, it removes that chore's two
 * per-maid SupportStallRegistry entries, asks SenjuSchedulerState to move the maid to idle and
 * returns FALL_THROUGH. While the test passes, it returns KEEP unless maid.f_19797_ is a multiple
 * of 40. In that case it builds a small int snapshot of the chore's progress and returns whatever
 * SupportActiveTaskMonitor.stallCheck decides from that snapshot and the chore's paired STALL and
 * LAST maps.
 */
package com.briderio.tlmsenju.task;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;

/**
 * A holder for static methods only, kept package-private so that only code in this package can
 * reach the monitors.
 */
final class SupportMonitorChoreTasks {
    /**
     * The private constructor stops anyone from creating an instance, because no method here uses
     * instance state.
     */
    private SupportMonitorChoreTasks() {}

    /**
     * Grass chore: the progress snapshot is one number, the count of blocks within SEARCH_RADIUS
     * that SupportChoreDetectors.isGrassTargetBlock accepts.
     */
    static SupportActiveTaskMonitor.Outcome monitorGrass(EntityMaid maid, UUID maidId, ResourceLocation active, Player owner) {
        // This branch-hit log is throttled to values of f_19797_ that divide by 20 (0, 20, 40 and
        // so on), so it does not print on every call.
        if (maid.f_19797_ % 20 == 0) {
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [Branch命中] grass即时完成判定 activeUid={}", maidId, active);
        }
        SupportTaskActivation.Entry cfg = SupportTaskActivation.getConfig(active);
        // A missing config entry counts the same as a failed test, so an active id with no
        // registered entry goes straight to idle.
        boolean alive = cfg != null && cfg.test(maid, owner);
        // This scan only feeds the log and does not change the decision below. It also runs when
        // alive is false, so the log records the block count at the moment the chore is dropped.
        if (maid.f_19797_ % 40 == 0) {
            int targetGrassBlocks = SupportScanHelper.countBlocksAround(maid,
                    com.briderio.tlmsenju.task.SupportChoreDetectors::isGrassTargetBlock, SupportTaskActivation.SEARCH_RADIUS);
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [Grass-Diag] hasGrassWork={}, targetGrassBlocks={}",
                    maidId, alive, targetGrassBlocks);
        }
        // This check comes before the 40-multiple gate, so losing the work ends the chore on
        // whichever call notices it instead of waiting for the next sampling point.
        if (!alive) {
            // Both maps are keyed by maid UUID, and removing this maid's entries means a later
            // grass run finds nothing left over from this one.
            SupportStallRegistry.GRASS_STALL.remove(maidId);
            SupportStallRegistry.GRASS_LAST.remove(maidId);
            SenjuSchedulerState.LOGGER.info(
                    "[TLM senju] {} grass active 但没活可干 → 立即切idle过渡", maidId);
            // The idle transition is requested before FALL_THROUGH is returned, so by the time the
            // caller sees the outcome the switch has already been asked for.
            SenjuSchedulerState.transitionSupportToIdle(maid, maidId, active,
                    "grass没有可干农活（cfg.test=false）");
            return SupportActiveTaskMonitor.Outcome.FALL_THROUGH;
        }
        // Between sampling points the chore is kept without rescanning, so stallCheck sees at most
        // one snapshot for every 40 values of f_19797_.
        if (maid.f_19797_ % 40 != 0) return SupportActiveTaskMonitor.Outcome.KEEP;
        int targetGrassBlocks = SupportScanHelper.countBlocksAround(maid, SupportChoreDetectors::isGrassTargetBlock, SupportTaskActivation.SEARCH_RADIUS);
        // The one-element array is the progress snapshot. The formatter receives the streak number
        // s, so s=2 with 15 blocks produces a Grass-Stall line reading 连续 2
        // 次无变化（targetGrassBlocks=15）.
        return SupportActiveTaskMonitor.stallCheck(maid, maidId, active,
                new int[] { targetGrassBlocks },
                SupportStallRegistry.GRASS_STALL, SupportStallRegistry.GRASS_LAST,
                s -> String.format("[Grass-Stall] hasGrassWork=true 但进度连续 %d 次无变化（targetGrassBlocks=%d）→ 疑似卡住 → 主动让贤切idle过渡", s, targetGrassBlocks),
                "grass卡住无进展≥2秒，主动让贤");
    }

    /**
     * Torch chore: progress is two 0/1 flags, one for whether a torch-placeable dark spot exists
     * within TORCH_SEARCH_RADIUS and one for whether the maid holds Items.f_42000_.
     */
    static SupportActiveTaskMonitor.Outcome monitorTorch(EntityMaid maid, UUID maidId, ResourceLocation active, Player owner) {
        if (maid.f_19797_ % 20 == 0) {
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [Branch命中] torch即时完成判定 activeUid={}", maidId, active);
        }
        SupportTaskActivation.Entry cfg = SupportTaskActivation.getConfig(active);
        boolean alive = cfg != null && cfg.test(maid, owner);
        // This scan uses TORCH_SEARCH_RADIUS, not the SEARCH_RADIUS that the other chores use.
        if (maid.f_19797_ % 40 == 0) {
            boolean darkSpot = SupportChoreDetectors.hasTorchPlaceableDarkSpot(maid, SupportTaskActivation.TORCH_SEARCH_RADIUS);
            boolean hasTorch = SupportInventoryChecks.maidHasItem(maid, Items.f_42000_);
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [Torch-Diag] hasTorchWork={}, darkSpot={}, hasTorch={}",
                    maidId, alive, darkSpot, hasTorch);
        }
        if (!alive) {
            // The TORCH pair is cleared here, and the other chores' maps are left untouched for
            // this maid.
            SupportStallRegistry.TORCH_STALL.remove(maidId);
            SupportStallRegistry.TORCH_LAST.remove(maidId);
            SenjuSchedulerState.LOGGER.info(
                    "[TLM senju] {} torch active 但条件不再满足（火把用光/暗区点亮）→ 立即切idle过渡", maidId);
            SenjuSchedulerState.transitionSupportToIdle(maid, maidId, active,
                    "torch条件不再满足（cfg.test=false）");
            return SupportActiveTaskMonitor.Outcome.FALL_THROUGH;
        }
        if (maid.f_19797_ % 40 != 0) return SupportActiveTaskMonitor.Outcome.KEEP;
        // Booleans become 0 or 1 so they fit the int[] snapshot. A dark spot with no torch held
        // gives {1, 0}, and lighting the last dark spot while holding torches gives {0, 1}.
        int darkFlag = SupportChoreDetectors.hasTorchPlaceableDarkSpot(maid, SupportTaskActivation.TORCH_SEARCH_RADIUS) ? 1 : 0;
        int torchFlag = SupportInventoryChecks.maidHasItem(maid, Items.f_42000_) ? 1 : 0;
        // The formatter prints both flags with %d, so they appear as 0 or 1 in the log.
        return SupportActiveTaskMonitor.stallCheck(maid, maidId, active,
                new int[] { darkFlag, torchFlag },
                SupportStallRegistry.TORCH_STALL, SupportStallRegistry.TORCH_LAST,
                s -> String.format("[Torch-Stall] hasTorchWork=true 但进度连续 %d 次无变化（darkSpot=%d,hasTorch=%d）→ 疑似卡住（暗区走不到/放置被拦）→ 主动让贤切idle过渡", s, darkFlag, torchFlag),
                "torch卡住无进展≥2秒，主动让贤");
    }

    /**
     * Snow chore: progress is the count of blocks within SEARCH_RADIUS whose m_7705_() string
     * contains the substring snow.
     */
    static SupportActiveTaskMonitor.Outcome monitorSnow(EntityMaid maid, UUID maidId, ResourceLocation active, Player owner) {
        if (maid.f_19797_ % 20 == 0) {
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [Branch命中] snow即时完成判定 activeUid={}", maidId, active);
        }
        SupportTaskActivation.Entry cfg = SupportTaskActivation.getConfig(active);
        boolean alive = cfg != null && cfg.test(maid, owner);
        if (maid.f_19797_ % 40 == 0) {
            // This uses the same case-sensitive substring predicate as the sampling scan below, so
            // the logged count and the snapshot count the same blocks.
            int snowBlocks = SupportScanHelper.countBlocksAround(maid,
                    b -> b.m_7705_().contains("snow"), SupportTaskActivation.SEARCH_RADIUS);
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [Snow-Diag] hasSnowWork={}, snowBlocks={}",
                    maidId, alive, snowBlocks);
        }
        // A null cfg or a failed test both reach this branch, since alive was computed with a
        // short-circuit null check.
        if (!alive) {
            SupportStallRegistry.SNOW_STALL.remove(maidId);
            SupportStallRegistry.SNOW_LAST.remove(maidId);
            SenjuSchedulerState.LOGGER.info(
                    "[TLM senju] {} snow active 但没活可干 → 立即切idle过渡", maidId);
            SenjuSchedulerState.transitionSupportToIdle(maid, maidId, active,
                    "snow没有可干农活（cfg.test=false）");
            return SupportActiveTaskMonitor.Outcome.FALL_THROUGH;
        }
        if (maid.f_19797_ % 40 != 0) return SupportActiveTaskMonitor.Outcome.KEEP;
        // The snapshot is a single element. Twelve matching blocks on two samples in a row leave
        // the array at {12}, while clearing one block gives {11}.
        int snowBlocks = SupportScanHelper.countBlocksAround(maid, b -> b.m_7705_().contains("snow"), SupportTaskActivation.SEARCH_RADIUS);
        return SupportActiveTaskMonitor.stallCheck(maid, maidId, active,
                new int[] { snowBlocks },
                SupportStallRegistry.SNOW_STALL, SupportStallRegistry.SNOW_LAST,
                s -> String.format("[Snow-Stall] hasSnowWork=true 但进度连续 %d 次无变化（snowBlocks=%d）→ 疑似卡住 → 主动让贤切idle过渡", s, snowBlocks),
                "snow卡住无进展≥2秒，主动让贤");
    }

    /**
     * Feeding the owner: the snapshot pairs the owner's food level from
     * SupportAnimalDetectors.ownerFoodLevel with a 0/1 flag for whether the maid has food it can
     * feed that owner.
     */
    static SupportActiveTaskMonitor.Outcome monitorFeed(EntityMaid maid, UUID maidId, ResourceLocation active, Player owner) {
        if (maid.f_19797_ % 20 == 0) {
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [Branch命中] feed(喂主人)即时完成判定 activeUid={}", maidId, active);
        }
        SupportTaskActivation.Entry cfg = SupportTaskActivation.getConfig(active);
        // This is the only monitor whose snapshot depends on the owner argument as well as the
        // maid, through both ownerFoodLevel and hasFeedableFood.
        boolean alive = cfg != null && cfg.test(maid, owner);
        if (maid.f_19797_ % 40 == 0) {
            int ownerFood = SupportAnimalDetectors.ownerFoodLevel(owner);
            boolean hasFeedable = SupportAnimalDetectors.hasFeedableFood(maid, owner);
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [Feed-Diag] hasFeedWork={}, ownerFoodLevel={}, hasFeedableFood={}",
                    maidId, alive, ownerFood, hasFeedable);
        }
        if (!alive) {
            SupportStallRegistry.FEED_STALL.remove(maidId);
            SupportStallRegistry.FEED_LAST.remove(maidId);
            SenjuSchedulerState.LOGGER.info(
                    "[TLM senju] {} feed active 但没活可干 → 立即切idle过渡", maidId);
            SenjuSchedulerState.transitionSupportToIdle(maid, maidId, active,
                    "feed没有可干农活（cfg.test=false）");
            return SupportActiveTaskMonitor.Outcome.FALL_THROUGH;
        }
        if (maid.f_19797_ % 40 != 0) return SupportActiveTaskMonitor.Outcome.KEEP;
        int ownerFood = SupportAnimalDetectors.ownerFoodLevel(owner);
        // ownerFood is kept as the raw number, so any change in the owner's level, up or down,
        // alters the snapshot. For example, {14, 1} becomes {16, 1}.
        int hasFeedable = SupportAnimalDetectors.hasFeedableFood(maid, owner) ? 1 : 0;
        // Writing hasFeedable == 1 turns the flag back into a boolean for the %s slot, so this log
        // shows true or false rather than 1 or 0.
        return SupportActiveTaskMonitor.stallCheck(maid, maidId, active,
                new int[] { ownerFood, hasFeedable },
                SupportStallRegistry.FEED_STALL, SupportStallRegistry.FEED_LAST,
                s -> String.format("[Feed-Stall] hasFeedWork=true 但进度连续 %d 次无变化（ownerFood=%d,hasFeedableFood=%s）→ 疑似卡住（主人不在附近/路径找不到）→ 主动让贤切idle过渡", s, ownerFood, hasFeedable == 1),
                "feed卡住无进展≥2秒，主动让贤");
    }

    /**
     * Shearing: the snapshot is the number of Sheep entities within SEARCH_RADIUS and a 0/1 flag
     * for Items.f_42574_ in the maid's inventory.
     */
    static SupportActiveTaskMonitor.Outcome monitorShears(EntityMaid maid, UUID maidId, ResourceLocation active, Player owner) {
        if (maid.f_19797_ % 20 == 0) {
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [Branch命中] shears剪羊毛即时完成判定 activeUid={}", maidId, active);
        }
        SupportTaskActivation.Entry cfg = SupportTaskActivation.getConfig(active);
        boolean alive = cfg != null && cfg.test(maid, owner);
        if (maid.f_19797_ % 40 == 0) {
            // The predicate checks type only, so every Sheep instance in range is counted,
            // whatever its state.
            int sheepCount = SupportAnimalDetectors.countEntitiesAround(maid,
                    e -> e instanceof Sheep, SupportTaskActivation.SEARCH_RADIUS);
            boolean hasShears = SupportInventoryChecks.maidHasItem(maid, Items.f_42574_);
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [Shears-Diag] hasShearsWork={}, sheepCount={}, hasShearsItem={}",
                    maidId, alive, sheepCount, hasShears);
        }
        if (!alive) {
            SupportStallRegistry.SHEARS_STALL.remove(maidId);
            SupportStallRegistry.SHEARS_LAST.remove(maidId);
            SenjuSchedulerState.LOGGER.info(
                    "[TLM senju] {} shears active 但没活可干 → 立即切idle过渡", maidId);
            SenjuSchedulerState.transitionSupportToIdle(maid, maidId, active,
                    "shears没有可干农活（cfg.test=false）");
            return SupportActiveTaskMonitor.Outcome.FALL_THROUGH;
        }
        if (maid.f_19797_ % 40 != 0) return SupportActiveTaskMonitor.Outcome.KEEP;
        // This is a fresh count taken at the sampling point, because the diagnostic count above is
        // local to its own block.
        int sheepCount = SupportAnimalDetectors.countEntitiesAround(maid,
                e -> e instanceof Sheep, SupportTaskActivation.SEARCH_RADIUS);
        int hasShears = SupportInventoryChecks.maidHasItem(maid, Items.f_42574_) ? 1 : 0;
        // With three sheep and shears held the snapshot is {3, 1}. It moves only when a sheep
        // enters or leaves the radius or the shears are gained or lost.
        return SupportActiveTaskMonitor.stallCheck(maid, maidId, active,
                new int[] { sheepCount, hasShears },
                SupportStallRegistry.SHEARS_STALL, SupportStallRegistry.SHEARS_LAST,
                s -> String.format("[Shears-Stall] hasShearsWork=true 但进度连续 %d 次无变化（sheep=%d,hasShears=%s）→ 疑似卡住（羊太远/被挡住）→ 主动让贤切idle过渡", s, sheepCount, hasShears == 1),
                "shears卡住无进展≥2秒，主动让贤");
    }

    /**
     * Milking: the snapshot is the count of Cow entities within SEARCH_RADIUS and a 0/1 flag for
     * Items.f_42446_ in the inventory.
     */
    static SupportActiveTaskMonitor.Outcome monitorMilk(EntityMaid maid, UUID maidId, ResourceLocation active, Player owner) {
        if (maid.f_19797_ % 20 == 0) {
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [Branch命中] milk挤奶即时完成判定 activeUid={}", maidId, active);
        }
        SupportTaskActivation.Entry cfg = SupportTaskActivation.getConfig(active);
        boolean alive = cfg != null && cfg.test(maid, owner);
        if (maid.f_19797_ % 40 == 0) {
            // An instanceof test also matches any subclass of Cow, and those are included in this
            // count.
            int cowCount = SupportAnimalDetectors.countEntitiesAround(maid,
                    e -> e instanceof Cow, SupportTaskActivation.SEARCH_RADIUS);
            boolean hasBucket = SupportInventoryChecks.maidHasItem(maid, Items.f_42446_);
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [Milk-Diag] hasMilkWork={}, cowCount={}, hasBucket={}",
                    maidId, alive, cowCount, hasBucket);
        }
        if (!alive) {
            SupportStallRegistry.MILK_STALL.remove(maidId);
            SupportStallRegistry.MILK_LAST.remove(maidId);
            SenjuSchedulerState.LOGGER.info(
                    "[TLM senju] {} milk active 但没活可干 → 立即切idle过渡", maidId);
            SenjuSchedulerState.transitionSupportToIdle(maid, maidId, active,
                    "milk没有可干农活（cfg.test=false）");
            return SupportActiveTaskMonitor.Outcome.FALL_THROUGH;
        }
        if (maid.f_19797_ % 40 != 0) return SupportActiveTaskMonitor.Outcome.KEEP;
        int cowCount = SupportAnimalDetectors.countEntitiesAround(maid,
                e -> e instanceof Cow, SupportTaskActivation.SEARCH_RADIUS);
        // The flag only records whether the item is present, not how many are held, so only
        // gaining or losing it changes this slot.
        int hasBucket = SupportInventoryChecks.maidHasItem(maid, Items.f_42446_) ? 1 : 0;
        return SupportActiveTaskMonitor.stallCheck(maid, maidId, active,
                new int[] { cowCount, hasBucket },
                SupportStallRegistry.MILK_STALL, SupportStallRegistry.MILK_LAST,
                s -> String.format("[Milk-Stall] hasMilkWork=true 但进度连续 %d 次无变化（cowCount=%d,hasBucket=%s）→ 疑似卡住（牛太远/围栏进不去）→ 主动让贤切idle过渡", s, cowCount, hasBucket == 1),
                "milk卡住无进展≥2秒，主动让贤");
    }

    /**
     * Feeding animals: the snapshot is the result of countFeedableAnimals within SEARCH_RADIUS
     * plus a 0/1 flag from maidHasAttackWeapon.
     */
    static SupportActiveTaskMonitor.Outcome monitorFeedAnimal(EntityMaid maid, UUID maidId, ResourceLocation active, Player owner) {
        if (maid.f_19797_ % 20 == 0) {
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [Branch命中] feed_animal喂动物即时完成判定 activeUid={}", maidId, active);
        }
        SupportTaskActivation.Entry cfg = SupportTaskActivation.getConfig(active);
        boolean alive = cfg != null && cfg.test(maid, owner);
        if (maid.f_19797_ % 40 == 0) {
            // The diagnostic logs the weapon flag next to the feedable count, matching the two
            // values the snapshot uses below.
            int feedable = SupportAnimalDetectors.countFeedableAnimals(maid, SupportTaskActivation.SEARCH_RADIUS);
            boolean hasWeapon = SupportInventoryChecks.maidHasAttackWeapon(maid);
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [FeedAnimal-Diag] hasFeedAnimalWork={}, feedableAnimals={}, maidHasWeapon={}",
                    maidId, alive, feedable, hasWeapon);
        }
        if (!alive) {
            SupportStallRegistry.FEED_ANIMAL_STALL.remove(maidId);
            SupportStallRegistry.FEED_ANIMAL_LAST.remove(maidId);
            SenjuSchedulerState.LOGGER.info(
                    "[TLM senju] {} feed_animal active 但没活可干 → 立即切idle过渡", maidId);
            SenjuSchedulerState.transitionSupportToIdle(maid, maidId, active,
                    "feed_animal没有可干农活（cfg.test=false）");
            return SupportActiveTaskMonitor.Outcome.FALL_THROUGH;
        }
        if (maid.f_19797_ % 40 != 0) return SupportActiveTaskMonitor.Outcome.KEEP;
        int feedable = SupportAnimalDetectors.countFeedableAnimals(maid, SupportTaskActivation.SEARCH_RADIUS);
        // Because the weapon flag is part of the snapshot, picking up or losing a weapon counts as
        // a change even when the number of feedable animals stays the same.
        int hasWeapon = SupportInventoryChecks.maidHasAttackWeapon(maid) ? 1 : 0;
        return SupportActiveTaskMonitor.stallCheck(maid, maidId, active,
                new int[] { feedable, hasWeapon },
                SupportStallRegistry.FEED_ANIMAL_STALL, SupportStallRegistry.FEED_ANIMAL_LAST,
                s -> String.format("[FeedAnimal-Stall] hasFeedAnimalWork=true 但进度连续 %d 次无变化（feedableAnimals=%d,maidHasWeapon=%s）→ 疑似卡住（围栏进不去/动物跑散）→ 主动让贤切idle过渡", s, feedable, hasWeapon == 1),
                "feed_animal卡住无进展≥2秒，主动让贤");
    }

    /**
     * Extinguishing: the snapshot is the number of fire blocks from countFireAround within
     * SEARCH_RADIUS and a 0/1 flag for any inventory item matched by the registry keyword
     * extinguisher.
     */
    static SupportActiveTaskMonitor.Outcome monitorExtinguishing(EntityMaid maid, UUID maidId, ResourceLocation active, Player owner) {
        if (maid.f_19797_ % 20 == 0) {
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [Branch命中] extinguishing灭火即时完成判定 activeUid={}", maidId, active);
        }
        SupportTaskActivation.Entry cfg = SupportTaskActivation.getConfig(active);
        boolean alive = cfg != null && cfg.test(maid, owner);
        if (maid.f_19797_ % 40 == 0) {
            int fireBlocks = SupportChoreDetectors.countFireAround(maid, SupportTaskActivation.SEARCH_RADIUS);
            // This matches items by a registry keyword, unlike the torch, shears and milk checks,
            // which compare against one fixed Items constant.
            boolean hasExtinguisher = SupportInventoryChecks.maidHasItemByRegistryKeyword(maid, "extinguisher");
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [Extinguishing-Diag] hasExtinguishWork={}, fireBlocks={}, hasExtinguisher={}",
                    maidId, alive, fireBlocks, hasExtinguisher);
        }
        if (!alive) {
            SupportStallRegistry.EXTINGUISHING_STALL.remove(maidId);
            SupportStallRegistry.EXTINGUISHING_LAST.remove(maidId);
            SenjuSchedulerState.LOGGER.info(
                    "[TLM senju] {} extinguishing active 但没活可干 → 立即切idle过渡", maidId);
            SenjuSchedulerState.transitionSupportToIdle(maid, maidId, active,
                    "extinguishing没有可干农活（cfg.test=false）");
            return SupportActiveTaskMonitor.Outcome.FALL_THROUGH;
        }
        if (maid.f_19797_ % 40 != 0) return SupportActiveTaskMonitor.Outcome.KEEP;
        // Four fire blocks with an extinguisher held give {4, 1}, and putting out one fire gives
        // {3, 1}.
        int fireBlocks = SupportChoreDetectors.countFireAround(maid, SupportTaskActivation.SEARCH_RADIUS);
        int hasExtinguisher = SupportInventoryChecks.maidHasItemByRegistryKeyword(maid, "extinguisher") ? 1 : 0;
        // As in every other monitor here, stallCheck's outcome is returned unchanged.
        return SupportActiveTaskMonitor.stallCheck(maid, maidId, active,
                new int[] { fireBlocks, hasExtinguisher },
                SupportStallRegistry.EXTINGUISHING_STALL, SupportStallRegistry.EXTINGUISHING_LAST,
                s -> String.format("[Extinguishing-Stall] hasExtinguishWork=true 但进度连续 %d 次无变化（fireBlocks=%d,hasExtinguisher=%s）→ 疑似卡住（火被包围/灭火器没拿）→ 主动让贤切idle过渡", s, fireBlocks, hasExtinguisher == 1),
                "extinguishing卡住无进展≥2秒，主动让贤");
    }
}
