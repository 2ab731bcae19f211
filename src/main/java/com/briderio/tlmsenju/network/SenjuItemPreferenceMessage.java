/*
 * Carries a player's request to set the preferred item a maid uses for one task, named by entity
 * id and task id, from client to server. decode reads the three fields in the order encode writes
 * them. handle runs on the server work queue, checks the sender and the maid, and, for a non-empty
 * stack, first moves the old preferred item out of the maid's hands and moves the sender's held
 * stack into storage; only then does it write the new TaskPriorityData. Both move helpers try the
 * maid inventory first. The held-stack helper then tries the player inventory, and each helper
 * discards what still does not fit.
 */
package com.briderio.tlmsenju.network;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.briderio.tlmsenju.SenjuLittleMaidExtension;
import com.briderio.tlmsenju.SenjuMod;
import com.briderio.tlmsenju.task.TaskPriorityData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.network.NetworkEvent;

import org.jetbrains.annotations.NotNull;

/**
 * 玩家为女仆某任务登记偏好物品 → 服务器记录偏好。
 * <p>
 * 处理流程：
 * 1. 把旧偏好物品（如果有）从 MAIN_HAND/OFF_HAND 移到女仆背包；
 * 2. 把光标新物品从 Player.containerMenu.carried 移到女仆背包；
 * 3. 写入新偏好并同步。
 */
public record SenjuItemPreferenceMessage(int maidId, @NotNull ResourceLocation taskId, @NotNull ItemStack stack) {

    /** 编码器——maidId(int) + taskId + itemStack。 */
    public static void encode(SenjuItemPreferenceMessage msg, FriendlyByteBuf buf) {
        // Field order here must match decode: int id, then the task id, then the stack. Changing
        // one side alone misreads every later field.
        buf.writeInt(msg.maidId());
        buf.m_130085_(msg.taskId());
        buf.m_130055_(msg.stack());
    }

    public static SenjuItemPreferenceMessage decode(FriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so the reads follow the same order
        // encode wrote.
        return new SenjuItemPreferenceMessage(
                buf.readInt(),
                buf.m_130281_(),
                buf.m_130267_()
        );
    }

    /**
     * 服务端处理——设置女仆某任务的首选物品。
     * <p>流程：
     * <ol>
     *   <li>提取当前任务的旧首选物品，从女仆装备中移除并放入背包；</li>
     *   <li>从玩家光标中取走新物品，放入女仆背包；</li>
     *   <li>更新 {@link TaskPriorityData} 并同步回客户端。</li>
     * </ol>
     *
     * @param msg  网络消息（含 maidId / taskId / stack）
     * @param ctxSup 网络上下文
     */
    public static void handle(SenjuItemPreferenceMessage msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        // World access happens inside enqueueWork so it runs on the server thread rather than the
        // network thread; setPacketHandled below is called at once, before this work runs.
        ctx.enqueueWork(() -> {
            // Any throwable is caught and logged so it does not escape the queued task; item moves
            // done before a failure are not rolled back.
            try {
                ServerPlayer sender = ctx.getSender();
                if (sender == null) return;

                // Any result that is not an EntityMaid, or a false m_21830_ check against the
                // sender, ends the work with no change.
                Entity entity = sender.m_9236_().m_6815_(msg.maidId());
                if (!(entity instanceof EntityMaid maid)) return;
                if (!maid.m_21830_(sender)) return;

                // When the maid has no stored priority data, TaskPriorityData.EMPTY is the
                // starting point.
                TaskPriorityData current = maid.getOrCreateData(
                        SenjuLittleMaidExtension.TASK_PRIORITY_DATA_KEY,
                        TaskPriorityData.EMPTY
                );

                // When m_41619_ is true for the sent stack, no items move but withPreferredItem
                // still writes it; the log below labels this case <clear>.
                if (!msg.stack().m_41619_()) {
                    // 先处理旧物品——从装备栏移到女仆背包
                    ItemStack oldPreferred = current.getPreferredItem(msg.taskId());
                    if (!oldPreferred.m_41619_()) {
                        moveItemFromEquipmentToInventory(maid, oldPreferred);
                    }

                    // 处理新物品——从光标栏移到女仆背包
                    ItemStack carried = sender.f_36096_.m_142621_();
                    if (!carried.m_41619_()) {
                        movePlayerCarriedToInventory(maid, sender, carried);
                    }
                }

                // The result goes into a separate variable and setAndSyncData stores and syncs it
                // under the same key it was read from.
                TaskPriorityData updated = current.withPreferredItem(msg.taskId(), msg.stack());
                maid.setAndSyncData(
                        SenjuLittleMaidExtension.TASK_PRIORITY_DATA_KEY,
                        updated
                );
                SenjuMod.LOGGER.info("[TLM senju] {} 登记偏好物品 task={} item={}",
                        maid.m_20148_(), msg.taskId(), msg.stack().m_41619_() ? "<clear>" : msg.stack().toString());
            } catch (Throwable t) {
                SenjuMod.LOGGER.error("[TLM senju] SenjuItemPreferenceMessage 处理失败", t);
            }
        });
        ctx.setPacketHandled(true);
    }

    // ───────────────── 物品移动辅助 ─────────────────

