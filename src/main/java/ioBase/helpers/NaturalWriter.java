/*
 * A single stateless writer that asks each CppSerializable object to write itself to the output;
 * instance() hands out that same object for any element type.
 */
package ioBase.helpers;

import ioBase.CppSerializable;
import ioBase.SerializationDataOutput;
import ioBase.SerializationException;

import org.jetbrains.annotations.NotNull;

public class NaturalWriter implements Writer<CppSerializable> {
    @NotNull
    private static final Writer<CppSerializable> instance = new NaturalWriter();

    @Override
    public void write(@NotNull SerializationDataOutput out, @NotNull CppSerializable object) throws SerializationException {
        object.writeCpp(out);
    }

    /**
     * The unchecked cast holds because write needs only a CppSerializable, and T is bounded by
     * that type.
     */
    @NotNull
    public static <T extends CppSerializable> Writer<T> instance() {
        //noinspection unchecked
        return (Writer<T>) instance;
    }

    private NaturalWriter() {
    }
}
