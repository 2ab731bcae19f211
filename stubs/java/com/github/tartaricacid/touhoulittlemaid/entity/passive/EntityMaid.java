// Stand-in for TLM's EntityMaid: a tamable maid with an inventory, a task driving her brain, task data, schedule and home mode (not the real class).
package com.github.tartaricacid.touhoulittlemaid.entity.passive;

import com.github.tartaricacid.touhoulittlemaid.api.entity.data.TaskDataKey;
import com.github.tartaricacid.touhoulittlemaid.api.event.MaidPickupEvent;
import com.github.tartaricacid.touhoulittlemaid.api.event.MaidTickEvent;
import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.entity.ai.brain.MaidSchedule;
import com.github.tartaricacid.touhoulittlemaid.entity.ai.brain.sensor.MaidPickupEntitiesSensor;
import com.github.tartaricacid.touhoulittlemaid.entity.ai.brain.task.MaidPickupEntitiesTask;
import com.github.tartaricacid.touhoulittlemaid.entity.ai.brain.task.MaidUpdateActivityFromSchedule;
import com.github.tartaricacid.touhoulittlemaid.entity.data.TaskDataRegister;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.github.tartaricacid.touhoulittlemaid.init.InitEntities;
import com.github.tartaricacid.touhoulittlemaid.inventory.container.MaidMainContainer;
import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.behavior.BehaviorControl;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.entity.schedule.Schedule;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.wrapper.CombinedInvWrapper;
import net.minecraftforge.network.NetworkHooks;
import org.jetbrains.annotations.Nullable;

public class EntityMaid extends TamableAnimal {
    public static final EntityType<EntityMaid> TYPE = BuiltInRegistries.f_256780_.register(
            new ResourceLocation("touhou_little_maid", "maid"), new EntityType<>("touhou_little_maid:maid", 0.6F, 1.5F));
    public static final int MAID_INV_SIZE = 36;
    private static final float PICKUP_WALK_SPEED = 0.6F;

    private final ItemStackHandler maidInv = new ItemStackHandler(MAID_INV_SIZE);
    /** Slot 0 main hand, slot 1 off hand: her hands are these two slots. */
    private final ItemStackHandler handsInv = new ItemStackHandler(2);
    private final Map<ResourceLocation, Object> taskData = new HashMap<>();
    private final SchedulePos schedulePos = new SchedulePos(BlockPos.f_121853_, Level.f_46428_.m_135782_());
    private IMaidTask task = TaskManager.getIdleTask();
    private MaidSchedule schedule = MaidSchedule.DAY;
    private boolean homeModeEnable;

    public EntityMaid(Level level) {
        super(TYPE, level);
        Brain<EntityMaid> brain = m_6274_();
        // The brain gets just a pickup sensor and these three activities with a behaviour or two
        // each, while TLM's own maid brain registers more behaviours (she also sleeps in a bed,
        // for one); only the work activity is rebuilt afterwards, by setTask.
        brain.addSensor(new MaidPickupEntitiesSensor());
        brain.addActivity(Activity.f_37978_, List.of(Pair.of(0, new MaidUpdateActivityFromSchedule())));
        brain.addActivity(Activity.f_37979_, List.of(Pair.of(10, new MaidPickupEntitiesTask(PICKUP_WALK_SPEED))));
        brain.addActivity(Activity.f_37980_, workBehaviours());
    }

    @Override
    @SuppressWarnings("unchecked")
    public Brain<EntityMaid> m_6274_() { // getBrain
        return (Brain<EntityMaid>) super.m_6274_();
    }

    @Override
    public void tick() {
        super.tick();
        if (!isRemoved()) {
            MinecraftForge.EVENT_BUS.post(new MaidTickEvent(this));
        }
    }

    // ---- inventory and hands ----

    public ItemStackHandler getMaidInv() {
        return maidInv;
    }

    /** Her inventory, followed by her two hands when withHands. */
    public CombinedInvWrapper getAvailableInv(boolean withHands) {
        return withHands ? new CombinedInvWrapper(maidInv, handsInv) : new CombinedInvWrapper(maidInv);
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) { // getItemBySlot
        int hand = handSlot(slot);
        return hand < 0 ? super.m_6844_(slot) : handsInv.getStackInSlot(hand);
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { // setItemSlot
        int hand = handSlot(slot);
        if (hand < 0) {
            super.m_8061_(slot, stack);
        } else {
            handsInv.setStackInSlot(hand, stack);
        }
    }

    private static int handSlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? 0 : slot == EquipmentSlot.OFFHAND ? 1 : -1;
    }

