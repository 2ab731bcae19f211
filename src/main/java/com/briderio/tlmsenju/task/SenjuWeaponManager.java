/*
 * Picks items and moves them between a maid's main hand, off hand and inventory so that the
 * current task has a suitable tool or weapon in hand. ensureWeaponForAttack first tries a per-task
 * preferred item read from TaskPriorityData. If there is none, it builds a match predicate from
 * the task path. Ranged and special paths take the first match in main hand, off hand, inventory
 * order. Melee and generic paths score every match with getWeaponScore and put the best one in the
 * main hand. equipFromInventory does the same job for support tasks, using an Entry's category,
 * specific item or registry keyword, and the medic and tank helpers place medical items and
 * shields. Each move is a swap: the displaced stack goes back into the slot the new one came from.
 */
package com.briderio.tlmsenju.task;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.briderio.tlmsenju.SenjuLittleMaidExtension;
import com.briderio.tlmsenju.task.compat.Scg2Compat;

import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;

/**
 * 武器/物品管理器 — 装备决策与物品匹配。
 *
 * <h3>武器匹配策略（由外而内，命中即返回）</h3>
 * <ol>
 *   <li><b>偏好物品</b> — {@code tryEquipPreferredItem}：
 *       若任务在 {@link TaskPriorityData} 中配置了偏好物品且找到对应物品，立即装备并跳过所有自动匹配。</li>
 *   <li><b>专属任务</b> — 远程/弓箭/弩/三叉戟/gun/grenade/danmaku：
 *       检查主手 → 副手 → 背包，找到第一个匹配物品即装到主手，不做评分。</li>
 *   <li><b>拔刀剑组</b> — 路径含 {@code slashblade} 的任务：只接受 {@code slashblade:slashblade*}。</li>
 *   <li><b>近战组 / 通用</b> — 从主手/副手/背包中按评分挑最强者。
 *       评分公式：{@code score = dmg + speed / 0.4}，攻速每高 0.4 ≈ 攻击力 +1。</li>
 * </ol>
 *
 * <h3>坦克策略</h3>
 * <p>tank_task 武器就绪后执行 {@link #ensureShieldToOffhand}：
 * 盾牌无论在主手还是背包都优先摆到副手位置。</p>
 *
 * <h3>辅助装备</h3>
 * <p>{@link #equipFromInventory} 通过 {@link SupportTaskActivation.Entry} 配置执行
 * 工具分类/精确匹配/关键词匹配。分类匹配会选同类工具里 tier 最高的：
 * 主手/副手已有 tier 不低于背包最佳 tier 时不换。
 * sword 类别会排除拔刀剑、弓弩和 gohei。</p>
 *
 * @see Scg2Compat
 * @see SupportInventoryChecks
 */
public final class SenjuWeaponManager {

    /** 重新检测武器的窗口大小（tick）。 */
    static final int WEAPON_RECHECK_WINDOW_TICKS = 60;

    /**
     * Only static members are used; the private constructor keeps the class from being
     * instantiated.
     */
    private SenjuWeaponManager() {}

