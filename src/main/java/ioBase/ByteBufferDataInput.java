/*
 * Decodes values from a ByteBuffer between its position and limit, in the buffer's byte order, and
 * advances the position as it goes. Each typed read first checks through ensure that enough bytes
 * remain and throws SerializationException if they do not; the stream-style read methods return -1
 * at the end instead. readObject dispatches on the requested class, either to the matching
 * primitive read or to readCpp of a newly constructed CppInSerializable. readVector,
 * readCollection and readMap build on readObject. needPack must match the writer's setting,
 * because it changes how floats and doubles are laid out.
 */
package ioBase;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Reads one message, from the buffer's position to its limit, as ByteBufferDataOutput wrote it.
 */
public class ByteBufferDataInput extends SerializationDataInput
{
	@NotNull
	private final ByteBuffer message;
	@NotNull
	private final Object context;
	private final boolean serverSerialization;
	private final boolean needPack;
	/**
	 * Bytes available at construction. getSize keeps returning this value while reads advance the
	 * position.
	 */
	private final int size;
	
	public ByteBufferDataInput(@NotNull ByteBuffer message, @NotNull Object context, boolean serverSerialization, boolean needPack)
	{
		this.message = message;
		this.context = context;
		this.serverSerialization = serverSerialization;
		this.needPack = needPack;
		this.size = message.remaining();
	}
	
	/**
	 * Returns the message once it holds size more bytes.
	 */
	@NotNull
	private ByteBuffer ensure(int size) throws SerializationException
	{
		// A negative size, such as one read from a bad count, fails here before any array is
		// allocated or any byte is consumed.
		if (size < 0 || message.remaining() < size)
		{
			throw new SerializationException("Can not read " + size + " bytes, " + message.remaining() + " left");
		}
		return message;
	}
	
	@Override
	public int available()
	{
		return message.remaining();
	}
	
	@Override
	public int read()
	{
		// Masking gives 0..255, which leaves -1 free to mean end of message.
		return message.hasRemaining() ? message.get() & 0xFF : -1;
	}
	
	@Override
	public int read(@NotNull byte[] bytes, int off, int len)
	{
		// A zero len returns 0 even at the end; only a positive request at the end returns -1. A
		// short read is allowed, so len 2 with 3 bytes left copies 2.
		if (len > 0 && !message.hasRemaining())
		{
			return -1;
		}
		final int count = Math.min(len, message.remaining());
		message.get(bytes, off, count);
		return count;
	}
	
	@Override
	public void skipMsg()
	{
		message.position(message.limit());
	}
	
	@NotNull
	@Override
	public ByteBuffer demandBuffer()
	{
		// Returns the live buffer, so reads through it move the same position these methods use.
		return message;
	}
	
	@Override
	public long getSize()
	{
		return size;
	}
	
	@Override
	public boolean isNeedPack()
	{
		return needPack;
	}
	
	@NotNull
	@Override
	public Object getContext()
	{
		return context;
	}
	
	@Override
	public boolean isServerSerialization()
	{
		return serverSerialization;
	}
	
	@Override
	public boolean readBoolean() throws SerializationException
	{
		// Any non-zero byte counts as true.
		return readByte() != 0;
	}
	
	@Override
	public byte readByte() throws SerializationException
	{
		return ensure(1).get();
	}
	
	@Override
	public int readUnsignedShort() throws SerializationException
	{
		// The bytes FF FE give the short -2, which the mask turns into 65534.
		return readShort() & 0xFFFF;
	}
	
	@Override
	public short readShort() throws SerializationException
	{
		return ensure(2).getShort();
	}
	
	@Override
	public int readInt() throws SerializationException
	{
		return ensure(4).getInt();
	}
	
	@NotNull
	@Override
	public int[] readIntArray(int length) throws SerializationException
	{
		// The whole array is checked up front, so a message that is too short fails before any int
		// is consumed.
		ensure(length * 4);
		final int[] result = new int[length];
		for (int i = 0; i < length; i++)
		{
			result[i] = message.getInt();
		}
		return result;
	}
	
	@Override
	public long readLong() throws SerializationException
	{
		return ensure(8).getLong();
	}
	
	@NotNull
	@Override
	public long[] readLongArray(int length) throws SerializationException
	{
		ensure(length * 8);
		final long[] result = new long[length];
		for (int i = 0; i < length; i++)
		{
			result[i] = message.getLong();
		}
		return result;
	}
	
	/**
	 * Packed floats come back with their dropped low bits as zeros.
	 */
	@Override
	public float readFloat(int numBits) throws SerializationException
	{
		// Reads (numBits + 7) / 8 bytes, most significant first, which gives the top numBits of
		// the float right-aligned. Shifting left by 32 - numBits puts them back on top. With 12
		// bits, two bytes are read and shifted left by 20, which equals the original bits masked
		// with 0xFFF00000.
		if (needPack && numBits > 0 && numBits < 32)
		{
			int packed = 0;
			for (byte b : readByteArray((numBits + 7) / 8))
			{
				packed = (packed << 8) | (b & 0xFF);
			}
			return Float.intBitsToFloat(packed << (32 - numBits));
		}
		return ensure(4).getFloat();
	}
	
	@Override
	public double readDouble() throws SerializationException
	{
		// With packing, the writer stores doubles as 4-byte floats, so precision beyond a float is
		// lost.
		return needPack ? ensure(4).getFloat() : ensure(8).getDouble();
	}
	
