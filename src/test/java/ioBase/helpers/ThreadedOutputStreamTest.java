/*
 * Tests ThreadedOutputStream against a target stream. One test checks that 100 bytes, written
 * first one at a time and then as one block, reach the target complete and in order after close.
 * The other checks that a failure thrown by the target comes back to the caller as an IOException.
 */
package ioBase.helpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;

import static org.junit.Assert.*;

public class ThreadedOutputStreamTest {
    /**
     * The timeout fails the test instead of letting it hang if the stream's worker never finishes.
     */
    @Test(timeout = 10000)
    public void everyByteReachesTheTargetInOrder() throws IOException {
        final byte[] expected = new byte[100];
        for (int i = 0; i < expected.length; i++) {
            expected[i] = (byte) i;
        }
        final ByteArrayOutputStream target = new ByteArrayOutputStream();
        final ThreadedOutputStream stream = new ThreadedOutputStream(target, 8, 1, 16);
        for (int i = 0; i < 40; i++) {
            stream.write(expected[i]);
        }
        stream.write(expected, 40, 60);
        // Closing comes before reading the target so that every queued byte has been written.
        stream.close();
        assertArrayEquals(expected, target.toByteArray());
    }

    @Test(timeout = 10000, expected = IOException.class)
    public void flushReportsAFailedWriteToTheWriter() throws IOException {
        // Every write to this target fails.
        final OutputStream broken = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("broken");
            }
        };
        final ThreadedOutputStream stream = new ThreadedOutputStream(broken, 1024, 1, 16);
        stream.write(new byte[] {1, 2, 3}, 0, 3);
        stream.flush();
    }
}
