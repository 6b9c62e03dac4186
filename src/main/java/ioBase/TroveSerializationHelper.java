/*
 * Reads and writes GNU Trove primitive lists, sets and maps through SerializationDataInput and
 * SerializationDataOutput, using a length-prefixed layout: an int count, then the elements or
 * key/value pairs one after another. Each read has a form that builds a fresh collection and
 * delegates to a form that fills a caller-supplied one, so reading adds to whatever is already
 * there. Object keys and values pass through readObject and writeObject, which put a boolean
 * presence flag before each one so that null survives a round trip. Hash-based writes walk the
 * collection with Trove forEach procedures, which cannot throw checked exceptions; each procedure
 * keeps the failure and stops the walk, and the calling write rethrows it afterwards. This class
 * writes no type markers of its own, so a reader must call the matching read for each write, in
 * the same order.
 */
package ioBase;

import gnu.trove.TByteArrayList;
import gnu.trove.TFloatArrayList;
import gnu.trove.THashMap;
import gnu.trove.TIntArrayList;
import gnu.trove.TIntHashSet;
import gnu.trove.TIntIntHashMap;
import gnu.trove.TIntIntProcedure;
import gnu.trove.TIntObjectHashMap;
import gnu.trove.TIntObjectProcedure;
import gnu.trove.TIntProcedure;
import gnu.trove.TLongArrayList;
import gnu.trove.TLongHashSet;
import gnu.trove.TLongProcedure;
import gnu.trove.TObjectIntHashMap;
import gnu.trove.TObjectIntProcedure;
import gnu.trove.TObjectLongHashMap;
import gnu.trove.TObjectLongProcedure;
import gnu.trove.TObjectObjectProcedure;
import gnu.trove.TShortArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TroveSerializationHelper {

    @NotNull
    public static TIntHashSet readTIntHashSet(@NotNull SerializationDataInput in) throws SerializationException {
        final TIntHashSet set = new TIntHashSet();

        // Delegates to the filling overload, so the returned set holds exactly the values read
        // from the stream.
        readTIntHashSet(set, in);

        return set;
    }

    /**
     * Reads the count, then that many ints. Values are added to an existing set, so duplicates
     * collapse: for example, count 3 followed by 5, 5, 7 leaves an empty set with size 2. A count
     * of zero or less reads nothing after the count.
     */
    public static void readTIntHashSet(@NotNull TIntHashSet set, @NotNull SerializationDataInput in) throws SerializationException {
        final int setSize = in.readInt();

        for (int i = 0; i < setSize; i++) {
            set.add(in.readInt());
        }
    }

    @NotNull
    public static TLongHashSet readTLongHashSet(@NotNull SerializationDataInput in) throws SerializationException {
        final TLongHashSet set = new TLongHashSet();

        readTLongHashSet(set, in);

        return set;
    }

    /**
     * The count is an int but each element is a long, matching write(TLongHashSet).
     */
    public static void readTLongHashSet(@NotNull TLongHashSet set, @NotNull SerializationDataInput in) throws SerializationException {
        final int setSize = in.readInt();

        for (int i = 0; i < setSize; i++) {
            set.add(in.readLong());
        }
    }

    @NotNull
    public static TByteArrayList readTByteArrayList(@NotNull SerializationDataInput in) throws SerializationException {
        final TByteArrayList list = new TByteArrayList();

        readTByteArrayList(list, in);

        return list;
    }

    /**
     * Appends in stream order after any bytes already in the list. Each element takes one
     * readByte, matching write(TByteArrayList).
     */
    public static void readTByteArrayList(@NotNull TByteArrayList list, @NotNull SerializationDataInput in) throws SerializationException {
        final int listSize = in.readInt();

        for (int i = 0; i < listSize; i++) {
            list.add(in.readByte());
        }
    }

    @NotNull
    public static TIntArrayList readTIntArrayList(@NotNull SerializationDataInput in) throws SerializationException {
        final TIntArrayList list = new TIntArrayList();

        readTIntArrayList(list, in);

        return list;
    }

    /**
     * Appends rather than replaces, so passing a non-empty list yields its old contents followed
     * by the stream's ints.
     */
    public static void readTIntArrayList(@NotNull TIntArrayList list, @NotNull SerializationDataInput in) throws SerializationException {
        final int listSize = in.readInt();

        for (int i = 0; i < listSize; i++)
        {
            list.add(in.readInt());
        }
    }

    @NotNull
    public static TLongArrayList readTLongArrayList(@NotNull SerializationDataInput in) throws SerializationException {
        final TLongArrayList list = new TLongArrayList();

        readTLongArrayList(list, in);

        return list;
    }

    /**
     * Same layout as the int list, with each element read as a long.
     */
    public static void readTLongArrayList(@NotNull TLongArrayList list, @NotNull SerializationDataInput in) throws SerializationException {
        final int listSize = in.readInt();

        for (int i = 0; i < listSize; i++)
        {
            list.add(in.readLong());
        }
    }

    @NotNull
    public static TIntIntHashMap readTIntIntHashMap(@NotNull SerializationDataInput in) throws SerializationException {
        final TIntIntHashMap toReturn = new TIntIntHashMap();

        readTIntIntHashMap(toReturn, in);

        return toReturn;
    }

    /**
     * Each pair is read key first; a key repeated in the stream keeps the value read last.
     */
    public static void readTIntIntHashMap(@NotNull TIntIntHashMap map, @NotNull SerializationDataInput in) throws SerializationException {
        final int mapSize = in.readInt();

        for (int i = 0; i < mapSize; i++)
        {
            // Java evaluates arguments left to right, so the first readInt is the key and the
            // second is the value, the order IntIntSerializator writes them in.
            map.put(in.readInt(), in.readInt());
        }
    }

    /**
     * Keys are raw ints; each value goes through readObject and is null when its presence flag is
     * false.
     */
    public static <T> void readTIntObjectHashMap(@NotNull TIntObjectHashMap<T> map, @NotNull Class<T> aClass, @NotNull SerializationDataInput in) throws SerializationException {
        final int mapSize = in.readInt();

        for (int i = 0; i < mapSize; i++) {
            map.put(in.readInt(), readObject(in, aClass));
        }
    }

    @NotNull
    public static <T> TIntObjectHashMap<T> readTIntObjectHashMap(@NotNull Class<T> aClass, @NotNull SerializationDataInput in) throws SerializationException {
        final TIntObjectHashMap<T> toReturn = new TIntObjectHashMap<T>();

        readTIntObjectHashMap(toReturn, aClass, in);

        return toReturn;
    }

    /**
     * Both key and value carry presence flags, the layout ObjectObjectSerializator produces. A map
     * written by writeStringSerializable has no such flags and cannot be read here.
     */
    public static <K, V> void readTHashMap(@NotNull THashMap<K, V> map, @NotNull Class<K> keyClass, @NotNull Class<V> valueClass, @NotNull SerializationDataInput in) throws SerializationException {
        final int mapSize = in.readInt();

        for (int i = 0; i < mapSize; i++) {
            map.put(readObject(in, keyClass), readObject(in, valueClass));
        }
    }

    @NotNull
    public static <K, V> THashMap<K, V> readTHashMap(@NotNull Class<K> keyClass, @NotNull Class<V> valueClass, @NotNull SerializationDataInput in) throws SerializationException {
        final THashMap<K, V> toReturn = new THashMap<K, V>();

        readTHashMap(toReturn, keyClass, valueClass, in);

        return toReturn;
    }

    /**
     * The key is flag-prefixed and read first, then the long value, mirroring
     * ObjectLongSerializator.
     */
    public static <T> void readTObjectLongHashMap(@NotNull TObjectLongHashMap<T> map, @NotNull Class<T> aClass, @NotNull SerializationDataInput in) throws SerializationException {
        final int mapSize = in.readInt();

        for (int i = 0; i < mapSize; i++) {
            map.put(readObject(in, aClass), in.readLong());
        }
    }

    @NotNull
    public static <T> TObjectLongHashMap<T> readTObjectLongHashMap(@NotNull Class<T> aClass, @NotNull SerializationDataInput in) throws SerializationException {
        final TObjectLongHashMap<T> toReturn = new TObjectLongHashMap<T>();

        readTObjectLongHashMap(toReturn, aClass, in);

        return toReturn;
    }

    /**
     * The count goes out first, then the pairs in whatever order forEachEntry visits them. If a
     * write fails partway, the count and some pairs are already in the stream when the exception
     * is rethrown.
     */
    public static void write(@NotNull TIntIntHashMap map, @NotNull SerializationDataOutput out) throws SerializationException {
        out.writeInt(map.size());

        final IntIntSerializator serializator = new IntIntSerializator(out);

        map.forEachEntry(serializator);

        // Non-null only if a pair failed to write; the procedure returned false at that point, so
        // no later pairs were written.
        final SerializationException exception = serializator.getException();

        if (exception != null) {
            throw exception;
        }
    }

    /**
     * Keys are written as raw ints, and each value goes out with a presence flag through
     * writeObject.
     */
    public static <T> void write(@NotNull TIntObjectHashMap<T> map, @NotNull SerializationDataOutput out) throws SerializationException {
        out.writeInt(map.size());

        final IntObjectSerializator<T> serializator = new IntObjectSerializator<T>(out);

        map.forEachEntry(serializator);

        final SerializationException exception = serializator.getException();

        if (exception != null) {
            throw exception;
        }
    }

    /**
     * Each key is flag-prefixed and followed by its long, matching readTObjectLongHashMap.
     */
    public static <T> void write(@NotNull TObjectLongHashMap<T> map, @NotNull SerializationDataOutput out) throws SerializationException {
        out.writeInt(map.size());

        final ObjectLongSerializator<T> serializator = new ObjectLongSerializator<T>(out);

        map.forEachEntry(serializator);

        final SerializationException exception = serializator.getException();

        if (exception != null) {
            throw exception;
        }
    }

    /**
     * Each key is written with writeUTF and no presence flag, and each value writes itself through
     * writeCpp. This layout differs from write(THashMap) and from what readTHashMap expects.
     */
    public static <T extends CppOutSerializable> void writeStringSerializable(@NotNull THashMap<String, T> map, @NotNull SerializationDataOutput out) throws SerializationException {
        out.writeInt(map.size());

        final StringSerializableSerializator<T> serializator = new StringSerializableSerializator<T>(out);

        map.forEachEntry(serializator);

        final SerializationException exception = serializator.getException();

        if (exception != null) {
            throw exception;
        }
    }

    /**
     * Indexed list access throws nothing checked, so a plain loop lets any SerializationException
     * propagate directly with no procedure needed.
     */
    public static void write(@NotNull TByteArrayList list, @NotNull SerializationDataOutput out) throws SerializationException {
        final int listSize = list.size();
        out.writeInt(listSize);

        for (int i = 0; i < listSize; i++) {
            out.writeByte(list.get(i));
        }
    }

    public static void write(@NotNull TFloatArrayList list, @NotNull SerializationDataOutput out) throws SerializationException {
        final int listSize = list.size();
        out.writeInt(listSize);

        for (int i = 0; i < listSize; i++) {
            // Each float is passed to writeFloat together with -1; this class has no reader for
            // this layout.
            out.writeFloat(list.get(i), -1);
        }
    }

    /**
     * The count, then each element in the set's iteration order; readTIntHashSet accepts any
     * order.
     */
    public static void write(@NotNull TIntHashSet set, @NotNull SerializationDataOutput out) throws SerializationException {
        final int setSize = set.size();
        out.writeInt(setSize);

        final IntSerializator serializator = new IntSerializator(out);

        set.forEach(serializator);

        final SerializationException exception = serializator.getException();

        if (exception != null) {
            throw exception;
        }
    }

    public static void write(@NotNull TLongHashSet set, @NotNull SerializationDataOutput out) throws SerializationException {
        final int setSize = set.size();
        out.writeInt(setSize);

        final LongSerializator serializator = new LongSerializator(out);

        set.forEach(serializator);

        final SerializationException exception = serializator.getException();

        if (exception != null) {
            throw exception;
        }
    }

    public static void write(@NotNull TIntArrayList list, @NotNull SerializationDataOutput out) throws SerializationException {
        final int listSize = list.size();
        out.writeInt(listSize);

        for (int i = 0; i < listSize; i++) {
            out.writeInt(list.get(i));
        }
    }

    public static void write(@NotNull TLongArrayList list, @NotNull SerializationDataOutput out) throws SerializationException {
        final int listSize = list.size();
        out.writeInt(listSize);

        for (int i = 0; i < listSize; i++) {
            out.writeLong(list.get(i));
        }
    }

    /**
     * Each element is written with writeShort; this class has no reader for short lists.
     */
    public static void write(@NotNull TShortArrayList list, @NotNull SerializationDataOutput out) throws SerializationException {
        final int listSize = list.size();
        out.writeInt(listSize);

        for (int i = 0; i < listSize; i++) {
            out.writeShort(list.get(i));
        }
    }

    /**
     * A false flag yields null without calling in.readObject. Otherwise the result is cast
     * unchecked to T, so a mismatched class can surface later as a ClassCastException at the
     * caller.
     */
    @Nullable
    private static <T> T readObject(@NotNull SerializationDataInput in, @NotNull Class<T> aClass) throws SerializationException {
        return in.readBoolean() ? (T) in.readObject(aClass) : null;
    }

    /**
     * Writes false for null and nothing else, otherwise true followed by the object, the layout
     * readObject consumes.
     */
    private static <T> void writeObject(@NotNull SerializationDataOutput out, @Nullable T obj) throws SerializationException {
        if (obj == null) {
            out.writeBoolean(false);
        } else {
            out.writeBoolean(true);
            out.writeObject(obj);
        }
    }

    @NotNull
    public static <T> TObjectIntHashMap<T> readTObjectIntHashMap(@NotNull Class<T> aClass, @NotNull SerializationDataInput in) throws SerializationException {
        final TObjectIntHashMap<T> toReturn = new TObjectIntHashMap<T>();

        readTObjectIntHashMap(toReturn, aClass, in);

        return toReturn;
    }

    /**
     * Private, so callers reach it only through the overload above that creates the map.
     */
    private static <T> void readTObjectIntHashMap(@NotNull TObjectIntHashMap<T> map, @NotNull Class<T> aClass, @NotNull SerializationDataInput in) throws SerializationException {
        final int mapSize = in.readInt();

        for (int i = 0; i < mapSize; i++) {
            map.put(readObject(in, aClass), in.readInt());
        }
    }

    /**
     * Writes the count, then each flag-prefixed key followed by its int value.
     */
    public static <T> void write(@NotNull TObjectIntHashMap<T> map, @NotNull SerializationDataOutput out) throws SerializationException {
        out.writeInt(map.size());

        final ObjectIntSerializator<T> serializator = new ObjectIntSerializator<T>(out);

        map.forEachEntry(serializator);

        final SerializationException exception = serializator.getException();

        if (exception != null) {
            throw exception;
        }
    }

    /**
     * Both key and value are flag-prefixed, which readTHashMap relies on.
     */
    public static <K, V> void write(@NotNull THashMap<K, V> map, @NotNull SerializationDataOutput out) throws SerializationException {
        out.writeInt(map.size());

        final ObjectObjectSerializator<K, V> serializator = new ObjectObjectSerializator<K, V>(out);

        map.forEachEntry(serializator);

        final SerializationException exception = serializator.getException();

        if (exception != null) {
            throw exception;
        }
    }

    /**
     * Shared state for the forEach procedures: the output to write to and the exception that
     * stopped the walk. Each instance is created for one write call and checked right after
     * forEach returns.
     */
    private static abstract class AbstractForEachSerializator {
        private @NotNull final SerializationDataOutput out;
        /**
         * Stays null unless some execute caught a SerializationException. Each execute returns
         * false right after recording one, so at most one is recorded per walk.
         */
        private @Nullable SerializationException exception;

        public AbstractForEachSerializator(@NotNull final SerializationDataOutput out) {
            this.out = out;
        }

        public void exception(@Nullable SerializationException e) {
            exception = e;
        }

        @Nullable
        public SerializationException getException() {
            return exception;
        }

        @NotNull
        public SerializationDataOutput out() {
            return out;
        }
    }

    private static class IntIntSerializator extends AbstractForEachSerializator implements TIntIntProcedure {
        public IntIntSerializator(@NotNull SerializationDataOutput out) {
            super(out);
        }

        /**
         * Returning true continues the Trove walk; false ends it, so the map write stops at the
         * first failed pair.
         */
        @Override
        public boolean execute(int key, int value) {
            try {
                out().writeInt(key);
                out().writeInt(value);
                return true;
            } catch (SerializationException e) {
                exception(e);
                return false;
            }
        }
    }

    private static class IntObjectSerializator<T> extends AbstractForEachSerializator implements TIntObjectProcedure<T> {
        public IntObjectSerializator(@NotNull SerializationDataOutput out) {
            super(out);
        }

        /**
         * The value goes through writeObject, which writes a false flag instead of failing when it
         * is null.
         */
        @Override
        public boolean execute(int key, @NotNull T value) {
            try {
                out().writeInt(key);
                writeObject(out(), value);
                return true;
            } catch (SerializationException e) {
                exception(e);
                return false;
            }
        }
    }

    private static class ObjectLongSerializator<T> extends AbstractForEachSerializator implements TObjectLongProcedure<T> {
        public ObjectLongSerializator(@NotNull SerializationDataOutput out) {
            super(out);
        }

        /**
         * Writes the flag-prefixed key before the long, the order readTObjectLongHashMap reads
         * them in.
         */
        @Override
        public boolean execute(@NotNull T key, long value) {
            try {
                writeObject(out(), key);
                out().writeLong(value);
                return true;
            } catch (SerializationException e) {
                exception(e);
                return false;
            }
        }
    }

    private static class StringSerializableSerializator<T extends CppOutSerializable> extends AbstractForEachSerializator implements TObjectObjectProcedure<String, T> {
        public StringSerializableSerializator(@NotNull SerializationDataOutput out) {
            super(out);
        }

        /**
         * The key goes out through writeUTF. If writeCpp fails after the key was written, the
         * stream ends with a key that has no value.
         */
        @Override
        public boolean execute(@NotNull String key, @NotNull T value) {
            try {
                out().writeUTF(key);
                value.writeCpp(out());
                return true;
            } catch (SerializationException e) {
                exception(e);
                return false;
            }
        }
    }

    private static class ObjectIntSerializator<T> extends AbstractForEachSerializator implements TObjectIntProcedure<T> {
        public ObjectIntSerializator(@NotNull SerializationDataOutput out) {
            super(out);
        }

        /**
         * Same pattern as ObjectLongSerializator, with an int value.
         */
        @Override
        public boolean execute(@NotNull T key, int value) {
            try {
                writeObject(out(), key);
                out().writeInt(value);
                return true;
            } catch (SerializationException e) {
                exception(e);
                return false;
            }
        }
    }

    private static class ObjectObjectSerializator<K, V> extends AbstractForEachSerializator implements TObjectObjectProcedure<K, V> {
        public ObjectObjectSerializator(@NotNull SerializationDataOutput out) {
            super(out);
        }

        /**
         * Key then value, each with its own presence flag.
         */
        @Override
        public boolean execute(@NotNull K key, @NotNull V value) {
            try {
                writeObject(out(), key);
                writeObject(out(), value);
                return true;
            } catch (SerializationException e) {
                exception(e);
                return false;
            }
        }
    }

    private static class IntSerializator extends AbstractForEachSerializator implements TIntProcedure {
        public IntSerializator(@NotNull SerializationDataOutput out) {
            super(out);
        }

        /**
         * Used for sets, where forEach passes single values and a false return ends the walk.
         */
        @Override
        public boolean execute(int value) {
            try {
                out().writeInt(value);
                return true;
            } catch (SerializationException e) {
                exception(e);
                return false;
            }
        }
    }

    private static class LongSerializator extends AbstractForEachSerializator implements TLongProcedure {
        public LongSerializator(@NotNull SerializationDataOutput out) {
            super(out);
        }

        /**
         * The long counterpart of IntSerializator, used by write(TLongHashSet).
         */
        @Override
        public boolean execute(long value) {
            try {
                out().writeLong(value);
                return true;
            } catch (SerializationException e) {
                exception(e);
                return false;
            }
        }
    }
}
