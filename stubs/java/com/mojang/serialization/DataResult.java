// Stand-in for DataFixerUpper's DataResult: a decoded/encoded value or an error message (not the real class).
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R result;
    private final String error;

    private DataResult(R result, String error) {
        this.result = result;
        this.error = error;
    }

    public static <R> DataResult<R> success(R result) {
        return new DataResult<>(result, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, message.get());
    }

    public Optional<R> result() {
        return error == null ? Optional.ofNullable(result) : Optional.empty();
    }

    /** The error message, if this result failed. */
    public Optional<String> error() {
        return Optional.ofNullable(error);
    }

    /**
     * A failed result in this stub never holds a partial value, so this gives empty on error and
     * allowPartial in getOrThrow changes nothing. DataFixerUpper can return the partial value.
     */
    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (error != null) onError.accept(error);
        return result();
    }

    public R getOrThrow(boolean allowPartial, Consumer<String> onError) {
        if (error == null) return result;
        onError.accept(error);
        throw new RuntimeException(error);
    }

    public <U> DataResult<U> map(Function<? super R, ? extends U> f) {
        return error == null ? success(f.apply(result)) : new DataResult<>(null, error);
    }

    public <U> DataResult<U> flatMap(Function<? super R, ? extends DataResult<U>> f) {
        return error == null ? f.apply(result) : new DataResult<>(null, error);
    }

    @Override
    public String toString() {
        return error == null ? "DataResult[" + result + "]" : "DataResult.Error[" + error + "]";
    }
}
