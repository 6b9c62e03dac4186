/*
 * Reads a set stored as an int count followed by that many elements, decoding each with the
 * supplied element reader into a Trove THashSet.
 */
package ioBase.helpers;

import gnu.trove.THashSet;

import ioBase.SerializationDataInput;
import ioBase.SerializationException;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class THashSetReader<T> implements Reader<Set<T>> {
    @NotNull
    private final Reader<T> elementReader;


    @NotNull
    public static <T> THashSetReader<T> create(@NotNull Reader<T> elementReader) {
        return new THashSetReader<>(elementReader);
    }

    private THashSetReader(@NotNull Reader<T> elementReader) {
        this.elementReader = elementReader;
    }

    @Override
    @NotNull
    public Set<T> read(@NotNull SerializationDataInput in) throws SerializationException {
        Set<T> result = new THashSet<>();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            // Duplicate elements collapse on add, so the set can end up smaller than the count
            // that was read.
            result.add(elementReader.read(in));
        }
        return result;
    }
}
