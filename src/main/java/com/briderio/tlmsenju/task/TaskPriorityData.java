/*
 * Holds a maid's per-task priority state as an immutable record of three maps keyed by task id: a
 * state value (0, 1 or 2), the tick at which a task was activated, and a preferred item stack.
 * Absent keys read as defaults, so a missing entry means OFF. Every mutator copies only the maps
 * it changes, shares the others with the old record and returns a new record, so callers must keep
 * the returned value. CODEC stores the item stacks as Base64 strings of their NBT bytes, and
 * TaskClassifier decides whether an id counts as attack or support.
 */
package com.briderio.tlmsenju.task;

import com.google.common.collect.Maps;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Senju 任务优先级数据。
 *
 * <p>
 * taskStates 中每个 UID 的状态值含义：
 * <ul>
 * <li>0 = STATE_OFF：已禁用 / 未启用</li>
 * <li>1 = STATE_SECONDARY：副任务（支援，可多个同时存在）</li>
 * <li>2 = STATE_PRIMARY：主任务（攻击，最多一个）</li>
 * </ul>
 */
public record TaskPriorityData(
                @NotNull Map<ResourceLocation, Integer> taskStates,
                @NotNull Map<ResourceLocation, Long> activatedAtTicks,
                @NotNull Map<ResourceLocation, ItemStack> preferredItems) {

        /** 状态常量一：已禁用。 */
        public static final int STATE_OFF = 0;
        /** 状态常量二：副任务。 */
        public static final int STATE_SECONDARY = 1;
        /** 状态常量三：主任务。 */
        public static final int STATE_PRIMARY = 2;

        /** 空实例（没有任何主副任务）。 */
        public static final TaskPriorityData EMPTY = new TaskPriorityData(
                        Maps.newHashMap(), Maps.newHashMap(), Maps.newHashMap());

        /**
         * Encoding passes the stack through m_41739_ into a CompoundTag, writes the tag with
         * NbtIo.m_128941_ and Base64-encodes the bytes, and decoding reverses those steps. A
         * failure at any step gives ItemStack.f_41583_ on decode and "" on encode, so malformed
         * item data raises no error from this codec.
         */
        private static final Codec<ItemStack> ITEM_STACK_CODEC = Codec.STRING.xmap(
                        base64 -> {
                                // Null or "" is what the encoder emits for stacks it cannot or
                                // will not write, so both map back to f_41583_.
                                if (base64 == null || base64.isEmpty()) {
                                        return ItemStack.f_41583_;
                                }

                                try {
                                        byte[] bytes = Base64.getDecoder().decode(base64);
                                        CompoundTag tag = NbtIo.m_128928_(new DataInputStream(new ByteArrayInputStream(bytes)));
                                        // A tag for which m_128456_ is true is treated as no item,
                                        // which matches the encoder's own check.
                                        if (tag != null && !tag.m_128456_()) {
                                                return ItemStack.m_41712_(tag);
                                        }
                                } catch (Exception ignored) {
                                }

                                return ItemStack.f_41583_;
                        },
                        stack -> {
                                // Stacks for which m_41619_ is true encode as "", and the decoder
                                // turns that back into f_41583_.
                                if (stack == null || stack.m_41619_()) {
                                        return "";
                                }

                                try {
                                        CompoundTag tag = stack.m_41739_(new CompoundTag());
                                        if (tag == null || tag.m_128456_()) {
                                                return "";
                                        }

                                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                        NbtIo.m_128941_(tag, new DataOutputStream(baos));
                                        return Base64.getEncoder().encodeToString(baos.toByteArray());
                                } catch (Exception ignored) {
                                        return "";
                                }
                        }
        );

        /**
         * All three map codecs store keys as ResourceLocation.toString() and parse them back with
         * the constructor.
         */
        private static final Codec<Map<ResourceLocation, Integer>> INT_MAP_CODEC =
                        Codec.unboundedMap(
                                        Codec.STRING.xmap(
                                                        s -> new ResourceLocation(s),
                                                        ResourceLocation::toString),
                                        Codec.INT);

        private static final Codec<Map<ResourceLocation, Long>> LONG_MAP_CODEC =
                        Codec.unboundedMap(
                                        Codec.STRING.xmap(
                                                        s -> new ResourceLocation(s),
                                                        ResourceLocation::toString),
                                        Codec.LONG);

        /**
         * After decoding, entries whose stack is null or has m_41619_ true are dropped. A
         * preferred item that failed to decode, and so became f_41583_, therefore leaves the map
         * instead of being stored. Both directions produce a fresh mutable HashMap.
         */
        private static final Codec<Map<ResourceLocation, ItemStack>> ITEM_MAP_CODEC =
                        Codec.unboundedMap(
                                        Codec.STRING.xmap(
                                                        s -> new ResourceLocation(s),
                                                        ResourceLocation::toString),
                                        ITEM_STACK_CODEC
                        ).xmap(
                                        map -> {
                                                Map<ResourceLocation, ItemStack> result = new HashMap<>();
                                                map.forEach((key, value) -> {
                                                        if (value != null && !value.m_41619_()) {
                                                                result.put(key, value);
                                                        }
                                                });
                                                return result;
                                        },
                                        source -> new HashMap<>(source)
                        );

        /**
         * task_states and activated_at are required, while preferred_items falls back to an empty
         * map when it is absent.
         */
        public static final Codec<TaskPriorityData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                        INT_MAP_CODEC.fieldOf("task_states").forGetter(TaskPriorityData::taskStates),
                        LONG_MAP_CODEC.fieldOf("activated_at").forGetter(TaskPriorityData::activatedAtTicks),
                        ITEM_MAP_CODEC.optionalFieldOf("preferred_items", Maps.newHashMap()).forGetter(TaskPriorityData::preferredItems)).apply(instance,
                                        TaskPriorityData::new));

        /** 返回 UID 的状态（SENJU 区的 0/1/2；默认 {@link #STATE_OFF}）。 */
        public int getState(@NotNull ResourceLocation taskId) {
                // A missing key reads as STATE_OFF, which is why the mutators remove entries
                // instead of storing 0.
                return taskStates.getOrDefault(taskId, STATE_OFF);
        }

        /** UID 是否为 Senju 主任务（PRIMARY）。 */
        public boolean isPrimary(@NotNull ResourceLocation taskId) {
                return getState(taskId) == STATE_PRIMARY;
        }

        /** UID 是否为 Senju 副任务（SECONDARY）。 */
        public boolean isSecondary(@NotNull ResourceLocation taskId) {
                return getState(taskId) == STATE_SECONDARY;
        }

        /** 返回 UID 记录的激活游戏刻；副任务排序参考；null 表示没有记录。 */
        @Nullable
        public Long getActivatedAt(@NotNull ResourceLocation taskId) {
                // Returns null, not 0, for an id with no tick, whereas getSupportTasksSorted
                // treats a missing tick as 0.
                return activatedAtTicks.get(taskId);
        }

        // =====================================================================
        // 核心读方法
        // =====================================================================

        /** 查找 Senju 当前的主攻击任务，无则返回 null。 */
        @Nullable
        public ResourceLocation getAttackPrimary() {
                // Returns the first match in map iteration order, and ignores PRIMARY ids that
                // TaskClassifier does not count as attack.
                for (var entry : taskStates.entrySet()) {
                        if (entry.getValue() == STATE_PRIMARY && TaskClassifier.isAttack(entry.getKey())) {
                                return entry.getKey();
                        }
                }
                return null;
        }

        /** 返回已激活的支援副任务，按 activatedAt 升序排列。 */
        public List<ResourceLocation> getSupportTasksSorted() {
                // Keeps only the SECONDARY ids that TaskClassifier counts as support. Ids with no
                // recorded tick sort as tick 0, so they come first: ticks {a:120, b:none, c:40}
                // give [b, c, a].
                return taskStates.entrySet().stream()
                                .filter(e -> e.getValue() == STATE_SECONDARY && TaskClassifier.isSupport(e.getKey()))
                                .map(Map.Entry::getKey)
                                .sorted((a, b) -> {
                                        Long ta = activatedAtTicks.getOrDefault(a, 0L);
                                        Long tb = activatedAtTicks.getOrDefault(b, 0L);
                                        return Long.compare(ta, tb);
                                })
                                .collect(Collectors.toList());
        }

        // =====================================================================
        // 突变方法
        // =====================================================================

        /**
         * 切换一个攻击任务的主任务状态。
         *
         * <p>
         * <ul>
         * <li>当前状态非 PRIMARY → 设为 PRIMARY（独占语义：清除其他攻击任务的 PRIMARY）</li>
         * <li>当前状态 = PRIMARY → 清除为 OFF</li>
         * </ul>
         */
        public TaskPriorityData toggleAttack(@NotNull ResourceLocation taskId) {
                int current = getState(taskId);
                // Any state other than PRIMARY flips to PRIMARY, including SECONDARY (1 becomes
                // 2). The id's activatedAtTicks entry is left as it was.
                int next = current == STATE_PRIMARY ? STATE_OFF : STATE_PRIMARY;

                Map<ResourceLocation, Integer> copy = new HashMap<>(taskStates);
                // Only other attack ids at PRIMARY are removed, so a PRIMARY id that is not
                // classed as attack stays.
                if (next == STATE_PRIMARY) {
                        // 独占语义：清除其他 PRIMARY
                        copy.entrySet().removeIf(e -> e.getValue() == STATE_PRIMARY
                                        && TaskClassifier.isAttack(e.getKey())
                                        && !e.getKey().equals(taskId));
                        copy.put(taskId, STATE_PRIMARY);
                } else {
                        // Turning off removes the key, and any activation tick for the id is kept.
                        copy.remove(taskId);
                }
                return new TaskPriorityData(copy, activatedAtTicks, preferredItems);
        }

        /**
         * 切换一个支援任务的副任务状态。
         *
         * <p>
         * <ul>
         * <li>当前状态非 SECONDARY → 设为 SECONDARY（记录 currentTick）</li>
         * <li>当前状态 = SECONDARY → 清除（置 OFF，移除 activated_at）</li>
         * </ul>
         *
         * @param currentTick 游戏刻，激活时写入 activatedAt
         */
        public TaskPriorityData toggleSupport(@NotNull ResourceLocation taskId, long currentTick) {
                int current = getState(taskId);
                // Any state other than SECONDARY becomes SECONDARY, so toggling support on a
                // PRIMARY id demotes it to 1.
                int next = current == STATE_SECONDARY ? STATE_OFF : STATE_SECONDARY;

                Map<ResourceLocation, Integer> copy = new HashMap<>(taskStates);
                Map<ResourceLocation, Long> tickCopy = new HashMap<>(activatedAtTicks);

                if (next == STATE_OFF) {
                        copy.remove(taskId);
                        tickCopy.remove(taskId);
                } else {
                        // 设为 SECONDARY：写入激活时间
                        copy.remove(taskId);
                        tickCopy.remove(taskId);
                        copy.put(taskId, STATE_SECONDARY);
                        // Each activation rewrites the tick with currentTick, which moves the id
                        // to the end of getSupportTasksSorted.
                        tickCopy.put(taskId, currentTick);
                }
                return new TaskPriorityData(copy, tickCopy, preferredItems);
        }

        /**
         * 统一状态切换。
         *
         * <p>
         * 根据 uid 所属域调用 {@link #toggleAttack} 或 {@link #toggleSupport}。
         *
         * @param newState    目标状态 0/1/2（按切换语义处理，不读取此值）
         * @param currentTick 游戏刻（仅支援任务使用）
         */
        public TaskPriorityData withState(@NotNull ResourceLocation taskId, int newState, long currentTick) {
                // newState is never read. An id that TaskClassifier does not count as attack, even
                // one that is not support either, goes to toggleSupport.
                if (TaskClassifier.isAttack(taskId)) {
                        return toggleAttack(taskId);
                }
                return toggleSupport(taskId, currentTick);
        }

        /**
         * 强制把 UID 设为指定状态（包含 OFF）。
         */
        public TaskPriorityData forceSetState(@NotNull ResourceLocation taskId,
                        int newState, long currentTick) {
                // Any non-zero newState is stored as given, and other ids are not touched, unlike
                // in toggleAttack. For example, forceSetState(id, 2, 500) records state 2 and tick
                // 500 for id, so PRIMARY ids get ticks too.
                Map<ResourceLocation, Integer> copy = new HashMap<>(taskStates);
                Map<ResourceLocation, Long> tickCopy = new HashMap<>(activatedAtTicks);
                if (newState == STATE_OFF) {
                        copy.remove(taskId);
                        tickCopy.remove(taskId);
                } else {
                        copy.put(taskId, newState);
                        tickCopy.put(taskId, currentTick);
                }
                return new TaskPriorityData(copy, tickCopy, preferredItems);
        }

        // =====================================================================
        // 特殊快照操作
        // =====================================================================

        /**
         * 清除所有 SECONDARY（支援任务）状态及全部激活时间，但保持 PRIMARY 不变。
         *
         * @return 新的 TaskPriorityData（若没有 SECONDARY 且没有激活时间则返回 this）
         */
        public TaskPriorityData withNoSecondary() {
                // Builds the copy by skipping SECONDARY entries and drops every activation tick,
                // including those of PRIMARY ids. When nothing was SECONDARY and no ticks exist,
                // the same instance comes back, so an unchanged result can be detected by
                // reference.
                Map<ResourceLocation, Integer> copy = new HashMap<>();
                boolean changed = false;
                for (var e : taskStates.entrySet()) {
                        if (e.getValue() == STATE_SECONDARY) {
                                changed = true;
                                continue; // 移除 SECONDARY
                        }
                        copy.put(e.getKey(), e.getValue());
                }
                if (!changed && activatedAtTicks.isEmpty()) {
                        return this;
                }
                return new TaskPriorityData(copy, new HashMap<>(), preferredItems);
        }

        /**
         * 支援任务快照。
         *
         * <p>
         * 保存 SECONDARY 状态的 UID 以及当时全部的 activatedAtTicks；
         * 恢复时仅替换 SECONDARY，不影响 PRIMARY。
         */
        public record SupportSnapshot(
                        Map<ResourceLocation, Integer> secondaryStates,
                        Map<ResourceLocation, Long> activatedAtTicks) {

                /**
                 * Only secondaryStates is checked, so a snapshot that holds ticks but no SECONDARY
                 * ids counts as empty.
                 */
                public boolean isEmpty() {
                        return secondaryStates.isEmpty();
                }
        }

        /**
         * 捕获当前所有 SECONDARY 状态的支援任务快照。
         */
        public SupportSnapshot snapshotSupportSecondary() {
                // Takes every SECONDARY id whatever its class, and copies the whole tick map,
                // including ticks of non-SECONDARY ids.
                Map<ResourceLocation, Integer> secondary = new HashMap<>();
                for (var e : taskStates.entrySet()) {
                        if (e.getValue() == STATE_SECONDARY) {
                                secondary.put(e.getKey(), e.getValue());
                        }
                }
                return new SupportSnapshot(secondary, new HashMap<>(activatedAtTicks));
        }

        /**
         * 从支援任务快照恢复 SECONDARY 状态。
         *
         * <p>
         * 先清除所有现有 SECONDARY 和激活时间，再应用快照中的内容。
         * PRIMARY 保持现状不变。
         */
        public TaskPriorityData restoreSupportSecondary(SupportSnapshot snapshot) {
                // A null or empty snapshot leaves the current SECONDARY entries in place instead
                // of clearing them.
                if (snapshot == null || snapshot.isEmpty()) {
                        return this;
                }
                Map<ResourceLocation, Integer> copy = new HashMap<>(taskStates);
                Map<ResourceLocation, Long> tickCopy = new HashMap<>(activatedAtTicks);

                // 清除现有所有 SECONDARY
                copy.entrySet().removeIf(e -> e.getValue() == STATE_SECONDARY);
                // Ticks of PRIMARY ids are cleared as well, and all ticks are replaced by those
                // captured in the snapshot.
                tickCopy.clear();

                // 恢复快照
                copy.putAll(snapshot.secondaryStates());
                tickCopy.putAll(snapshot.activatedAtTicks());
                return new TaskPriorityData(copy, tickCopy, preferredItems);
        }

        @NotNull
        public ItemStack getPreferredItem(@NotNull ResourceLocation taskId) {
                ItemStack preferred = preferredItems.get(taskId);
                // An absent id yields ItemStack.f_41583_ instead of null.
                return preferred == null ? ItemStack.f_41583_ : preferred;
        }

        /**
         * An argument with m_41619_ true removes the entry. Otherwise the map stores the stack
         * returned by m_41777_ with m_41764_(1) applied, not the argument itself.
         */
        public TaskPriorityData withPreferredItem(@NotNull ResourceLocation taskId, @NotNull ItemStack stack) {
                Map<ResourceLocation, ItemStack> copy = new HashMap<>(preferredItems);
                if (stack.m_41619_()) {
                        copy.remove(taskId);
                } else {
                        ItemStack normalized = stack.m_41777_();
                        normalized.m_41764_(1);
                        copy.put(taskId, normalized);
                }
                return new TaskPriorityData(taskStates, activatedAtTicks, copy);
        }
}
