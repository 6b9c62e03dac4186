/*
 * Buffers bytes written by a caller thread and hands them to a daemon background thread, which
 * writes them to the wrapped stream, using two equal-size buffers that swap roles. The caller
 * appends to appendBuffer. Once it holds curFlushLimit bytes and no write is pending, the buffers
 * swap and the volatile needWriting flag tells IORunnable, which polls every waitTimeMills, to
 * write writeBuffer out. A completely full appendBuffer makes the caller wait for the pending
 * write. flush and close wait for the background write, push out the rest, and raise any recorded
 * write failure as an IOException.
 */
package ioBase.helpers;

import asserts.Verify;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import org.jetbrains.annotations.NotNull;

public final class ThreadedOutputStream extends OutputStream {
    private static final long WAIT_TIME_MILLS = 50;
    private static final int MAX_BUFFERED_DATA_SIZE = 64 * 1024;

    @NotNull
    private ByteBuffer appendBuffer;
    @NotNull
    private ByteBuffer writeBuffer;
    /**
     * The caller sets this after a swap and the background thread clears it when done; its
     * volatile write after the swap also publishes the swapped buffer references to that thread.
     */
    private volatile boolean needWriting = false;
    private final int flushLimit;
    /**
     * Fill level that triggers the next swap attempt. It grows by flushLimit while a write blocks
     * the swap and is reset in forceSwap; with flushLimit 1000 and a busy writer, it goes from
     * 1000 to 2000.
     */
    private int curFlushLimit;
    @NotNull
    private final IORunnable ioRunnable;

    public ThreadedOutputStream(@NotNull OutputStream out, int flushLimit, long waitTimeMills, int maxBufferedDataSize) {
        this.flushLimit = flushLimit;
        this.curFlushLimit = flushLimit;
        this.appendBuffer = ByteBuffer.wrap(new byte[maxBufferedDataSize]);
        this.writeBuffer = ByteBuffer.wrap(new byte[maxBufferedDataSize]);
        this.ioRunnable = runBackgroundJob(out, waitTimeMills);
    }

    public ThreadedOutputStream(@NotNull OutputStream out, int flushLimit) {
        this(out, flushLimit, WAIT_TIME_MILLS, MAX_BUFFERED_DATA_SIZE);
    }

    @Override
    public void close() throws IOException {
        try {
            // The finally still stops the background thread and closes the wrapped stream even
            // when flushing fails.
            flush();
        } finally {
            ioRunnable.close();
        }
    }

    @Override
    public void flush() throws IOException {
        ioRunnable.flush();
        if (needWriting) {
            throw new IOException("Can not flush stream");
        }
        // Swaps even a partly filled buffer so its bytes get written, then waits for that write
        // before flushing the wrapped stream from this thread.
        forceSwap();
        ioRunnable.flush();
        ioRunnable.out.flush();
    }

    @Override
    public void write(int b) throws IOException {
        ensureAppendable();
        appendBuffer.put((byte) b);
        trySwap();
    }

    @Override
    public void write(@NotNull byte[] b, int off, int len) throws IOException {
        int curLen = len;
        int curOff = off;
        // Fills the buffer in pieces while the data does not fit. With 10 bytes free and len 100,
        // 10 bytes go in, the caller waits and swaps, and the other 90 go into the emptied buffer.
        while (appendBuffer.remaining() < curLen) {
            final int appendLen = appendBuffer.remaining();
            appendBuffer.put(b, curOff, appendLen);
            curOff += appendLen;
            curLen -= appendLen;
            ensureAppendable();
        }
        appendBuffer.put(b, curOff, curLen);
        trySwap();
    }

    private void ensureAppendable() throws IOException {
        if (appendBuffer.hasRemaining()) return;
        ioRunnable.flush();
        forceSwap();
    }

    /**
     * The buffer already written out is cleared to become the new append buffer, and the filled
     * one goes to the background thread; throws if a write is still pending.
     */
    private void forceSwap() throws IOException {
        if (needWriting) throw new IOException("Buffer swap forced while writing process running");
        writeBuffer.clear();
        final ByteBuffer tmp = appendBuffer;
        appendBuffer = writeBuffer;
        writeBuffer = tmp;
        needWriting = true;
        curFlushLimit = flushLimit;
    }

    @NotNull
    private IORunnable runBackgroundJob(@NotNull OutputStream out, long waitTimeMills) {
        final IORunnable runnable = new IORunnable(out, waitTimeMills);
        final Thread ioThread = new Thread(runnable);
        // As a daemon the thread does not keep the JVM alive, so bytes not flushed or closed
        // before exit are lost.
        ioThread.setDaemon(true);
        ioThread.start();
        return runnable;
    }

    private void trySwap() throws IOException {
        // Swaps only when no write is pending; otherwise it postpones the next attempt by another
        // flushLimit bytes instead of blocking.
        if (appendBuffer.position() >= curFlushLimit) {
            if (!needWriting) {
                forceSwap();
            } else {
                curFlushLimit += flushLimit;
            }
        }
    }

    private class IORunnable implements Runnable {
        @NotNull
        private final OutputStream out;
        private final long waitTimeMills;
        private volatile boolean closed = false;
        private volatile Exception failure;

        public IORunnable(@NotNull OutputStream out, long waitTimeMills) {
            this.out = out;
            this.waitTimeMills = waitTimeMills;
        }

        @Override
        public void run() {
            while (!Thread.interrupted()) {
                if (closed) return;
                if (needWriting) {
                    try {
                        // The buffers come from ByteBuffer.wrap, so arrayOffset is zero and every
                        // byte appended before the swap is written.
                        out.write(writeBuffer.array(), writeBuffer.arrayOffset(), writeBuffer.position() - writeBuffer.arrayOffset());
                    } catch (IOException | RuntimeException e) {
                        Verify.fail("Can not write buffer", e);
                        failure = e;
                    }
                    // Cleared even after a failure so that callers waiting in flush are released.
                    needWriting = false;
                }
                LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(waitTimeMills));
            }
            try {
                close();
            } catch (IOException e) {
                Verify.fail("Can not close stream", e);
            }
        }

        /**
         * Synchronized and guarded by closed, so repeated or concurrent calls close the wrapped
         * stream at most once.
         */
        public synchronized void close() throws IOException {
            if (closed) return;
            try {
                flush();
            } finally {
                closed = true;
                out.close();
            }
        }

        /**
         * Polls each interval until the background thread clears needWriting, and fails if the
         * runnable gets closed meanwhile.
         */
        public void flush() throws IOException {
            while (needWriting) {
                if (closed) throw new IOException("Stream already closed");
                LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(waitTimeMills));
            }
            // A buffer that could not be written is reported to the writer at its next wait.
            if (failure != null) throw new IOException("Can not write buffer", failure);
        }
    }
}
