/*
 * Writes x and then y as two ints and reads them back in that order. equals and hashCode compare
 * both fields, so round-tripped points can be checked with assertEquals, and the public
 * no-argument constructor lets readers create instances reflectively.
 */
package ioBase;

import org.jetbrains.annotations.NotNull;

/**
 * A small CppSerializable for the tests.
 */
public class Point implements CppSerializable
{
	public int x;
	public int y;
	
	public Point() { }
	
	public Point(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
	
	@Override
	public void writeCpp(@NotNull SerializationDataOutput out) throws SerializationException
	{
		out.writeInt(x);
		out.writeInt(y);
	}
	
	@Override
	public void readCpp(@NotNull SerializationDataInput in) throws SerializationException
	{
		x = in.readInt();
		y = in.readInt();
	}
	
	@Override
	public boolean equals(Object o)
	{
		return o instanceof Point && ((Point) o).x == x && ((Point) o).y == y;
	}
	
	@Override
	public int hashCode()
	{
		return 31 * x + y;
	}
}
