package com.briderio.tlmsenju.task;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * Entity → Level 安全访问器：访问失败时返回 null，调用方应跳过而非崩溃。
 *
 * 使用：  Level level = EntityLevelAccessor.getLevel(entity);
 */
public final class EntityLevelAccessor {

    private EntityLevelAccessor() {}

    /** 获取实体所在的 Level，失败返回 null。不会抛异常。 */
    public static Level getLevel(Entity entity) {
        if (entity == null) {
            return null;
        }

        // Any Throwable, Errors included, becomes null.
        try {
            return entity.m_9236_();
        } catch (Throwable ignored) {
            return null;
        }
    }
}
