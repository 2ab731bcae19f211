// Stand-in for Minecraft's Player: a named living entity with an inventory, food data and an open container menu (not the real class).
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final FoodData foodData = new FoodData();
    public AbstractContainerMenu f_36096_; // containerMenu (the open menu; null when none is open)

    public Player(Level level, UUID uuid, String name) {
        super(EntityType.PLAYER, level);
        setUUID(uuid);
        this.name = name;
    }

    @Override
    public Component m_7755_() { // getName
        return Component.m_237113_(name);
    }

    public Inventory m_150109_() { // getInventory
        return inventory;
    }

    public FoodData m_36324_() { // getFoodData
        return foodData;
    }

    /** The hands are the selected hotbar slot and the inventory's off-hand slot. */
    @Override
    public ItemStack m_6844_(EquipmentSlot slot) { // getItemBySlot
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelected() : inventory.m_8020_(Inventory.OFFHAND_SLOT);
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { // setItemSlot
        inventory.m_6836_(slot == EquipmentSlot.MAINHAND ? inventory.selected : Inventory.OFFHAND_SLOT, stack);
    }

    /** Throws stack from the eyes into the level (pickup delay 40 ticks). */
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) { // drop
        if (stack.m_41619_() || m_9236_() == null) return null;
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_146892_().f_82480_ - 0.3, m_20189_(), stack);
        item.setPickUpDelay(40);
        m_9236_().m_7967_(item);
        return item;
    }

    /** Shows a message to this player (chat, or the action bar when overlay); only the client's player shows it. */
    public void m_5661_(Component message, boolean overlay) { // displayClientMessage
    }

    /** A dead player stays in the level (at zero health). */
    @Override
    protected void die(DamageSource source) {
    }

    @Override
    public float m_20192_() { // getEyeHeight
        return 1.62F;
    }
}
