/*
 * Saves, loads and deletes one JSON file per maid, named after the maid's UUID, in a
 * tlm_senju/maid_schedules folder inside the Forge config directory. Each file holds an enabled
 * flag, the current slot index, the schedule slots with optional task and anchor data, and an
 * optional support snapshot of two maps keyed by ResourceLocation. The public methods are all
 * synchronized on the class, so a save, load or delete made through them never overlaps another.
 * I/O and parse errors are caught and logged: save and delete then do nothing, and load returns
 * null.
 */
package com.briderio.tlmsenju.task;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.briderio.tlmsenju.SenjuMod;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.FMLPaths;

import org.jetbrains.annotations.Nullable;

public final class SenjuMaidSchedulePersister {

    private static final String CONFIG_DIR_NAME = "tlm_senju";
    private static final String SUB_DIR_NAME = "maid_schedules";
    private static final String FORMAT_VERSION = "1";

    /**
     * Result of loadFor: the slot array has at least 12 entries, currentSlotIndex is -1 when the
     * file lacks it, and supportSnapshot is null when the file has none or both of its maps came
     * back empty.
     */
    public record Loaded(
            boolean enabled,
            int currentSlotIndex,
            SenjuScheduleSlot[] slots,
            TaskPriorityData.@Nullable SupportSnapshot supportSnapshot
    ) {}

    private static File dir() {
        File cfgDir = new File(FMLPaths.CONFIGDIR.get().toFile(), CONFIG_DIR_NAME);
        return new File(cfgDir, SUB_DIR_NAME);
    }

    private static File fileFor(UUID maidUUID) {
        return new File(dir(), maidUUID.toString() + ".json");
    }

    /**
     * Overload that reads this maid's snapshot from
     * SenjuSchedulerState.SCHEDULE_SUSPENDED_SECONDARY; if that lookup throws, the error is
     * swallowed and the save goes ahead with a null snapshot.
     */
    public static synchronized void saveFor(UUID maidUUID, boolean enabled, int currentSlotIndex,
                                            SenjuScheduleSlot[] slots) {
        TaskPriorityData.SupportSnapshot snap = null;
        try {
            snap = SenjuSchedulerState.SCHEDULE_SUSPENDED_SECONDARY.get(maidUUID);
        } catch (Throwable ignored) {}
        saveFor(maidUUID, enabled, currentSlotIndex, slots, snap);
    }

