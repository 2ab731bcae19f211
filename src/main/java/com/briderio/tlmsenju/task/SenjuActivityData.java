/*
 * Wraps one activity name in an immutable record and defines a codec that reads and writes it as a
 * "name" string field.
 */
package com.briderio.tlmsenju.task;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * 自定义 Datum 的载荷：保存当前活动名。
 *
 * <p><b>读取侧</b>：{@link SenjuActivityDelegate#getActivity} 客户端读取
 *
 * <p>数据键：{@link com.briderio.tlmsenju.SenjuLittleMaidExtension#SENJU_ACTIVITY_DATA_KEY}
 */
public record SenjuActivityData(String name) {
    /**
     * Its name equals the codec's default, so data decoded without a "name" field is equal to this
     * instance.
     */
    public static final SenjuActivityData EMPTY = new SenjuActivityData("");

    /**
     * If "name" is missing, decoding supplies the empty string; encoding reads the value through
     * name().
     */
    public static final Codec<SenjuActivityData> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                    Codec.STRING.optionalFieldOf("name", "").forGetter(SenjuActivityData::name))
            .apply(inst, SenjuActivityData::new));
}