    /**
     * 确保女仆已装备合适的武器以执行当前攻击任务。
     * <p>tank_task 的武器就绪后，自动尝试将盾牌补到副手。</p>
     *
     * @param maid 女仆实体
     * @param attackUid 攻击任务类型 ID
     * @return true 表示武器已就绪（可以攻击）
     */
    static boolean ensureWeaponForAttack(EntityMaid maid, ResourceLocation attackUid) {
        // The shield step runs only after a weapon is ready, so a failed weapon search leaves the
        // off hand untouched. The check looks at the id's path alone, so any namespace whose path
        // is tank_task also triggers it.
        boolean equipped = doEnsureWeaponForAttack(maid, attackUid);
        // tank_task 装备后尝试补盾：盾牌无论在哪（主手/背包）都优先到副手
        if (equipped && attackUid != null && "tank_task".equals(attackUid.m_135815_())) {
            ensureShieldToOffhand(maid);
        }
        return equipped;
    }
    /**
     * 内部实现：确保女仆已装备合适的武器以执行当前攻击任务。
     * 中立原则：只在主手、副手与背包之间搬运，不从地上捡、不囤物品。
     *
     * @param maid 女仆实体
     * @param attackUid 攻击任务类型 ID
     * @return true 表示武器已就绪（可以攻击），false 表示放弃
     */
    private static boolean doEnsureWeaponForAttack(EntityMaid maid, ResourceLocation attackUid) {
        // A null id gives an empty path, which falls to the default branch and accepts anything
        // isWeapon accepts.
        String path = attackUid == null ? "" : attackUid.m_135815_();
        UUID maidId = maid.m_20148_();
        EquipmentSlot main = EquipmentSlot.MAINHAND;
        EquipmentSlot off = EquipmentSlot.OFFHAND;

        // 高优先级：偏好物品
        if (tryEquipPreferredItem(maid, attackUid)) {
            // A preferred item wins even when the match rules below would reject it for this path;
            // those rules are never consulted.
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [偏好物品] attack={} 已装备，跳过自动匹配", maidId, path);
            return true;
        }

        SenjuSchedulerState.LOGGER.info("[TLM senju] === ensureWeaponForAttack 开始 taskPath={} mainHand={} offHand={} ===",
                path, regName(maid.m_6844_(main)), regName(maid.m_6844_(off)));

        // match decides which stacks count as candidates. exclusiveMode chooses between
        // first-found selection (true) and best-score selection (false) further down.
        Predicate<ItemStack> match;
        boolean exclusiveMode;

        switch (path) {
            // ranged_attack, bow_attack and archer all accept only the bow, and for these paths no
            // score is computed.
            case "ranged_attack" -> { match = s -> s.m_150930_(Items.f_42411_); exclusiveMode = true; }
            case "bow_attack", "archer" ->
                { match = s -> s.m_150930_(Items.f_42411_); exclusiveMode = true; }
            case "crossbow_attack" ->
                { match = s -> s.m_150930_(Items.f_42717_); exclusiveMode = true; }
            case "trident_attack" ->
                { match = s -> s.m_150930_(Items.f_42713_); exclusiveMode = true; }
            // Gun and grenade recognition is left entirely to Scg2Compat.
            case "gun_attack" ->
                { match = Scg2Compat::isGun; exclusiveMode = true; }
            case "grenade_attack" ->
                { match = Scg2Compat::isGrenade; exclusiveMode = true; }
            case "danmaku_attack", "mage_task" ->
                { match = s -> {
                    // The filter is a case-insensitive substring test on the registry path, so any
                    // item whose path contains one of the five fragments qualifies, for example a
                    // path ending in _bullet.
                    ResourceLocation rid = BuiltInRegistries.f_257033_.m_7981_(s.m_41720_());
                    // An item without a registry id is never a candidate.
                    if (rid == null) return false;
                    String p = rid.m_135815_().toLowerCase();
                    return p.contains("gohei") || p.contains("danmaku")
                            || p.contains("dango") || p.contains("bullet") || p.contains("projectile");
                }; exclusiveMode = true; }
            default -> {
                // Order matters here: any path containing slashblade goes to the blade-only pool
                // before the melee checks run, so a path like slashblade_fight_mode accepts only
                // blades.
                if (isUseSlashBladeTask(path)) {
                    match = SenjuWeaponManager::isSlashBladeWeapon;
                    SenjuSchedulerState.LOGGER.info("[TLM senju] [拔刀剑任务] path={} 候选池=仅拔刀剑", path);
                } else if (isFightModeTask(path)) {
                    // fight_mode paths are tested before isExcludeSlashBladeTask, which also
                    // matches them, so they always take this branch.
                    match = s -> isWeapon(s) && !isExcludedForFightMode(s);
                    SenjuSchedulerState.LOGGER.info("[TLM senju] [战斗模式] path={} 候选池=近战武器", path);
                } else if (isExcludeSlashBladeTask(path)) {
                    match = s -> isWeapon(s) && !isExcludedForMelee(s);
                    SenjuSchedulerState.LOGGER.info("[TLM senju] [普通攻击] path={} 候选池=近战武器", path);
                } else {
                    // Any other path, including an empty one, accepts every stack isWeapon
                    // accepts, bows and tridents included.
                    match = SenjuWeaponManager::isWeapon;
                }
                // All default paths compete by score, even though their candidate pools differ.
                exclusiveMode = false;
            }
        }

        // 打印背包快照
        ItemStackHandler inv = maid.getMaidInv();
        // This snapshot loop only logs. It tests match on each non-empty slot and changes nothing.
        for (int i = 0; i < inv.getSlots(); i++) {
            ItemStack s = inv.getStackInSlot(i);
            if (!s.m_41619_()) {
                SenjuSchedulerState.LOGGER.info("[TLM senju]   背包[{}] = {}  match={}", i, regName(s), match.test(s));
            }
        }
        SenjuSchedulerState.LOGGER.info("[TLM senju]   主手 match={}  副手 match={}", match.test(maid.m_6844_(main)), match.test(maid.m_6844_(off)));

        // ===== 专属任务（严格优先级：主手 → 副手 → 背包，找到即装，不比较评分） =====
        if (exclusiveMode) {
            // Step 1: 主手已有 → 放行
            if (match.test(maid.m_6844_(main))) {
                // Exclusive mode returns on the first hit in main, off, inventory order, so a
                // stronger duplicate found later is ignored.
                SenjuSchedulerState.LOGGER.info("[TLM senju] {} [专属] 主手已有目标武器，放行", maidId);
                return true;
            }
            // Step 2: 副手有 → 搬上主手
            ItemStack offStack = maid.m_6844_(off);
            if (match.test(offStack)) {
                ItemStack prev = maid.m_6844_(main);
                // The off-hand stack moves to the main hand and the previous main-hand stack takes
                // the off-hand slot.
                maid.m_8061_(main, offStack.m_41777_());
                maid.m_8061_(off, prev.m_41619_() ? ItemStack.f_41583_ : prev);
                SenjuSchedulerState.LOGGER.info("[TLM senju] {} [专属] 副手→主手", maidId);
                return true;
            }
            // Step 3: 背包有 → 搬上主手，原主手放回该槽位
            {
                ItemStackHandler mi = maid.getMaidInv();
                // Slots are scanned in index order, so the lowest matching slot is used, and that
                // same slot receives the old main-hand stack.
                for (int i = 0; i < mi.getSlots(); i++) {
                    ItemStack s = mi.getStackInSlot(i);
                    if (match.test(s)) {
                        ItemStack prev = maid.m_6844_(main);
                        maid.m_8061_(main, s.m_41777_());
                        mi.setStackInSlot(i, prev.m_41619_() ? ItemStack.f_41583_ : prev);
                        SenjuSchedulerState.LOGGER.info("[TLM senju] {} [专属] 背包装武器 → {}", maidId, regName(s));
                        return true;
                    }
                }
            }
            // false tells the caller the weapon is not ready. Nothing has been moved by this
            // point.
            SenjuSchedulerState.LOGGER.warn("[TLM senju] {} [专属] 所有地方都没找到目标武器！放弃", maidId);
            return false;
        }

        // ===== 默认模式：拔刀剑/近战任务（比较主手+副手+背包，取最强武器） =====
        ItemStack curMain = maid.m_6844_(main);
        ItemStack curOff = maid.m_6844_(off);

        // 三源比较：curMain(0), curOff(1), 背包(2+i)
        float bestScore = -1f;
        // bestSource encodes where the winner lives: 0 is the main hand, 1 is the off hand, and 2
        // + i is inventory slot i. The move below decodes it back to a slot.
        int bestSource = -1;
        ItemStack bestStack = ItemStack.f_41583_;

        // The strict comparisons keep the earlier source on a tie. The main hand beats the off
        // hand, the off hand beats the inventory, and a lower slot beats a higher one at equal
        // score.
        if (match.test(curMain)) {
            float s = getWeaponScore(curMain);
            SenjuSchedulerState.LOGGER.info("[TLM senju]   主手候选 score={}", s);
            if (s > bestScore) { bestScore = s; bestSource = 0; bestStack = curMain; }
        }
        if (match.test(curOff)) {
            float s = getWeaponScore(curOff);
            SenjuSchedulerState.LOGGER.info("[TLM senju]   副手候选 score={}", s);
            if (s > bestScore) { bestScore = s; bestSource = 1; bestStack = curOff; }
        }
        for (int i = 0; i < inv.getSlots(); i++) {
            ItemStack s = inv.getStackInSlot(i);
            if (match.test(s)) {
                float score = getWeaponScore(s);
                SenjuSchedulerState.LOGGER.info("[TLM senju]   背包[{}] score={}", i, score);
                // Example: the main hand scores 11 and slot 3 scores 14, so bestSource becomes 5
                // and the code below puts slot 3's stack in the main hand.
                if (score > bestScore) { bestScore = score; bestSource = 2 + i; bestStack = s; }
            }
        }

        // bestScore stays -1 when nothing matched. getWeaponScore never returns less than 0, so a
        // lone match scoring exactly 0 is also treated as no weapon.
        if (bestScore <= 0) {
            SenjuSchedulerState.LOGGER.warn("[TLM senju] {} [default] 所有地方都没找到武器！放弃", maidId);
            return false;
        }

        // bestSource == 0: 主手已经是最强 → 放行，不搬动
        if (bestSource == 0) {
            // When the main hand already holds the winner, nothing moves, which avoids a needless
            // swap each time this runs.
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [default] 主手已是最高评分(score={})，放行", maidId, bestScore);
            return true;
        }

        // 搬最强武器到主手
        ItemStack prevMain = maid.m_6844_(main);
        // The source slot of the winner is overwritten right after this with the old main-hand
        // stack, which completes the swap.
        maid.m_8061_(main, bestStack.m_41777_());
        if (bestSource == 1) {
            maid.m_8061_(off, prevMain.m_41619_() ? ItemStack.f_41583_ : prevMain);
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [default] 副手武器(score={})→主手，原主手→副手", maidId, bestScore);
        } else {
            // This undoes the 2 + i offset; for example, bestSource 5 refers to inventory slot 3.
            int slot = bestSource - 2;
            inv.setStackInSlot(slot, prevMain.m_41619_() ? ItemStack.f_41583_ : prevMain);
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [default] 背包装武器(score={})→主手，原主手→背包[{}]", maidId, bestScore, slot);
        }
        return true;
    }

