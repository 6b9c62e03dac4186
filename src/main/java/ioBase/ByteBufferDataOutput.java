/*
 * Collects one message of big-endian values in a fixed-capacity heap buffer. Every primitive or
 * string write goes through reserve, which throws SerializationException before touching the
 * buffer when the bytes do not fit, so such a failed write leaves the message unchanged. flush
 * hands the buffered bytes to target, adds them to sentSize and empties the buffer, so getSize
 * counts everything written across messages. writeObject, writeCollection and writeMap lay out
 * values as the readObject family of ByteBufferDataInput expects.
 */
package ioBase;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;
import java.util.zip.CRC32;

import org.jetbrains.annotations.NotNull;

/**
 * Big-endian output into one heap buffer, the current message, which flush sends to the target.
 * A write that does not fit in the free space throws and writes nothing.
 */
public class ByteBufferDataOutput extends SerializationDataOutput
{
	@NotNull
	private final OutputStream target;
	@NotNull
	private final ByteBuffer buffer;
	@NotNull
	private final Object context;
	private final boolean serverSerialization;
	private final boolean needPack;
	/**
	 * Bytes already handed to target by flush. getSize adds the unsent position to this.
	 */
	private long sentSize = 0;
	/**
	 * Buffer offset where getCheckSumm starts. It goes back to 0 whenever the buffer is emptied.
	 */
	private int checkSummMark = 0;
	
	public ByteBufferDataOutput(@NotNull OutputStream target, int capacity, @NotNull Object context, boolean serverSerialization, boolean needPack)
	{
		this.target = target;
		this.buffer = ByteBuffer.allocate(capacity);
		this.context = context;
		this.serverSerialization = serverSerialization;
		this.needPack = needPack;
	}
	
	/**
	 * Returns the buffer once it has room for size more bytes.
	 */
	@NotNull
	private ByteBuffer reserve(int size) throws SerializationException
	{
		if (buffer.remaining() < size)
		{
			throw new SerializationException("No room for " + size + " bytes, " + buffer.remaining() + " free");
		}
		return buffer;
	}
	
	@Override
	public void writeByte(int v) throws SerializationException
	{
		reserve(1).put((byte) v);
	}
	
	@Override
	public void write(int b) throws SerializationException
	{
		writeByte(b);
	}
	
	@Override
	public void writeShort(short v) throws SerializationException
	{
		writeShortInternal(v);
	}
	
	@Override
	protected void writeShortInternal(short i) throws SerializationException
	{
		reserve(2).putShort(i);
	}
	
	@Override
	public void writeInt(int v) throws SerializationException
	{
		writeIntInternal(v);
	}
	
	@Override
	protected void writeIntInternal(int v) throws SerializationException
	{
		reserve(4).putInt(v);
	}
	
	@Override
	public void write(@NotNull byte[] bytes) throws SerializationException
	{
		write(bytes, 0, bytes.length);
	}
	
	@Override
	public void write(@NotNull byte[] bytes, int off, int len) throws SerializationException
	{
		reserve(len).put(bytes, off, len);
	}
	
	@Override
	public void writeLong(long v) throws SerializationException
	{
		reserve(8).putLong(v);
	}
	
	@Override
	public void writeBoolean(boolean v) throws SerializationException
	{
		writeByte(v ? 1 : 0);
	}
	
	/**
	 * When packing, 0 < bits < 32 keeps only the top bits of the float in (bits + 7) / 8 bytes;
	 * any other count writes the whole float.
	 */
	@Override
	public void writeFloat(float v, int bits) throws SerializationException
	{
		if (needPack && bits > 0 && bits < 32)
		{
			// The unsigned shift drops the low 32 - bits bits, so 12 bits keeps the sign, the
			// exponent and the top 3 mantissa bits. The loop writes the kept bits most significant
			// byte first, starting at shift (bits - 1) / 8 * 8; for 12 bits the shifts are 8 and
			// 0, giving two bytes.
			final int packed = Float.floatToIntBits(v) >>> (32 - bits);
			// The room is checked before the loop, so a partial float is never written.
			reserve((bits + 7) / 8);
			for (int shift = (bits - 1) / 8 * 8; shift >= 0; shift -= 8)
			{
				buffer.put((byte) (packed >>> shift));
			}
		}
		else
		{
			reserve(4).putFloat(v);
		}
	}
	
	/**
	 * Packing writes the value as a float.
	 */
	@Override
	public void writeDouble(double v) throws SerializationException
	{
		if (needPack)
		{
			// Narrowing to float loses precision; the reader must also pack so that it reads 4
			// bytes.
			reserve(4).putFloat((float) v);
		}
		else
		{
			reserve(8).putDouble(v);
		}
	}
	
	/**
	 * An int byte count, then the UTF-8 bytes.
	 */
	@Override
	public void writeUTF(@NotNull String v) throws SerializationException
	{
		final byte[] bytes = v.getBytes(StandardCharsets.UTF_8);
		// One reserve covers both the count and the bytes, so a string that is too long writes
		// neither. The count is in UTF-8 bytes, not chars: "héllo" gives 6.
		reserve(4 + bytes.length).putInt(bytes.length).put(bytes);
	}
	
