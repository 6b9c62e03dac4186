/*
 * Packs eleven booleans through PackedBooleanWriter, follows them with a plain byte, checks the
 * exact bytes sent, and reads the values back through PackedBooleanReader.
 */
package ioBase;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import org.junit.Test;

import static org.junit.Assert.*;

public class PackedBooleanTest
{
	private static final boolean[] VALUES = {true, false, false, true, true, false, true, false, false, true, true};
	
	@Test
	public void packedValuesAreReadBackInOrder() throws SerializationException
	{
		final ByteArrayOutputStream target = new ByteArrayOutputStream();
		final ByteBufferDataOutput out = new ByteBufferDataOutput(target, 16, "context", false, false);
		final PackedBooleanWriter writer = new PackedBooleanWriter(out);
		for (boolean value : VALUES)
		{
			writer.writeBoolean(value);
		}
		writer.flush();
		out.writeByte(42);
		out.flush();
		// The first eight values fill 0x59 = 01011001 from its lowest bit up: T F F T T F T F. The
		// last three fill the low bits of 0x06, and the plain byte 42 follows.
		assertArrayEquals(new byte[] {0x59, 0x06, 42}, target.toByteArray());
		
		final PackedBooleanReader reader = new PackedBooleanReader(new ByteBufferDataInput(ByteBuffer.wrap(target.toByteArray()), "context", false, false));
		for (boolean value : VALUES)
		{
			assertEquals(value, reader.readBoolean());
		}
		// After reset the reader is expected to start on the next byte, 42, whose two lowest bits
		// are 0 and then 1.
		reader.reset();
		assertFalse(reader.readBoolean());
		assertTrue(reader.readBoolean());
	}
}