    /**
     * 确保盾牌被放在副手。
     * 优先级：副手已有盾 > 主手盾牌与副手互换 > 背包盾牌换副手。
     * 中立原则：只搬运、不捡物、不囤。
     */
    private static void ensureShieldToOffhand(EntityMaid maid) {
        // The only caller is ensureWeaponForAttack, for tank_task after a weapon is ready. The
        // main hand changes only when the shield itself was held there.
        UUID maidId = maid.m_20148_();
        EquipmentSlot main = EquipmentSlot.MAINHAND;
        EquipmentSlot off = EquipmentSlot.OFFHAND;

        // Step 1: 副手已是盾牌 → 完成
        ItemStack offStack = maid.m_6844_(off);
        if (isShield(offStack)) {
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [坦克] 副手已是盾牌 {}，放行", maidId, regName(offStack));
            return;
        }

        // Step 2: 主手盾牌 ↔ 副手物品
        ItemStack mainStack = maid.m_6844_(main);
        if (isShield(mainStack)) {
            // After this swap the main hand holds whatever was in the off hand, possibly nothing,
            // and no weapon is chosen again.
            maid.m_8061_(main, offStack.m_41619_() ? ItemStack.f_41583_ : offStack);
            maid.m_8061_(off, mainStack);
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [坦克] 主手盾牌 {} ↔ 副手 {}", maidId, regName(mainStack), regName(offStack));
            return;
        }

        // Step 3: 背包盾牌 → 副手，原副手 → 背包
        ItemStackHandler inv = maid.getMaidInv();
        // The first shield in index order is taken, and the old off-hand stack goes into that
        // slot.
        for (int i = 0; i < inv.getSlots(); i++) {
            ItemStack s = inv.getStackInSlot(i);
            if (isShield(s)) {
                maid.m_8061_(off, s.m_41777_());
                inv.setStackInSlot(i, offStack.m_41619_() ? ItemStack.f_41583_ : offStack);
                SenjuSchedulerState.LOGGER.info("[TLM senju] {} [坦克] 背包[{}] {} → 副手，原副手 {} → 背包[{}]",
                        maidId, i, regName(s), regName(offStack), i);
                return;
            }
        }

        // Step 4: 都没盾牌，什么也不做
        SenjuSchedulerState.LOGGER.info("[TLM senju] {} [坦克] 主手/副手/背包均无盾牌，副手保持 {}", maidId, regName(offStack));
    }

