/*
 * Packs booleans eight per byte, lowest bit first, and writes each byte once it is full.
 */
package ioBase;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unused")
public class PackedBooleanWriter
{
	@NotNull
	private final SerializationDataOutput out;
	private int pack = 0;
	private int flag = 1;
	public PackedBooleanWriter(@NotNull SerializationDataOutput out)
	{
		this.out = out;
	}
	
	public void writeBoolean(boolean val) throws SerializationException
	{
		if (val) pack |= flag;
		flag <<= 1;
		if (flag == (1 << 8))
		{
			flag = 1;
			out.writeByte(pack);
			pack = 0;
		}
	}
	
	public void flush() throws SerializationException
	{
		// A flag of 1 means no bits are pending, so nothing is written; otherwise the unused high
		// bits go out as zeros.
		if (flag != 1)
		{
			out.writeByte(pack);
			flag = 1;
			pack = 0;
		}
	}
}