    /** 将玩家光标上的新物品移到女仆背包，女仆背包满时放入玩家背包，都满时丢弃。 */
    private static void movePlayerCarriedToInventory(EntityMaid maid, Player player, ItemStack carried) {
        ItemStackHandler maidInv = maid.getMaidInv();
        // A null maid inventory skips straight to the player inventory. tryAddToInv may merge part
        // of carried before returning false, so the later steps receive the reduced remainder.
        if (maidInv != null && tryAddToInv(maidInv, carried)) {
            // The held slot is set to f_41583_ only once the stack has been placed.
            player.f_36096_.m_142503_(ItemStack.f_41583_);
            SenjuMod.LOGGER.debug("[TLM senju] 新物品从光标移到女仆背包: {}", carried);
            return;
        }

        // 女仆背包放不下 → 尝试放入玩家背包
        if (tryAddToPlayerInv(player, carried)) {
            player.f_36096_.m_142503_(ItemStack.f_41583_);
            SenjuMod.LOGGER.debug("[TLM senju] 新物品从光标移到玩家背包: {}", carried);
        } else {
            // 实在装不下 → 只能丢弃（女仆背包+玩家背包全满）
            player.f_36096_.m_142503_(ItemStack.f_41583_);
            player.m_36176_(carried, false);
            SenjuMod.LOGGER.debug("[TLM senju] 背包已满，新物品被丢弃: {}", carried);
        }
    }

    /** 将旧偏好物品从装备栏移到女仆背包。 */
    private static void moveItemFromEquipmentToInventory(EntityMaid maid, ItemStack item) {
        ItemStackHandler inv = maid.getMaidInv();
        // Without a maid inventory the old item stays equipped.
        if (inv == null) return;

        // 检查 MAIN_HAND
        ItemStack mainHand = maid.m_21205_();
        // The main hand is checked first and the method returns after it, so the off hand is
        // examined only when the main hand does not match item under m_150942_.
        if (!mainHand.m_41619_() && ItemStack.m_150942_(mainHand, item)) {
            // The slot is emptied before inserting so the stack sits in one place only; if the
            // inventory is full, the remainder, possibly reduced by partial merging, goes to
            // m_19983_.
            maid.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
            if (tryAddToInv(inv, mainHand)) {
                SenjuMod.LOGGER.debug("[TLM senju] 旧物品从主手移到背包: {}", item);
            } else {
                maid.m_19983_(mainHand);
                SenjuMod.LOGGER.debug("[TLM senju] 背包已满，旧物品被丢弃: {}", item);
            }
            return;
        }

        // 检查 OFF_HAND
        ItemStack offHand = maid.m_21206_();
        if (!offHand.m_41619_() && ItemStack.m_150942_(offHand, item)) {
            maid.m_8061_(EquipmentSlot.OFFHAND, ItemStack.f_41583_);
            if (tryAddToInv(inv, offHand)) {
                SenjuMod.LOGGER.debug("[TLM senju] 旧物品从副手移到背包: {}", item);
            } else {
                maid.m_19983_(offHand);
                SenjuMod.LOGGER.debug("[TLM senju] 背包已满，旧物品被丢弃: {}", item);
            }
        }
    }

    // ───────────────── 背包操作静态辅助 ─────────────────

    /** 尝试将物品放入 ItemStackHandler。可合并到已有物品上。 */
    private static boolean tryAddToInv(ItemStackHandler inv, ItemStack item) {
        // 先尝试合并到已有相同物品上
        for (int i = 0; i < inv.getSlots(); i++) {
            ItemStack slot = inv.getStackInSlot(i);
            // First pass merges into matching, non-full slots. Example: a slot at 60 with a limit
            // of 64 gives space 4; an item of 10 gives toAdd 4, leaving 6 on item, and the loop
            // moves to the next slot.
            if (!slot.m_41619_() && ItemStack.m_150942_(slot, item)
                    && slot.m_41613_() < slot.m_41741_()) {
                int space = slot.m_41741_() - slot.m_41613_();
                int toAdd = Math.min(space, item.m_41613_());
                slot.m_41769_(toAdd);
                item.m_41774_(toAdd);
                // Returns as soon as item is used up; otherwise the partly merged item carries its
                // lower count into the next pass.
                if (item.m_41619_()) return true;
            }
        }
        // 再找空格子
        for (int i = 0; i < inv.getSlots(); i++) {
            // Second pass puts the whole remaining stack into the first empty slot. With no empty
            // slot the method returns false, even though part of item may already have been
            // merged.
            if (inv.getStackInSlot(i).m_41619_()) {
                inv.setStackInSlot(i, item);
                return true;
            }
        }
        return false;
    }

    /** 尝试将物品放入玩家背包。可合并到已有物品上。 */
    private static boolean tryAddToPlayerInv(Player player, ItemStack item) {
        Inventory inv = player.m_150109_();
        // 先尝试合并
        for (int i = 0; i < inv.m_6643_(); i++) {
            // Same two passes as tryAddToInv, over every slot index m_6643_ reports for the player
            // inventory.
            ItemStack slot = inv.m_8020_(i);
            if (!slot.m_41619_() && ItemStack.m_150942_(slot, item)
                    && slot.m_41613_() < slot.m_41741_()) {
                int space = slot.m_41741_() - slot.m_41613_();
                int toAdd = Math.min(space, item.m_41613_());
                slot.m_41769_(toAdd);
                item.m_41774_(toAdd);
                if (item.m_41619_()) return true;
            }
        }
        // 找空格子
        for (int i = 0; i < inv.m_6643_(); i++) {
            if (inv.m_8020_(i).m_41619_()) {
                inv.m_6836_(i, item);
                return true;
            }
        }
        return false;
    }
}