	@NotNull
	@Override
	public short[] readShortArray(int length) throws SerializationException
	{
		ensure(length * 2);
		final short[] result = new short[length];
		for (int i = 0; i < length; i++)
		{
			result[i] = message.getShort();
		}
		return result;
	}
	
	@NotNull
	@Override
	public String readUTF() throws SerializationException
	{
		// Reads an int count of UTF-8 bytes, then the bytes themselves. A negative count is
		// rejected by ensure.
		return new String(readByteArray(readInt()), StandardCharsets.UTF_8);
	}
	
	@NotNull
	@Override
	public byte[] readByteArray(int length) throws SerializationException
	{
		ensure(length);
		final byte[] result = new byte[length];
		message.get(result);
		return result;
	}
	
	@NotNull
	@Override
	public <T extends CppInSerializable> T readObject(@NotNull T object) throws SerializationException
	{
		object.readCpp(this);
		return object;
	}
	
	/**
	 * Mirrors ByteBufferDataOutput.writeObject: a CppInSerializable is created through its public
	 * no-argument constructor and filled by readCpp.
	 */
	@NotNull
	@Override
	public Object readObject(@NotNull Class<?> type) throws SerializationException
	{
		// Checks run in the same order as ByteBufferDataOutput.writeObject. A class matching none
		// of them, such as Object, throws without consuming any bytes.
		if (CppInSerializable.class.isAssignableFrom(type))
		{
			return readObject((CppInSerializable) newInstance(type));
		}
		if (type == String.class)
		{
			return readUTF();
		}
		if (type == Boolean.class)
		{
			return readBoolean();
		}
		if (type == Byte.class)
		{
			return readByte();
		}
		if (type == Short.class)
		{
			return readShort();
		}
		if (type == Integer.class)
		{
			return readInt();
		}
		if (type == Long.class)
		{
			return readLong();
		}
		if (type == Float.class)
		{
			return readFloat(Float.SIZE);
		}
		if (type == Double.class)
		{
			return readDouble();
		}
		throw new SerializationException("Can not deserialize " + type.getName());
	}
	
	@NotNull
	private static <T> T newInstance(@NotNull Class<T> type) throws SerializationException
	{
		try
		{
			// Needs a public no-argument constructor. A missing or throwing constructor becomes a
			// SerializationException that carries the cause.
			return type.getConstructor().newInstance();
		}
		catch (ReflectiveOperationException e)
		{
			throw new SerializationException("Can not create " + type.getName(), e);
		}
	}
	
	@NotNull
	@Override
	@SuppressWarnings("unchecked")
	public <T> Class<? extends T> readClass() throws SerializationException
	{
		final String name = readUTF();
		try
		{
			return (Class<? extends T>) Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			throw new SerializationException("Unknown class " + name, e);
		}
	}
	
	@NotNull
	@Override
	public <T extends CppSerializable> T[] readVector(@NotNull Class<? extends T> c) throws SerializationException
	{
		return readVector(c, readInt());
	}
	
	@NotNull
	@Override
	@SuppressWarnings("unchecked")
	public <T extends CppSerializable> T[] readVector(@NotNull Class<? extends T> c, int size) throws SerializationException
	{
		// Array.newInstance gives an array whose runtime type is c, so the cast to T[] holds.
		final T[] result = (T[]) Array.newInstance(c, size);
		for (int i = 0; i < size; i++)
		{
			result[i] = (T) readObject(c);
		}
		return result;
	}
	
	@NotNull
	@Override
	public <C extends Collection<T>, T> C readCollection(@NotNull Class<C> cc, @NotNull Class<T> elementClass) throws SerializationException
	{
		// cc must have a public no-argument constructor, as ArrayList does.
		final C collection = newInstance(cc);
		readCollection(collection, elementClass);
		return collection;
	}
	
	/**
	 * Reads the count and the needClasses flag, then each element by its written class when the
	 * flag is set, else by elementClass.
	 */
	@Override
	public <T> void readCollection(@NotNull Collection<T> c, @NotNull Class<T> elementClass) throws SerializationException
	{
		final int count = readInt();
		final boolean needClasses = readBoolean();
		for (int i = 0; i < count; i++)
		{
			// needClasses comes from the stream, not from the caller: when it is set, elementClass
			// is ignored and each element's written class decides how it is read.
			c.add(readElement(elementClass, needClasses));
		}
	}
	
	@Override
	public <K, V> void readMap(@NotNull Map<K, V> map, @NotNull Class<K> keyClass, @NotNull Class<V> valueClass) throws SerializationException
	{
		final int count = readInt();
		final boolean needClasses = readBoolean();
		for (int i = 0; i < count; i++)
		{
			// The key is read before the value, matching writeMap.
			map.put(readElement(keyClass, needClasses), readElement(valueClass, needClasses));
		}
	}
	
	@NotNull
	@Override
	public <K, V> Map<K, V> readMap(@NotNull Class<K> keyClass, @NotNull Class<V> valueClass) throws SerializationException
	{
		final Map<K, V> map = new HashMap<>();
		readMap(map, keyClass, valueClass);
		return map;
	}
	
	@NotNull
	@SuppressWarnings("unchecked")
	private <T> T readElement(@NotNull Class<T> type, boolean needClass) throws SerializationException
	{
		// The class name is read ahead of the element only when the written flag was set.
		return (T) readObject(needClass ? this.<T>readClass() : type);
	}
}
