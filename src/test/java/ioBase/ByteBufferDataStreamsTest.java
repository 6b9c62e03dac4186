/*
 * Exercises ByteBufferDataOutput and ByteBufferDataInput as a pair. Each test writes through an
 * output backed by an in-memory target, and sent flushes that output and wraps the bytes received
 * so far in an input, so reads must mirror the writes in order. The cases cover the round trip of
 * every write form with packing on, full-precision doubles without packing, capacity and
 * end-of-message failures, unknown types and classes, the checksum mark, flush and reset, and a
 * target whose write throws.
 */
package ioBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;

import org.junit.Test;

import static org.junit.Assert.*;

public class ByteBufferDataStreamsTest
{
	/**
	 * JUnit creates a new instance for each test, so target starts empty every time.
	 */
	private final ByteArrayOutputStream target = new ByteArrayOutputStream();
	
	private ByteBufferDataInput sent(ByteBufferDataOutput out, boolean needPack) throws SerializationException
	{
		out.flush();
		// The reader's needPack must match the writer's, or floats and doubles are misread.
		return new ByteBufferDataInput(ByteBuffer.wrap(target.toByteArray()), "context", false, needPack);
	}
	
	@Test
	public void everyWriteIsReadBackByItsRead() throws SerializationException
	{
		final ByteBufferDataOutput out = new ByteBufferDataOutput(target, 1024, "context", false, true);
		// 200 does not fit a signed byte. The low 8 bits are kept, and they read back as (byte)
		// 200, which is -56.
		out.writeByte(200);
		out.writeShort((short) -2);
		out.writeInt(-7);
		out.writeLong(Long.MIN_VALUE);
		out.writeBoolean(true);
		out.writeUTF("h\u00e9llo");
		out.write(new byte[] {1, 2, 3});
		out.writeInt(4);
		out.writeInt(5);
		// With 12 bits the float packs into 2 bytes. -1 is outside 1..31, so the whole float is
		// written.
		out.writeFloat((float) Math.PI, 12);
		out.writeFloat((float) Math.PI, -1);
		out.writeDouble(Math.E);
		out.writeObject(new Point(1, 2));
		out.writeObject("text");
		out.writeObject(9L);
		out.writeObject(new Point(3, 4));
		out.writeClass(Point.class);
		out.writeObjectsArray(new Point[] {new Point(5, 6), new Point(7, 8)});
		// needClasses true puts each element's class name before it, so 1 and "two" come back as
		// Integer and String even when read as Object.
		out.writeCollection(Arrays.<Object>asList(1, "two"), true);
		out.writeCollection(Arrays.asList(10, 20), false);
		out.writeMap(Collections.singletonMap("key", 30L), false);
		out.writeMap(Collections.<Object, Object>singletonMap(2.5, new Point(9, 9)), true);
		
		final ByteBufferDataInput in = sent(out, true);
		assertEquals((byte) 200, in.readByte());
		assertEquals(65534, in.readUnsignedShort());
		assertEquals(-7, in.readInt());
		assertEquals(Long.MIN_VALUE, in.readLong());
		assertTrue(in.readBoolean());
		assertEquals("h\u00e9llo", in.readUTF());
		assertArrayEquals(new byte[] {1, 2, 3}, in.readByteArray(3));
		assertArrayEquals(new int[] {4, 5}, in.readIntArray(2));
		// The expected value keeps only the top 12 bits and leaves the rest zero.
		assertEquals(Float.intBitsToFloat(Float.floatToIntBits((float) Math.PI) & 0xFFF00000), in.readFloat(12), 0);
		assertEquals((float) Math.PI, in.readFloat(-1), 0);
		// Packing narrowed Math.E to a float on the way out.
		assertEquals((float) Math.E, in.readDouble(), 0);
		assertEquals(new Point(1, 2), in.readObject(Point.class));
		assertEquals("text", in.readObject(String.class));
		assertEquals(9L, in.readObject(Long.class));
		assertEquals(new Point(3, 4), in.readObject(new Point()));
		assertEquals(Point.class, in.readClass());
		assertArrayEquals(new Point[] {new Point(5, 6), new Point(7, 8)}, in.readVector(Point.class));
		// Object.class is not used for the elements, because the written flag is true.
		assertEquals(Arrays.asList(1, "two"), in.readCollection(ArrayList.class, Object.class));
		final List<Integer> list = new ArrayList<>();
		in.readCollection(list, Integer.class);
		assertEquals(Arrays.asList(10, 20), list);
		assertEquals(Collections.singletonMap("key", 30L), in.readMap(String.class, Long.class));
		assertEquals(Collections.singletonMap(2.5, new Point(9, 9)), in.readMap(Object.class, Object.class));
		// Zero bytes remaining shows that every written byte was read.
		assertEquals(0, in.available());
	}
	
