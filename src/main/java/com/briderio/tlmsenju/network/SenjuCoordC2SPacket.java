/*
 * Carries one coordinate-library request from client to server as an op code, four int arguments
 * and a name, and carries it out on the server thread. The static factories fill the arguments for
 * each op. For example, applyToSlot puts maidId, slotIndex and coordIndex into arg1..arg3 and
 * leaves arg4 at zero. encode and decode move the fields in one fixed order, and handle switches
 * on op against the sender's entry in SenjuPlayerCoordSavedData. Each request that gets past the
 * sender check and does not throw ends with that entry's current list sent back, even when a
 * branch breaks out early with no change.
 */
package com.briderio.tlmsenju.network;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.briderio.tlmsenju.SenjuMod;
import com.briderio.tlmsenju.task.SenjuNamedPos;
import com.briderio.tlmsenju.task.SenjuPlayerCoordData;
import com.briderio.tlmsenju.task.SenjuPlayerCoordSavedData;
import com.briderio.tlmsenju.task.SenjuScheduleSlot;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S：客户端 → 服务端 操作坐标库（玩家级数据）。
 *
 * <p>玩家存储在 {@link com.briderio.tlmsenju.task.SenjuPlayerCoordSavedData}（key = Player UUID）。</p>
 *
 * <p>op：</p>
 * <ol start="0">
 *   <li><b>requestPull</b> —— 拉取最新坐标列表，不修改数据。</li>
 *   <li><b>addCurrentPos</b> —— 在玩家当前位置新增坐标。</li>
 *   <li><b>addManual</b> —— 手动新增坐标。</li>
 *   <li><b>delete</b> —— 删除指定下标的坐标。</li>
 *   <li><b>applyToSlot</b> —— 把坐标应用到女仆调度槽。</li>
 *   <li><b>clearSlot</b> —— 清除女仆调度槽的锚点。</li>
 * </ol>
 *
 * <p>操作完成后服务端把最新列表 S2C 推给当前玩家。</p>
 */
