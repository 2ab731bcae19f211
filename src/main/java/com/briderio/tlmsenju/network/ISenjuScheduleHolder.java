package com.briderio.tlmsenju.network;

import com.briderio.tlmsenju.task.SenjuScheduleSlot;

import org.jetbrains.annotations.Nullable;

/**
 * 女仆调度数据访问接口：网络层通过本接口读写女仆实体上的调度开关、槽数组与当前槽索引。
 */
public interface ISenjuScheduleHolder {

    /**
     * 读调度启用开关。
     *
     * @return true = 调度启用
     */
    boolean senju$getScheduleEnabled();

    /**
     * 写调度启用开关。
     *
     * @param enabled true = 开启调度
     */
    void senju$setScheduleEnabled(boolean enabled);

    /**
     * 读当前槽数组。
     *
     * @return 槽数组，可能为 null
     */
    @Nullable
    SenjuScheduleSlot[] senju$getScheduleSlots();

    /**
     * 写槽数组。
     *
     * @param slots 新槽数组，可为 null
     */
    void senju$setScheduleSlots(@Nullable SenjuScheduleSlot[] slots);

    /**
     * @return 槽数组字段当前是否为 null
     */
    boolean senju$slotsFieldIsNull();

    /**
     * 读当前激活槽索引。
     *
     * @return 当前槽索引
     */
    int senju$getCurrentSlotIndex();

    /**
     * 写当前激活槽索引。
     *
     * @param index 槽索引
     */
    void senju$setCurrentSlotIndex(int index);
}
