/*
 * Contract for encoding one non-null value of type T into serialized output, failing with
 * SerializationException.
 */
package ioBase.helpers;

import ioBase.SerializationDataOutput;
import ioBase.SerializationException;

import org.jetbrains.annotations.NotNull;

public interface Writer<T> {
    void write(@NotNull SerializationDataOutput out, @NotNull T object) throws SerializationException;
}
