/*
 * Singleton pass-through modifier: the in-place form does nothing, and both copying forms move
 * bytes unchanged from source to destination.
 */
package ioBase;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unused")
public class MockModifier implements ByteBufferModifier
{
	
	@NotNull
	private static final ByteBufferModifier instance = new MockModifier();
	@NotNull
	public static ByteBufferModifier instance()
	{
		return instance;
	}
	
	private MockModifier() { }
	
	@Override
	public void modify(@NotNull ByteBuffer buff, int start, int limit) { }
	
	@Override
	public void modify(@NotNull ByteBuffer src, int start, int limit, @NotNull ByteBuffer dest, int destStart)
	{
		// Duplicates share content but have their own position and limit, so the caller's src and
		// dest are left untouched.
		ByteBuffer buffToCopy = src.duplicate();
		ByteBuffer destToCopy = dest.duplicate();
		
		buffToCopy.limit(limit).position(start);
		destToCopy.position(destStart);
		
		destToCopy.put(buffToCopy);
	}
	
	@Override
	public int modify(@NotNull ByteBuffer src, @NotNull ByteBuffer dest)
	{
		// Copies only what fits and then restores the source limit: with 10 bytes remaining in src
		// and 4 in dest, 4 bytes move and both positions advance by 4.
		int limit = src.limit();
		int length = Math.min(src.remaining(), dest.remaining());
		
		src.limit(src.position() + length);
		dest.put(src);
		
		src.limit(limit);
		
		return length;
	}
}
