// Stand-in for Minecraft's ItemStack: item, count and NBT tag (damage and enchantments live in the tag) (not the real class).
package net.minecraft.world.item;

import com.google.common.collect.Multimap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ToolAction;

import java.util.Objects;
import java.util.function.Consumer;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((Item) null, 0); // EMPTY
    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean m_41619_() { // isEmpty
        return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0;
    }

    public boolean isEmpty() {
        return m_41619_();
    }

    public Item m_41720_() { // getItem
        return m_41619_() ? Items.f_41852_ : item;
    }

    public Item getItem() {
        return m_41720_();
    }

    public boolean m_150930_(Item other) { // is(Item)
        return m_41720_() == other;
    }

    public int m_41613_() { // getCount
        return m_41619_() ? 0 : count;
    }

    public int getCount() {
        return m_41613_();
    }

    public void m_41764_(int count) { // setCount
        this.count = count;
    }

    public void m_41769_(int n) { // grow
        m_41764_(count + n);
    }

    public void m_41774_(int n) { // shrink
        m_41769_(-n);
    }

    public int m_41741_() { // getMaxStackSize
        return m_41720_().getMaxStackSize();
    }

    public ItemStack m_41777_() { // copy
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = tag.m_6426_();
        return copy;
    }

    public ItemStack m_255036_(int n) { // copyWithCount
        ItemStack copy = m_41777_();
        if (!copy.m_41619_()) copy.m_41764_(n);
        return copy;
    }

    public ItemStack m_278832_() { // copyAndClear
        ItemStack copy = m_41777_();
        m_41764_(0);
        return copy;
    }

    public ItemStack m_41620_(int n) { // split
        int taken = Math.min(n, m_41613_());
        ItemStack part = m_255036_(taken);
        m_41774_(taken);
        return part;
    }

    public CompoundTag m_41783_() { // getTag (null if none)
        return tag;
    }

    public CompoundTag m_41784_() { // getOrCreateTag
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public boolean m_41763_() { // isDamageableItem
        return !m_41619_() && item.getMaxDamage() > 0 && (tag == null || !tag.m_128471_("Unbreakable"));
    }

    public int m_41776_() { // getMaxDamage
        return m_41720_().getMaxDamage();
    }

    public int m_41773_() { // getDamageValue
        return tag == null ? 0 : Math.max(0, tag.m_128451_("Damage"));
    }

    public void m_41721_(int damage) { // setDamageValue
        m_41784_().m_128405_("Damage", Math.max(0, damage));
    }

    /** Adds damage; when it reaches the maximum, calls onBroken and uses up one item. */
    public <T extends LivingEntity> void m_41622_(int amount, T entity, Consumer<T> onBroken) { // hurtAndBreak
        // Minecraft skips this on the client and for players in creative mode, and lets Unbreaking
        // cancel points of damage; this stub adds the full amount for any entity on either side.
        if (!m_41763_()) return;
        m_41721_(m_41773_() + amount);
        if (m_41773_() >= m_41776_()) {
            onBroken.accept(entity);
            m_41774_(1);
            m_41721_(0);
        }
    }

    public boolean m_41735_(BlockState state) { // isCorrectToolForDrops
        return m_41720_().m_8096_(state);
    }

    public boolean canPerformAction(ToolAction action) { // Forge IForgeItemStack
        return m_41720_().canPerformAction(this, action);
    }

    public boolean m_41614_() { // isEdible
        return m_41720_().m_41472_();
    }

    public Multimap<Attribute, AttributeModifier> m_41638_(EquipmentSlot slot) { // getAttributeModifiers
        // Minecraft first looks for an AttributeModifiers entry in the stack's tag; this stub
        // ignores the tag and always asks the item.
        return m_41720_().m_7167_(slot);
    }

    public Component m_41786_() { // getHoverName
        // A custom display name stored in the tag is ignored here, unlike Minecraft, which shows
        // it in place of the translated item name.
        return Component.m_237115_(m_41720_().m_5524_());
    }

    /** Adds an enchantment entry to the tag. */
    public void m_41663_(Enchantment enchantment, int level) { // enchant
        CompoundTag e = new CompoundTag();
        e.m_128359_("id", String.valueOf(BuiltInRegistries.f_256876_.m_7981_(enchantment)));
        // Minecraft stores the level as a short; this stub stores an int.
        e.m_128405_("lvl", level);
        ListTag list = m_41784_().m_128437_("Enchantments", 10);
        list.add(e);
        tag.m_128365_("Enchantments", list);
    }

    public static boolean m_150942_(ItemStack a, ItemStack b) { // isSameItemSameTags
        return a.m_41720_() == b.m_41720_() && Objects.equals(a.tag, b.tag);
    }

    public CompoundTag m_41739_(CompoundTag out) { // save
        out.m_128359_("id", String.valueOf(BuiltInRegistries.f_257033_.m_7981_(m_41720_())));
        out.m_128344_("Count", (byte) m_41613_());
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }

    public static ItemStack m_41712_(CompoundTag in) { // of
        Item item = BuiltInRegistries.f_257033_.m_7745_(ResourceLocation.m_135820_(in.m_128461_("id")));
        ItemStack stack = new ItemStack(item, in.m_128445_("Count"));
        if (in.m_128425_("tag", 10)) stack.tag = in.m_128469_("tag").m_6426_();
        return stack.m_41619_() ? f_41583_ : stack;
    }

    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_();
    }
}