    /**
     * 检查物品是否为盾牌。
     * 匹配：原版盾牌 或 物品注册名含 "shield"。
     */
    public static boolean isShield(ItemStack stack) {
        // Name matching is case-insensitive and looks only at the registry path, not the
        // namespace, so any path containing shield counts, for example iron_shield.
        if (stack.m_41619_()) return false;
        if (stack.m_150930_(Items.f_42740_)) return true;
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        return id != null && id.m_135815_().toLowerCase().contains("shield");
    }

    /**
     * 医疗女仆专用：确保主手有医疗物品。
     * 优先级：主手已是 → 副手医疗 → 背包医疗 → 放弃（不拿武器）。
     * 中立：只搬运，不拿武器。
     *
     * @return true 表示主手已有或成功装备医疗物品，false 表示哪里都没有医疗物品
     */
    static boolean ensureMedicItemToMainhand(EntityMaid maid) {
        // Unlike the weapon logic, there is no preference lookup and no scoring: the first medical
        // item found in main, off, inventory order is used.
        EquipmentSlot main = EquipmentSlot.MAINHAND;
        EquipmentSlot off = EquipmentSlot.OFFHAND;

        // 主手已有 → 放行
        ItemStack mainStack = maid.m_6844_(main);
        if (Scg2Compat.isMedicItem(mainStack)) {
            return true;
        }
        // 副手医疗 → 搬到主手
        ItemStack offStack = maid.m_6844_(off);
        if (Scg2Compat.isMedicItem(offStack)) {
            // The off-hand stack moves to the main hand and the old main-hand stack takes the
            // off-hand slot.
            maid.m_8061_(main, offStack);
            maid.m_8061_(off, mainStack.m_41619_() ? ItemStack.f_41583_ : mainStack);
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [医疗兵] 副手医疗物品 {} → 主手", maid.m_20148_(), regName(offStack));
            return true;
        }
        // 背包医疗 → 搬到主手，原主手→背包
        ItemStackHandler inv = maid.getMaidInv();
        // The lowest-index medical slot wins, and that slot receives the old main-hand stack.
        for (int i = 0; i < inv.getSlots(); i++) {
            ItemStack s = inv.getStackInSlot(i);
            if (Scg2Compat.isMedicItem(s)) {
                maid.m_8061_(main, s.m_41777_());
                inv.setStackInSlot(i, mainStack.m_41619_() ? ItemStack.f_41583_ : mainStack);
                SenjuSchedulerState.LOGGER.info("[TLM senju] {} [医疗兵] 背包[{}] {} → 主手，原主手 → 背包[{}]",
                        maid.m_20148_(), i, regName(s), i);
                return true;
            }
        }
        // 都没有 → NOOP
        return false;
    }

    /** 物品注册名的安全转换工具，null/空安全。 */
    static String regName(ItemStack s) {
        // The method falls back to the item's own string form when the registry has no id, so the
        // log always gets some text.
        if (s == null || s.m_41619_()) return "<empty>";
        ResourceLocation r = BuiltInRegistries.f_257033_.m_7981_(s.m_41720_());
        return r == null ? s.m_41720_().toString() : r.toString();
    }

    // ===== 工具方法 =====

