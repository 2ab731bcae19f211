// Stand-in for DataFixerUpper's DynamicOps: how to build and read one serialized form (NBT here) (not the real class).
package com.mojang.serialization;

import java.util.Map;

public interface DynamicOps<T> {
    T createString(String value);

    T createInt(int value);

    T createLong(long value);

    T createBoolean(boolean value);

    /** A map value (a compound in NBT) from named entries. */
    T createMap(Map<String, T> entries);

    DataResult<String> getStringValue(T input);

    DataResult<Number> getNumberValue(T input);

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(n -> n.byteValue() != 0);
    }

    /** The named entries of a map value. */
    DataResult<Map<String, T>> getMap(T input);
}
