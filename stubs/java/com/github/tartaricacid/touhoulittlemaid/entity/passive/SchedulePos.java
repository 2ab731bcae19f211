// Stand-in for TLM's SchedulePos: a maid's work / idle / sleep positions for home mode (not the real class).
package com.github.tartaricacid.touhoulittlemaid.entity.passive;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.schedule.Activity;

public class SchedulePos {
    /** Radius of the home area a maid is kept in. */
    public static final int HOME_RADIUS = 16;
    private BlockPos workPos;
    private BlockPos idlePos;
    private BlockPos sleepPos;
    private ResourceLocation dimension;
    private boolean configured;

    public SchedulePos(BlockPos pos, ResourceLocation dimension) {
        this.workPos = pos;
        this.idlePos = pos;
        this.sleepPos = pos;
        this.dimension = dimension;
    }

    /** Keeps the maid within HOME_RADIUS of the position for her current activity. */
    public void restrictTo(EntityMaid maid) {
        Activity activity = maid.getScheduleDetail();
        BlockPos pos = activity == Activity.f_37980_ ? workPos : activity == Activity.f_37982_ ? sleepPos : idlePos;
        maid.m_21446_(pos, HOME_RADIUS);
    }

    /** Centres all three positions on pos (in the maid's dimension) and restricts her there. */
    public void setHomeModeEnable(EntityMaid maid, BlockPos pos) {
        setWorkPos(pos);
        setIdlePos(pos);
        setSleepPos(pos);
        setDimension(maid.m_9236_().m_46472_().m_135782_());
        restrictTo(maid);
    }

    public BlockPos getWorkPos() {
        return workPos;
    }

    public void setWorkPos(BlockPos workPos) {
        this.workPos = workPos;
        this.configured = true;
    }

    public BlockPos getIdlePos() {
        return idlePos;
    }

    public void setIdlePos(BlockPos idlePos) {
        this.idlePos = idlePos;
        this.configured = true;
    }

    public BlockPos getSleepPos() {
        return sleepPos;
    }

    public void setSleepPos(BlockPos sleepPos) {
        this.sleepPos = sleepPos;
        this.configured = true;
    }

    public ResourceLocation getDimension() {
        return dimension;
    }

    public void setDimension(ResourceLocation dimension) {
        this.dimension = dimension;
    }

    public boolean isConfigured() {
        return configured;
    }

    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        putPos(tag, "Work", workPos);
        putPos(tag, "Idle", idlePos);
        putPos(tag, "Sleep", sleepPos);
        tag.m_128359_("Dimension", dimension.toString());
        tag.m_128379_("Configured", configured);
        return tag;
    }

    void load(CompoundTag tag) {
        workPos = getPos(tag, "Work");
        idlePos = getPos(tag, "Idle");
        sleepPos = getPos(tag, "Sleep");
        dimension = new ResourceLocation(tag.m_128461_("Dimension"));
        configured = tag.m_128471_("Configured");
    }

    private static void putPos(CompoundTag tag, String name, BlockPos pos) {
        tag.m_128385_(name, new int[]{pos.m_123341_(), pos.m_123342_(), pos.m_123343_()});
    }

    private static BlockPos getPos(CompoundTag tag, String name) {
        int[] xyz = tag.m_128465_(name);
        return new BlockPos(xyz[0], xyz[1], xyz[2]);
    }
}
