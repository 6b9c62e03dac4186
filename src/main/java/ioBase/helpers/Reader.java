/*
 * Contract for decoding one non-null value of type T from serialized input.
 */
package ioBase.helpers;

import ioBase.SerializationDataInput;
import ioBase.SerializationException;

import org.jetbrains.annotations.NotNull;

public interface Reader<T> {
    @NotNull
    T read(@NotNull SerializationDataInput in) throws SerializationException;
}
