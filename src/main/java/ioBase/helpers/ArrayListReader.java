/*
 * Reads a list stored as an int count followed by that many elements, decoding each element with
 * the supplied element reader and adding them to a new ArrayList in stream order.
 */
package ioBase.helpers;

import ioBase.SerializationDataInput;
import ioBase.SerializationException;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ArrayListReader<T> implements Reader<List<T>> {
    @NotNull
    private final Reader<T> elementReader;


    @NotNull
    public static <T> ArrayListReader<T> create(@NotNull Reader<T> elementReader) {
        return new ArrayListReader<>(elementReader);
    }

    private ArrayListReader(@NotNull Reader<T> elementReader) {
        this.elementReader = elementReader;
    }

    @Override
    @NotNull
    public List<T> read(@NotNull SerializationDataInput in) throws SerializationException {
        List<T> result = new ArrayList<>();
        // A zero or negative count gives an empty list, because the loop body never runs.
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            result.add(elementReader.read(in));
        }
        return result;
    }
}