    public static synchronized void saveFor(UUID maidUUID, boolean enabled, int currentSlotIndex,
                                            SenjuScheduleSlot[] slots,
                                            TaskPriorityData.@Nullable SupportSnapshot supportSnapshot) {
        // A null UUID writes nothing, since no file name can be built without it.
        if (maidUUID == null) return;
        try {
            File f = fileFor(maidUUID);
            // Creates the folder on the first save; the result is ignored because mkdirs also
            // returns false when the folder already exists.
            f.getParentFile().mkdirs();
            JsonObject o = new JsonObject();
            o.addProperty("version", FORMAT_VERSION);
            o.addProperty("maidUUID", maidUUID.toString());
            o.addProperty("enabled", enabled);
            o.addProperty("currentSlotIndex", currentSlotIndex);
            o.addProperty("savedAtMs", System.currentTimeMillis());
            JsonArray arr = new JsonArray();
            if (slots != null) {
                for (SenjuScheduleSlot s : slots) {
                    // Null entries are dropped rather than written, so any later slots move down
                    // one position in the stored array.
                    if (s == null) continue;
                    JsonObject jo = new JsonObject();
                    jo.addProperty("startHour", s.startHour());
                    jo.addProperty("endHour", s.endHour());
                    // Null strings are left out; loadFor treats a missing key and an empty string
                    // both as null.
                    if (s.taskUid() != null) jo.addProperty("taskUid", s.taskUid());
                    if (s.taskName() != null) jo.addProperty("taskName", s.taskName());
                    if (s.anchorName() != null) jo.addProperty("anchorName", s.anchorName());
                    BlockPos bp = s.anchorPos();
                    if (bp != null) {
                        JsonObject p = new JsonObject();
                        p.addProperty("x", bp.m_123341_());
                        p.addProperty("y", bp.m_123342_());
                        p.addProperty("z", bp.m_123343_());
                        jo.add("anchorPos", p);
                    }
                    arr.add(jo);
                }
            }
            o.add("slots", arr);
            // An empty snapshot is left out entirely, so loadFor reads it back as null, the same
            // as passing null.
            if (supportSnapshot != null && !supportSnapshot.isEmpty()) {
                JsonObject snapObj = new JsonObject();
                JsonObject sec = new JsonObject();
                // Keys are stored in their toString form so that loadFor can rebuild them with the
                // ResourceLocation constructor.
                for (Map.Entry<net.minecraft.resources.ResourceLocation, Integer> e : supportSnapshot.secondaryStates().entrySet()) {
                    sec.addProperty(e.getKey().toString(), e.getValue());
                }
                snapObj.add("secondaryStates", sec);
                JsonObject ticks = new JsonObject();
                for (Map.Entry<net.minecraft.resources.ResourceLocation, Long> e : supportSnapshot.activatedAtTicks().entrySet()) {
                    ticks.addProperty(e.getKey().toString(), e.getValue());
                }
                snapObj.add("activatedAtTicks", ticks);
                o.add("supportSnapshot", snapObj);
            }
            // The whole file is rewritten on each save; try-with-resources closes the writer even
            // if serialization throws, and the error then reaches the outer catch.
            try (Writer w = new FileWriter(f, StandardCharsets.UTF_8)) {
                new GsonBuilder().setPrettyPrinting().create().toJson(o, w);
            }
            com.briderio.tlmsenju.SenjuMod.LOGGER.info(
                    "[SCHED-PERSIST] save OK maid={} enabled={} slots={} snapshotN={} file={}",
                    maidUUID, enabled, arr.size(),
                    supportSnapshot == null ? 0 : supportSnapshot.secondaryStates().size(),
                    f.getAbsolutePath());
        } catch (Throwable t) {
            // Any failure is logged with its stack trace and swallowed, so callers get no sign
            // that the file was not written.
            com.briderio.tlmsenju.SenjuMod.LOGGER.warn(
                    "[SCHED-PERSIST] save FAIL maid=" + maidUUID, t);
        }
    }