	@Override
	public void flush() throws SerializationException
	{
		try
		{
			// Only bytes up to the position are sent. If an IOException occurs, sentSize is left
			// as it was and the buffer is not cleared.
			target.write(buffer.array(), 0, buffer.position());
			target.flush();
		}
		catch (IOException e)
		{
			throw new SerializationException("Can not send message", e);
		}
		sentSize += buffer.position();
		resetObjOut();
	}
	
	@Override
	public long getSize()
	{
		return sentSize + buffer.position();
	}
	
	@Override
	public void close() throws SerializationException
	{
		// Flushing first means the pending bytes reach target before it is closed.
		flush();
		try
		{
			target.close();
		}
		catch (IOException e)
		{
			throw new SerializationException("Can not close target", e);
		}
	}
	
	@Override
	public boolean isServerSerialization()
	{
		return serverSerialization;
	}
	
	@NotNull
	@Override
	public Object getContext()
	{
		return context;
	}
	
	@Override
	public void resetObjOut()
	{
		// clear discards unsent bytes without sending them.
		buffer.clear();
		checkSummMark = 0;
	}
	
	@Override
	public void writeByteArray(@NotNull byte[] buff, int size) throws SerializationException
	{
		write(buff, 0, size);
	}
	
	@Override
	public void writeObject(@NotNull Object obj) throws SerializationException
	{
		// Tried in order, with CppOutSerializable first. An unsupported type throws before
		// anything is written.
		if (obj instanceof CppOutSerializable)
		{
			((CppOutSerializable) obj).writeCpp(this);
		}
		else if (obj instanceof String)
		{
			writeUTF((String) obj);
		}
		else if (obj instanceof Boolean)
		{
			writeBoolean((Boolean) obj);
		}
		else if (obj instanceof Byte)
		{
			writeByte((Byte) obj);
		}
		else if (obj instanceof Short)
		{
			writeShort((Short) obj);
		}
		else if (obj instanceof Integer)
		{
			writeInt((Integer) obj);
		}
		else if (obj instanceof Long)
		{
			writeLong((Long) obj);
		}
		else if (obj instanceof Float)
		{
			writeFloat((Float) obj, Float.SIZE);
		}
		else if (obj instanceof Double)
		{
			writeDouble((Double) obj);
		}
		else
		{
			throw new SerializationException("Can not serialize " + obj.getClass().getName());
		}
	}
	
	@Override
	public <T extends CppOutSerializable> void writeObjectsArray(@NotNull T[] objs) throws SerializationException
	{
		// The length prefix matches readVector(Class), which reads an int and then each element
		// through readObject.
		writeInt(objs.length);
		for (T obj : objs)
		{
			obj.writeCpp(this);
		}
	}
	
	@Override
	public void writeClass(@NotNull Class<?> clazz) throws SerializationException
	{
		writeUTF(clazz.getName());
	}
	
	/**
	 * An int count and the needClasses flag, then each element, after its class when the flag is set.
	 */
	@Override
	public <T> void writeCollection(@NotNull Collection<T> collection, boolean needClasses) throws SerializationException
	{
		writeInt(collection.size());
		writeBoolean(needClasses);
		for (T element : collection)
		{
			writeElement(element, needClasses);
		}
	}
	
	/**
	 * As writeCollection, with each key followed by its value.
	 */
	@Override
	public <K, V> void writeMap(@NotNull Map<K, V> map, boolean needClasses) throws SerializationException
	{
		writeInt(map.size());
		writeBoolean(needClasses);
		for (Map.Entry<K, V> entry : map.entrySet())
		{
			writeElement(entry.getKey(), needClasses);
			writeElement(entry.getValue(), needClasses);
		}
	}
	
	private void writeElement(@NotNull Object element, boolean needClass) throws SerializationException
	{
		if (needClass)
		{
			// The class name is written as UTF, so the reader can load it with Class.forName
			// before reading the element.
			writeClass(element.getClass());
		}
		writeObject(element);
	}
	
	@Override
	public int freeSpace()
	{
		return buffer.remaining();
	}
	
	@Override
	public int freeSpaceUnsafe()
	{
		return buffer.remaining();
	}
	
	@Override
	public void setCheckSummMark()
	{
		// The mark holds until the next flush or resetObjOut, which sets it back to 0.
		checkSummMark = buffer.position();
	}
	
	/**
	 * CRC32 of the bytes buffered since the mark, or since the buffer was last emptied.
	 */
	@Override
	public long getCheckSumm()
	{
		final CRC32 crc = new CRC32();
		// Covers the buffered bytes from the mark up to the current position.
		crc.update(buffer.array(), checkSummMark, buffer.position() - checkSummMark);
		return crc.getValue();
	}
}
