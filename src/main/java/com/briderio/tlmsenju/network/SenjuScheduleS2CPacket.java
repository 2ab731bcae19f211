/*
 * Carries one maid's schedule from server to client and applies it there: an enabled flag plus
 * hour slots that hold task and anchor data. encode and decode handle the same fields in the same
 * order; null strings travel as empty ones, and an anchor position sits behind a presence flag.
 * handle queues work that finds the maid by entity id in the client level and, if it is an
 * ISenjuScheduleHolder, stores the flag and slots on it and refreshes an open SenjuConfigGui. It
 * then walks the open screen's widgets by reflection to set switch widgets to the enabled flag,
 * logging each stage's failure rather than throwing.
 */
package com.briderio.tlmsenju.network;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.briderio.tlmsenju.SenjuMod;
import com.briderio.tlmsenju.task.SenjuScheduleSlot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/**
 * maidId is the entity id the client uses to look the maid up; slots may be null on the sending
 * side, since encode treats null as an empty list.
 */
public record SenjuScheduleS2CPacket(int maidId, boolean enabled, List<SenjuScheduleSlot> slots) {

    public static void encode(SenjuScheduleS2CPacket packet, FriendlyByteBuf buf) {
        buf.writeInt(packet.maidId());
        buf.writeBoolean(packet.enabled());
        // A null slot list is written with a count of zero, so decode always produces a list,
        // never null.
        List<SenjuScheduleSlot> s = packet.slots() != null ? packet.slots() : List.of();
        buf.m_130130_(s.size());
        for (SenjuScheduleSlot slot : s) {
            buf.m_130130_(slot.startHour());
            buf.m_130130_(slot.endHour());
            // Null strings are written as empty strings; decode passes the same limits (128, 128,
            // 64) on read, so a change here must be mirrored there.
            buf.m_130072_(slot.taskUid() == null ? "" : slot.taskUid(), 128);
            buf.m_130072_(slot.taskName() == null ? "" : slot.taskName(), 128);
            buf.m_130072_(slot.anchorName() == null ? "" : slot.anchorName(), 64);
            BlockPos sp = slot.anchorPos();
            // A presence flag precedes the coordinates, and decode reads three ints only when it
            // is true, in the order it passes them to the BlockPos constructor.
            buf.writeBoolean(sp != null);
            if (sp != null) {
                buf.writeInt(sp.m_123341_());
                buf.writeInt(sp.m_123342_());
                buf.writeInt(sp.m_123343_());
            }
        }
    }

    /**
     * Reads fields in exactly the order encode wrote them; the two methods must change together or
     * every later field is misread.
     */
    public static SenjuScheduleS2CPacket decode(FriendlyByteBuf buf) {
        int maidId = buf.readInt();
        boolean enabled = buf.readBoolean();
        int n = buf.m_130242_();
        // The starting capacity is capped at 24, so a large count in the buffer does not size the
        // list up front; with n = 30 the list starts at 24 and grows to hold all 30.
        List<SenjuScheduleSlot> slots = new ArrayList<>(Math.min(n, 24));
        for (int i = 0; i < n; i++) {
            int sh = buf.m_130242_();
            int eh = buf.m_130242_();
            String uid = buf.m_130136_(128);
            String nm = buf.m_130136_(128);
            String anc = buf.m_130136_(64);
            BlockPos bp = buf.readBoolean() ? new BlockPos(buf.readInt(), buf.readInt(), buf.readInt()) : null;
            // Empty strings become null again, so a slot sent with a null taskUid arrives with
            // null; a slot sent with an actual empty string also arrives with null.
            slots.add(new SenjuScheduleSlot(sh, eh,
                    uid.isEmpty() ? null : uid,
                    nm.isEmpty() ? null : nm,
                    anc.isEmpty() ? null : anc,
                    bp));
        }
        return new SenjuScheduleS2CPacket(maidId, enabled, slots);
    }

