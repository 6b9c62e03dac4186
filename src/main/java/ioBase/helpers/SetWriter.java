/*
 * Writes a set as an int size followed by each element, passing every element to one element
 * writer. Element order is whatever the set's iterator yields, in the count-then-elements layout
 * that THashSetReader reads.
 */
package ioBase.helpers;

import ioBase.CppSerializable;
import ioBase.SerializationDataOutput;
import ioBase.SerializationException;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class SetWriter<T> implements Writer<Set<T>> {
    @NotNull
    private final Writer<T> elementWriter;

    @NotNull
    public static <T extends CppSerializable> Writer<Set<T>> createNatural() {
        return new SetWriter<>(NaturalWriter.<T>instance());
    }

    @NotNull
    public static <T> Writer<Set<T>> create(@NotNull Writer<T> elementWriter) {
        return new SetWriter<>(elementWriter);
    }

    private SetWriter(@NotNull Writer<T> elementWriter) {
        this.elementWriter = elementWriter;
    }

    @Override
    public void write(@NotNull SerializationDataOutput out, @NotNull Set<T> object) throws SerializationException {
        // The size is written before iterating, so the set must not change during the write, or
        // the count and the elements would disagree.
        out.writeInt(object.size());
        for (T item : object) {
            elementWriter.write(out, item);
        }
    }
}
