/*
 * Holds a maid's pickup filter settings as an immutable record: an enabled flag, an auto-discard
 * flag, a mode string, and two maps from slot index to item, one for the whitelist and one for the
 * blacklist. Settings are read from the maid through getOrCreateData with TASK_FILTER_DATA_KEY,
 * falling back to DEFAULT. They are persisted through CODEC, which stores each stack as Base64 NBT
 * text. The toggle methods and writeSlot return new records, so a change takes effect only where
 * the returned record is stored. allowedFor and shouldBeDiscardedByAutoDiscard both test
 * membership with listedInCurrentMode, and a static block checks the discard rules when the class
 * loads.
 */
package com.briderio.tlmsenju.task;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.google.common.collect.Maps;
import com.briderio.tlmsenju.SenjuLittleMaidExtension;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * mode is compared case-insensitively with "whitelist", so any other string, including
 * "blacklist", counts as blacklist mode. Maps built through arrayToMap, writeSlot or CODEC hold
 * only stacks for which m_41619_ is false.
 */
public record MaidFilterData(
        boolean enabled,
        boolean autoDiscard,
        @NotNull String mode,
        @NotNull Map<Integer, ItemStack> whitelist,
        @NotNull Map<Integer, ItemStack> blacklist) {

    /**
     * Starts disabled, in blacklist mode, with empty lists. The pickup listener compares records
     * against this exact instance by reference to decide whether to log.
     */
    public static final MaidFilterData DEFAULT = new MaidFilterData(
            false, false, "blacklist", com.google.common.collect.Maps.newHashMap(), com.google.common.collect.Maps.newHashMap()
    );

    /**
     * A null id or null data is ignored, so no entry is stored or overwritten.
     */
    public static void putServerFallback(@Nullable UUID id, @Nullable MaidFilterData d) {
        if (id != null && d != null) {
            SERVER_FALLBACK.put(id, d);
        }
    }

    public static void clearServerFallback(@Nullable UUID id) {
        if (id != null) {
            SERVER_FALLBACK.remove(id);
        }
    }

    /**
     * Tries, in order, the maid's attached data, then SERVER_FALLBACK under the maid's m_20148_()
     * key, then DEFAULT. Any Throwable from getOrCreateData is swallowed and falls through to the
     * fallback. A null maid gives DEFAULT, so the result is never null.
     */
    public static MaidFilterData fromEntityOrThrowIfNew(EntityMaid maid) {
        if (maid == null) return DEFAULT;
        MaidFilterData d = null;
        try {
            d = maid.getOrCreateData(SenjuLittleMaidExtension.TASK_FILTER_DATA_KEY, DEFAULT);
        } catch (Throwable ignore) {}
        if (d == null) d = SERVER_FALLBACK.get(maid.m_20148_());
        if (d == null) d = DEFAULT;
        return d;
    }
    /**
     * A ConcurrentHashMap keyed by maid UUID, so puts, removes and reads from different threads
     * need no extra locking; in this file only fromEntityOrThrowIfNew reads it.
     */
    public static final ConcurrentHashMap<UUID, MaidFilterData> SERVER_FALLBACK = new ConcurrentHashMap<>();

    // Item stacks are stored as Base64-encoded NBT strings
    private static final Codec<ItemStack> ITEM_STACK_CODEC = Codec.STRING.xmap(p -> {
        // Decoding turns each of these into ItemStack.f_41583_ instead of failing the whole codec:
        // a null or empty string, a null tag, a tag for which m_128456_ holds, or any exception
        // while Base64-decoding or reading the NBT.
        if (p == null || p.isEmpty()) return ItemStack.f_41583_;
        try {
            byte[] bytes = java.util.Base64.getDecoder().decode(p);
            CompoundTag tag = net.minecraft.nbt.NbtIo.m_128928_(new java.io.DataInputStream(new java.io.ByteArrayInputStream(bytes)));
            if (tag == null || tag.m_128456_()) return ItemStack.f_41583_;
            return ItemStack.m_41712_(tag);
        } catch (Exception ignore) {
            return ItemStack.f_41583_;
        }
    }, stack -> {
        // Encoding mirrors decoding: the stack is saved into a new CompoundTag with m_41739_,
        // written as raw NBT bytes with NbtIo.m_128941_, then Base64-encoded. Failures and
        // m_41619_ stacks become "", which decodes back to f_41583_.
        if (stack == null || stack.m_41619_()) return "";
        try {
            CompoundTag tag = stack.m_41739_(new CompoundTag());
            if (tag == null || tag.m_128456_()) return "";
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            net.minecraft.nbt.NbtIo.m_128941_(tag, new DataOutputStream(baos));
            return java.util.Base64.getEncoder().encodeToString(baos.toByteArray());
        } catch (Exception ignore) {
            return "";
        }
    });

    /**
     * Serialized maps need string keys, so slot indices are written with toString and read with
     * Integer.parseInt; for example, slot 3 is stored under "3". After decoding, entries whose
     * stack is null or m_41619_ are dropped, so a slot that failed to decode disappears rather
     * than holding f_41583_.
     */
    private static final Codec<Map<Integer, ItemStack>> ITEM_SLOT_MAP_CODEC =
            Codec.unboundedMap(Codec.STRING.xmap(Integer::parseInt, Object::toString), ITEM_STACK_CODEC)
                    .xmap(src -> {
                        HashMap<Integer, ItemStack> out = new HashMap<>();
                        src.forEach((k, v) -> { if (v != null && !v.m_41619_()) out.put(k, v); });
                        return out;
                    }, HashMap::new);

    /**
     * Every field is optional, with the same defaults as DEFAULT, so saved data missing a key
     * still decodes. The record field autoDiscard is stored under "auto_discard".
     */
    public static final Codec<MaidFilterData> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.BOOL.optionalFieldOf("enabled", false).forGetter(MaidFilterData::enabled),
            Codec.BOOL.optionalFieldOf("auto_discard", false).forGetter(MaidFilterData::autoDiscard),
            Codec.STRING.optionalFieldOf("mode", "blacklist").forGetter(MaidFilterData::mode),
            ITEM_SLOT_MAP_CODEC.optionalFieldOf("whitelist", com.google.common.collect.Maps.newHashMap()).forGetter(MaidFilterData::whitelist),
            ITEM_SLOT_MAP_CODEC.optionalFieldOf("blacklist", com.google.common.collect.Maps.newHashMap()).forGetter(MaidFilterData::blacklist)
    ).apply(inst, MaidFilterData::new));

    /**
     * Inverse of mapToArray: the array index becomes the key, and null or m_41619_ stacks are
     * skipped. For example, [A, empty, B] gives {0: A, 2: B}.
     */
    public static Map<Integer, ItemStack> arrayToMap(ItemStack[] arr) {
        HashMap<Integer, ItemStack> out = new HashMap<>();
        if (arr == null) return out;
        for (int i = 0; i < arr.length; i++) {
            ItemStack s = arr[i];
            if (s != null && !s.m_41619_()) out.put(i, s);
        }
        return out;
    }

    /**
     * Prefills a cap-length array with f_41583_ so unused slots are never null, and skips keys
     * that are null, negative or >= cap. For example, {0: A, 20: B} with cap 18 gives A at index 0
     * and f_41583_ at the other 17 positions.
     */
    public static ItemStack[] mapToArray(Map<Integer, ItemStack> map, int cap) {
        ItemStack[] out = new ItemStack[cap];
        Arrays.fill(out, ItemStack.f_41583_);
        if (map == null) return out;
        for (Map.Entry<Integer, ItemStack> e : map.entrySet()) {
            int idx = e.getKey() == null ? -1 : e.getKey();
            if (idx < 0 || idx >= cap) continue;
            ItemStack v = e.getValue();
            out[idx] = (v == null ? ItemStack.f_41583_ : v);
        }
        return out;
    }

    /**
     * Uses the whitelist in whitelist mode and the blacklist otherwise, then matches only by
     * reference equality of m_41720_ results. Slot position and every other stack property play no
     * part. A null or m_41619_ stack, or an empty list, gives false.
     */
    public boolean listedInCurrentMode(ItemStack stack, int cap) {
        if (stack == null || stack.m_41619_()) return false;
        Map<Integer, ItemStack> map = isWhitelistMode() ? whitelist : blacklist;
        if (map == null || map.isEmpty()) return false;
        for (ItemStack s : map.values()) {
            if (s != null && !s.m_41619_() && s.m_41720_() == stack.m_41720_()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when the stack is null or m_41619_, when the maid is null, or when the filter
     * is disabled. If reading the data throws, DEFAULT is used, which is disabled. Otherwise
     * whitelist mode passes only listed items and blacklist mode only unlisted ones; for example,
     * with APPLE in the blacklist, APPLE is refused and CARROT passes. SERVER_FALLBACK is not
     * consulted here.
     */
    public static boolean allowedFor(EntityMaid maid, ItemStack stack) {
        if (maid == null || stack == null || stack.m_41619_()) return true;
        MaidFilterData d;
        try { d = maid.getOrCreateData(SenjuLittleMaidExtension.TASK_FILTER_DATA_KEY, DEFAULT); }
        catch (Throwable ignore) { d = DEFAULT; }
        if (d == null) d = DEFAULT;
        if (!d.enabled()) return true;
        boolean listed = d.listedInCurrentMode(stack, 9 + 9);
        return d.isWhitelistMode() ? listed : !listed;
    }

    public boolean isWhitelistMode() {
        return "whitelist".equalsIgnoreCase(mode);
    }

    /**
     * Like the other toggles, this returns a new record that shares both map instances with this
     * one.
     */
    public MaidFilterData toggleMode() {
        return new MaidFilterData(enabled, autoDiscard, isWhitelistMode() ? "blacklist" : "whitelist", whitelist, blacklist);
    }

    public MaidFilterData toggleEnabled() {
        return new MaidFilterData(!enabled, autoDiscard, mode, whitelist, blacklist);
    }

    public MaidFilterData toggleAutoDiscard() {
        return new MaidFilterData(enabled, !autoDiscard, mode, whitelist, blacklist);
    }

    /**
     * Copies only the targeted map, then sets or clears the slot: a null or m_41619_ stack removes
     * the key, which is how a slot is cleared. The other list is shared with the new record.
     */
    public MaidFilterData writeSlot(boolean forWhitelist, int slotIdx, ItemStack stack) {
        Map<Integer, ItemStack> src = forWhitelist ? whitelist : blacklist;
        HashMap<Integer, ItemStack> copy = new HashMap<>(src);
        if (stack != null && !stack.m_41619_()) {
            copy.put(slotIdx, stack);
        } else {
            copy.remove(slotIdx);
        }
        if (forWhitelist) {
            return new MaidFilterData(enabled, autoDiscard, mode, copy, blacklist);
        } else {
            return new MaidFilterData(enabled, autoDiscard, mode, whitelist, copy);
        }
    }

    /**
     * An index outside 0..cap-1 returns f_41583_ even if the map has an entry there. A missing key
     * or null value also gives f_41583_, so the result is never null.
     */
    public ItemStack getSlot(boolean forWhitelist, int slotIdx, int cap) {
        if (slotIdx < 0 || slotIdx >= cap) return ItemStack.f_41583_;
        Map<Integer, ItemStack> map = forWhitelist ? whitelist : blacklist;
        if (map == null) return ItemStack.f_41583_;
        ItemStack v = map.get(slotIdx);
        return v == null ? ItemStack.f_41583_ : v;
    }

    /**
     * The opposite of allowedFor, and it applies only when both enabled and autoDiscard are set:
     * whitelist mode discards unlisted items, blacklist mode discards listed ones. A non-null
     * maid's stored data overrides dataOrNull; if reading it throws, dataOrNull is kept. A null
     * result falls back to DEFAULT, which never discards.
     */
    public static boolean shouldBeDiscardedByAutoDiscard(EntityMaid maidOrNull, MaidFilterData dataOrNull, ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        MaidFilterData d = dataOrNull;
        if (maidOrNull != null) {
            try { d = maidOrNull.getOrCreateData(SenjuLittleMaidExtension.TASK_FILTER_DATA_KEY, DEFAULT); } catch (Throwable ignore) {}
        }
        if (d == null) d = DEFAULT;
        if (!(d.enabled() && d.autoDiscard())) return false;
        boolean listed = d.listedInCurrentMode(stack, 9 + 9);
        return d.isWhitelistMode() ? !listed : listed;
    }

    // Self-check of the auto-discard rules at class load
    static {
        // Runs after DEFAULT is initialized, so the null-data case below resolves to it. A failed
        // check throws IllegalStateException, which makes class initialization fail.
        ItemStack APPLE = new ItemStack(net.minecraft.world.item.Items.f_42410_);
        ItemStack CARROT = new ItemStack(net.minecraft.world.item.Items.f_42619_);
        ItemStack BREAD = new ItemStack(net.minecraft.world.item.Items.f_42406_);
        // Each test record reuses this one-entry map; CARROT and BREAD are never listed.
        Map<Integer, ItemStack> appleSlot = Collections.singletonMap(0, APPLE.m_41777_());
        MaidFilterData allOff = new MaidFilterData(false, false, "blacklist",
                com.google.common.collect.Maps.newHashMap(), appleSlot);
        MaidFilterData noAuto = new MaidFilterData(true, false, "blacklist",
                com.google.common.collect.Maps.newHashMap(), appleSlot);
        // Rule 1: with enabled or autoDiscard off, nothing is discarded, including the null-data
        // case.
        if (shouldBeDiscardedByAutoDiscard(null, null, APPLE))
            throw new IllegalStateException("[SELF_TEST_R1] fail: enabled=false 竟然要丢 APPLE");
        if (shouldBeDiscardedByAutoDiscard(null, noAuto, APPLE))
            throw new IllegalStateException("[SELF_TEST_R1] fail: autoDiscard=false 竟然要丢 APPLE");
        if (shouldBeDiscardedByAutoDiscard(null, allOff, APPLE))
            throw new IllegalStateException("[SELF_TEST_R1] fail: 双OFF 竟然要丢 APPLE");

        MaidFilterData bl = new MaidFilterData(true, true, "blacklist",
                com.google.common.collect.Maps.newHashMap(), appleSlot);
        // Rule 2: blacklist mode discards only listed items.
        if (!shouldBeDiscardedByAutoDiscard(null, bl, APPLE))
            throw new IllegalStateException("[SELF_TEST_R2_BLACKLIST] fail: 黑名单登记的 APPLE 没判丢");
        if (shouldBeDiscardedByAutoDiscard(null, bl, CARROT))
            throw new IllegalStateException("[SELF_TEST_R2_BLACKLIST] fail: 黑名单未登记的 CARROT 判丢");
        if (shouldBeDiscardedByAutoDiscard(null, bl, BREAD))
            throw new IllegalStateException("[SELF_TEST_R2_BLACKLIST] fail: 黑名单未登记的 BREAD 判丢");

        MaidFilterData wl = new MaidFilterData(true, true, "whitelist",
                appleSlot, com.google.common.collect.Maps.newHashMap());
        // Rule 3: whitelist mode discards every unlisted item.
        if (shouldBeDiscardedByAutoDiscard(null, wl, APPLE))
            throw new IllegalStateException("[SELF_TEST_R3_WHITELIST] fail: 白名单登记的 APPLE 判丢");
        if (!shouldBeDiscardedByAutoDiscard(null, wl, CARROT))
            throw new IllegalStateException("[SELF_TEST_R3_WHITELIST] fail: 白名单未登记的 CARROT 没判丢");
        if (!shouldBeDiscardedByAutoDiscard(null, wl, BREAD))
            throw new IllegalStateException("[SELF_TEST_R3_WHITELIST] fail: 白名单未登记的 BREAD 没判丢");

        // Rule 4: an empty stack is never discarded, because it is rejected before any data is
        // read.
        if (shouldBeDiscardedByAutoDiscard(null, bl, ItemStack.f_41583_))
            throw new IllegalStateException("[SELF_TEST_R4] EMPTY 栈判丢");
    }
}