    public static synchronized @Nullable Loaded loadFor(UUID maidUUID) {
        if (maidUUID == null) return null;
        try {
            File f = fileFor(maidUUID);
            // A maid that was never saved, or whose file was deleted, gives null rather than an
            // empty schedule.
            if (!f.isFile()) return null;
            JsonObject o;
            try (FileReader r = new FileReader(f, StandardCharsets.UTF_8)) {
                // getAsJsonObject throws if the top-level JSON is not an object; the outer catch
                // then returns null.
                o = JsonParser.parseReader(r).getAsJsonObject();
            }
            // Missing keys give enabled=false and a current slot index of -1.
            boolean en = o.has("enabled") && o.get("enabled").getAsBoolean();
            int idx = o.has("currentSlotIndex") ? o.get("currentSlotIndex").getAsInt() : -1;
            int n = 0;
            JsonArray slotsJson = null;
            if (o.has("slots") && o.get("slots").isJsonArray()) {
                slotsJson = o.getAsJsonArray("slots");
                n = slotsJson.size();
            }
            // At least 12 slots are allocated, more when the file stores more. Default slot i runs
            // from 2i to min(24, 2i+2), so slot 5 is 10–12 and slot 11 is 22–24, and any slot from
            // 12 onward gets 24–24.
            SenjuScheduleSlot[] slots = new SenjuScheduleSlot[Math.max(n, 12)];
            for (int i = 0; i < slots.length; i++) {
                int s = i * 2;
                int e = Math.min(24, (i + 1) * 2);
                slots[i] = new SenjuScheduleSlot(s, e, null, null, null);
            }
            if (slotsJson != null) {
                int min = Math.min(slotsJson.size(), slots.length);
                for (int i = 0; i < min; i++) {
                    // A non-object entry keeps its default two-hour slot with no task.
                    if (!slotsJson.get(i).isJsonObject()) continue;
                    JsonObject jo = slotsJson.get(i).getAsJsonObject();
                    int sh = jo.has("startHour") ? jo.get("startHour").getAsInt() : i * 2;
                    // Missing hours fall back to the same two-hour defaults as the pre-filled
                    // slot.
                    int eh = jo.has("endHour") ? jo.get("endHour").getAsInt() : Math.min(24, (i + 1) * 2);
                    String uid = jo.has("taskUid") ? jo.get("taskUid").getAsString() : null;
                    String nm = jo.has("taskName") ? jo.get("taskName").getAsString() : null;
                    String an = jo.has("anchorName") ? jo.get("anchorName").getAsString() : null;
                    BlockPos bp = null;
                    if (jo.has("anchorPos") && jo.get("anchorPos").isJsonObject()) {
                        JsonObject p = jo.getAsJsonObject("anchorPos");
                        // Missing coordinates inside anchorPos default to 0 for x and z and to 64
                        // for y.
                        bp = new BlockPos(
                                p.has("x") ? p.get("x").getAsInt() : 0,
                                p.has("y") ? p.get("y").getAsInt() : 64,
                                p.has("z") ? p.get("z").getAsInt() : 0);
                    }
                    // Empty strings become null, so a slot saved with an empty name reloads the
                    // same as one with no name.
                    slots[i] = new SenjuScheduleSlot(sh, eh,
                            uid == null || uid.isEmpty() ? null : uid,
                            nm == null || nm.isEmpty() ? null : nm,
                            an == null || an.isEmpty() ? null : an, bp);
                }
            }
            TaskPriorityData.SupportSnapshot snap = null;
            if (o.has("supportSnapshot") && o.get("supportSnapshot").isJsonObject()) {
                // Snapshot parsing is isolated: an error here drops only the snapshot, and the
                // slots are still returned.
                try {
                    JsonObject sObj = o.getAsJsonObject("supportSnapshot");
                    Map<net.minecraft.resources.ResourceLocation, Integer> ss = new HashMap<>();
                    if (sObj.has("secondaryStates") && sObj.get("secondaryStates").isJsonObject()) {
                        JsonObject so = sObj.getAsJsonObject("secondaryStates");
                        for (String key : so.keySet()) {
                            // A key the ResourceLocation constructor rejects, or a non-numeric
                            // value, skips only that entry.
                            try {
                                ss.put(new net.minecraft.resources.ResourceLocation(key), so.get(key).getAsInt());
                            } catch (Throwable ignored) {}
                        }
                    }
                    Map<net.minecraft.resources.ResourceLocation, Long> tt = new HashMap<>();
                    if (sObj.has("activatedAtTicks") && sObj.get("activatedAtTicks").isJsonObject()) {
                        JsonObject to = sObj.getAsJsonObject("activatedAtTicks");
                        for (String key : to.keySet()) {
                            try {
                                tt.put(new net.minecraft.resources.ResourceLocation(key), to.get(key).getAsLong());
                            } catch (Throwable ignored) {}
                        }
                    }
                    // A snapshot is built only if at least one of the two maps kept an entry.
                    if (!ss.isEmpty() || !tt.isEmpty()) {
                        snap = new TaskPriorityData.SupportSnapshot(ss, tt);
                    }
                } catch (Throwable ignoreSnap) { snap = null; }
            }
            com.briderio.tlmsenju.SenjuMod.LOGGER.info(
                    "[SCHED-PERSIST] load OK maid={} enabled={} slots={} snapshotN={} file={}",
                    maidUUID, en, slots.length,
                    snap == null ? 0 : snap.secondaryStates().size(),
                    f.getAbsolutePath());
            return new Loaded(en, idx, slots, snap);
        } catch (Throwable t) {
            // Any read or parse failure outside the snapshot block is logged and returned as null,
            // the same as a missing file.
            com.briderio.tlmsenju.SenjuMod.LOGGER.warn(
                    "[SCHED-PERSIST] load FAIL maid=" + maidUUID, t);
            return null;
        }
    }

    public static synchronized void deleteFor(UUID maidUUID) {
        if (maidUUID == null) return;
        try {
            File f = fileFor(maidUUID);
            // A missing file is not an error and logs nothing; a failed delete is logged but does
            // not throw.
            if (f.isFile()) {
                if (f.delete()) {
                    com.briderio.tlmsenju.SenjuMod.LOGGER.info(
                            "[SCHED-PERSIST] delete OK maid={} file={}", maidUUID, f.getAbsolutePath());
                } else {
                    com.briderio.tlmsenju.SenjuMod.LOGGER.warn(
                            "[SCHED-PERSIST] delete FAIL maid={} file={}", maidUUID, f.getAbsolutePath());
                }
            }
        } catch (Throwable ignored) {}
    }
}
