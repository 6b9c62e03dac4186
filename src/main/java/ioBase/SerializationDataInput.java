package ioBase;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads must follow the same order and types as the writes that produced the data. A packed
 * boolean group, for example, needs PackedBooleanReader on this side when PackedBooleanWriter was
 * used on the output side.
 */
@SuppressWarnings("unused")
public abstract class SerializationDataInput extends InputStream
{
	/**
	 * Returns bytes left in buffer. Warning! This method doesn't perform complex checks.
	 *
	 * @return Number of bytes from message already read to input buffer.
	 */
	@Override
	public abstract int available() throws SerializationException;
	
	/**
	 * This narrows InputStream's IOException to SerializationException, so callers can catch only
	 * the serialization type.
	 */
	@Override
	public abstract int read(@NotNull byte[] bytes, int off, int len) throws SerializationException;
	
	/**
	 * Skips rest of packet
	 */
	public abstract void skipMsg();
	
	
	/**
	 * Returns ByteBuffer that can be used for reading, or null.
	 *
	 * @return Bytes buffer in message port
	 */
	@Nullable
	public abstract ByteBuffer demandBuffer() throws SerializationException;
	
	/**
	 * Returns number of incoming bytes in current packet
	 *
	 * @return Number of bytes in this packet
	 */
	public abstract long getSize();
	
	/**
	 * When true, readFloat and readDouble decode the packed form, so it must agree with how the
	 * data was written.
	 */
	public abstract boolean isNeedPack();
	
	/**
	 * @return User defined data linked with connection
	 */
	@NotNull
	public abstract Object getContext();
	
	/**
	 * Tells whether this stream serves the server side of the connection.
	 */
	public abstract boolean isServerSerialization();
	
	/**
	 * Reads boolean field
	 */
	public abstract boolean readBoolean() throws SerializationException;
	
	/**
	 * Reads byte field
	 */
	public abstract byte readByte() throws SerializationException;
	
	/**
	 * Reads sizeof(unsigned short) bytes and returns result to unsigned short (stored as unsigned int)
	 */
	public abstract int readUnsignedShort() throws SerializationException;
	
	/**
	 * Reads sizeof(short) bytes
	 */
	public abstract short readShort() throws SerializationException;
	
	/**
	 * Reads sizeof(int) bytes
	 */
	public abstract int readInt() throws SerializationException;
	
	/**
	 * Reads sizeof(int)*length bytes
	 */
	@NotNull
	public abstract int[] readIntArray(int length) throws SerializationException;
	
	/**
	 * Reads sizeof(long) bytes
	 */
	public abstract long readLong() throws SerializationException;
	
	/**
	 * Reads sizeof(long)*length bytes
	 */
	@NotNull
	public abstract long[] readLongArray(int length) throws SerializationException;
	
	/**
	 * If {@linkplain SerializationDataInput#isNeedPack()} = true reads packed float<p>
	 * packer allows to fit float in {@code numBits} bit field.
	 *
	 * @param numBits bits count
	 */
	public abstract float readFloat(int numBits) throws SerializationException;
	
	/**
	 * if {@linkplain SerializationDataInput#isNeedPack()} = true reads packed double
	 */
	public abstract double readDouble() throws SerializationException;
	
	/**
	 * Reads sizeof(short)*length bytes
	 */
	@NotNull
	public abstract short[] readShortArray(int length) throws SerializationException;
	
	/**
	 * Reads String length and data.
	 *
	 * @return String in UTF-8
	 */
	@NotNull
	public abstract String readUTF() throws SerializationException;
	
	
	/**
	 * reads sizeof(byte)*length bytes
	 */
	@NotNull
	public abstract byte[] readByteArray(int length) throws SerializationException;
	
	/**
	 * reads object that can be serialized (like vector3)
	 */
	@NotNull
	public abstract <T extends CppInSerializable> T readObject(@NotNull T object) throws SerializationException;
	
	/**
	 * reads custom serializable object of the given type
	 */
	@NotNull
	public abstract Object readObject(@NotNull Class<?> type) throws SerializationException;
	
	/**
	 * T comes only from the call site, and nothing in the signature ties it to the class actually
	 * read.
	 */
	@NotNull
	public abstract <T> Class<? extends T> readClass() throws SerializationException;
	
	// Vector methods
	
	/**
	 * reads {@linkplain CppSerializable} array with storing elements number
	 */
	@NotNull
	public abstract <T extends CppSerializable> T[] readVector(@NotNull Class<? extends T> c) throws SerializationException;
	
	/**
	 * reads sized {@linkplain CppSerializable} array with storing elements number
	 */
	@NotNull
	public abstract <T extends CppSerializable> T[] readVector(@NotNull Class<? extends T> c, int size) throws SerializationException;
	
	/**
	 * Reads collection object using empty collection for adding values
	 *
	 * @noinspection unchecked
	 */
	@NotNull
	public abstract <C extends Collection<T>, T> C readCollection(@NotNull Class<C> cc, @NotNull Class<T> elementClass) throws SerializationException;
	
	/**
	 * Reads collection to pass collection for adding values
	 */
	public abstract <T> void readCollection(@NotNull Collection<T> c, @NotNull Class<T> elementClass) throws SerializationException;
	
	/**
	 * Reads Map object using method param as new map to add values
	 */
	public abstract <K, V> void readMap(@NotNull Map<K, V> map, @NotNull Class<K> keyClass, @NotNull Class<V> valueClass) throws SerializationException;
	
	/**
	 * Reads Map into a new map
	 */
	@NotNull
	public abstract <K, V> Map<K, V> readMap(@NotNull Class<K> keyClass, @NotNull Class<V> valueClass) throws SerializationException;
	
}
