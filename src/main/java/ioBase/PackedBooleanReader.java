/*
 * Unpacks booleans stored eight per byte, taking the lowest bit first, and mirrors the bit order
 * that PackedBooleanWriter uses.
 */
package ioBase;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unused")
public class PackedBooleanReader
{
	@NotNull
	private final SerializationDataInput in;
	private int pack;
	private int flag = 1 << 8;
	
	public PackedBooleanReader(@NotNull SerializationDataInput in)
	{
		this.in = in;
	}
	
	public boolean readBoolean() throws SerializationException
	{
		// A flag of 1 << 8 means the current byte is used up, so the next byte is read.
		if (flag == 1 << 8)
		{
			pack = 0xFF & in.readByte();
			flag = 1;
		}
		boolean toReturn = (pack & flag) != 0;
		flag <<= 1;
		
		return toReturn;
	}
	
	public void reset()
	{
		pack = 0;
		flag = 1 << 8;
	}
}