    // ---- item pickup (the Mob pickup path ends here) ----

    @Override
    protected boolean canPickUpLoot() {
        return true;
    }

    @Override
    protected void pickUpItem(ItemEntity item) {
        pickupItem(item, false);
    }

    /** Takes what fits of the item entity into her inventory, unless a MaidPickupEvent.ItemResultPre listener refuses. */
    public boolean pickupItem(ItemEntity entity, boolean simulate) {
        if (m_9236_().f_46443_ || !entity.m_6084_()) {
            return false;
        }
        MaidPickupEvent.ItemResultPre event = new MaidPickupEvent.ItemResultPre(this, entity, simulate);
        if (MinecraftForge.EVENT_BUS.post(event) || !event.isCanPickup()) {
            return false;
        }
        ItemStack stack = entity.m_32055_();
        ItemStack rest = insertStacked(maidInv, stack.m_41777_(), simulate);
        if (rest.m_41613_() == stack.m_41613_()) {
            return false;
        }
        if (!simulate) {
            if (rest.m_41619_()) {
                entity.m_146870_();
            } else {
                entity.setItem(rest);
            }
        }
        return true;
    }

    /** Merges into equal stacks first, then fills empty slots; returns what did not fit. */
    private static ItemStack insertStacked(IItemHandler inv, ItemStack stack, boolean simulate) {
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
            for (int i = 0; i < inv.getSlots() && !stack.m_41619_(); i++) {
                if (inv.getStackInSlot(i).m_41619_() == (pass == 1)) {
                    stack = inv.insertItem(i, stack, simulate);
                }
            }
        }
        return stack;
    }

    // ---- blocks ----

    /** Removes the block (a maid breaks nothing on the client); with dropBlock its drops go to her inventory. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        if (!(m_9236_() instanceof ServerLevel level) || level.m_8055_(pos).m_60795_()) {
            return false;
        }
        if (dropBlock) {
            dropResourcesToMaidInv(level.m_8055_(pos), level, pos, level.m_7702_(pos), this, m_21205_());
        }
        return level.m_46953_(pos, false, this);
    }

    /** The block's drops (for that tool) go into the maid's inventory; what does not fit falls at the block. */
    public void dropResourcesToMaidInv(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity blockEntity,
                                       EntityMaid maid, ItemStack tool) {
        for (ItemStack drop : Block.m_49874_(state, level, pos, blockEntity, maid, tool)) {
            ItemStack rest = insertStacked(maid.getMaidInv(), drop, false);
            if (!rest.m_41619_()) {
                ItemEntity item = new ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, rest);
                item.setPickUpDelay(10);
                level.m_7967_(item);
            }
        }
    }

    /** The block there can be replaced (air, grass...) and lies within her home area. */
    public boolean canPlaceBlock(BlockPos pos) {
        BlockState state = m_9236_().m_8055_(pos);
        return (state.m_60795_() || state.m_247087_()) && m_21444_(pos);
    }

    // ---- task and brain ----

    public IMaidTask getTask() {
        return task;
    }

    /** Switches task: the work activity's behaviours are rebuilt from task.createBrainTasks. */
    public void setTask(IMaidTask task) {
        this.task = task;
        Brain<EntityMaid> brain = m_6274_();
        brain.clearActivity(Activity.f_37980_, m_9236_() instanceof ServerLevel level ? level : null, this);
        brain.addActivity(Activity.f_37980_, workBehaviours());
    }

    private List<Pair<Integer, BehaviorControl<? super EntityMaid>>> workBehaviours() {
        List<Pair<Integer, BehaviorControl<? super EntityMaid>>> list = new ArrayList<>();
        list.add(Pair.of(10, new MaidPickupEntitiesTask(PICKUP_WALK_SPEED)));
        list.addAll(task.createBrainTasks(this));
        return list;
    }

    /** She can walk on her own: neither sitting nor riding. */
    public boolean canBrainMoving() {
        return !isMaidInSittingPose() && !m_20159_();
    }

    public boolean isMaidInSittingPose() {
        return m_21825_();
    }

    /** TLM's fishing work is not rebuilt here, so a maid never has a hook out. */
    public boolean hasFishingHook() {
        return false;
    }

    // ---- task data ----

    @SuppressWarnings("unchecked")
    public <T> T getOrCreateData(TaskDataKey<T> key, T defaultValue) {
        return (T) taskData.computeIfAbsent(key.getKey(), k -> defaultValue);
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T getData(TaskDataKey<T> key) {
        return (T) taskData.get(key.getKey());
    }

    /** Sets the data; client and server share this maid object, so it is synced at once. */
    public <T> void setAndSyncData(TaskDataKey<T> key, T value) {
        taskData.put(key.getKey(), value);
    }

    // ---- schedule and home ----

    public MaidSchedule getSchedule() {
        return schedule;
    }

    public void setSchedule(MaidSchedule schedule) {
        this.schedule = schedule;
    }

    /** The activity her schedule gives at the level's current time of day. */
    public Activity getScheduleDetail() {
        Schedule s = switch (schedule) {
            case DAY -> InitEntities.MAID_DAY_SHIFT_SCHEDULES.get();
            case NIGHT -> InitEntities.MAID_NIGHT_SHIFT_SCHEDULES.get();
            case ALL -> InitEntities.MAID_ALL_DAY_SCHEDULES.get();
        };
        return s.m_38019_((int) (m_9236_().m_46468_() % 24000L));
    }

    public SchedulePos getSchedulePos() {
        return schedulePos;
    }

    public boolean isHomeModeEnable() {
        return homeModeEnable;
    }

    /** On: she is kept near her schedule position (her current block if none was set). Off: free again. */
    public void setHomeModeEnable(boolean enable) {
        homeModeEnable = enable;
        if (!enable) {
            clearRestriction();
        } else if (schedulePos.isConfigured()) {
            schedulePos.restrictTo(this);
        } else {
            schedulePos.setHomeModeEnable(this, m_20183_());
        }
    }

    // ---- screen ----

    /** Opens TLM's maid screen (MaidMainContainer) for her owner. */
    public boolean openMaidGui(ServerPlayer player) {
        if (!m_6084_() || !m_21830_(player)) {
            return false;
        }
        int id = m_19879_();
        NetworkHooks.openScreen(player, new MenuProvider() {
            @Override
            public Component m_5446_() { // getDisplayName
                return m_7755_();
            }

            @Override
            public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player p) { // createMenu
                return new MaidMainContainer(containerId, inventory, id);
            }
        }, buf -> buf.writeInt(id));
        return true;
    }

    // ---- saving ----

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (m_21805_() != null) {
            tag.m_128362_("Owner", m_21805_());
        }
        tag.m_128379_("Sitting", m_21825_());
        tag.m_128365_("MaidInventory", maidInv.serializeNBT());
        tag.m_128365_("MaidHands", handsInv.serializeNBT());
        tag.m_128359_("MaidTask", task.getUid().toString());
        tag.m_128359_("MaidSchedule", schedule.name());
        tag.m_128365_("SchedulePos", schedulePos.save());
        tag.m_128379_("HomeModeEnable", homeModeEnable);
        CompoundTag data = new CompoundTag();
        taskData.forEach((id, value) -> encode(TaskDataRegister.getKey(id), value).ifPresent(t -> data.m_128365_(id.toString(), t)));
        tag.m_128365_("TaskData", data);
    }

    @SuppressWarnings("unchecked")
    private static <T> Optional<Tag> encode(@Nullable TaskDataKey<T> key, Object value) {
        return key == null ? Optional.empty() : key.getCodec().encodeStart(NbtOps.INSTANCE, (T) value).result();
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.m_128403_("Owner")) {
            setOwnerUUID(tag.m_128342_("Owner"));
        }
        m_21837_(tag.m_128471_("Sitting"));
        maidInv.deserializeNBT(tag.m_128469_("MaidInventory"));
        handsInv.deserializeNBT(tag.m_128469_("MaidHands"));
        setTask(TaskManager.findTask(new ResourceLocation(tag.m_128461_("MaidTask"))).orElse(TaskManager.getIdleTask()));
        schedule = MaidSchedule.valueOf(tag.m_128461_("MaidSchedule"));
        schedulePos.load(tag.m_128469_("SchedulePos"));
        setHomeModeEnable(tag.m_128471_("HomeModeEnable"));
        CompoundTag data = tag.m_128469_("TaskData");
        taskData.clear();
        for (String id : data.m_128431_()) {
            TaskDataKey<?> key = TaskDataRegister.getKey(new ResourceLocation(id));
            if (key != null) {
                key.getCodec().parse(NbtOps.INSTANCE, data.m_128423_(id)).result().ifPresent(v -> taskData.put(key.getKey(), v));
            }
        }
    }
}
