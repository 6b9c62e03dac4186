/*
 * Transforms byte ranges of buffers, either in place or while copying into a destination;
 * MockModifier copies bytes unchanged.
 */
package ioBase;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

public interface ByteBufferModifier
{
	void modify(@NotNull ByteBuffer buff, int start, int limit);
	
	void modify(@NotNull ByteBuffer src, int start, int limit, @NotNull ByteBuffer dest, int destStart);
	
	int modify(@NotNull ByteBuffer src, @NotNull ByteBuffer dest);

}