public record SenjuCoordC2SPacket(
        int op,
        int arg1, int arg2, int arg3, int arg4,
        String name
) {

    /**
     * Writes op, arg1..arg4 and then the name; a null name goes out as the empty string, so a name
     * is always written.
     */
    public static void encode(SenjuCoordC2SPacket pkt, FriendlyByteBuf buf) {
        buf.writeInt(pkt.op());
        buf.writeInt(pkt.arg1());
        buf.writeInt(pkt.arg2());
        buf.writeInt(pkt.arg3());
        buf.writeInt(pkt.arg4());
        buf.m_130072_(pkt.name() == null ? "" : pkt.name(), 32);
    }

    /**
     * Reads the fields in exactly the order encode writes them; reordering either side would
     * misalign every later field.
     */
    public static SenjuCoordC2SPacket decode(FriendlyByteBuf buf) {
        return new SenjuCoordC2SPacket(
                buf.readInt(),
                buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(),
                buf.m_130136_(32)
        );
    }

    // ─────────── 工厂：客户端 → 服务端 ───────────

    /** 拉取坐标列表（不修改数据） */
    public static SenjuCoordC2SPacket requestPull() {
        // op 0 with every argument zero, which the server's default branch treats as a pull with
        // no change.
        return new SenjuCoordC2SPacket(0, 0, 0, 0, 0, "");
    }

    /** 在玩家当前位置新增一条坐标 */
    public static SenjuCoordC2SPacket addCurrentPos(String name) {
        // Only op and name travel; the server takes the position from the player when it handles
        // the packet, not when it is sent.
        return new SenjuCoordC2SPacket(1, 0, 0, 0, 0, name);
    }

    /** 手动加一条坐标 */
    public static SenjuCoordC2SPacket addManual(String name, int x, int y, int z) {
        // Puts x, y, z into arg1..arg3, which case 2 turns straight into a BlockPos.
        return new SenjuCoordC2SPacket(2, x, y, z, 0, name);
    }

    /** 删除指定下标的坐标 */
    public static SenjuCoordC2SPacket delete(int index) {
        // The index travels in arg1; case 3 ignores it when it is out of range.
        return new SenjuCoordC2SPacket(3, index, 0, 0, 0, "");
    }

    /** 应用坐标库[coordIndex] 到女仆[maidId] 的调度槽[slotIndex]（带校验） */
    public static SenjuCoordC2SPacket applyToSlot(int maidId, int slotIndex, int coordIndex) {
        // arg1 is maidId, arg2 is slotIndex and arg3 is coordIndex, matching the reads in case 4.
        return new SenjuCoordC2SPacket(4, maidId, slotIndex, coordIndex, 0, "");
    }

    /** 清除女仆[maidId] 的调度槽[slotIndex] 的锚点 */
    public static SenjuCoordC2SPacket clearSlot(int maidId, int slotIndex) {
        // Same argument layout as applyToSlot but arg3 stays 0, since case 5 needs no library
        // entry.
        return new SenjuCoordC2SPacket(5, maidId, slotIndex, 0, 0, "");
    }

    // ─────────── 客户端发送 ───────────

    public static void send(SenjuCoordC2SPacket pkt) {
        // Any failure while sending is swallowed, so the caller gets no sign that the request was
        // lost.
        try {
            SenjuNetwork.CHANNEL.sendToServer(pkt);
        } catch (Throwable ignored) {
            // 发送失败时静默丢弃
        }
    }

    // ─────────── 服务端处理 ───────────

    public static void handle(SenjuCoordC2SPacket pkt, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        // The work is queued to run on the main thread, after this method has returned.
        // setPacketHandled below marks the packet consumed at once.
        ctx.enqueueWork(() -> {
            SenjuMod.LOGGER.info("[COORD-SERVER] 收到 C2S op={} arg1={} arg2={} arg3={} name={}",
                    pkt.op(), pkt.arg1(), pkt.arg2(), pkt.arg3(), pkt.name());
            try {
                ServerPlayer player = ctx.getSender();
                // Without a sending player there is no key to look up, so nothing changes and
                // nothing is sent back.
                if (player == null) return;

                SenjuPlayerCoordSavedData store = SenjuPlayerCoordSavedData.get(player.f_8924_);
                // The key comes from player.m_20148_(). Whatever getOrCreate returns is the list
                // the branches change and the list sent at the end.
                SenjuPlayerCoordData playerData = store.getOrCreate(player.m_20148_());

                switch (pkt.op()) {
                    case 1 -> { // addCurrentPos
                        // The position is read from the player at handling time; a null or empty
                        // name becomes 当前位置.
                        BlockPos pos = player.m_20183_();
                        playerData.add(new SenjuNamedPos(
                                pkt.name() == null || pkt.name().isEmpty() ? "当前位置" : pkt.name(),
                                pos));
                        // Called after each change to the list (cases 1, 2 and 3), never on a pull
                        // or in the slot cases, which change the maid rather than the store.
                        store.m_77762_();
                    }

                    case 2 -> { // addManual
                        playerData.add(new SenjuNamedPos(
                                pkt.name() == null || pkt.name().isEmpty() ? "手动坐标" : pkt.name(),
                                new BlockPos(pkt.arg1(), pkt.arg2(), pkt.arg3())));
                        store.m_77762_();
                    }

                    case 3 -> { // delete
                        int idx = pkt.arg1();
                        // An out-of-range index, including a negative one, is ignored, and the
                        // store is only marked when an entry was removed; the client still
                        // receives the unchanged list.
                        if (idx >= 0 && idx < playerData.size()) {
                            playerData.remove(idx);
                            store.m_77762_();
                        }
                    }

                    case 4 -> { // applyToSlot
                        int maidId = pkt.arg1();
                        int slotIdx = pkt.arg2();
                        int coordIndex = pkt.arg3();
                        // An invalid library index stops the case before any entity lookup; break
                        // leaves only the switch, so the list is still sent back.
                        if (coordIndex < 0 || coordIndex >= playerData.size()) break;
                        SenjuNamedPos namedPos = playerData.get(coordIndex);

                        // 取女仆并校验
                        Entity e = player.m_9236_().m_6815_(maidId);
                        // The entity comes from maidId through the player's m_9236_() lookup. An
                        // entity that is not an EntityMaid, fails m_21830_(player), or is not an
                        // ISenjuScheduleHolder ends the case with no change.
                        if (!(e instanceof EntityMaid maid)) break;
                        if (!maid.m_21830_(player)) break;
                        if (!(maid instanceof ISenjuScheduleHolder holder)) break;
                        SenjuScheduleSlot[] slots = holder.senju$getScheduleSlots();
                        // Rejects a null array and an out-of-range slot; for example, with 4 slots
                        // a slotIdx of 4 or -1 is refused.
                        if (slots == null || slotIdx < 0 || slotIdx >= slots.length) break;

                        // The slot is copied and the copy gets the entry's name and position. The
                        // copy then replaces the original in the array before the whole array goes
                        // to senju$setScheduleSlots, so the slot object held before is never
                        // edited.
                        SenjuScheduleSlot copy = slots[slotIdx].copy();
                        copy.setAnchor(namedPos.name(), namedPos.pos());
                        slots[slotIdx] = copy;
                        holder.senju$setScheduleSlots(slots);
                        // The sender gets its own refresh, then every client tracking the maid
                        // gets one as well.
                        SenjuScheduleSyncPacket.sendGuiRefreshToPlayer(maid, player);
                        SenjuScheduleSyncPacket.broadcastGuiRefreshToTracking(maid);
                    }

                    case 5 -> { // clearSlot
                        int maidId = pkt.arg1();
                        int slotIdx = pkt.arg2();
                        Entity e = player.m_9236_().m_6815_(maidId);
                        if (!(e instanceof EntityMaid maid)) break;
                        if (!maid.m_21830_(player)) break;
                        if (!(maid instanceof ISenjuScheduleHolder holder)) break;
                        SenjuScheduleSlot[] slots = holder.senju$getScheduleSlots();
                        if (slots == null || slotIdx < 0 || slotIdx >= slots.length) break;

                        SenjuScheduleSlot copy = slots[slotIdx].copy();
                        // Same flow as case 4, except the anchor name and position are both set to
                        // null and no library entry is read.
                        copy.setAnchor(null, null);
                        slots[slotIdx] = copy;
                        holder.senju$setScheduleSlots(slots);
                        SenjuScheduleSyncPacket.sendGuiRefreshToPlayer(maid, player);
                        SenjuScheduleSyncPacket.broadcastGuiRefreshToTracking(maid);
                    }

                    default -> { /* requestPull 与未知 op：仅回推，不修改数据 */ }
                }

                // 操作完成 → 推一份最新坐标库给当前玩家
                SenjuMod.LOGGER.info("[COORD-SERVER] 操作完成, 推送列表 size={} player={}",
                        playerData.size(), player.m_7755_().getString());
                // The list is sent after every op, changed or not, so the client's copy catches up
                // with the server after each request.
                SenjuCoordS2CPacket.send(player, playerData);

            } catch (Throwable t) {
                // Any failure, including one in the send above, is logged with op and the stack
                // trace; nothing is sent back and nothing is rethrown.
                SenjuMod.LOGGER.error("[COORD-C2S] fail: op={} err={}", pkt.op(), t.toString(), t);
            }
        });
        ctx.setPacketHandled(true);
    }
}
