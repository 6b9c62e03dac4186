/*
 * Writes one message holding a Trove int-to-String map, one of whose values is null, and then
 * three packed booleans into a 256-byte buffer. close sends the message to an in-memory stream. A
 * reader over those bytes reads the map and then the booleans in the same order, and prints each
 * entry, the flags and the message length.
 */
import gnu.trove.TIntObjectHashMap;

import ioBase.ByteBufferDataInput;
import ioBase.ByteBufferDataOutput;
import ioBase.PackedBooleanReader;
import ioBase.PackedBooleanWriter;
import ioBase.SerializationException;
import ioBase.TroveSerializationHelper;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Writes a Trove map and three packed booleans into one message, then reads both back.
 */
public class Example
{
	public static void main(String[] args) throws SerializationException
	{
		final TIntObjectHashMap<String> names = new TIntObjectHashMap<String>();
		names.put(1, "one");
		names.put(2, null);
		names.put(3, "three");
		
		final ByteArrayOutputStream target = new ByteArrayOutputStream();
		final ByteBufferDataOutput out = new ByteBufferDataOutput(target, 256, "example", false, false);
		TroveSerializationHelper.write(names, out);
		final PackedBooleanWriter flags = new PackedBooleanWriter(out);
		flags.writeBoolean(true);
		flags.writeBoolean(false);
		flags.writeBoolean(true);
		flags.flush();
		// close flushes the buffer into target before closing it. Closing a ByteArrayOutputStream
		// has no effect, so toByteArray still works afterwards.
		out.close();
		
		final ByteBufferDataInput in = new ByteBufferDataInput(ByteBuffer.wrap(target.toByteArray()), "example", false, false);
		// Reads must follow the write order, the map first and then the packed flags, because both
		// come from the same input.
		final TIntObjectHashMap<String> read = TroveSerializationHelper.readTIntObjectHashMap(String.class, in);
		final PackedBooleanReader flagsRead = new PackedBooleanReader(in);
		for (int key = 1; key <= 3; key++)
		{
			System.out.println(key + " = " + read.get(key));
		}
		System.out.println(flagsRead.readBoolean() + " " + flagsRead.readBoolean() + " " + flagsRead.readBoolean());
		System.out.println(target.size() + " bytes");
	}
}
