/*
 * Exposes this mod's hooks to Touhou Little Maid. The host discovers the class by its annotation,
 * creates it, and then calls its two registration callbacks: one binds three task-data codecs to
 * fixed ids, and the other adds the woodcutting and mining tasks. The three key fields start as
 * null and are filled only inside registerTaskData, so other code may read them only after that
 * callback has run.
 */
package com.briderio.tlmsenju;

import com.github.tartaricacid.touhoulittlemaid.api.ILittleMaid;
import com.github.tartaricacid.touhoulittlemaid.api.LittleMaidExtension;
import com.github.tartaricacid.touhoulittlemaid.api.entity.data.TaskDataKey;
import com.github.tartaricacid.touhoulittlemaid.entity.data.TaskDataRegister;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.briderio.tlmsenju.task.MaidFilterData;
import com.briderio.tlmsenju.task.SenjuActivityData;
import com.briderio.tlmsenju.task.TaskPriorityData;
import com.briderio.tlmsenju.task.mining.AutoMiningTask;
import com.briderio.tlmsenju.task.woodcutting.WoodcuttingTask;

import net.minecraft.resources.ResourceLocation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 【通用扩展点】实现 ILittleMaid 接口，通过 @LittleMaidExtension 注解被 TLM 发现并加载
 * 职责：注册自定义任务数据（任务优先级、物品过滤名单、独占活动）和自定义女仆任务
 */
@LittleMaidExtension
public class SenjuLittleMaidExtension implements ILittleMaid {

    private static final Logger LOGGER = LogManager.getLogger();

    // ========== 任务优先级数据 ==========
    public static final ResourceLocation TASK_PRIORITY_DATA_ID = new ResourceLocation("tlm_senju", "task_priority");
    /**
     * Null until registerTaskData stores the key returned by the register call, and the same holds
     * for the other two key fields.
     */
    public static TaskDataKey<TaskPriorityData> TASK_PRIORITY_DATA_KEY;

    // ========== 物品过滤名单数据 ==========
    public static final ResourceLocation TASK_FILTER_DATA_ID = new ResourceLocation("tlm_senju", "item_filter");
    public static TaskDataKey<MaidFilterData> TASK_FILTER_DATA_KEY;

    // ========== 独占活动互斥同步数据 ==========
    public static final ResourceLocation SENJU_ACTIVITY_DATA_ID = new ResourceLocation("tlm_senju", "activity_sync");
    public static TaskDataKey<SenjuActivityData> SENJU_ACTIVITY_DATA_KEY;

    /**
     * The host builds this instance itself, so this log line shows whether discovery worked before
     * any callback fires.
     */
    public SenjuLittleMaidExtension() {
        LOGGER.info("[{}] ✓ 扩展接口已被 Touhou Little Maid 成功识别并实例化！", SenjuMod.MOD_NAME);
    }

    /**
     * 【数据注册】注册女仆任务数据
     * - TASK_PRIORITY_DATA_KEY：TaskPriorityData（任务优先级）
     * - TASK_FILTER_DATA_KEY：MaidFilterData（物品过滤名单）
     * - SENJU_ACTIVITY_DATA_KEY：SenjuActivityData（独占活动）
     */
    @Override
    public void registerTaskData(TaskDataRegister taskRegister) {
        LOGGER.info("[{}] registerTaskData() —— 注册任务优先级三态数据 + 物品过滤名单数据", SenjuMod.MOD_NAME);
        // Each register call binds one id to the codec that serializes its data, and returns the
        // typed key that later code uses to read or write that data on a maid.
        TASK_PRIORITY_DATA_KEY = taskRegister.register(TASK_PRIORITY_DATA_ID, TaskPriorityData.CODEC);
        TASK_FILTER_DATA_KEY = taskRegister.register(TASK_FILTER_DATA_ID, MaidFilterData.CODEC);
        SENJU_ACTIVITY_DATA_KEY = taskRegister.register(SENJU_ACTIVITY_DATA_ID, SenjuActivityData.CODEC);
        LOGGER.info("[{}] ✓ TaskPriorityData 注册成功（key={}）", SenjuMod.MOD_NAME, TASK_PRIORITY_DATA_KEY);
        LOGGER.info("[{}] ✓ MaidFilterData 注册成功（key={}）→ 过滤名单现在随女仆NBT一起落盘，重上游戏不会清空", SenjuMod.MOD_NAME, TASK_FILTER_DATA_KEY);
    }

    /**
     * 【任务注册】注册自定义女仆任务
     * - WoodcuttingTask（伐木）
     * - AutoMiningTask（挖矿，uid=mining）
     */
    @Override
    public void addMaidTask(TaskManager manager) {
        LOGGER.info("[{}] addMaidTask() —— 注册伐木任务 + 挖矿任务", SenjuMod.MOD_NAME);
        // Each task is a fresh instance handed to the manager once per call.
        manager.add(new WoodcuttingTask());
        manager.add(new AutoMiningTask());
        LOGGER.info("[{}] ✓ WoodcuttingTask 注册成功", SenjuMod.MOD_NAME);
        LOGGER.info("[{}] ✓ AutoMiningTask(uid=mining) 注册成功", SenjuMod.MOD_NAME);
    }
}