    /**
     * 武器判断。
     * 简单规则：主手攻击力加成 > 0 的物品，或原版弓/弩/三叉戟。
     *
     * @param stack 待检测物品
     * @return 是否为武器（可用于攻击）
     */
    public static boolean isWeapon(ItemStack stack) {
        // All main-hand attack-damage modifier amounts are summed. Modifiers of +3 and -3 net to
        // 0, so such a stack counts only if it is a bow, crossbow or trident.
        if (stack.m_41619_()) return false;
        // 攻击力 > 0 → 武器
        double dmg = stack.m_41638_(EquipmentSlot.MAINHAND).entries().stream()
                .filter(e -> e.getKey().equals(Attributes.f_22281_))
                .mapToDouble(e -> e.getValue().m_22218_()).sum();
        if (dmg > 0) return true;
        // 原版远程武器
        return stack.m_150930_(Items.f_42411_)   // bow
                || stack.m_150930_(Items.f_42717_)  // crossbow
                || stack.m_150930_(Items.f_42713_); // trident
    }

    /**
     * 判断是否为拔刀剑类武器。
     */
    static boolean isSlashBladeWeapon(ItemStack stack) {
        // The namespace must be slashblade and the path must be exactly slashblade or start with
        // slashblade_. These tests are case-sensitive, unlike the other name checks in this code.
        if (stack.m_41619_()) return false;
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        if (id == null) return false;
        if (!id.m_135827_().equals("slashblade")) return false;
        String p = id.m_135815_();
        return p.equals("slashblade") || p.startsWith("slashblade_");
    }

    /** 是否为拔刀剑相关的任务路径，用于拔刀剑分组判断。 */
    private static boolean isUseSlashBladeTask(String path) {
        // Any path containing the substring counts, wherever it appears.
        return path.contains("slashblade");
    }

    /** 是否为普通攻击/战斗模式类任务（近战组） */
    private static boolean isExcludeSlashBladeTask(String path) {
        // Every test is an exact match except fight_mode, which is a substring test. dps_task and
        // tank_task land here, so tank_task gets the melee pool before its shield step.
        return path.equals("attack") || path.equals("combat")
                || path.equals("combat_mode") || path.equals("combatmode")
                || path.contains("fight_mode")
                || path.equals("dps_task") || path.equals("tank_task");
    }

    /** 是否为战斗模式任务 */
    private static boolean isFightModeTask(String path) {
        return path.contains("fight_mode");
    }

    /**
     * 战斗模式专用：排除拔刀剑 + 弓/弩 + gohei。
     */
    private static boolean isExcludedForFightMode(ItemStack stack) {
        // The same three exclusions as isExcludedForMelee apply: slash blades, bow and crossbow,
        // and gohei paths. Tridents stay allowed.
        if (stack.m_41619_()) return false;
        if (isSlashBladeWeapon(stack)) return true;
        // 原版远程
        if (stack.m_150930_(Items.f_42411_) || stack.m_150930_(Items.f_42717_)) return true;
        // gohei
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        if (id != null && id.m_135815_().toLowerCase().contains("gohei")) return true;
        return false;
    }

    /**
     * 近战模式共用：排除拔刀剑 + 弓/弩 + gohei。
     * 用于普通攻击任务的候选过滤，以及辅助装备 sword 类别的筛选。
     */
    public static boolean isExcludedForMelee(ItemStack stack) {
        // Tridents are not excluded, so they stay melee candidates; the gohei test is
        // case-insensitive on the path.
        if (stack.m_41619_()) return false;
        // 拔刀剑一律排除
        if (isSlashBladeWeapon(stack)) return true;
        // 原版远程武器
        if (stack.m_150930_(Items.f_42411_) || stack.m_150930_(Items.f_42717_)) return true;
        // gohei
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        if (id != null && id.m_135815_().toLowerCase().contains("gohei")) return true;
        return false;
    }

    /**
     * 计算武器有效评分。
     * 攻击力 + 攻速加成，结果不小于 0。
     */
    public static float getWeaponScore(ItemStack stack) {
        // An example of the formula: a damage modifier of +6 and a speed modifier of -2.4 give dmg
        // 7 and speed 1.6, so the score is 7 + 1.6 / 0.4 = 11.
        if (stack.m_41619_()) return 0f;
        // 主手攻击力加成
        double dmg = stack.m_41638_(EquipmentSlot.MAINHAND).entries().stream()
                .filter(e -> e.getKey().equals(Attributes.f_22281_))
                .mapToDouble(e -> e.getValue().m_22218_()).sum() + 1.0; // +1 基础攻击力

        // 主手攻速加成
        double speed = stack.m_41638_(EquipmentSlot.MAINHAND).entries().stream()
                .filter(e -> e.getKey().equals(Attributes.f_22283_))
                .mapToDouble(e -> e.getValue().m_22218_()).sum() + 4.0; // 基准攻速 4.0

        // 原版远程武器无 MAINHAND ATTACK_DAMAGE/ATTACK_SPEED 属性，
        // 用 base=1, speed=4 时的兜底评分
        if (dmg == 1.0 && speed == 4.0) {
            // The fallback applies only when both sums are exactly zero. Any other stack without
            // these modifiers falls through and scores 1 + 4 / 0.4 = 11.
            if (stack.m_150930_(Items.f_42411_) || stack.m_150930_(Items.f_42717_)) return 10f; // 弓弩
            if (stack.m_150930_(Items.f_42713_)) return 18f; // 三叉戟
        }

        // 综合评分：攻击力为基础，攻速作为加成（攻速每高 0.4 ≈ 攻击力高 1）
        float score = (float) dmg + (float) speed / 0.4f;
        SenjuSchedulerState.LOGGER.info("[TLM senju]     score={} (dmg={}, speed={})", score, dmg, speed);
        // The clamp stops large negative speed modifiers from giving negative scores. For example,
        // dmg 1 and speed -1 gives 1 - 2.5 = -1.5, which is returned as 0.
        return Math.max(0f, score);
    }

