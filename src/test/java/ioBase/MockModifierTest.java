/*
 * Checks that MockModifier changes no bytes. Modifying in place leaves the array as it was, and
 * the ranged copy puts src bytes 2 and 3 at dest offset 2 without moving either buffer.
 */
package ioBase;

import java.nio.ByteBuffer;

import org.junit.Test;

import static org.junit.Assert.*;

public class MockModifierTest
{
	@Test
	public void modifyFormsCopyOrLeaveBytesAsPromised()
	{
		final ByteBufferModifier modifier = MockModifier.instance();
		final ByteBuffer src = ByteBuffer.wrap(new byte[] {1, 2, 3, 4, 5, 6});
		modifier.modify(src, 1, 4);
		assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6}, src.array());
		
		final ByteBuffer dest = ByteBuffer.allocate(4);
		modifier.modify(src, 1, 3, dest, 2);
		assertArrayEquals(new byte[] {0, 0, 2, 3}, dest.array());
		assertEquals(0, src.position());
		assertEquals(6, src.limit());
		assertEquals(0, dest.position());
		
		dest.position(1);
		// The buffer form copies from src's position into dest's 3 remaining bytes, returns the
		// count and advances both positions.
		assertEquals(3, modifier.modify(src, dest));
		assertArrayEquals(new byte[] {0, 1, 2, 3}, dest.array());
		assertEquals(3, src.position());
		assertEquals(6, src.limit());
		assertFalse(dest.hasRemaining());
	}
}
