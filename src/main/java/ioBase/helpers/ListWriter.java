/*
 * Writes a list as an int size followed by each element in iteration order, passing every element
 * to one element writer. This count-then-elements layout is what ArrayListReader reads back.
 */
package ioBase.helpers;

import ioBase.CppSerializable;
import ioBase.SerializationDataOutput;
import ioBase.SerializationException;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ListWriter<T> implements Writer<List<T>> {
    @NotNull
    private final Writer<T> elementWriter;

    @NotNull
    public static <T extends CppSerializable> Writer<List<T>> createNatural() {
        // The shared NaturalWriter makes each element write itself through its own writeCpp.
        return new ListWriter<>(NaturalWriter.<T>instance());
    }

    @NotNull
    public static <T> Writer<List<T>> create(@NotNull Writer<T> elementWriter) {
        return new ListWriter<>(elementWriter);
    }

    private ListWriter(@NotNull Writer<T> elementWriter) {
        this.elementWriter = elementWriter;
    }

    @Override
    public void write(@NotNull SerializationDataOutput out, @NotNull List<T> object) throws SerializationException {
        // The count goes first so a reader knows how many elements follow; the list must not
        // change while it is being written.
        out.writeInt(object.size());
        for (T item : object) {
            elementWriter.write(out, item);
        }
    }
}