	@Test
	public void unpackedDoubleKeepsAllItsBits() throws SerializationException
	{
		final ByteBufferDataOutput out = new ByteBufferDataOutput(target, 64, "context", false, false);
		out.writeDouble(Math.E);
		out.writeFloat((float) Math.PI, 12);
		final ByteBufferDataInput in = sent(out, false);
		assertEquals(Math.E, in.readDouble(), 0);
		assertEquals((float) Math.PI, in.readFloat(12), 0);
		// 8 bytes for the unpacked double plus 4 for the float, which is whole because packing is
		// off.
		assertEquals(12, in.getSize());
	}
	
	@Test
	public void writePastCapacityThrowsAndWritesNothing() throws SerializationException
	{
		// After the int, 2 of the 6 bytes are free. writeUTF("ab") needs 4 + 2 = 6, so it throws
		// and still leaves 2 free.
		final ByteBufferDataOutput out = new ByteBufferDataOutput(target, 6, "context", false, false);
		out.writeInt(1);
		try
		{
			out.writeUTF("ab");
			fail();
		}
		catch (SerializationException expected)
		{
			assertEquals(2, out.freeSpace());
		}
	}
	
	@Test
	public void readPastEndThrowsButStreamReadsReturnMinusOne() throws SerializationException
	{
		final ByteBufferDataInput in = new ByteBufferDataInput(ByteBuffer.wrap(new byte[] {1, 2, 3}), "context", false, false);
		try
		{
			in.readInt();
			fail();
		}
		catch (SerializationException expected)
		{
			assertEquals(3, in.available());
		}
		// The failed readInt consumed nothing. Then 2 of the 3 bytes are read, the single read
		// gets the third byte (value 3), and the end gives -1.
		assertEquals(2, in.read(new byte[4], 0, 2));
		assertEquals(3, in.read());
		assertEquals(-1, in.read());
		assertEquals(-1, in.read(new byte[4], 0, 2));
	}
	
	@Test
	public void unknownTypesAndClassesThrow() throws SerializationException
	{
		final ByteBufferDataOutput out = new ByteBufferDataOutput(target, 64, "context", false, false);
		try
		{
			out.writeObject(new Object());
			fail();
		}
		catch (SerializationException expected)
		{
			// getSize of 0 shows that the rejected object wrote nothing.
			assertEquals(0, out.getSize());
		}
		// This string is read later by readClass as a class name that cannot be loaded. The
		// earlier readObject(Object.class) throws without consuming it.
		out.writeUTF("no.such.Type");
		final ByteBufferDataInput in = sent(out, false);
		try
		{
			in.readObject(Object.class);
			fail();
		}
		catch (SerializationException expected)
		{
			assertNotNull(expected.getMessage());
		}
		try
		{
			in.readClass();
			fail();
		}
		catch (SerializationException expected)
		{
			assertTrue(expected.getCause() instanceof ClassNotFoundException);
		}
	}
	
	@Test
	public void checkSummCoversBytesSinceTheMark() throws SerializationException
	{
		final ByteBufferDataOutput out = new ByteBufferDataOutput(target, 64, "context", false, false);
		out.writeInt(1);
		out.setCheckSummMark();
		out.write(new byte[] {5, 6, 7});
		// Only 5, 6 and 7 are covered, not the int written before the mark.
		assertEquals(crc(5, 6, 7), out.getCheckSumm());
		out.flush();
		out.write(new byte[] {8});
		// flush set the mark back to 0, so only the new byte 8 is covered.
		assertEquals(crc(8), out.getCheckSumm());
	}
	
	private static long crc(int... bytes)
	{
		final CRC32 crc = new CRC32();
		for (int b : bytes)
		{
			// CRC32.update(int) uses the low 8 bits of each value.
			crc.update(b);
		}
		return crc.getValue();
	}
	
	@Test
	public void flushHandsTheBytesToTheTarget() throws SerializationException
	{
		final ByteBufferDataOutput out = new ByteBufferDataOutput(target, 64, "context", false, false);
		out.writeShort((short) 0x0102);
		// Nothing reaches target until flush.
		assertEquals(0, target.size());
		out.flush();
		out.writeByte(3);
		assertArrayEquals(new byte[] {1, 2}, target.toByteArray());
		// 2 bytes sent plus 1 buffered makes 3, and 63 of 64 bytes are free.
		assertEquals(3, out.getSize());
		assertEquals(63, out.freeSpace());
		// Dropping the buffered byte 3 here means close sends nothing more.
		out.resetObjOut();
		out.close();
		assertArrayEquals(new byte[] {1, 2}, target.toByteArray());
	}
	
	@Test(expected = SerializationException.class)
	public void failingTargetThrowsSerializationException() throws SerializationException
	{
		// The default OutputStream array write calls write(int) for each byte, so the IOException
		// arises inside flush.
		final OutputStream broken = new OutputStream()
		{
			@Override
			public void write(int b) throws IOException
			{
				throw new IOException("broken");
			}
		};
		final ByteBufferDataOutput out = new ByteBufferDataOutput(broken, 8, "context", false, false);
		out.writeByte(1);
		out.flush();
	}
}