    /**
     * The real work is queued via enqueueWork and runs later, while setPacketHandled at the end is
     * called immediately, before that work has run.
     */
    public static void handle(SenjuScheduleS2CPacket pkt, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            // Outer catch-all so any failure in the queued work is logged with its stack trace
            // instead of escaping.
            try {
                ClientLevel level = Minecraft.m_91087_().f_91073_;
                // With no client level loaded there is nothing to update, so the packet is dropped
                // without a log.
                if (level == null) return;
                Entity entity = level.m_6815_(pkt.maidId());
                // If the id is unknown or the entity is not a maid, the handler warns and returns,
                // so neither the schedule update nor the switch alignment runs.
                EntityMaid maid = (entity instanceof EntityMaid m) ? m : null;
                if (maid == null) {
                    SenjuMod.LOGGER.warn("[TLM senju][S2C] maid not found on client, maidId={}", pkt.maidId());
                    return;
                }
                if (maid instanceof ISenjuScheduleHolder holder) {
                    // The holder takes an array, so the list is copied; the enabled flag is stored
                    // before the slots.
                    SenjuScheduleSlot[] arr = pkt.slots().toArray(new SenjuScheduleSlot[0]);
                    holder.senju$setScheduleEnabled(pkt.enabled());
                    // Only maids that implement the holder interface receive the schedule. The
                    // switch alignment below runs either way.
                    holder.senju$setScheduleSlots(arr);
                    SenjuMod.LOGGER.info("[TLM senju][S2C] synced to client maidId={} enabled={} slots={}", pkt.maidId(), pkt.enabled(), pkt.slots().size());
                    // 若客户端当前打开的正是 SenjuConfigGui，主动刷新其 UI
                    try {
                        // This has its own try block so a failing GUI refresh cannot stop the
                        // schedule update or the switch alignment.
                        net.minecraft.client.gui.screens.Screen cur = Minecraft.m_91087_().f_91080_;
                        // Refresh is called only after the flag and slots are stored on the
                        // holder, and only when the open screen is that GUI class.
                        if (cur instanceof com.briderio.tlmsenju.client.gui.SenjuConfigGui cfg) {
                            cfg.refreshFromServer();
                            SenjuMod.LOGGER.info("[TLM senju][S2C][GUI-REFRESH] refresh SenjuConfigGui OK maidId={} slots={}", pkt.maidId(), pkt.slots().size());
                        }
                    } catch (Throwable tGui) {
                        SenjuMod.LOGGER.warn("[TLM senju][S2C][GUI-REFRESH] FAIL: {}", tGui.toString());
                    }
                }
                // 将开关按钮视觉态与实际启用状态对齐
                try {
                    net.minecraft.client.gui.screens.Screen screen = Minecraft.m_91087_().f_91080_;
                    if (screen != null) {
                        String sn = screen.getClass().getName();
                        // Alignment is limited to screens whose lowercased class name contains
                        // "maid" or "senju"; for example, a class named com.example.MaidScreen
                        // matches.
                        if (sn.toLowerCase().contains("maid") || sn.toLowerCase().contains("senju")) {
                            try {
                                boolean targetTriggered = pkt.enabled();
                                int touched = 0;
                                int updated = 0;
                                // 递归收集 screen 下的所有 widget
                                java.util.List<Object> all = new java.util.ArrayList<>();
                                // Depth-first walk with an explicit stack, seeded with the
                                // screen's top-level children; the identity set stops the same
                                // widget object being visited twice, which also ends cycles.
                                java.util.List<Object> stack = new java.util.ArrayList<>(screen.m_6702_());
                                java.util.Set<Object> seen = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
                                while (!stack.isEmpty()) {
                                    Object w = stack.remove(stack.size() - 1);
                                    // Null entries and widgets already visited are skipped before
                                    // being added to the result list.
                                    if (w == null || !seen.add(w)) continue;
                                    all.add(w);
                                    // 反射获取子元素：依次尝试 children()、narratables()、renderables()
                                    Class<?> wc = w.getClass();
                                    // Each of the three public no-argument methods is tried, and
                                    // any Iterable it returns has its elements pushed; only
                                    // NoSuchMethodException is caught here, so other reflection
                                    // failures end the whole alignment through the tAlign catch.
                                    for (String mname : new String[]{"children", "narratables", "renderables"}) {
                                        try {
                                            Object rv = wc.getMethod(mname).invoke(w);
                                            if (rv instanceof Iterable<?> it) {
                                                for (Object child : it) stack.add(child);
                                            }
                                        } catch (NoSuchMethodException ignore) {}
                                    }
                                }
                                // 找开关按钮：类名含 StateSwitch / HomeMode / HomeIcon
                                for (Object w : all) {
                                    if (w == null) continue;
                                    Class<?> wc = w.getClass();
                                    String wcn = wc.getName();
                                    // Switches are recognised only by these substrings in the
                                    // widget's class name.
                                    boolean isSwitch = wcn.contains("StateSwitch") || wcn.contains("HomeMode") || wcn.contains("HomeIcon");
                                    if (!isSwitch) continue;
                                    // touched counts matching widgets; updated counts only those
                                    // whose state was actually written.
                                    touched++;
                                    try {
                                        // The public setter is tried first, and any failure from
                                        // it falls through to writing the field directly.
                                        wc.getMethod("setStateTriggered", boolean.class).invoke(w, targetTriggered);
                                        updated++;
                                    } catch (Throwable tSet) {
                                        // 反射 setStateTriggered 失败，回退到直接字段
                                        boolean fbOK = false;
                                        try {
                                            java.lang.reflect.Field f;
                                            try {
                                                // A declared field of this exact class is tried
                                                // first, whatever its visibility, then a public
                                                // field, which may be inherited.
                                                f = wc.getDeclaredField("isStateTriggered");
                                            } catch (NoSuchFieldException nsf0) {
                                                f = wc.getField("isStateTriggered");
                                            }
                                            f.setAccessible(true);
                                            f.setBoolean(w, targetTriggered);
                                            fbOK = true;
                                        } catch (Throwable tFb) {
                                            SenjuMod.LOGGER.warn("[TLM senju][S2C][Step1] setStateTriggered fail AND field-fallback fail widget={}: methodErr={} fieldErr={}", wcn, tSet.toString(), tFb.toString());
                                        }
                                        // A failed field write is only logged, so updated stays
                                        // unchanged for that widget.
                                        if (fbOK) updated++;
                                    }
                                }
                                // 遍历 Screen 类层次的所有声明字段，找到匹配的开关 widget
                                try {
                                    // Second pass over the screen's own fields, up the superclass
                                    // chain, catching switch widgets held in fields that the
                                    // child-list walk did not reach.
                                    Class<?> cc = screen.getClass();
                                    java.util.Set<Object> seenField = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
                                    while (cc != null && cc != Object.class) {
                                        for (java.lang.reflect.Field ff : cc.getDeclaredFields()) {
                                            try {
                                                ff.setAccessible(true);
                                                Object fv = ff.get(screen);
                                                if (fv == null) continue;
                                                String fvn = fv.getClass().getName();
                                                boolean isAnyMaidWidget = fvn.contains("StateSwitch") || fvn.contains("HomeMode") || fvn.contains("HomeIcon");
                                                if (!isAnyMaidWidget) continue;
                                                // seenField removes duplicates within this pass
                                                // only, so a widget already handled in the first
                                                // pass is counted in touched again here.
                                                if (seenField.contains(fv)) continue;
                                                seenField.add(fv);
                                                touched++;
                                                // 读当前 isStateTriggered
                                                boolean curVal = false;
                                                boolean gotCurVal = false;
                                                try {
                                                    Object rvV = fv.getClass().getMethod("isStateTriggered").invoke(fv);
                                                    if (rvV instanceof Boolean bbV) { curVal = bbV; gotCurVal = true; }
                                                } catch (Throwable ignore) {}
                                                // The write is skipped when the current state was
                                                // read and already equals the target; if reading
                                                // failed, the value is written anyway, and touched
                                                // has already been incremented either way.
                                                if (gotCurVal && curVal == targetTriggered) continue;
                                                // 写新值：优先用 setStateTriggered；失败回退直接写字段
                                                try {
                                                    fv.getClass().getMethod("setStateTriggered", boolean.class).invoke(fv, targetTriggered);
                                                    updated++;
                                                    SenjuMod.LOGGER.info("[TLM senju][S2C][Step1-FIELD] field={} class={} before={} -> write={}", ff.getName(), fvn, gotCurVal ? curVal : "?", targetTriggered);
                                                } catch (Throwable tSet2) {
                                                    try {
                                                        java.lang.reflect.Field f2;
                                                        try {
                                                            f2 = fv.getClass().getDeclaredField("isStateTriggered");
                                                        } catch (NoSuchFieldException nsf0) {
                                                            f2 = fv.getClass().getField("isStateTriggered");
                                                        }
                                                        f2.setAccessible(true);
                                                        f2.setBoolean(fv, targetTriggered);
                                                        updated++;
                                                        SenjuMod.LOGGER.info("[TLM senju][S2C][Step1-FIELD-FB] field={} class={} wrote-via-field=true", ff.getName(), fvn);
                                                    } catch (Throwable tFb2) {
                                                        SenjuMod.LOGGER.warn("[TLM senju][S2C][Step1-FIELD FAIL] field={} class={} methodErr={} fieldErr={}", ff.getName(), fvn, tSet2.toString(), tFb2.toString());
                                                    }
                                                }
                                            } catch (Throwable ignore) {}
                                        }
                                        // Moves up to the superclass, and the loop stops before
                                        // reaching Object.
                                        cc = cc.getSuperclass();
                                    }
                                } catch (Throwable ignore) {}
                                // Example: one switch found by both passes and already set in the
                                // first would log touched=2 updated=1.
                                SenjuMod.LOGGER.info("[TLM senju][S2C][Step1] screenClass={} enabled={} targetTriggered={} touched={} updated={}", sn, pkt.enabled(), targetTriggered, touched, updated);
                            } catch (Throwable tAlign) {
                                SenjuMod.LOGGER.warn("[TLM senju][S2C][Step1] fail: {}", tAlign.toString());
                            }
                        }
                    }
                } catch (Throwable ignore) {}
            } catch (Throwable t) {
                SenjuMod.LOGGER.error("[TLM senju][S2C] handle fail: {}", t.toString(), t);
            }
        });
        // The packet is marked handled right away, regardless of whether the queued work later
        // succeeds.
        ctx.setPacketHandled(true);
    }
}
