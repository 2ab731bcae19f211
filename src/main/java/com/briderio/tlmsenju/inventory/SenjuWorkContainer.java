/*
 * Menu for the Senju page, shared by server and client. quickMoveStack treats indices below 36 as
 * player slots and the following 36 as maid backpack slots, which depends on the constructor
 * adding the player inventory before addMaidDefaultInv. Maid slots use
 * MaidMainContainer$BackpackSlot through a constructor reflected once in the static initializer;
 * when that constructor is unavailable, they fall back to SlotItemHandler over the maid's item
 * handler. The client constructor reads an int maid id, resolves the entity in the client level
 * and delegates to the main constructor. stillValid returns false once the maid is gone or dead,
 * or once the player is neither riding it nor within 3 blocks.
 */
package com.briderio.tlmsenju.inventory;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.inventory.container.AbstractMaidContainer;
import com.briderio.tlmsenju.init.SenjuMenuTypes;

import java.lang.reflect.Constructor;

import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

import org.jetbrains.annotations.NotNull;

/**
 * 千手 GUI 容器（基于 AbstractMaidContainer）
 *
 * <p>
 * 1) 父类构造参数：(MenuType, int id, Inventory, int entityId)；
 * 2) 槽位：先玩家背包 [0..35]，再女仆主库存 6×6 [36..71]；
 * 3) Shift 规则：女仆区→玩家区（先 [0..8]，再 [9..35]），玩家区→女仆区 6×6；
 * 4) 有效性校验：女仆存在且存活，且（玩家乘坐该女仆或距离 ≤ 3 格）。</p>
 */
public class SenjuWorkContainer extends AbstractMaidContainer {

	// 女仆库存：默认 6×6（与 GUI 对齐）
	private static final int MAID_DEFAULT_ROWS = 6;
	
	private static final int MAID_DEFAULT_COLS = 6;
    
    // GUI 偏移
    private static final int MAID_INV_X = 143;
    private static final int MAID_INV_Y_START = 48;

	// 通过反射获取 MaidMainContainer.BackpackSlot 的构造器，取不到时为 null
	private static final Constructor<?> BACKPACK_SLOT_CTOR;
	static {
		// Any failure here (class not found, no matching constructor, access refused) leaves the
		// field null, and every slot then takes the fallback path.
		Constructor<?> ctor;
		try {
			// 使用字符串加载，避免编译期对内部静态类产生直接引用
			Class<?> clz = Class.forName("com.github.tartaricacid.touhoulittlemaid.inventory.container.MaidMainContainer$BackpackSlot");
			// The parameter order (maid, slot index, x, y) must match the newInstance call in
			// addMaidDefaultInv.
			ctor = clz.getDeclaredConstructor(EntityMaid.class, int.class, int.class, int.class);
			ctor.setAccessible(true);
		} catch (Throwable t) {
			ctor = null;
		}
		BACKPACK_SLOT_CTOR = ctor;
	}

    /** RegistryFriendlyByteBuf -> int maidId（仅 int）。 */
    public static int readMaidIdFromBuf(@NotNull RegistryFriendlyByteBuf buf) {
        // Exactly one int is read, so the opener must have written only the maid id as an int.
        return buf.readInt();
    }

	/** 服务端/通用构造：传入目标女仆实体。 */
    public SenjuWorkContainer(int id, @NotNull Inventory playerInventory, @NotNull EntityMaid maid) {
        // A null maid (not resolved on the client) passes an id no entity has. Player slots go in before maid slots so
        // they take indices 0..35 and maid slots 36..71, which quickMoveStack relies on.
        super(SenjuMenuTypes.SENJU_WORK_MENU.get(), id, playerInventory, maid == null ? -1 : maid.getId());

        // 先添加玩家背包槽位
        this.addPlayerInv(playerInventory);

        // 再按 6×6 补入女仆主背包
        this.addMaidDefaultInv();
    }

    /** 客户端构造：从 buf 读取 maidId 并在客户端世界中解析女仆。 */
    public SenjuWorkContainer(int id, @NotNull Inventory playerInventory, @NotNull RegistryFriendlyByteBuf buf) {
        // If the maid can't be found client-side, resolveMaidOnClient yields null and the main
        // constructor passes -1 as the entity id.
        this(id, playerInventory, resolveMaidOnClient(playerInventory, buf));
    }

    /** 统一解析客户端女仆实例。 */
    private static EntityMaid resolveMaidOnClient(@NotNull Inventory playerInventory, @NotNull RegistryFriendlyByteBuf buf) {
        int maidId = readMaidIdFromBuf(buf);
        Level level = playerInventory.player.level();
        // getEntity returns null for an id not present in the client level; null fails the
        // instanceof check, so the method returns null.
        Entity e = level.getEntity(maidId);
        if (e instanceof EntityMaid m) {
            return m;
        }
        return null;
    }