    // ===== 辅助装备主手装备 =====

    /**
     * 从女仆背包中寻找物品装备到主手。
     * <p>使用 {@code SupportTaskActivation.Entry} 配置执行辅助装备逻辑。
     * 依次执行：分类匹配 → 精确匹配 → 关键词匹配。</p>
     *
     * @param maid 女仆实体
     * @param cfg  任务标记对象（含装备参数）
     */
    public static void equipFromInventory(EntityMaid maid, SupportTaskActivation.Entry cfg) {
        // This overload passes no task id, so no preferred-item lookup happens.
        equipFromInventory(maid, cfg, null);
    }

    /**
     * 从女仆背包中寻找物品装备到主手。
     * <p>当 {@code taskId} 不为 null 时，优先调用 {@link #tryEquipPreferredItem(EntityMaid, ResourceLocation)}，
     * 偏好物品命中则跳过类别/关键词匹配。</p>
     *
     * @param maid   女仆实体
     * @param cfg    任务标记对象（含装备参数）
     * @param taskId 任务类型 ID（可空，用于偏好查询）
     */
    public static void equipFromInventory(EntityMaid maid, SupportTaskActivation.Entry cfg, ResourceLocation taskId) {
        // 优先尝试偏好物品装备
        if (taskId != null && tryEquipPreferredItem(maid, taskId)) {
            // A preferred item ends the method, and the category, specific and keyword settings
            // are then ignored.
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [偏好物品] support={} 已装备，跳过类别匹配", maid.m_20148_(), taskId.m_135815_());
            return;
        }
        // The settings are tried in the order category, specific, keyword. Each branch returns
        // once a suitable item is held or moved, and falls through to the next only when it finds
        // nothing.
        String category = cfg.equipCategory();
        Item specific = cfg.equipSpecific();
        String keyword = cfg.equipRegistryKeyword();

        EquipmentSlot mainhand = EquipmentSlot.MAINHAND;
        // curMain is read once. It is still the live main-hand stack in every later branch,
        // because only the branches that return change the main hand.
        ItemStack curMain = maid.m_6844_(mainhand);

        // sword 类别排除近战不合格的物品（拔刀剑/弓弩/gohei）
        boolean isSwordCategory = "sword".equals(category);

        if (category != null && !category.isEmpty()) {
            // Swap-pick：在背包中找出当前分类下 tier 最高的工具，比已有的 tier 更高时替换到主手。
            ItemStackHandler maidInv = maid.getMaidInv();

            // 计算当前主手的有效 tier（sword 类排除近战不合格物品）
            boolean curValid = SupportInventoryChecks.isToolOfCategory(curMain, category)
                    && !(isSwordCategory && isExcludedForMelee(curMain));
            // -1 marks a main hand without a valid tool of this category.
            int curTier = curValid ? SupportInventoryChecks.getToolTier(curMain) : -1;

            // 副手评分：副手也可持有同类工具
            ItemStack offStack = maid.m_6844_(EquipmentSlot.OFFHAND);
            boolean offValid = SupportInventoryChecks.isToolOfCategory(offStack, category)
                    && !(isSwordCategory && isExcludedForMelee(offStack));
            // The off hand counts as already equipped, but this method never moves it into the
            // main hand.
            int offTier = offValid ? SupportInventoryChecks.getToolTier(offStack) : -1;

            // 扫描背包找 tier 最高的同类工具（sword 类排除近战不合格物品）
            // A tool that matches only by name has tier -1, so the search starts below that.
            int bestSlot = -1;
            int bestTier = Integer.MIN_VALUE;
            for (int i = 0; i < maidInv.getSlots(); i++) {
                ItemStack s = maidInv.getStackInSlot(i);
                if (s.m_41619_()) continue;
                if (!SupportInventoryChecks.isToolOfCategory(s, category)) continue;
                if (isSwordCategory && isExcludedForMelee(s)) continue;
                int t = SupportInventoryChecks.getToolTier(s);
                // The strict comparison keeps the lowest slot among equal tiers.
                if (t > bestTier) {
                    bestTier = t;
                    bestSlot = i;
                }
            }

            // 当前已有更优或相等 tier 物品 → 不换
            int highestExisting = Math.max(curTier, offTier);
            // The off-hand tier counts toward "already equipped". A matching tool only in the off
            // hand therefore stops the swap, and it stays in the off hand. The validity guard lets
            // the method fall through when neither hand holds a valid tool, as a tool that matches
            // only by name also has tier -1. For example, main tier 2, off tier 3 and inventory
            // best 3 means no swap.
            if (highestExisting >= bestTier && (curValid || offValid)) {
                SenjuSchedulerState.LOGGER.info("[TLM senju] {} [辅助装备] 已有 Tier={} 的 {}，无需换 (背包最佳 Tier={}, 排除近战不合格={})",
                        maid.m_20148_(), highestExisting, category, bestTier, isSwordCategory);
                return;
            }

            // 背包有更高 tier → swap 到主手
            if (bestSlot >= 0) {
                ItemStack best = maidInv.getStackInSlot(bestSlot);
                SenjuSchedulerState.LOGGER.info("[TLM senju] {} [辅助装备] 从背包[{}] swap {} (Tier={}) ↔ 主手 {} (Tier={}, 排除近战不合格={})",
                        maid.m_20148_(), bestSlot, regName(best), bestTier, regName(curMain), curTier, isSwordCategory);
                // This is reached when the inventory tier is higher or neither hand is valid. The
                // chosen stack goes to the main hand and its slot receives the old main-hand
                // stack; the off hand is left alone.
                maid.m_8061_(mainhand, best);
                maidInv.setStackInSlot(bestSlot, curMain.m_41619_() ? ItemStack.f_41583_ : curMain);
                return;
            }
            // Execution falls through to the specific and keyword checks, which may still equip
            // something.
            SenjuSchedulerState.LOGGER.warn("[TLM senju] {} [辅助装备] 背包和主手都找不到类别={} 的工具 (排除近战不合格={})",
                    maid.m_20148_(), category, isSwordCategory);
        }

        // 精确匹配：需要特定物品时
        if (specific != null) {
            // A same-item hit in the main hand ends the method; the off hand is not checked here.
            if (curMain.m_150930_(specific)) return;
            ItemStackHandler inv = maid.getMaidInv();
            // The first matching slot in index order is swapped with the main hand.
            for (int i = 0; i < inv.getSlots(); i++) {
                ItemStack s = inv.getStackInSlot(i);
                if (!s.m_41619_() && s.m_150930_(specific)) {
                    maid.m_8061_(mainhand, s);
                    inv.setStackInSlot(i, curMain.m_41619_() ? ItemStack.f_41583_ : curMain);
                    SenjuSchedulerState.LOGGER.info("[TLM senju] {} [辅助装备] 从背包[{}] swap {} ↔ 主手 {}", maid.m_20148_(), i, regName(s), regName(curMain));
                    return;
                }
            }
            // This only logs; the keyword branch below still runs.
            SenjuSchedulerState.LOGGER.warn("[TLM senju] {} [辅助装备] 背包里找不到 {}",
                    maid.m_20148_(), BuiltInRegistries.f_257033_.m_7981_(specific));
        }

        // 关键词匹配：物品注册名含特定关键词的情况
        if (keyword != null && !keyword.isEmpty()) {
            // 主手已有匹配物品则不换
            if (registryKeywordMatches(curMain, keyword)) return;
            // As with the specific item, only the main hand is checked before the scan, and the
            // first matching slot in index order is swapped in.
            ItemStackHandler inv = maid.getMaidInv();
            for (int i = 0; i < inv.getSlots(); i++) {
                ItemStack s = inv.getStackInSlot(i);
                if (!s.m_41619_() && registryKeywordMatches(s, keyword)) {
                    maid.m_8061_(mainhand, s);
                    inv.setStackInSlot(i, curMain.m_41619_() ? ItemStack.f_41583_ : curMain);
                    SenjuSchedulerState.LOGGER.info("[TLM senju] {} [辅助装备] 从背包[{}] swap {} (关键词={}) ↔ 主手 {}", maid.m_20148_(), i, regName(s), keyword, regName(curMain));
                    return;
                }
            }
            SenjuSchedulerState.LOGGER.warn("[TLM senju] {} [辅助装备] 背包里找不到注册名含 '{}' 的物品", maid.m_20148_(), keyword);
        }
    }

