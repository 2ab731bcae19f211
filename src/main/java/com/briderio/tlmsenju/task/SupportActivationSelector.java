/*
 * Picks which yellow-marked (SECONDARY) support task a maid should run and switches her to it, or
 * adopts one she is already running. claimOrActivate is the entry point: it gives up on an empty
 * pool or a refused switch, adopts the current task if it is itself a yellow pool task, and waits
 * while ACTIVE_SUPPORT already holds a task. Otherwise activateNext filters the pool, orders the
 * survivors, re-checks each in that order and takes the first that passes. Each path that takes a
 * task records it in the per-maid maps of SenjuSchedulerState, and only a full activation also
 * records ROUND_DONE and the delayed-equip deadline.
 */
package com.briderio.tlmsenju.task;

import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.briderio.tlmsenju.task.compat.PlayerReviveCompat;
import com.briderio.tlmsenju.task.compat.Scg2Compat;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * 辅助任务「条件触发激活」选择器。
 * <p>
 * pool 非空时：若当前任务本身就是用户点黄（SECONDARY）的辅助任务则直接接管；
 * 若没有活跃辅助任务，则构建候选集 → 排序（honey 置顶 / 本轮未执行优先）→ 点黄持续检测
 * → 装备 → 切换 → 更新 ACTIVE_SUPPORT/LAST_DONE/ROUND_DONE/PENDING_SUPPORT_EQUIP_UNTIL。
 * </p>
 */
final class SupportActivationSelector {

    /**
     * Holds only static methods, so it is never instantiated.
     */
    private SupportActivationSelector() {}

