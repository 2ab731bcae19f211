/*
 * Task filter menu for one of two sections, mining or woodcutting, built on the maid task config
 * menu with one extra ghost slot. Clicking that slot with an item in hand stores a count-1 stack
 * in pendingDrop, which a later consumePendingDrop call takes and clears. The GhostSlot itself
 * never holds anything. Each section has its own menu type, created statically here and handed to
 * the registry.
 */
package com.briderio.tlmsenju.inventory;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.inventory.container.task.TaskConfigContainer;
import com.briderio.tlmsenju.task.SenjuTaskFilterConfig;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.extensions.IForgeMenuType;

/**
 * 森玖任务过滤筛选配置 GUI 的 Container。
 * <p>
 * 额外提供一个幽灵槽：玩家把手持物品放到该槽上时，只记录一份（数量 1）作为待处理的拖放物品，
 * 手持物品本身被放回玩家背包。
 */
public class SenjuFilterConfigContainer extends TaskConfigContainer {

  /** Ghost 槽位置。 */
  public static final int GHOST_SLOT_X = 87;
  public static final int GHOST_SLOT_Y = 35;

  /** 挖矿与砍树两个 section 各自的菜单类型，在类加载时创建。 */
  public static final MenuType<SenjuFilterConfigContainer> MINING_TYPE = create(SenjuTaskFilterConfig.Section.MINING);
  public static final MenuType<SenjuFilterConfigContainer> WOODCUTTING_TYPE = create(SenjuTaskFilterConfig.Section.WOODCUTTING);

  /**
   * 为给定 section 创建菜单类型；客户端从缓冲区读取女仆实体 ID。
   */
  private static MenuType<SenjuFilterConfigContainer> create(final SenjuTaskFilterConfig.Section section) {
    // The lambda reads MINING_TYPE or WOODCUTTING_TYPE only when a menu is actually built. By then
    // both static fields are assigned, so the self-reference made during class initialisation
    // resolves correctly.
    return IForgeMenuType.create((int containerId, Inventory inv, FriendlyByteBuf buf) ->
        new SenjuFilterConfigContainer(
            section == SenjuTaskFilterConfig.Section.MINING ? MINING_TYPE : WOODCUTTING_TYPE,
            containerId, inv, buf.readInt(), section));
  }

  private final SenjuTaskFilterConfig.Section section;

  /** 幽灵槽的存储及其在 {@code f_38839_} 中的索引（添加前记录）。 */
  private final SimpleContainer ghostInv = new SimpleContainer(1);
  private final int ghostSlotIndex;

  /** 最近一次拖到幽灵槽上的物品（数量 1），由 {@link #consumePendingDrop()} 取走。 */
  private volatile ItemStack pendingDrop = ItemStack.f_41583_;

  /**
   * 由女仆实体构造。
   */
  public SenjuFilterConfigContainer(MenuType<?> type, int containerId, Inventory inventory, EntityMaid maid, SenjuTaskFilterConfig.Section section) {
    super(type, containerId, inventory, maid.m_19879_());
    this.section = section;
    // The size is taken before adding because new slots go to the end of the list, so this value
    // is the ghost slot's id, which m_150399_ compares clicks against.
    this.ghostSlotIndex = this.f_38839_.size();
    this.m_38897_(new GhostSlot(ghostInv, 0, GHOST_SLOT_X, GHOST_SLOT_Y));
  }

  /**
   * 由女仆实体 ID 构造（客户端从缓冲区读取）。
   */
  public SenjuFilterConfigContainer(MenuType<?> type, int containerId, Inventory inventory, int entityId, SenjuTaskFilterConfig.Section section) {
    super(type, containerId, inventory, entityId);
    this.section = section;
    this.ghostSlotIndex = this.f_38839_.size();
    this.m_38897_(new GhostSlot(ghostInv, 0, GHOST_SLOT_X, GHOST_SLOT_Y));
  }

  /** 返回本筛选容器对应的 section。 */
  public SenjuTaskFilterConfig.Section getSection() {
    return section;
  }

  /**
   * 取出待处理的拖放物品并重置为 {@link ItemStack#f_41583_}；没有时返回 {@link ItemStack#f_41583_}。
   */
  public ItemStack consumePendingDrop() {
    // Reading and then resetting returns each drop once; a second call with no new click yields
    // the empty stack.
    ItemStack stack = pendingDrop;
    pendingDrop = ItemStack.f_41583_;
    return stack;
  }

  @Override
  public ItemStack m_7648_(Player player, int index) {
    return ItemStack.f_41583_;
  }

  @Override
  public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
    // 幽灵槽：记录手持物品的一份作为待处理拖放；服务端把手持物品放回背包（放不下则丢出），然后清空手持。
    if (slotId == ghostSlotIndex && !this.m_142621_().m_41619_()
        && (clickType == ClickType.PICKUP || clickType == ClickType.QUICK_CRAFT)) {
      // Only pickup or drag clicks with a non-empty carried stack are intercepted; other click
      // types on the ghost slot go to the normal handling.
      ItemStack carried = m_142621_();
      // For a carried stack of 16, pendingDrop gets a count of 1, while all 16 are given back to
      // the player below, so nothing is used up.
      pendingDrop = carried.m_255036_(1);
      // Only the server gives the items back, so the client does not add a second copy; both sides
      // then clear the carried stack so they stay in step.
      if (!player.m_9236_().m_5776_()) {
        ItemStack rest = carried.m_41777_();
        if (!player.m_150109_().m_36054_(rest)) {
          player.m_36176_(rest, false);
        }
      }
      m_142503_(ItemStack.f_41583_);
      return;
    }
    super.m_150399_(slotId, button, clickType, player);
  }

  /**
   * 幽灵槽：不接受放置，不可取出，始终保持为空。
   */
  private static final class GhostSlot extends Slot {
    GhostSlot(Container inv, int index, int x, int y) {
      super(inv, index, x, y);
    }

    @Override
    public boolean m_5857_(ItemStack stack) {
      // 放置由 m_150399_ 截获处理，不进入本槽。
      return false;
    }

    @Override
    public void m_5852_(ItemStack stack) {
      // 无论传入什么都写入空栈。
      super.m_5852_(ItemStack.f_41583_);
    }

    @Override
    public boolean m_8010_(Player player) {
      // Taking from the slot is always refused.
      return false;
    }

    @Override
    public int m_6641_() {
      // 最大堆叠数为 1。
      return 1;
    }
  }
}