    /** 注册名关键词匹配（不区分大小写）。 */
    private static boolean registryKeywordMatches(ItemStack stack, String keyword) {
        // Both sides are lowercased and only the path is searched, so a keyword of Hoe matches any
        // path containing hoe in any namespace.
        if (stack.m_41619_()) return false;
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        return id != null && id.m_135815_().toLowerCase().contains(keyword.toLowerCase());
    }

    // ===== 偏好物品查询 =====

    /**
     * 尝试根据任务 ID 的偏好物品配置装备女仆的主手物品。
     * <p>查询优先级：
     * <ol>
     *   <li>从 {@link TaskPriorityData} 读取偏好物品，没有则返回 false；</li>
     *   <li>女仆当前主手已有 → 放行；</li>
     *   <li>副手有 → 搬上主手；</li>
     *   <li>背包有（先精确匹配，再仅比较物品） → 搬上主手（原主手放到同一槽位）；</li>
     *   <li>都没找到 → 返回 false，走原有匹配流程。</li>
     * </ol></p>
     *
     * @param maid   女仆实体
     * @param taskId 任务 ID
     * @return true 表示已成功装备偏好物品
     */
    public static boolean tryEquipPreferredItem(EntityMaid maid, ResourceLocation taskId) {
        // Null inputs return false, so callers carry on with their normal matching.
        if (maid == null || taskId == null) return false;

        // 从运行时 TaskPriorityData 中查询该任务的偏好物品
        TaskPriorityData data = maid.getOrCreateData(
                SenjuLittleMaidExtension.TASK_PRIORITY_DATA_KEY, TaskPriorityData.EMPTY);
        ItemStack preferred = data.getPreferredItem(taskId);
        // An empty preferred stack means there is no preference for this task.
        if (preferred.m_41619_()) return false;

        UUID maidId = maid.m_20148_();
        EquipmentSlot main = EquipmentSlot.MAINHAND;
        EquipmentSlot off = EquipmentSlot.OFFHAND;

        // Step 1: 主手已有 → 放行
        ItemStack curMain = maid.m_6844_(main);
        // isPreferredMatch also accepts the same item with different NBT. The hands therefore use
        // the loose rule, while the inventory tries the strict rule first.
        if (isPreferredMatch(curMain, preferred)) {
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [偏好物品] 主手已是 {}，放行", maidId, regName(preferred));
            return true;
        }
        // Step 2: 副手有 → 搬上主手
        ItemStack curOff = maid.m_6844_(off);
        if (isPreferredMatch(curOff, preferred)) {
            maid.m_8061_(main, curOff.m_41777_());
            maid.m_8061_(off, curMain.m_41619_() ? ItemStack.f_41583_ : curMain);
            SenjuSchedulerState.LOGGER.info("[TLM senju] {} [偏好物品] 副手→主手 {} ↔ 主手 {}", maidId, regName(preferred), regName(curMain));
            return true;
        }
        // Step 3: 背包有 → 搬上主手（精确匹配优先，回退宽松匹配）
        ItemStackHandler inv = maid.getMaidInv();
        // 第一轮：严格匹配（item + NBT）
        for (int i = 0; i < inv.getSlots(); i++) {
            ItemStack s = inv.getStackInSlot(i);
            // The strict pass covers every slot before any loose match is tried, so an
            // NBT-identical stack in a later slot beats a same-item stack in an earlier one.
            if (!s.m_41619_() && ItemStack.m_150942_(s, preferred)) {
                ItemStack found = s.m_41777_();
                // found is taken before the slot is overwritten, and the main hand is set
                // afterwards, so the preferred stack ends up in hand.
                inv.setStackInSlot(i, curMain.m_41619_() ? ItemStack.f_41583_ : curMain);
                maid.m_8061_(main, found);
                SenjuSchedulerState.LOGGER.info("[TLM senju] {} [偏好物品] 背包[{}]→主手(精确) {} ↔ 原主手 {}", maidId, i, regName(found), regName(curMain));
                return true;
            }
        }
        // 第二轮：宽松匹配（仅 item 匹配，忽略 NBT）
        for (int i = 0; i < inv.getSlots(); i++) {
            ItemStack s = inv.getStackInSlot(i);
            // This second pass matches on the item alone, so the first same-item slot wins even
            // when its NBT differs from the preference.
            if (!s.m_41619_() && s.m_150930_(preferred.m_41720_())) {
                ItemStack found = s.m_41777_();
                inv.setStackInSlot(i, curMain.m_41619_() ? ItemStack.f_41583_ : curMain);
                maid.m_8061_(main, found);
                SenjuSchedulerState.LOGGER.info("[TLM senju] {} [偏好物品] 背包[{}]→主手(宽松) {} ↔ 原主手 {}", maidId, i, regName(found), regName(curMain));
                return true;
            }
        }
        // Step 4: 都没有 → 返回 false，走原有流程
        SenjuSchedulerState.LOGGER.info("[TLM senju] {} [偏好物品] {} — 主手/副手/背包都没有，走原有匹配", maidId, regName(preferred));
        // Nothing was moved, and false lets ensureWeaponForAttack or equipFromInventory continue
        // with their own matching.
        return false;
    }

    /**
     * 判断 stack 是否匹配"偏好物品"期望值。
     * <p>匹配规则：Item 相同，或完整 ItemStack 相同（含NBT）。</p>
     */
    public static boolean isPreferredMatch(@NotNull ItemStack stack, @NotNull ItemStack preferred) {
        // If either side is empty there is never a match; otherwise a stack of the same item
        // matches even when its NBT differs.
        if (stack.m_41619_() || preferred.m_41619_()) return false;
        // 优先匹配物品与 NBT
        if (ItemStack.m_150942_(stack, preferred)) return true;
        // 回退到 Item 匹配（忽略 NBT 差异）
        return stack.m_150930_(preferred.m_41720_());
    }
}