	/**
	 * 按 6×6 补入女仆主背包槽位：
	 * - 优先反射创建 MaidMainContainer.BackpackSlot；
	 * - 若不可用或创建失败，回退为 SlotItemHandler，并覆写 getMaxStackSize。
	 */
	private void addMaidDefaultInv() {
		// With no maid or no inventory, no maid slots are added, and the menu holds only the
		// player slots.
		if (this.maid == null) return;
		ItemStackHandler inv = this.maid.getMaidInv();
		if (inv == null) return;

		for (int row = 0; row < MAID_DEFAULT_ROWS; row++) {
			for (int col = 0; col < MAID_DEFAULT_COLS; col++) {
				// Handler indices run row-major over the first 36 slots; for example row 2, col 3
				// is index 15, at (143+54, 48+36) = (197, 84).
				int slot = row * MAID_DEFAULT_COLS + col;
				int x = MAID_INV_X + col * 18;
				int y = MAID_INV_Y_START + row * 18;
				Slot added = null;
				if (BACKPACK_SLOT_CTOR != null) {
					try {
						// An exception during reflective construction affects only that slot,
						// which then falls back to SlotItemHandler.
						added = (Slot) BACKPACK_SLOT_CTOR.newInstance(this.maid, slot, x, y);
					} catch (Throwable ignore) {}
				}
				if (added == null) {
					// 回退实现：SlotItemHandler 限制每格最大堆叠为底层库存实际上限
				final IItemHandler fallbackHandler = inv;        // 供匿名类引用
				final int fallbackIndex = slot;                  // 匿名类捕获槽位索引
				added = new SlotItemHandler(fallbackHandler, fallbackIndex, x, y) {
					@Override
					public int getMaxStackSize(@NotNull ItemStack stack) {
						// The per-slot cap is whatever the handler's getSlotLimit reports for that
						// index.
						return fallbackHandler.getSlotLimit(fallbackIndex);
					}
				};
				}
				this.addSlot(added);
			}
		}
	}

	/**
	 * Shift 规则：
	 * - 玩家区（[0..35]）→ 女仆区（[36..71]，仅 6×6）
	 * - 女仆区（[36..71]）→ 玩家区（先 [0..8]，再 [9..35]）
	 */
	@Override
	public @NotNull ItemStack quickMoveStack(@NotNull Player player, int index) {
		final NonNullList<Slot> sl = this.slots;
		final int total = sl.size();
		final int PLAYER_END = 36; // 0..35 为玩家背包槽位
        // 女仆可见区域（6×6）：索引 [36..71]

		if (index < 0 || index >= total) return ItemStack.EMPTY;
		Slot source = sl.get(index);
		if (!source.hasItem()) return ItemStack.EMPTY;

		// The copy keeps the pre-move count for the comparison below and is the value returned on
		// success.
		ItemStack original = source.getItem().copy();
		ItemStack current = source.getItem();
		boolean moved;

		if (index < PLAYER_END) {
			// 玩家 → 女仆 (仅移动到 6×6 区)
			moved = this.moveItemStackTo(current, PLAYER_END, Math.min(PLAYER_END + 36, total), false);
		} else if (index >= PLAYER_END && index < Math.min(PLAYER_END + 36, total)) {
			// 女仆 → 玩家（先 [0..8]，再 [9..35]）
			moved = this.moveItemStackTo(current, 0, 9, false) || this.moveItemStackTo(current, 9, 36, false);
		} else {
			return ItemStack.EMPTY;
		}

		if (!moved) return ItemStack.EMPTY;

		if (current.isEmpty()) {
			source.set(ItemStack.EMPTY);
		} else {
			source.setChanged();
		}
		// An unchanged count reports that nothing moved; otherwise onTake runs and the pre-move
		// copy is returned.
		if (current.getCount() == original.getCount()) return ItemStack.EMPTY;
		source.onTake(player, current);
		return original;
	}

	/**
	 * 有效性校验：
	 * - 女仆存在且存活
	 * - 玩家乘坐该女仆，或与女仆距离 ≤ 3 格
	 */
	@Override
	public boolean stillValid(@NotNull Player player) {
		if (this.maid == null || !this.maid.isAlive()) return false;
        // The squared distance is compared with 9, i.e. 3 blocks: 2.5 blocks gives 6.25 (valid),
        // 3.1 gives 9.61 (invalid). Riding the maid skips the distance check.
        return this.maid.hasPassenger(player) || !(player.distanceToSqr(this.maid) > 9.0D);

    }
}
