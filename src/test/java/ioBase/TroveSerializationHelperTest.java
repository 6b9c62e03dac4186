/*
 * Checks TroveSerializationHelper against ByteBufferDataInput. Each collection type that has a
 * reader is written, read back in the same order and compared, including null values and a null
 * key in the object maps. The float list, the short list and the string-to-serializable map, which
 * are only written here, are decoded by hand to pin down their layout of an int count followed by
 * the elements. A write into a buffer that is too small is expected to surface as
 * SerializationException.
 */
package ioBase;

import gnu.trove.TByteArrayList;
import gnu.trove.TFloatArrayList;
import gnu.trove.THashMap;
import gnu.trove.TIntArrayList;
import gnu.trove.TIntHashSet;
import gnu.trove.TIntIntHashMap;
import gnu.trove.TIntObjectHashMap;
import gnu.trove.TLongArrayList;
import gnu.trove.TLongHashSet;
import gnu.trove.TObjectIntHashMap;
import gnu.trove.TObjectLongHashMap;
import gnu.trove.TShortArrayList;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import org.junit.Test;

import static org.junit.Assert.*;

public class TroveSerializationHelperTest
{
	private final ByteArrayOutputStream target = new ByteArrayOutputStream();
	/**
	 * JUnit creates an instance for each test, so each test gets its own empty target and a
	 * 4096-byte output.
	 */
	private final ByteBufferDataOutput out = new ByteBufferDataOutput(target, 4096, "context", false, false);
	
	private ByteBufferDataInput sent() throws SerializationException
	{
		out.flush();
		return new ByteBufferDataInput(ByteBuffer.wrap(target.toByteArray()), "context", false, false);
	}
	
	@Test
	public void everyCollectionIsReadBackByItsReader() throws SerializationException
	{
		final TIntHashSet intSet = new TIntHashSet(new int[] {1, -2, 3});
		final TLongHashSet longSet = new TLongHashSet(new long[] {Long.MAX_VALUE, 4});
		final TByteArrayList bytes = new TByteArrayList(new byte[] {-1, 0, 127});
		final TIntArrayList ints = new TIntArrayList(new int[] {5, 5, 6});
		final TLongArrayList longs = new TLongArrayList(new long[] {7, Long.MIN_VALUE});
		final TIntIntHashMap intInt = new TIntIntHashMap();
		intInt.put(1, 10);
		intInt.put(2, 20);
		final TIntObjectHashMap<String> intObject = new TIntObjectHashMap<>();
		intObject.put(1, "one");
		intObject.put(2, null);
		final THashMap<String, Long> objectObject = new THashMap<>();
		// A null key and a null value check that the object-to-object map form carries both.
		objectObject.put(null, 1L);
		objectObject.put("none", null);
		objectObject.put("two", 2L);
		final TObjectLongHashMap<String> objectLong = new TObjectLongHashMap<>();
		objectLong.put("a", 1L << 40);
		final TObjectIntHashMap<String> objectInt = new TObjectIntHashMap<>();
		objectInt.put("b", -3);
		
		TroveSerializationHelper.write(intSet, out);
		TroveSerializationHelper.write(longSet, out);
		TroveSerializationHelper.write(bytes, out);
		TroveSerializationHelper.write(ints, out);
		TroveSerializationHelper.write(longs, out);
		TroveSerializationHelper.write(intInt, out);
		TroveSerializationHelper.write(intObject, out);
		TroveSerializationHelper.write(objectObject, out);
		TroveSerializationHelper.write(objectLong, out);
		TroveSerializationHelper.write(objectInt, out);
		
		final ByteBufferDataInput in = sent();
		assertEquals(intSet, TroveSerializationHelper.readTIntHashSet(in));
		assertEquals(longSet, TroveSerializationHelper.readTLongHashSet(in));
		assertEquals(bytes, TroveSerializationHelper.readTByteArrayList(in));
		assertEquals(ints, TroveSerializationHelper.readTIntArrayList(in));
		assertEquals(longs, TroveSerializationHelper.readTLongArrayList(in));
		assertEquals(intInt, TroveSerializationHelper.readTIntIntHashMap(in));
		assertEquals(intObject, TroveSerializationHelper.readTIntObjectHashMap(String.class, in));
		assertEquals(objectObject, TroveSerializationHelper.readTHashMap(String.class, Long.class, in));
		assertEquals(objectLong, TroveSerializationHelper.readTObjectLongHashMap(String.class, in));
		assertEquals(objectInt, TroveSerializationHelper.readTObjectIntHashMap(String.class, in));
		// Zero bytes remaining shows that each reader consumed exactly what its writer produced.
		assertEquals(0, in.available());
	}
	
	@Test
	public void writeOnlyFormsHoldACountAndTheElements() throws SerializationException
	{
		TroveSerializationHelper.write(new TFloatArrayList(new float[] {1.5f, -2f}), out);
		TroveSerializationHelper.write(new TShortArrayList(new short[] {-4}), out);
		final THashMap<String, Point> points = new THashMap<>();
		points.put("p", new Point(1, 2));
		TroveSerializationHelper.writeStringSerializable(points, out);
		
		final ByteBufferDataInput in = sent();
		// With packing off, each float is stored whole, so readFloat(-1) reads all 4 bytes.
		assertEquals(2, in.readInt());
		assertEquals(1.5f, in.readFloat(-1), 0);
		assertEquals(-2f, in.readFloat(-1), 0);
		assertEquals(1, in.readInt());
		assertEquals(-4, in.readShort());
		// The map form is a count, then each key as UTF followed by the value's writeCpp output,
		// with no class names.
		assertEquals(1, in.readInt());
		assertEquals("p", in.readUTF());
		assertEquals(new Point(1, 2), in.readObject(new Point()));
		assertEquals(0, in.available());
	}
	
	@Test(expected = SerializationException.class)
	public void failureInsideTheIterationIsRethrown() throws SerializationException
	{
		final TIntIntHashMap map = new TIntIntHashMap();
		map.put(1, 10);
		// The 8-byte capacity makes the write run out of room. The test expects the
		// SerializationException raised while iterating the entries to reach the caller.
		TroveSerializationHelper.write(map, new ByteBufferDataOutput(target, 8, "context", false, false));
	}
}
