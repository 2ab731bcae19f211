/*
 * Writes one anchor position into the maid's SchedulePos as her work, idle and sleep position,
 * sets its dimension to her current world, and then restricts her to it. It does nothing without a
 * SchedulePos or a position.
 */
package com.briderio.tlmsenju.task;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.SchedulePos;

import net.minecraft.core.BlockPos;

/**
 * 把时段锚点写入 TLM {@link SchedulePos} 的桥接。
 */
public final class SenjuSchedulePosBridge {

    private SenjuSchedulePosBridge() {}

    /**
     * 以同一坐标设置 TLM {@link SchedulePos} 的工作/空闲/睡眠位置及所在维度，并据此限制女仆活动范围。
     * 女仆没有 SchedulePos 或坐标为 null 时不做任何事。
     */
    public static void applyHomeCenter(EntityMaid maid, BlockPos pos) {
        SchedulePos sp = maid.getSchedulePos();
        if (sp == null || pos == null) return;
        sp.setWorkPos(pos);
        sp.setIdlePos(pos);
        sp.setSleepPos(pos);
        sp.setDimension(maid.m_9236_().m_46472_().m_135782_());
        sp.restrictTo(maid);
    }
}
