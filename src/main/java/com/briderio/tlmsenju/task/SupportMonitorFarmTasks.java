/*
 * Decides, on each call for a maid whose farm, sugar cane, melon, cocoa or mining support task is
 * active, whether that task should keep running. Every monitor first tests whether work remains.
 * If none does, it wipes the maid's two stall entries for that task in SupportStallRegistry, calls
 * SenjuSchedulerState.transitionSupportToIdle and returns FALL_THROUGH. While work remains it
 * returns KEEP, except when maid.f_19797_ is a multiple of 40. Then it builds an int array of
 * progress counts and lets SupportActiveTaskMonitor.stallCheck judge, using the task's own pair of
 * maps keyed by maid UUID. Only monitorMining reads owner.
 */
package com.briderio.tlmsenju.task;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;

/**
 * farm / sugar_cane / melon / cocoa / mining 五个 active 任务的监控。
 * <p>
 * 共同流程：每 20 tick 打印一次分支日志；判定当前无活可干 → 清 stall 记录并切 idle 过渡；
 * 仍有活时每 40 tick 做一次 stall 检测（进度信号连续无变化 → 主动让贤）。
 */
final class SupportMonitorFarmTasks {

    private SupportMonitorFarmTasks() {}

    /**
     * farm 监控：判定 = {@link SupportFarmDetectors#hasFarmWork}(maid, 12)。
     * <p>
     * stall 进度信号 = matureCrops + emptyFarmland + 是否有可种种子。
     */
    static SupportActiveTaskMonitor.Outcome monitorFarm(EntityMaid maid, UUID maidId,
                                                        ResourceLocation activeUid, Player owner) {
        // 每 20 tick 打印一次分支命中日志
        if ((maid.f_19797_ % 20) == 0) {
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [Branch命中] farm即时完成判定 activeUid={}",
                    maidId, activeUid);
        }
        // The work test runs on every call, before any modulo gate, so the switch to idle happens
        // on whichever call first sees no work, not only on multiples of 40.
        boolean farmStillWork = SupportFarmDetectors.hasFarmWork(maid, SupportTaskActivation.SEARCH_RADIUS);
        // These counts feed only the log; on a multiple of 40 with work remaining the same scans
        // run again below for the stall signal, so such a call scans the area twice.
        if ((maid.f_19797_ % 40) == 0) {
            int mature = SupportFarmDetectors.countMatureCropsAround(maid, SupportTaskActivation.SEARCH_RADIUS);
            int emptyFarmland = SupportFarmDetectors.countEmptyFarmlandsAround(maid, SupportTaskActivation.SEARCH_RADIUS);
            boolean hasSeed = SupportInventoryChecks.hasAnyPlantableSeedInInv(maid);
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [Farm-Diag] hasFarmWork={}, matureCrops={}, emptyFarmland={}, hasPlantableSeed={}",
                    maidId, farmStillWork, mature, emptyFarmland, hasSeed);
        }
        if (!farmStillWork) {
            // Both FARM_STALL and FARM_LAST lose this maid's entry, so a later farm activation
            // starts stall comparison with no leftover history.
            SupportStallRegistry.FARM_STALL.remove(maidId);
            SupportStallRegistry.FARM_LAST.remove(maidId);
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} farm active 但没活可干（作物全未成熟/空耕地种完/无种子）→ 立即切idle过渡（0.5秒后开放轮换，可区分当前未结束 vs 下一个未激活）",
                    maidId);
            SenjuSchedulerState.transitionSupportToIdle(maid, maidId, activeUid, "farm没有可干农活（hasFarmWork=false）");
            return SupportActiveTaskMonitor.Outcome.FALL_THROUGH;
        }
        // Between multiples of 40 the task is kept without touching the stall maps, so stallCheck
        // gets at most one sample per 40 values of f_19797_.
        if ((maid.f_19797_ % 40) != 0) return SupportActiveTaskMonitor.Outcome.KEEP;

        int mature = SupportFarmDetectors.countMatureCropsAround(maid, SupportTaskActivation.SEARCH_RADIUS);
        int emptyFarmland = SupportFarmDetectors.countEmptyFarmlandsAround(maid, SupportTaskActivation.SEARCH_RADIUS);
        // The seed flag becomes 0 or 1 to fit the int array, so gaining or losing a plantable seed
        // changes the signal just as a count change does; e.g. {3, 5, 1} then {3, 5, 0} differ in
        // the last slot.
        int hasSeedI = SupportInventoryChecks.hasAnyPlantableSeedInInv(maid) ? 1 : 0;
        // The lambda formats the s that stallCheck hands it together with the values captured on
        // this call; the final string is the reason passed alongside.
        return SupportActiveTaskMonitor.stallCheck(maid, maidId, activeUid,
                new int[]{ mature, emptyFarmland, hasSeedI },
                SupportStallRegistry.FARM_STALL, SupportStallRegistry.FARM_LAST,
                s -> String.format("[Farm-Stall] hasFarmWork=true 但进度连续 %d 次无变化（matureCrops=%d, emptyFarmland=%d, hasSeed=%s）→ 疑似卡住（被开GUI/路径找不到/home限制）→ 主动让贤切idle过渡，让其他任务先试试",
                        s, mature, emptyFarmland, hasSeedI == 1),
                "farm卡住无进展≥2秒，主动让贤");
    }

    /**
     * sugar_cane 监控：判定 = {@link SupportFarmDetectors#hasSugarCaneWork}(maid, 12)。
     * <p>
     * stall 进度信号 = 高度≥2 的甘蔗数 + 可种甘蔗空位数 + 是否持有甘蔗。
     */
    static SupportActiveTaskMonitor.Outcome monitorSugarCane(EntityMaid maid, UUID maidId,
                                                              ResourceLocation activeUid, Player owner) {
        // 每 20 tick 打印一次分支命中日志
        if ((maid.f_19797_ % 20) == 0) {
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [Branch命中] sugar_cane即时完成判定 activeUid={}",
                    maidId, activeUid);
        }
        // Sugar cane uses SUGARCANE_SEARCH_RADIUS rather than SEARCH_RADIUS, and the same constant
        // feeds the diagnostics and the stall counts below, so all three cover one area.
        boolean scStillWork = SupportFarmDetectors.hasSugarCaneWork(maid, SupportTaskActivation.SUGARCANE_SEARCH_RADIUS);
        if ((maid.f_19797_ % 40) == 0) {
            int tallCane = SupportFarmDetectors.countTallSugarCaneAround(maid, SupportTaskActivation.SUGARCANE_SEARCH_RADIUS);
            int emptySlots = SupportFarmDetectors.countSugarCaneEmptySlotsAround(maid, SupportTaskActivation.SUGARCANE_SEARCH_RADIUS);
            // Holding Items.f_41909_ is logged here as a boolean and encoded as 0/1 for the stall
            // signal below.
            boolean hasCaneItem = SupportInventoryChecks.maidHasItem(maid, Items.f_41909_);
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [SugarCane-Diag] hasSugarCaneWork={}, tallCane(>=2)={}, emptyPlantableSlots={}, hasSugarCaneItem={}",
                    maidId, scStillWork, tallCane, emptySlots, hasCaneItem);
        }
        if (!scStillWork) {
            SupportStallRegistry.SUGARCANE_STALL.remove(maidId);
            SupportStallRegistry.SUGARCANE_LAST.remove(maidId);
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} sugar_cane active 但没活可干（无≥2格甘蔗/可种甘蔗空位种完/没甘蔗）→ 立即切idle过渡（0.5秒后开放轮换，可区分当前未结束 vs 下一个未激活）",
                    maidId);
            SenjuSchedulerState.transitionSupportToIdle(maid, maidId, activeUid, "sugar_cane没有可干农活（hasSugarCaneWork=false）");
            return SupportActiveTaskMonitor.Outcome.FALL_THROUGH;
        }
        // As in monitorFarm, only multiples of 40 reach stallCheck; other calls keep the task with
        // no stall update.
        if ((maid.f_19797_ % 40) != 0) return SupportActiveTaskMonitor.Outcome.KEEP;

        int tallCane = SupportFarmDetectors.countTallSugarCaneAround(maid, SupportTaskActivation.SUGARCANE_SEARCH_RADIUS);
        int emptySlots = SupportFarmDetectors.countSugarCaneEmptySlotsAround(maid, SupportTaskActivation.SUGARCANE_SEARCH_RADIUS);
        // A harvest that lowers tallCane, a planting that lowers emptySlots, or using up the held
        // item each alter one slot of the array handed to stallCheck.
        int hasCaneI = SupportInventoryChecks.maidHasItem(maid, Items.f_41909_) ? 1 : 0;
        return SupportActiveTaskMonitor.stallCheck(maid, maidId, activeUid,
                new int[]{ tallCane, emptySlots, hasCaneI },
                SupportStallRegistry.SUGARCANE_STALL, SupportStallRegistry.SUGARCANE_LAST,
                s -> String.format("[SugarCane-Stall] hasSugarCaneWork=true 但进度连续 %d 次无变化（tallCane=%d, emptySlots=%d, hasCane=%s）→ 疑似卡住（被开GUI canMove=false/路径找不到/home范围限制/距离太远）→ 主动让贤切idle过渡，让其他任务先试试",
                        s, tallCane, emptySlots, hasCaneI == 1),
                "sugar_cane卡住无进展≥2秒，主动让贤");
    }

    /**
     * melon 监控：判定 = {@link SupportFarmDetectors#hasMelonOrPumpkinFruit}(maid, 12)，
     * 进度信号 = 范围内西瓜/南瓜方块数。
     */
    static SupportActiveTaskMonitor.Outcome monitorMelon(EntityMaid maid, UUID maidId,
                                                          ResourceLocation activeUid, Player owner) {
        // 每 20 tick 打印一次分支命中日志
        if ((maid.f_19797_ % 20) == 0) {
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [Branch命中] melon即时完成判定 activeUid={}",
                    maidId, activeUid);
        }
        // The work test checks only presence, while the stall signal is a count, so breaking one
        // of several blocks keeps work true but moves the count, e.g. 4 to 3.
        boolean stillHasMelon = SupportFarmDetectors.hasMelonOrPumpkinFruit(maid, SupportTaskActivation.SEARCH_RADIUS);
        if ((maid.f_19797_ % 40) == 0) {
            int melonCnt = SupportFarmDetectors.countMelonPumpkinFruitAround(maid, SupportTaskActivation.SEARCH_RADIUS);
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [Melon-Diag] hasMelonPumpkin={}, melonPumpkinBlocks={}",
                    maidId, stillHasMelon, melonCnt);
        }
        // Reaching zero fruit blocks ends the task here directly, without going through
        // stallCheck.
        if (!stillHasMelon) {
            SupportStallRegistry.MELON_STALL.remove(maidId);
            SupportStallRegistry.MELON_LAST.remove(maidId);
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} melon active 但范围内已无西瓜/南瓜方块 → 立即切idle过渡（0.5秒后开放轮换，可区分当前未结束 vs 下一个未激活）",
                    maidId);
            SenjuSchedulerState.transitionSupportToIdle(maid, maidId, activeUid, "melon没有可干农活（范围内无西瓜/南瓜方块）");
            return SupportActiveTaskMonitor.Outcome.FALL_THROUGH;
        }
        if ((maid.f_19797_ % 40) != 0) return SupportActiveTaskMonitor.Outcome.KEEP;

        int melonCnt = SupportFarmDetectors.countMelonPumpkinFruitAround(maid, SupportTaskActivation.SEARCH_RADIUS);
        // A one-element signal: any change in melonCnt between samples, up or down, alters it.
        return SupportActiveTaskMonitor.stallCheck(maid, maidId, activeUid,
                new int[]{ melonCnt },
                SupportStallRegistry.MELON_STALL, SupportStallRegistry.MELON_LAST,
                s -> String.format("[Melon-Stall] hasMelonPumpkin=true 但方块数连续 %d 次无变化（melonBlocks=%d）→ 疑似卡住（被开GUI/路径找不到/home限制/斧头没装备）→ 主动让贤切idle过渡，让其他任务先试试",
                        s, melonCnt),
                "melon卡住无进展≥2秒，主动让贤");
    }

    /**
     * cocoa 监控：判定 = {@link SupportFarmDetectors#hasCocoaWork}(maid, 12)，
     * 进度信号 = 范围内成熟可可数。
     */
    static SupportActiveTaskMonitor.Outcome monitorCocoa(EntityMaid maid, UUID maidId,
                                                          ResourceLocation activeUid, Player owner) {
        // 每 20 tick 打印一次分支命中日志
        if ((maid.f_19797_ % 20) == 0) {
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [Branch命中] cocoa即时完成判定 activeUid={}",
                    maidId, activeUid);
        }
        // Work test and stall count are separate detector calls, hasCocoaWork and
        // countMatureCocoaAround, both over SEARCH_RADIUS.
        boolean stillHasCocoa = SupportFarmDetectors.hasCocoaWork(maid, SupportTaskActivation.SEARCH_RADIUS);
        if ((maid.f_19797_ % 40) == 0) {
            int mature = SupportFarmDetectors.countMatureCocoaAround(maid, SupportTaskActivation.SEARCH_RADIUS);
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [Cocoa-Diag] hasMatureCocoa={}, matureCocoa(age=MAX_AGE)={}",
                    maidId, stillHasCocoa, mature);
        }
        if (!stillHasCocoa) {
            SupportStallRegistry.COCOA_STALL.remove(maidId);
            SupportStallRegistry.COCOA_LAST.remove(maidId);
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} cocoa active 但范围内已无成熟可可 → 立即切idle过渡（0.5s冷却，等下一次催熟/出现MAX_AGE可可丛时激活池会重新挑）",
                    maidId);
            SenjuSchedulerState.transitionSupportToIdle(maid, maidId, activeUid, "cocoa没有可干农活（范围内无成熟可可 MAX_AGE）");
            return SupportActiveTaskMonitor.Outcome.FALL_THROUGH;
        }
        if ((maid.f_19797_ % 40) != 0) return SupportActiveTaskMonitor.Outcome.KEEP;

        // Picking one pod, e.g. 6 to 5, or a new pod ripening changes this count; only an
        // unchanged count across samples counts toward a stall.
        int mature = SupportFarmDetectors.countMatureCocoaAround(maid, SupportTaskActivation.SEARCH_RADIUS);
        return SupportActiveTaskMonitor.stallCheck(maid, maidId, activeUid,
                new int[]{ mature },
                SupportStallRegistry.COCOA_STALL, SupportStallRegistry.COCOA_LAST,
                s -> String.format("[Cocoa-Stall] hasMatureCocoa=true 但成熟可可数连续 %d 次无变化（matureCocoa=%d）→ 疑似卡住（被开GUI canMove=false/路径找不到/home范围限制/丛林木太高）→ 主动让贤切idle过渡，让其他任务先试试",
                        s, mature),
                "cocoa卡住无进展≥2秒，主动让贤");
    }

    /**
     * mining 监控：判定 = 该任务激活配置的 {@code test(maid, owner)}（无配置视为没活），
     * 进度信号 = {@link SupportJobDetectors#countMinableExposedOresAround}(maid, 12) 的可挖矿石数。
     */
    static SupportActiveTaskMonitor.Outcome monitorMining(EntityMaid maid, UUID maidId,
                                                           ResourceLocation activeUid, Player owner) {
        // 每 20 tick 打印一次分支命中日志
        if ((maid.f_19797_ % 20) == 0) {
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [Branch命中] mining挖矿即时完成判定 activeUid={}",
                    maidId, activeUid);
        }
        // Mining takes its verdict from the activation config for activeUid rather than a block
        // detector; a null config counts as no work and sends the maid to idle.
        SupportTaskActivation.Entry cfg = SupportTaskActivation.getConfig(activeUid);
        // owner is passed to cfg.test, the only place any monitor uses it.
        boolean stillOk = cfg != null && cfg.test(maid, owner);
        // The logged ore count comes from countMinableExposedOresAround, independent of cfg.test,
        // so the log can show ores above zero with hasMiningWork false, or the reverse.
        if ((maid.f_19797_ % 40) == 0) {
            int ores = SupportJobDetectors.countMinableExposedOresAround(maid, SupportTaskActivation.SEARCH_RADIUS);
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [Mining-Diag] hasMiningWork={}, minableExposedOres={}（水平12三级裁剪/垂直上5下5，AutoMinerConfig 硬编码常量）",
                    maidId, stillOk, ores);
        }
        if (!stillOk) {
            SupportStallRegistry.MINING_STALL.remove(maidId);
            SupportStallRegistry.MINING_LAST.remove(maidId);
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} mining active 但没活可干 → 立即切idle过渡",
                    maidId);
            SenjuSchedulerState.transitionSupportToIdle(maid, maidId, activeUid, "mining没有可干农活（cfg.test=false）");
            return SupportActiveTaskMonitor.Outcome.FALL_THROUGH;
        }
        if ((maid.f_19797_ % 40) != 0) return SupportActiveTaskMonitor.Outcome.KEEP;

        // The stall signal is the ore count alone, so while cfg.test stays true, only a steady
        // count across samples pushes stallCheck toward giving up.
        int ores = SupportJobDetectors.countMinableExposedOresAround(maid, SupportTaskActivation.SEARCH_RADIUS);
        return SupportActiveTaskMonitor.stallCheck(maid, maidId, activeUid,
                new int[]{ ores },
                SupportStallRegistry.MINING_STALL, SupportStallRegistry.MINING_LAST,
                s -> String.format("[Mining-Stall] hasMiningWork=true 但进度连续 %d 次无变化（minableExposedOres=%d，水平12/垂直5）→ 疑似卡住 → 主动让贤切idle过渡",
                        s, ores),
                "mining卡住无进展≥2秒，主动让贤");
    }
}