    /**
     * pool 非空主路径：根据 current task / activeUid 决定是「接管」还是「触发新激活」。
     */
    static void claimOrActivate(EntityMaid maid, UUID maidId, TaskPriorityData data,
                                IMaidTask current, Player owner, List<ResourceLocation> pool) {
        // With no pool there is nothing to adopt or activate, so both the takeover and the
        // activation paths are skipped.
        if (pool.isEmpty()) {
            return;
        }
        // The switcher gate is checked before any state is read. A maid it refuses, on this call,
        // gets neither a takeover nor a new activation.
        if (!SenjuTaskSwitcher.canSwitch(maidId, maid)) {
            return;
        }
        // A non-null value means a support task was adopted or activated earlier and has not yet
        // been cleared from this map.
        ResourceLocation activeUid = SenjuSchedulerState.ACTIVE_SUPPORT.get(maidId);
        // The takeover only applies while no support task is recorded. Once ACTIVE_SUPPORT is set,
        // this branch is skipped even if the current task changes.
        if (activeUid == null && current != null && current.getUid() != null) {
                        ResourceLocation curUid = current.getUid();
            // Pool membership is tested by path through containsByPath, while the yellow state is
            // looked up with the current task's own uid.
            if (SenjuTaskSwitcher.containsByPath(pool, curUid)
                    && data.isSecondary(curUid)) {
                // 当前任务本身就是用户点黄的辅助任务 → 直接接管，记录激活时间后立即返回。
                SenjuSchedulerState.LOGGER.info("[TLM senju] {} 接过来用户激活的辅助任务 {} (state=SECONDARY)", maidId, curUid.m_135815_());
                SenjuSchedulerState.ACTIVE_SUPPORT.put(maidId, curUid);
                // If the user's activation time was recorded, it becomes the start time. Otherwise
                // the maid's current tick is used, so ACTIVE_SUPPORT_START is never left unset
                // after a takeover.
                java.lang.Long activatedAt = data.getActivatedAt(curUid);
                SenjuSchedulerState.ACTIVE_SUPPORT_START.put(maidId, activatedAt != null ? activatedAt : (long) maid.f_19797_);
                // A takeover writes the uid to LAST_DONE but leaves LAST_DONE_PER_MAID, ROUND_DONE
                // and the pending-equip maps untouched. Those are only written by a full
                // activation.
                SenjuSchedulerState.LAST_DONE.put(maidId, curUid);
                SenjuSchedulerState.LOGGER.info("[TLM senju] {} → 接过来完成（active={}, START={}）→ 立刻 RETURN", maidId, curUid.m_135815_(), SenjuSchedulerState.ACTIVE_SUPPORT_START.get(maidId));
                return;
            }
        }
        // An existing active support task blocks new activation until it is cleared from
        // ACTIVE_SUPPORT.
        if (activeUid != null) {
            // 已有活跃辅助任务，本轮不触发新激活。
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} activeUid={} 已存在 → 本轮跳过新任务激活（等下 tick 的即时完成判定）", maidId, activeUid.m_135815_());
            return;
        }
        // Reached only when the pool is non-empty, the switch is allowed and no support task is
        // recorded or adopted.
        activateNext(maid, maidId, data, current, owner, pool);
    }

    /**
     * Runs in three steps: filter the pool into candidates, order them, then walk that order
     * re-checking work until one passes. On success it switches the task and records the
     * activation. On any early return, nothing in the scheduler state is changed, apart from a
     * possible ROUND_DONE reset.
     */
    private static void activateNext(EntityMaid maid, UUID maidId, TaskPriorityData data,
                                     IMaidTask current, Player owner, List<ResourceLocation> pool) {
                SenjuSchedulerState.LOGGER.info("[TLM senju] {} === 条件触发激活：pool={}(count={}), activeUid=null, current={} ===", maidId, pool, pool.size(), current != null ? current.getUid() : "null");

        // 步骤 A: 筛选点黄（SECONDARY）且激活条件满足、任务可用的候选
        java.util.List<ResourceLocation> candidates = new java.util.ArrayList<>();
        // Maps each candidate path to {cfg, task, uid}, so step C can reuse the lookup without
        // calling findTask again. Note the key is the path alone, not the namespace.
        java.util.Map<String, Object[]> candidateMeta = new java.util.HashMap<>();

        // Counts yellow entries that got past the SECONDARY filter. It is used only to tell, in
        // the empty-candidates log, "nothing marked" from "marked but blocked".
        int yellowCount = 0;
        for (ResourceLocation uid : pool) {
                        if (!data.isSecondary(uid)) {
                // 未点黄（非 SECONDARY）不参与条件触发
                SenjuSchedulerState.LOGGER.info("[TLM senju]   SKIP {} (未勾黄/非SECONDARY，不参与条件触发激活)", uid.m_135815_());
                continue;
            }
                        yellowCount++;
            // 与当前正在执行的任务同路径 → 跳过
            boolean sameTaskRunning = current != null && current.getUid() != null
                                && uid.m_135815_().equals(current.getUid().m_135815_());
            // Compares paths only. A pool uid in any namespace is skipped when the running task
            // has the same path.
            if (sameTaskRunning) {
                SenjuSchedulerState.LOGGER.info("[TLM senju]   SKIP {} (已在执行中/current.path==uid.path, curNs={})",
                        uid.m_135815_(), current.getUid().m_135827_());
                continue;
            }

            // 激活条件检查（cfg 不存在 = 勾黄即可激活；存在则需 test 通过）
            SupportTaskActivation.Entry cfg = SupportTaskActivation.getConfig(uid);
            // A task with no registered activation entry passes this stage on its yellow mark
            // alone, and cfg stays null for the later steps.
            if (cfg == null) {
                SenjuSchedulerState.LOGGER.info("[TLM senju]   {} → 未注册激活条件，默认放行（勾黄即可激活）", uid.m_135815_());
            } else {
                if (!cfg.test(maid, owner)) {
                    SenjuSchedulerState.LOGGER.info("[TLM senju]   SKIP {} (激活条件没满足 cfg.test=false)", uid.m_135815_());
                    continue;
                }
                SenjuSchedulerState.LOGGER.info("[TLM senju]   {} → 激活条件✓", uid.m_135815_());
            }
            // 先按原 namespace 查找任务，找不到再依次尝试 touhou_little_maid / touhoulittlemaid 命名空间
            ResourceLocation canonicalUid = uid;
            // Tries the uid as given, then touhou_little_maid, then touhoulittlemaid. For example,
            // "x:farm" is tried as x:farm, then touhou_little_maid:farm, then
            // touhoulittlemaid:farm. A namespace equal to the one being tried is not retried.
            java.util.Optional<? extends IMaidTask> optT = com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager.findTask(canonicalUid);
            if (optT.isEmpty() && !"touhou_little_maid".equals(uid.m_135827_())) {
                canonicalUid = new ResourceLocation("touhou_little_maid", uid.m_135815_());
                optT = com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager.findTask(canonicalUid);
            }
            if (optT.isEmpty() && !"touhoulittlemaid".equals(uid.m_135827_())) {
                canonicalUid = new ResourceLocation("touhoulittlemaid", uid.m_135815_());
                optT = com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager.findTask(canonicalUid);
            }
            // The candidate list and meta keep the original uid. canonicalUid only serves the
            // lookup.
            IMaidTask task = optT.orElse(null);
            if (task == null) {
                SenjuSchedulerState.LOGGER.info("[TLM senju]   SKIP {} (TaskManager.findTask 返回 null)", uid.m_135815_());
                continue;
            }
            // isEnable is evaluated once, during filtering, and not again in step C.
            if (!task.isEnable(maid)) {
                SenjuSchedulerState.LOGGER.info("[TLM senju]   SKIP {} (isEnable=false)", uid.m_135815_());
                continue;
            }
            // The pool order is preserved here, and the sort below decides the final order.
            candidates.add(uid);
            candidateMeta.put(uid.m_135815_(), new Object[]{cfg, task, uid});
            SenjuSchedulerState.LOGGER.info("[TLM senju]   {} → 入围候选集（等全部评估完按LAST_DONE最旧优先）",
                    uid.m_135815_());
        }

        // No candidate means no switch and no state change this call, so the next call filters
        // again from scratch.
        if (candidates.isEmpty()) {
            if (yellowCount == 0) {
                SenjuSchedulerState.LOGGER.info("[TLM senju]   没有任何勾黄(SECONDARY)的辅助任务 → 保持 idle 等待玩家勾黄");
            } else {
                SenjuSchedulerState.LOGGER.info("[TLM senju]   所有勾黄的辅助任务激活条件都没满足 → 保持 idle，等待场景/物品改变后重新触发");
            }
            return;
        }

        // 步骤 B: 本轮轮询排序
        //   1. honey 置顶
        //   2. 本轮未执行过的优先（grp=0）
        //   3. 同档用 hash 打散
        //   候选全部在本轮执行过 → 清空 ROUND_DONE 开始下一轮
        java.util.Set<ResourceLocation> roundDone = SenjuSchedulerState.ROUND_DONE_PER_MAID.computeIfAbsent(
                maidId, k -> java.util.concurrent.ConcurrentHashMap.newKeySet());
        // Checks whether every current candidate is already in ROUND_DONE. Entries for tasks that
        // are no longer candidates do not stop the reset.
        boolean allDone = true;
        for (ResourceLocation u : candidates) {
            if (!roundDone.contains(u)) { allDone = false; break; }
        }
        // With candidates {farm, honey} and ROUND_DONE {farm, honey, snow}, all are done, so the
        // set is cleared, snow included, and both candidates fall back into group 0.
        if (allDone && candidates.size() > 0) {
            roundDone.clear();
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} 本轮 [候选集共{}个任务] 全部执行完毕 → 清空 ROUND_DONE 开启下一轮", maidId, candidates.size());
        }
        List<Object[]> ranked = new java.util.ArrayList<>(candidates.size());
        for (ResourceLocation uid : candidates) {
            // Group 0 means the task has not run in the current round, and group 1 means it has.
            // Lower sorts first.
            int grp = roundDone.contains(uid) ? 1 : 0;
            ranked.add(new Object[]{uid, grp});
        }
        // The sort order is: a "honey" path first, then group 0 before group 1, then a salted
        // hash. For example, honey(grp 1), farm(grp 0) and snow(grp 1) order as honey, farm, snow,
        // with the last place decided by the hash if several share a group.
        ranked.sort((a, b) -> {
            ResourceLocation ua = (ResourceLocation) a[0];
            ResourceLocation ub = (ResourceLocation) b[0];
            int pa = "honey".equals(ua.m_135815_()) ? 0 : 1;
            int pb = "honey".equals(ub.m_135815_()) ? 0 : 1;
            int cp = Integer.compare(pa, pb);
            if (cp != 0) return cp;
            int ga = (int) a[1]; int gb = (int) b[1];
            int c = Integer.compare(ga, gb);
            if (c != 0) return c;
            // 同档 hash 打散
            long tieSalt = (long) maidId.hashCode() ^ ((long) maid.f_19797_ << 16);
            // Masking off the sign bit makes both keys non-negative before Long.compare.
            long ha = (ua.hashCode() ^ tieSalt) & 0x7FFFFFFFFFFFFFFFL;
            long hb = (ub.hashCode() ^ tieSalt) & 0x7FFFFFFFFFFFFFFFL;
            return Long.compare(ha, hb);
        });

        // 步骤 C: 点黄持续检测 —— 按排序逐个检测，不通过则从候选集移除并取下一个
        ResourceLocation chosen = null;
        SupportTaskActivation.Entry chosenCfg = null;
        IMaidTask chosenTask = null;
        // Walk the sorted list and take the first candidate that passes. cfg.test runs again here
        // on top of step A, together with a per-task "is there work" check. A failing entry is
        // removed from both ranked and candidates, so the log at the end lists only what was left.
        while (!ranked.isEmpty()) {
            // The head of ranked is always the best remaining candidate, because failed entries
            // are removed from the front.
            ResourceLocation uid = (ResourceLocation) ranked.get(0)[0];
            String p = uid.m_135815_();
            // The meta entry always exists here, since ranked was built only from uids that were
            // put into candidateMeta.
            Object[] meta = candidateMeta.get(p);
            SupportTaskActivation.Entry cfg = (SupportTaskActivation.Entry) meta[0];
            IMaidTask task = (IMaidTask) meta[1];
            // 通用激活条件
            boolean pass = cfg == null || cfg.test(maid, owner);
            // 按任务补充检测是否有活可干
            switch (p) {
                // Each known path adds its own work check on top of cfg.test. A path with no case
                // keeps the result of cfg.test alone, and passes outright when cfg is null.
                case "farm" -> { pass = pass && SupportFarmDetectors.hasFarmWork(maid, SupportTaskActivation.SEARCH_RADIUS); }
                case "sugar_cane" -> { pass = pass && SupportFarmDetectors.hasSugarCaneWork(maid, SupportTaskActivation.SUGARCANE_SEARCH_RADIUS); }
                case "melon" -> { pass = pass && SupportFarmDetectors.hasMelonOrPumpkinFruit(maid, SupportTaskActivation.SEARCH_RADIUS); }
                case "cocoa" -> { pass = pass && SupportFarmDetectors.hasCocoaWork(maid, SupportTaskActivation.SEARCH_RADIUS); }
                // The hive count and the bottle check are only logged. The outcome depends on cfg
                // and hasHoneyWork.
                case "honey" -> {
                    int hives = SupportChoreDetectors.countHoneyHivesAround(maid, SupportTaskActivation.SEARCH_RADIUS);
                    boolean hasBottle = SupportInventoryChecks.maidHasItem(maid, net.minecraft.world.item.Items.f_42590_);
                    pass = pass && SupportChoreDetectors.hasHoneyWork(maid, SupportTaskActivation.SEARCH_RADIUS);
                    SenjuSchedulerState.LOGGER.info("[TLM senju] {} [Honey-Yellow] hasHoneyWork={}, honeyedHives={}, hasGlassBottle={} → {}",
                            maidId, SupportChoreDetectors.hasHoneyWork(maid, SupportTaskActivation.SEARCH_RADIUS), hives, hasBottle, pass ? "✓ 通过" : "✗ 跳过");
                }
                case "grass" -> {
                    // The block count is only for the log line. The pass result comes from
                    // hasGrassWork.
                    int grasses = SupportScanHelper.countBlocksAround(maid, SupportChoreDetectors::isGrassTargetBlock, SupportTaskActivation.SEARCH_RADIUS);
                    pass = pass && SupportChoreDetectors.hasGrassWork(maid, SupportTaskActivation.SEARCH_RADIUS);
                    SenjuSchedulerState.LOGGER.info("[TLM senju] {} [Grass-Yellow] hasGrassWork={}, targetGrassBlocks={} → {}",
                            maidId, SupportChoreDetectors.hasGrassWork(maid, SupportTaskActivation.SEARCH_RADIUS), grasses, pass ? "✓ 通过" : "✗ 跳过");
                }
                case "torch" -> {
                    // darkSpot and hasTorch are only logged. hasTorchWork alone adds to the pass
                    // result.
                    boolean dark = SupportChoreDetectors.hasTorchPlaceableDarkSpot(maid, SupportTaskActivation.TORCH_SEARCH_RADIUS);
                    boolean hasTorch = SupportInventoryChecks.maidHasItem(maid, net.minecraft.world.item.Items.f_42000_);
                    pass = pass && SupportChoreDetectors.hasTorchWork(maid, SupportTaskActivation.TORCH_SEARCH_RADIUS);
                    SenjuSchedulerState.LOGGER.info("[TLM senju] {} [Torch-Yellow] hasTorchWork={}, darkSpot={}, hasTorch={} → {}",
                            maidId, SupportChoreDetectors.hasTorchWork(maid, SupportTaskActivation.TORCH_SEARCH_RADIUS), dark, hasTorch, pass ? "✓ 通过" : "✗ 跳过");
                }
                case "snow" -> {
                    // Counts blocks whose description id contains "snow", for logging only.
                    // hasSnowWork decides the pass.
                    int snows = SupportScanHelper.countBlocksAround(maid, b -> b.m_7705_().contains("snow"), SupportTaskActivation.SEARCH_RADIUS);
                    pass = pass && SupportChoreDetectors.hasSnowWork(maid, SupportTaskActivation.SEARCH_RADIUS);
                    SenjuSchedulerState.LOGGER.info("[TLM senju] {} [Snow-Yellow] hasSnowWork={}, snowBlocks={} → {}",
                            maidId, SupportChoreDetectors.hasSnowWork(maid, SupportTaskActivation.SEARCH_RADIUS), snows, pass ? "✓ 通过" : "✗ 跳过");
                }
                case "feed" -> {
                    // Owner food level and feedable-food presence are only logged. hasFeedWork
                    // gates the task.
                    int foodLv = SupportAnimalDetectors.ownerFoodLevel(owner);
                    boolean hasFeedable = SupportAnimalDetectors.hasFeedableFood(maid, owner);
                    pass = pass && SupportAnimalDetectors.hasFeedWork(maid, owner);
                    SenjuSchedulerState.LOGGER.info("[TLM senju] {} [Feed-Yellow] hasFeedWork={}, ownerFoodLevel={}, hasFeedableFood={} → {}",
                            maidId, SupportAnimalDetectors.hasFeedWork(maid, owner), foodLv, hasFeedable, pass ? "✓ 通过" : "✗ 跳过");
                }
                case "shears" -> {
                    // The sheep count and the shears check feed only the log. hasShearsWork
                    // decides.
                    int sheeps = SupportAnimalDetectors.countEntitiesAround(maid, e -> e instanceof net.minecraft.world.entity.animal.Sheep, SupportTaskActivation.SEARCH_RADIUS);
                    boolean hasShears = SupportInventoryChecks.maidHasItem(maid, net.minecraft.world.item.Items.f_42574_);
                    pass = pass && SupportAnimalDetectors.hasShearsWork(maid, SupportTaskActivation.SEARCH_RADIUS);
                    SenjuSchedulerState.LOGGER.info("[TLM senju] {} [Shears-Yellow] hasShearsWork={}, sheepCount={}, hasShears={} → {}",
                            maidId, SupportAnimalDetectors.hasShearsWork(maid, SupportTaskActivation.SEARCH_RADIUS), sheeps, hasShears, pass ? "✓ 通过" : "✗ 跳过");
                }
                case "milk" -> {
                    // The cow count and the bucket check feed only the log. hasMilkWork decides.
                    int cows = SupportAnimalDetectors.countEntitiesAround(maid, e -> e instanceof net.minecraft.world.entity.animal.Cow, SupportTaskActivation.SEARCH_RADIUS);
                    boolean hasBucket = SupportInventoryChecks.maidHasItem(maid, net.minecraft.world.item.Items.f_42446_);
                    pass = pass && SupportAnimalDetectors.hasMilkWork(maid, SupportTaskActivation.SEARCH_RADIUS);
                    SenjuSchedulerState.LOGGER.info("[TLM senju] {} [Milk-Yellow] hasMilkWork={}, cowCount={}, hasBucket={} → {}",
                            maidId, SupportAnimalDetectors.hasMilkWork(maid, SupportTaskActivation.SEARCH_RADIUS), cows, hasBucket, pass ? "✓ 通过" : "✗ 跳过");
                }
                case "feed_animal" -> {
                    // The weapon check and the animal count are only logged. hasFeedAnimalWork
                    // gates the task.
                    boolean hasWeapon = SupportInventoryChecks.maidHasAttackWeapon(maid);
                    int feedable = SupportAnimalDetectors.countFeedableAnimals(maid, SupportTaskActivation.SEARCH_RADIUS);
                    pass = pass && SupportAnimalDetectors.hasFeedAnimalWork(maid, SupportTaskActivation.SEARCH_RADIUS);
                    SenjuSchedulerState.LOGGER.info("[TLM senju] {} [FeedAnimal-Yellow] hasFeedAnimalWork={}, feedableAnimals={}, maidHasWeapon={} → {}",
                            maidId, SupportAnimalDetectors.hasFeedAnimalWork(maid, SupportTaskActivation.SEARCH_RADIUS), feedable, hasWeapon, pass ? "✓ 通过" : "✗ 跳过");
                }
                case "extinguishing" -> {
                    // The fire count and the extinguisher-keyword check are only logged.
                    // hasExtinguishingWork decides.
                    int fires = SupportChoreDetectors.countFireAround(maid, SupportTaskActivation.SEARCH_RADIUS);
                    boolean hasEx = SupportInventoryChecks.maidHasItemByRegistryKeyword(maid, "extinguisher");
                    pass = pass && SupportChoreDetectors.hasExtinguishingWork(maid, SupportTaskActivation.SEARCH_RADIUS);
                    SenjuSchedulerState.LOGGER.info("[TLM senju] {} [Extinguishing-Yellow] hasExtinguishWork={}, fireBlocks={}, hasExtinguisher={} → {}",
                            maidId, SupportChoreDetectors.hasExtinguishingWork(maid, SupportTaskActivation.SEARCH_RADIUS), fires, hasEx, pass ? "✓ 通过" : "✗ 跳过");
                }
                case "woodcutting" -> {
                    // The log count is only for logging. hasChoppableLogWithin decides.
                    int logs = SupportJobDetectors.countChoppableLogsAround(maid, SupportTaskActivation.SEARCH_RADIUS);
                    pass = pass && SupportJobDetectors.hasChoppableLogWithin(maid, SupportTaskActivation.SEARCH_RADIUS);
                    SenjuSchedulerState.LOGGER.info("[TLM senju] {} [Woodcutting-Yellow] hasWoodcuttingWork={}, choppableLogs={}（Cocoa兼容丛林原木已排除）→ {}",
                            maidId, SupportJobDetectors.hasChoppableLogWithin(maid, SupportTaskActivation.SEARCH_RADIUS), logs, pass ? "✓ 通过" : "✗ 跳过");
                }
                case "mining" -> {
                    // The ore count is only for logging. hasMinableOreWithin decides.
                    int ores = SupportJobDetectors.countMinableExposedOresAround(maid, SupportTaskActivation.SEARCH_RADIUS);
                    pass = pass && SupportJobDetectors.hasMinableOreWithin(maid, SupportTaskActivation.SEARCH_RADIUS);
                    SenjuSchedulerState.LOGGER.info("[TLM senju] {} [Mining-Yellow] hasMiningWork={}, minableExposedOres={}（水平12/垂直5）→ {}",
                            maidId, SupportJobDetectors.hasMinableOreWithin(maid, SupportTaskActivation.SEARCH_RADIUS), ores, pass ? "✓ 通过" : "✗ 跳过");
                }
                // Both paths share the same bleeding-player check and the same skip label.
                case "revive_player", "support" -> {
                    // 周围 16 格内有倒地流血的玩家才通过
                    boolean down = PlayerReviveCompat.hasBleedingPlayerWithin(maid, PlayerReviveCompat.REVIVE_SEARCH_RADIUS);
                    pass = pass && down;
                    SenjuSchedulerState.LOGGER.info("[TLM senju] {} [Revive-Yellow] task={} hasBleedingPlayer={} → {}",
                            maidId, p, down, pass ? "✓ 通过" : "✗ 跳过");
                }
                case "medic_heal" -> {
                    // 需要同时满足：背包有医疗物品、附近有受伤友军
                    boolean medicItem = Scg2Compat.hasMedicItem(maid);
                    boolean wounded = Scg2Compat.hasWoundedFriendly(maid);
                    pass = pass && medicItem && wounded;
                    SenjuSchedulerState.LOGGER.info("[TLM senju] {} [Medic-Yellow] hasMedicItem={}, hasWoundedFriendly={} → {}",
                            maidId, medicItem, wounded, pass ? "✓ 通过" : "✗ 跳过");
                }
                case "board_games" -> {
                    // 周围 12 格内需有未被占用的棋盘游戏
                    int freeBoards = SupportJobDetectors.countFreeBoardGames(maid, SupportTaskActivation.SEARCH_RADIUS);
                    // At least one free board is required. Zero fails the task even when cfg
                    // passes.
                    pass = pass && freeBoards > 0;
                    SenjuSchedulerState.LOGGER.info("[TLM senju] {} [BoardGame-Yellow] freeBoards={} → {}",
                            maidId, freeBoards, pass ? "✓ 通过" : "✗ 跳过");
                }
            }
            // The first passing candidate in the sorted order wins, and any later entries are
            // never tested this call.
            if (pass) {
                chosen = uid;
                chosenCfg = cfg;
                chosenTask = task;
                break;
            }
            // 跳过原因日志标签
            String skipName;
            // The label only tags the skip log. Paths with no case fall into Generic.
            switch (p) {
                case "farm" -> skipName = "[Farm-YellowSkip]";
                case "sugar_cane" -> skipName = "[SugarCane-YellowSkip]";
                case "melon" -> skipName = "[Melon-YellowSkip]";
                case "cocoa" -> skipName = "[Cocoa-YellowSkip]";
                case "honey" -> skipName = "[Honey-YellowSkip]";
                case "grass" -> skipName = "[Grass-YellowSkip]";
                case "torch" -> skipName = "[Torch-YellowSkip]";
                case "snow" -> skipName = "[Snow-YellowSkip]";
                case "feed" -> skipName = "[Feed-YellowSkip]";
                case "shears" -> skipName = "[Shears-YellowSkip]";
                case "milk" -> skipName = "[Milk-YellowSkip]";
                case "feed_animal" -> skipName = "[FeedAnimal-YellowSkip]";
                case "extinguishing" -> skipName = "[Extinguishing-YellowSkip]";
                case "woodcutting" -> skipName = "[Woodcutting-YellowSkip]";
                case "mining" -> skipName = "[Mining-YellowSkip]";
                case "revive_player", "support" -> skipName = "[Revive-YellowSkip]";
                case "medic_heal" -> skipName = "[Medic-YellowSkip]";
                case "board_games" -> skipName = "[BoardGame-YellowSkip]";
                default -> skipName = "[Generic-YellowSkip]";
            }
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} {} 点黄持续检测未通过 → 从候选集移除，继续取下一个（剩余 {} 个候选）", maidId, skipName, ranked.size() - 1);
            // 移除队首，下一轮取新的队首
            ranked.remove(0);
            candidates.remove(uid);
        }

        // Every candidate failed its re-check, so no switch happens and no scheduler state is
        // written.
        if (chosen == null) {
                        SenjuSchedulerState.LOGGER.info("[TLM senju] {} 候选集按 LAST_DONE 全部跑完后，点黄持续检测没有一个通过 → 保持 idle", maidId);
            return;
        }
        {
            // After a break, ranked still holds the chosen uid at its head plus every untested
            // entry after it. Failed entries were removed, so the log shows what remained.
            List<String> candLog = new java.util.ArrayList<>();
            for (Object[] o : ranked) candLog.add(((ResourceLocation) o[0]).m_135815_() + "(grp=" + o[1] + ")");
            SenjuSchedulerState.LOGGER.info("[TLM senju]   候选集排序：[{}] → 点黄持续检测通过 → {}", String.join(", ", candLog), chosen.m_135815_());
        }

        SenjuSchedulerState.LOGGER.info("[TLM senju]   ★ ACTIVATE {} ✓（条件触发式+候选集LAST_DONE排序 + 点黄持续检测通过，v1.5.46）",
                chosen.m_135815_());

        // 激活的不是钓鱼任务时，若女仆正骑乘则先下来
        if (!"fishing".equals(chosen.m_135815_())) {
            // Dismounting happens before the switch for every task except fishing, which may
            // instead ride a boat at the end.
            SenjuFishingRideHandler.dismountIfRidden(maid, maidId);
        }

        // 手摇任务激活前先回收工作范围内的空坐垫椅；被拦截时本轮不切换任务
        if ("hand_crank_task".equals(chosen.m_135815_())
                    && com.briderio.tlmsenju.task.compat.HandCrankCushionFetcher.tryInterceptActivation(
                            maid, maidId)) {
                        // Reached only when the fetcher intercepts. Because no state has been
                        // written, the next call runs activation again and can re-choose this task
                        // once the intercept stops blocking.
                        SenjuSchedulerState.LOGGER.info("[TLM senju] {} [HandCrank-Fetch] 激活前置门拦截：先回收工作范围内的空坐垫椅，本轮不切换任务", maidId);
            return;
        }

        // 从背包装备任务所需物品
        if (chosenCfg != null) SenjuWeaponManager.equipFromInventory(maid, chosenCfg, chosen);

        // The switch happens after the equipment step. All activation bookkeeping below is written
        // only after it.
        SenjuTaskSwitcher.doSwitch(maidId, maid, chosenTask, "condition-triggered support activation");
        // This task now counts as active, so later claimOrActivate calls return early until it is
        // cleared.
        SenjuSchedulerState.ACTIVE_SUPPORT.put(maidId, chosen);
        SenjuSchedulerState.ACTIVE_SUPPORT_START.put(maidId, (long) maid.f_19797_);
        // 激活时即以当前 tick 记录 LAST_DONE
                Map<ResourceLocation, Long> perMaid =
                SenjuSchedulerState.LAST_DONE_PER_MAID.computeIfAbsent(maidId, k -> new java.util.concurrent.ConcurrentHashMap<>());
        // Stores this activation's tick for the chosen uid, in a map created on first use for each
        // maid.
        perMaid.put(chosen, (long) maid.f_19797_);
        SenjuSchedulerState.LAST_DONE.put(maidId, chosen);
        // 标记本轮已执行 → 下次排序推到后面
        // Marking the task done pushes it into grp 1 on the next sort, until the whole round
        // resets.
        SenjuSchedulerState.ROUND_DONE_PER_MAID.computeIfAbsent(
                maidId, k -> java.util.concurrent.ConcurrentHashMap.newKeySet()).add(chosen);
        // Schedules a follow-up equip for this task 10 ticks later. For example, activating at
        // tick 1200 sets the deadline to 1210.
        SenjuSchedulerState.PENDING_SUPPORT_EQUIP_UNTIL.put(maidId, maid.f_19797_ + 10L);
        SenjuSchedulerState.PENDING_SUPPORT_EQUIP_TASK.put(maidId, chosen);
        SenjuSchedulerState.LOGGER.info("[TLM senju] {} ★ 调度辅助任务装备 → {} (延迟 10 ticks)", maidId, chosen.m_135815_());

        // 钓鱼任务：尝试骑船钓鱼
        if ("fishing".equals(chosen.m_135815_())) {
            // The boat ride is tried only after the fishing task has been switched in and
            // recorded.
            SenjuFishingRideHandler.tryRideForFishing(maid, maidId);
        }
    }
}
