package com.briderio.tlmsenju.mixin.client;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Options;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 防止按键绑定序列化时同名 {@code key_*} 条目被重复写入。
 *
 * <p>用 {@code @Unique} 的 {@link #senju$writtenKeyNames} 记录本次序列化中已写过的
 * {@code key_*} name：(1) {@code @Inject HEAD} 在每次 {@code processOptionsForge} 进入时
 * clear；(2) {@code @Redirect} 拦截 {@code FieldAccess.process(String, String)} 调用，仅对
 * {@code name.startsWith("key_")} 且处于写入模式时生效。</p>
 *
 * <p>读取模式的 {@link net.minecraft.client.Options.FieldAccess} 实现完全绕过去重逻辑。</p>
 */
@Mixin(Options.class)
public abstract class MixinOptions {

    @Unique
    private final Set<String> senju$writtenKeyNames = new HashSet<>();

    /**
     * 按 {@code access.getClass()} 缓存"写入模式识别"结果，避免每次 redirect 都做反射。
     */
    @Unique
    private final Map<Class<?>, Boolean> senju$writeAccessCache = new ConcurrentHashMap<>();

    @Inject(method = "processOptionsForge", at = @At("HEAD"))
    private void senju$resetKeyNameDedupe(Options.FieldAccess access, CallbackInfo ci) {
        senju$writtenKeyNames.clear();
    }

    @Redirect(method = "processOptionsForge",
            at = @At(value = "INVOKE",
                     target = "Lnet/minecraft/client/Options$FieldAccess;process(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;"))
    private String senju$dedupeWrittenKeyLine(Options.FieldAccess access, String name, String value) {
        if (name.startsWith("key_") && senju$isWriteAccess(access) && !senju$writtenKeyNames.add(name)) {
            // 本轮已经写过同名 key_* 行，跳过重复写入
            return value;
        }
        return access.process(name, value);
    }

    /**
     * 识别"写入模式" {@link Options.FieldAccess} 实现：自身声明了 {@code writePrefix(String)}
     * 方法的实现类视为写入模式。
     */
    @Unique
    private boolean senju$isWriteAccess(Options.FieldAccess access) {
        return senju$writeAccessCache.computeIfAbsent(access.getClass(), clazz -> {
            try {
                clazz.getDeclaredMethod("writePrefix", String.class);
                return Boolean.TRUE;
            } catch (NoSuchMethodException e) {
                return Boolean.FALSE;
            }
        });
    }
}
